/*
 * Parses a SQL string with a lexer, parser, start rule and tree listener that subclasses supply,
 * then lets the listener walk the result. resolveMetaData builds the pipeline through initParser,
 * calls the start rule by name, and walks the tree only if neither error listener recorded
 * anything; otherwise it throws one AntlrGrammarException holding both lists. The two listeners
 * are instance fields attached to each new lexer and parser, so errors from every call on the same
 * instance land in them.
 */
package com.veldevel.obtools.dbdiff.resolver;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.antlr.listener.BaseAntlrErrorListener;
import com.veldevel.obtools.dbdiff.antlr.listener.LexerErrorListener;
import com.veldevel.obtools.dbdiff.antlr.listener.ParserErrorListener;
import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * ddl元数据处理器抽象类
 */
public abstract class AbstractDdlMetaResolver implements DdlMetaResolver {

    private final BaseAntlrErrorListener lexerErrorListener = new LexerErrorListener();

    private final BaseAntlrErrorListener parserErrorListener = new ParserErrorListener();


    @Override
    public void resolveMetaData(String sql) throws AntlrGrammarException {
        Parser parser = initParser(sql);
        // Parsing runs inside this reflective call, so any syntax errors have already been
        // reported to the listeners by the time it returns.
        ParseTree parseTree = (ParseTree) doInvoke(parser, parserTreeRootName());

        List<AntlrGrammarException> lexerErrors = lexerErrorListener.getErrorMessages();
        List<AntlrGrammarException> parserErrors = parserErrorListener.getErrorMessages();
        // On any lexer or parser error the tree is never walked: both lists are copied into one
        // exception and the listeners are cleared before throwing.
        if (CollectionUtils.isNotEmpty(lexerErrors) || CollectionUtils.isNotEmpty(parserErrors)) {
            AntlrGrammarException grammarException = new AntlrGrammarException("Lexer or Grammar error in sql.");
            grammarException.getLexerExceptions().addAll(lexerErrors);
            grammarException.getGrammarExceptions().addAll(parserErrors);
            lexerErrorListener.cleanError();
            parserErrorListener.cleanError();
            throw grammarException;
        }

        ParseTreeWalker.DEFAULT.walk(parserTreeListener(), parseTree);
    }


    private Parser initParser(String s) {
        CharStream charStream = CharStreams.fromString(s);
        charStream = additionalCharProcessor(charStream);

        Lexer lexer = sqlLexer(charStream);
        lexer.addErrorListener(lexerErrorListener);
        CommonTokenStream tokens = new CommonTokenStream(lexer);

        Parser parser = sqlParser(tokens);
        parser.addErrorListener(parserErrorListener);
        return parser;
    }


    /**
     * getMethod finds only public methods, so the entrypoint must name a public no-argument parser
     * method; a missing method, an access failure or an exception thrown by the rule itself all
     * surface as RuntimeException, not AntlrGrammarException.
     */
    private Object doInvoke(Parser parser, String entrypoint) {
        Class<? extends Parser> clazz = parser.getClass();
        Method method;
        try {
            method = clazz.getMethod(entrypoint);
            return method.invoke(parser);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the stream unchanged; being private, it is not a hook subclasses can override.
     */
    private CharStream additionalCharProcessor(CharStream charStream) {
        return charStream;
    }

    protected abstract ParseTreeListener parserTreeListener();

    protected abstract Lexer sqlLexer(CharStream stream);

    protected abstract Parser sqlParser(CommonTokenStream tokenStream);

    /**
     * Must name a public no-argument method of the parser from sqlParser whose result is a
     * ParseTree, since resolveMetaData casts the reflective result.
     */
    protected abstract String parserTreeRootName();
}
