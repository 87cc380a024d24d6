/*
 * Records a lexer error as an `AntlrGrammarException` built from the line, the column and the text
 * the lexer failed on. Only the first error is kept until the list is cleared.
 */
package com.veldevel.obtools.dbdiff.antlr.listener;

import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;

import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.Interval;

/**
 * use for save error message from lexer
 *
 */
public class LexerErrorListener extends BaseAntlrErrorListener {

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int column, String msg, RecognitionException e) {
        if (recognizer instanceof Lexer) {
            Lexer lexer = (Lexer) recognizer;
            // The interval runs from the start of the failing token to the current input index,
            // both ends included, so the text covers everything consumed for that token.
            String text = lexer._input.getText(Interval.of(lexer._tokenStartCharIndex, lexer._input.index()));
            String token = lexer.getErrorDisplay(text);
            // Later lexer errors are dropped while one is already stored; `cleanError` must be
            // called before new ones are recorded.
            if (this.getErrorMessages().isEmpty()) {
                this.addErrorMessage(new AntlrGrammarException(line, column, token));
            }
        }
    }

}
