package com.veldevel.obtools.dbdiff.exception;

/**
 * Base class for unchecked exceptions that carry no stack trace
 * 
 */
public abstract class AbstractRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -5161901018259425515L;

    public AbstractRuntimeException(String message) {
        super(message);
    }

    // stack trace capture is skipped
    @Override
    public Throwable fillInStackTrace() {
        // Because null is returned instead of this, nothing records the throw site and the trace
        // stays empty.
        return null;
    }
}
