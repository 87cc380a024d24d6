/*
 * Checked exception that describes a parse failure. The message-only constructor leaves line and
 * column at 0 and symbol and trace null. The positional constructors build the message from line,
 * column and symbol.
 */
package com.veldevel.obtools.dbdiff.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * For antlr statement.
 * 
 */
public class AntlrGrammarException extends Exception {

    /**
     * Both lists start empty and the getters return them as they are, so callers add nested lexer
     * or grammar errors to them directly.
     */
    private final List<AntlrGrammarException> lexerExceptions = new ArrayList<AntlrGrammarException>();
    private final List<AntlrGrammarException> grammarExceptions = new ArrayList<AntlrGrammarException>();
    private final String parserTrace;
    private final long line;
    private final long column;
    private final String symbol;

    public AntlrGrammarException(String msg) {
        super(msg);
        this.parserTrace = null;
        this.line = 0;
        this.column = 0;
        this.symbol = null;
    }

    public AntlrGrammarException(long line, long column, String symbol) {
        this(line, column, symbol, null);
    }

    public AntlrGrammarException(long line, long column, String symbol, String trace) {
        super(String.format("line : %d, column : %d near symbol [%s] error", line, column, symbol));
        this.line = line;
        this.column = column;
        this.symbol = symbol;
        this.parserTrace = trace;
    }

    public List<AntlrGrammarException> getLexerExceptions() {
        return lexerExceptions;
    }

    public List<AntlrGrammarException> getGrammarExceptions() {
        return grammarExceptions;
    }

    public String getParserTrace() {
        return parserTrace;
    }

    public long getLine() {
        return line;
    }

    public long getColumn() {
        return column;
    }

    public String getSymbol() {
        return symbol;
    }
}
