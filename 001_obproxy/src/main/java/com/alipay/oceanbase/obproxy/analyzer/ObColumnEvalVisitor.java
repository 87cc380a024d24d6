/*
 * Evaluates an expression in which partition columns stand for known values. When an identifier
 * matches a listed column by name, ignoring case, the column's own value expression is evaluated
 * with the same parameters, and the result is stored as the identifier's "eval.value". The
 * inherited evaluator can then use that value in place of the column.
 */
package com.alipay.oceanbase.obproxy.analyzer;

import com.alipay.oceanbase.obproxy.data.expr.ObPartColumnExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alipay.oceanbase.obproxy.druid.sql.visitor.SQLEvalVisitor;

import java.util.ArrayList;
import java.util.List;

public class ObColumnEvalVisitor extends ObEvalVisitor {
    /**
     * Both constructors replace this initial list with the one passed in.
     */
    private List<ObPartColumnExpr>  columnExprs = new ArrayList<ObPartColumnExpr>(2);

    public ObColumnEvalVisitor(List<ObPartColumnExpr> columns) {
        // With null parameters, placeholders in the value expressions get no value.
        super(null);
        this.columnExprs = columns;
    }

    public ObColumnEvalVisitor(List<ObPartColumnExpr> columns, List<Object> parameters) {
        super(parameters);
        this.columnExprs = columns;
    }

    @Override
    public boolean visit(SQLIdentifierExpr x) {
        // The loop does not stop at the first match, so when several entries share the name, the
        // last one's value stays.
        for (ObPartColumnExpr columnExpr: columnExprs) {
            if (x.getLowerName().equalsIgnoreCase(columnExpr.getColumnName())) {
                Object value = evalExpr(columnExpr.getValueExpr(), getParameters());
                if (value == null) {
                    // A SQL NULL result becomes EVAL_VALUE_NULL, so it differs from an expression
                    // that could not be evaluated.
                    value = SQLEvalVisitor.EVAL_VALUE_NULL;
                }
                x.getAttributes().put("eval.value", value);
            }
        }
        return false;
    }

    /**
     * Uses a fresh plain evaluator, so column names inside the value expression are not
     * substituted. It returns null when no value was produced.
     */
    private Object evalExpr(SQLExpr expr, List<Object> parameters) {
        ObEvalVisitor visitor = new ObEvalVisitor(parameters);
        expr.accept(visitor);
        return expr.getAttributes().get("eval.value");
    }
}
