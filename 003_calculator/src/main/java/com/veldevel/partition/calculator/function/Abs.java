/*
 * Evaluates a SQL ABS call inside Druid's evaluation visitor, returning the absolute value of its
 * single argument as a BigDecimal, or the visitor's error marker when that argument has no numeric
 * value.
 */
package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.parser.ParserException;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

import shade.org.apache.commons.lang3.math.NumberUtils;

/**
 * ABS() 函数返回参数的绝对值
 */
public class Abs implements Function {

    public static final Abs instance = new Abs();

    private Abs() {}

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        if (x.getArguments().size() != 1) {
            throw new ParserException("The arguments of Abs function is " + ", "
                + x.getArguments().size());
        }

        SQLExpr item = x.getArguments().get(0);
        // Visiting the argument first stores its evaluated value in the "eval.value" attribute
        // read on the next line.
        item.accept(visitor);
        Object object = item.getAttributes().get("eval.value");
        if (object != null && (object instanceof Number || NumberUtils.isNumber(object.toString()))) {
            // The string form is used for both a Number and numeric text, e.g. "-3.50" -> 3.50.
            return NumberUtils.createBigDecimal(object.toString()).abs();
        }
        return SQLEvalVisitor.EVAL_ERROR;
    }

}
