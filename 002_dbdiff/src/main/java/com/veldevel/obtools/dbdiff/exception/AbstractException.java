package com.veldevel.obtools.dbdiff.exception;

/**
 * Base class for the checked exceptions of the library
 *
 */
public abstract class AbstractException extends Exception {

    private static final long serialVersionUID = 4207315046389611722L;

    public AbstractException(String message) {
        super(message);
    }

    public AbstractException(String message, Throwable cause) {
        super(message, cause);
    }
}
