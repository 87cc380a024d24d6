/*
 * Reports mismatched object types as an unchecked exception with a plain message; its base skips
 * the stack trace.
 */
package com.veldevel.obtools.dbdiff.exception;

/**
 * Object types do not match
 * 
 */
public class UnmatchedObjectTypeException extends AbstractRuntimeException {

    private static final long serialVersionUID = 3727974484276947912L;

    public UnmatchedObjectTypeException(String message) {
        super(message);
    }
}
