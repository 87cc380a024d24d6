/*
 * Reports an unsupported product as an unchecked exception carrying only a message; its base skips
 * stack-trace capture.
 */
package com.veldevel.obtools.dbdiff.exception;

/**
 * Product exceptions are not supported
 * 
 */
public class UnsupportedProductException extends AbstractRuntimeException {

    private static final long serialVersionUID = 6999741442474932860L;

    public UnsupportedProductException(String message) {
        super(message);
    }
}
