package com.tencent.tmselfupdatesdk.util;

/**
 * A reflective lookup or call that failed; the cause is the underlying error.
 */
public class ReflectException extends RuntimeException {
    /**
     * Unchecked, so reflective callers need no throws clause.
     */
    public ReflectException(Throwable cause) {
        super(cause);
    }
}
