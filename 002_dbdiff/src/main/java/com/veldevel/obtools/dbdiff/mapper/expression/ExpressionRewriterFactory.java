package com.veldevel.obtools.dbdiff.mapper.expression;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

/**
 * Picks the expression rewriter for an origin database, by its product: the MySQL family's
 * backquoted identifiers become double-quoted ones, PostgreSQL's "::type" casts go, and every
 * other origin keeps the expression as it is.
 */
public final class ExpressionRewriterFactory {

    private static final Set<String> MYSQL_FAMILY = new HashSet<>(Arrays.asList(DbType.MYSQL_56.getType(),
        DbType.TENCENTDB_MYSQL_56.getType(), DbType.MARIADB_101.getType(), DbType.OBMYSQL_14.getType(),
        DbType.OBMYSQL_CE_310.getType(), DbType.POLARX_10.getType(), DbType.TIDB_4.getType(),
        DbType.ADB_MYSQL_20.getType()));

    /** A cast as PostgreSQL prints it: "::numeric", "::character varying(10)", "::text[]". */
    private static final Pattern PGSQL_CAST = Pattern.compile(
        "::(\"[^\"]+\"|\\w[\\w.]*)(\\s+(varying|precision|with(out)? time zone)|\\(\\d+(,\\s*\\d+)?\\))*(\\[\\])*");

    private static final ExpressionRewriter AS_IS = rewriter(expr -> expr);

    private static final ExpressionRewriter MYSQL = rewriter(expr -> expr.replace('`', '"'));

    private static final ExpressionRewriter PGSQL = rewriter(expr -> PGSQL_CAST.matcher(expr).replaceAll(""));

    private ExpressionRewriterFactory() {
    }

    public static ExpressionRewriter getRewriter(Global global, DbType originDbType) {
        if (originDbType == null) {
            return AS_IS;
        }
        if (MYSQL_FAMILY.contains(originDbType.getType())) {
            return MYSQL;
        }
        return originDbType.isPgSqlType() ? PGSQL : AS_IS;
    }

    /** Check and index expressions are rewritten alike. */
    private static ExpressionRewriter rewriter(UnaryOperator<String> rewrite) {
        return new ExpressionRewriter() {
            @Override
            public String rewriteCheckExpr(String expr) {
                return rewrite.apply(expr);
            }

            @Override
            public String rewriteIndexExpr(String expr) {
                return rewrite.apply(expr);
            }
        };
    }
}
