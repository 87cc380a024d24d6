package com.alipay.oceanbase.obproxy.exception;

/**
 * A component, such as a background task, could not be initialized.
 */
public class InitializeFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public InitializeFailedException(String message) {
        super(message);
    }
}
