/*
 * Unchecked exception holding just a message, with stack-trace capture skipped by its base.
 */
package com.veldevel.obtools.dbdiff.exception;

public class IncompleteMetadataException extends AbstractRuntimeException {

    private static final long serialVersionUID = -9161218259961485301L;

    public IncompleteMetadataException(String message) {
        super(message);
    }
}
