/*
 * Reports an unsupported product version as an unchecked exception carrying only a message; no
 * stack trace is filled in.
 */
package com.veldevel.obtools.dbdiff.exception;

/**
 * The product version is not supported
 * 
 */
public class UnsupportedVersionException extends AbstractRuntimeException {

    private static final long serialVersionUID = 6999741442474932860L;

    public UnsupportedVersionException(String message) {
        super(message);
    }
}
