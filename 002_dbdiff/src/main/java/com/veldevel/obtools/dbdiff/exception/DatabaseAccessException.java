/*
 * Unchecked wrapper that keeps a normal stack trace and takes its message from the wrapped cause.
 */
package com.veldevel.obtools.dbdiff.exception;

public class DatabaseAccessException extends RuntimeException {

    private static final long serialVersionUID = -4900078479203113700L;

    public DatabaseAccessException(Throwable cause) {
        super(cause);
    }
}
