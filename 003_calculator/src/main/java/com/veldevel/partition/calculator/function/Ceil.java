/*
 * Evaluates a SQL CEIL call inside Druid's evaluation visitor, rounding its single numeric
 * argument up to a whole BigDecimal, or returning the visitor's error marker for a null or
 * non-numeric value.
 */
package com.veldevel.partition.calculator.function;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.parser.ParserException;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;

import java.math.RoundingMode;

import shade.org.apache.commons.lang3.math.NumberUtils;

/**
 * CEIL() 函数向上舍入为最接近的整数
 */
public class Ceil implements Function {

    public static Ceil instance = new Ceil();

    private Ceil() {}

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        if (x.getArguments().size() != 1) {
            throw new ParserException("The arguments of Ceil function is " + ", "
                + x.getArguments().size());
        }

        SQLExpr item = x.getArguments().get(0);
        // The argument is evaluated first so that its value can be read from the "eval.value"
        // attribute.
        item.accept(visitor);
        Object object = item.getAttributes().get("eval.value");
        if (object != null && (object instanceof Number || NumberUtils.isNumber(object.toString()))) {
            // Scale 0 with CEILING rounds toward positive infinity: 2.1 -> 3, -2.1 -> -2, 5 -> 5.
            return NumberUtils.createBigDecimal(object.toString()).setScale(0,
                RoundingMode.CEILING);
        }
        return SQLEvalVisitor.EVAL_ERROR;
    }

}
