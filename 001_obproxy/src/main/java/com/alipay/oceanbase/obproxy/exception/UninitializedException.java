package com.alipay.oceanbase.obproxy.exception;

/**
 * Use of a component before it was initialized. Unchecked.
 */
public class UninitializedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UninitializedException(String message) {
        super(message);
    }
}
