/*
 * Records every parser syntax error as an `AntlrGrammarException` carrying the line, the column,
 * the offending token and the rule path to the error. The path is written from the outermost rule
 * down to the innermost, joined by " => ".
 */
package com.veldevel.obtools.dbdiff.antlr.listener;

import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;

import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * use for save error message from  parser
 */
public class ParserErrorListener extends BaseAntlrErrorListener {

    private static final String RULE_STACK_REF_SYMBOL = " => ";

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int column, String msg, RecognitionException e) {
        if (recognizer instanceof Parser) {
            Parser parser = (Parser) recognizer;
            List<String> invocationStack = parser.getRuleInvocationStack();
            // `getRuleInvocationStack` lists the innermost rule first; reversing it gives, for
            // example, [expr, stmt, root] → "root => stmt => expr".
            Collections.reverse(invocationStack);
            // Symbols that are not `CommonToken` keep their `toString()` form; for tokens, the
            // text is shown in double quotes instead.
            String symbol = offendingSymbol.toString();
            if (offendingSymbol instanceof CommonToken) {
                symbol = "\"" + ((CommonToken) offendingSymbol).getText() + "\"";
            }
            String trace = String.join(RULE_STACK_REF_SYMBOL, invocationStack);
            AntlrGrammarException grammarException = new AntlrGrammarException(line, column, symbol, trace);
            // Unlike the lexer listener, this appends every error, so one parse can record
            // several.
            this.addErrorMessage(grammarException);
        }
    }
}
