/*
 * Gathers the lower-cased name of each identifier expression met while a MySQL AST is walked,
 * duplicates kept, for callers that read referenced columns.
 */
package com.alipay.oceanbase.obproxy.analyzer;

import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.visitor.MySqlASTVisitorAdapter;

import java.util.ArrayList;
import java.util.List;

public class ObRefColumnVisitor extends MySqlASTVisitorAdapter {
    private List<String> refColumns = new ArrayList<String>(1);

    @Override
    public boolean visit(SQLIdentifierExpr x) {
        refColumns.add(x.getLowerName());
        // Returning true lets the walk go on into child nodes.
        return true;
    }

    public List<String> getRefColumns() {
        return this.refColumns;
    }
}
