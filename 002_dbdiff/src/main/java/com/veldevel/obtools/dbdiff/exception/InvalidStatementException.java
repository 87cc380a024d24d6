/*
 * Reports an invalid SQL statement as an unchecked exception with a plain message; no stack trace
 * is captured.
 */
package com.veldevel.obtools.dbdiff.exception;

/**
 * SQL statements are not legal
 * 
 */
public class InvalidStatementException extends AbstractRuntimeException {

    private static final long serialVersionUID = -8878042793421140753L;

    public InvalidStatementException(String message) {
        super(message);
    }
}
