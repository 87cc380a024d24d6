/*
 * Unchecked exception carrying only a message; its base skips stack-trace capture.
 */
package com.veldevel.obtools.dbdiff.exception;

public class AntlrResolveException extends AbstractRuntimeException {

    private static final long serialVersionUID = 6999741442474932860L;

    public AntlrResolveException(String message) {
        super(message);
    }
}
