/*
 * Extends the evaluator so that a placeholder variable takes its value from the positional
 * parameter list, by its index.
 */
package com.alipay.oceanbase.obproxy.analyzer;

import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLVariantRefExpr;
import com.alipay.oceanbase.obproxy.druid.sql.visitor.SQLEvalVisitor;
import com.alipay.oceanbase.obproxy.druid.sql.visitor.SQLEvalVisitorImpl;

import java.util.List;

public class ObEvalVisitor extends SQLEvalVisitorImpl {
    public ObEvalVisitor() {
        super(null);
    }

    public ObEvalVisitor(List<Object> parameters) {
        super(parameters);
    }

    @Override
    public boolean visit(SQLVariantRefExpr x) {
        int varIndex = x.getIndex();

        // An index of -1, a null list, or an index past the end of the list leaves no value. For
        // example, index 1 with parameters [5, null] stores EVAL_VALUE_NULL.
        if (varIndex != -1) {
            if (getParameters() != null) {
                if (varIndex < getParameters().size()) {
                    Object value = getParameters().get(varIndex);
                    if (value == null) {
                        value = SQLEvalVisitor.EVAL_VALUE_NULL;
                    }
                    x.getAttributes().put("eval.value", value);
                }
            }
        }
        // Returns false because a placeholder has no children to visit.
        return false;
    }
}
