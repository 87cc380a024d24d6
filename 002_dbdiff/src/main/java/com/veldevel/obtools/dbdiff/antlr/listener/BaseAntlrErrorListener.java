/*
 * Collects the `AntlrGrammarException` objects that subclass `syntaxError` handlers report.
 * `cleanError` empties the list so the listener can be reused for the next input.
 */
package com.veldevel.obtools.dbdiff.antlr.listener;

import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;

/**
 * use for save error message
 *
 */
public abstract class BaseAntlrErrorListener extends BaseErrorListener {

    private final List<AntlrGrammarException> errorMessages = new ArrayList<>();

    public void cleanError() {
        errorMessages.clear();
    }

    public void addErrorMessage(AntlrGrammarException e) {
        this.errorMessages.add(e);
    }

    /**
     * This returns the internal list itself, not a copy, so changes a caller makes show up in this
     * listener.
     */
    public List<AntlrGrammarException> getErrorMessages() {
        return errorMessages;
    }
}
