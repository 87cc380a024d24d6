package com.veldevel.obtools.dbdiff.mapper.expression;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;

/**
 * Picks the expression rewriter for an origin database. No setting or product names a rewrite
 * rule yet, so every origin gets the rewriter that keeps the expression as it is.
 */
public final class ExpressionRewriterFactory {

    private static final ExpressionRewriter AS_IS = new ExpressionRewriter() {
        @Override
        public String rewriteCheckExpr(String expr) {
            return expr;
        }

        @Override
        public String rewriteIndexExpr(String expr) {
            return expr;
        }
    };

    private ExpressionRewriterFactory() {
    }

    public static ExpressionRewriter getRewriter(Global global, DbType originDbType) {
        return AS_IS;
    }
}
