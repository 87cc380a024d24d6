/*
 * Unchecked exception built from a message alone; its base does not fill in a stack trace.
 */
package com.veldevel.obtools.dbdiff.exception;

public class CyclicReferenceException extends AbstractRuntimeException {

    private static final long serialVersionUID = -2146919635250337297L;

    public CyclicReferenceException(String message) {
        super(message);
    }
}
