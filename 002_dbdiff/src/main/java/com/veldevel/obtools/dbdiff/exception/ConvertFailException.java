/*
 * Reports a failed syntax conversion, passing both the message and the underlying cause to its
 * base class.
 */
package com.veldevel.obtools.dbdiff.exception;

/**
 * Syntax conversion failures
 * 
 */
public class ConvertFailException extends AbstractException {

    private static final long serialVersionUID = 1640232474156846139L;

    public ConvertFailException(String message, Throwable t) {
        super(message, t);
    }
}
