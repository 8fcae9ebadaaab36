/*
 * Declares an empty class with no fields or methods.
 */
package com.tencent.ysdk.shell;

public class ShellMarker {
}
