package com.alipay.oceanbase.antlr.util;

import com.alipay.oceanbase.antlr.constant.DBVersion;
import com.alipay.oceanbase.g4.mysql.MySQLLexer;
import com.alipay.oceanbase.g4.mysql.MySQLParser;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;

/**
 * Makes the lexer and parser of a dialect's grammar (src/main/antlr4).
 */
public final class OBUtil {

    private OBUtil() {
    }

    /**
     * The server version is written as major, two-digit minor, two-digit patch (50726 for 5.7.26);
     * versioned comments that name a higher version are skipped.
     */
    public static Lexer getMySQLSqlLexer(DBVersion version, CharStream stream, long serverVersion) {
        MySQLLexer lexer = new MySQLLexer(stream);
        lexer.setServerVersion(serverVersion);
        return lexer;
    }

    public static Parser getSqlParser(DBVersion version, CommonTokenStream tokens) {
        return new MySQLParser(tokens);
    }
}
