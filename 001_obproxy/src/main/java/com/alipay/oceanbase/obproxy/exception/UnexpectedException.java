package com.alipay.oceanbase.obproxy.exception;

/**
 * A state the code does not expect, such as an empty server list. Unchecked.
 */
public class UnexpectedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnexpectedException(String message) {
        super(message);
    }
}
