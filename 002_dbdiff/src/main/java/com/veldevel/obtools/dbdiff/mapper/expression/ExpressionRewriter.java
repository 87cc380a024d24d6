package com.veldevel.obtools.dbdiff.mapper.expression;

/**
 * Rewrites a CHECK or index expression taken from the origin database into the target's syntax.
 */
public interface ExpressionRewriter {

    String rewriteCheckExpr(String expr);

    String rewriteIndexExpr(String expr);
}
