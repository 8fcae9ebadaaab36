package com.tencent.ysdk.shell;

/**
 * The class whose monitor guards the creation of the SDK's database singletons.
 */
final class SyncLock {
}
