/*
 * Tests the calculator's Abs, Ceil, Floor, Month and Year through druid's MySQL evaluator. eval()
 * registers the functions, binds positional parameters, parses the expression and reads the value
 * the visitor leaves on the node. Numeric functions return BigDecimal, while month and year return
 * Integer. An argument the function cannot evaluate, such as an unbound column or an unparsable
 * date, leaves the value null.
 */
package com.veldevel.partition.calculator.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.parser.ParserException;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.SQLEvalVisitorUtils;
import com.alibaba.druid.util.JdbcConstants;
import com.veldevel.partition.calculator.function.mysql.Month;
import com.veldevel.partition.calculator.function.mysql.Year;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FunctionsTest {

    /** Evaluates a MySQL expression with the calculator's functions registered, as a caller would. */
    static Object eval(String sql, Object... parameters) {
        SQLEvalVisitor visitor = SQLEvalVisitorUtils.createEvalVisitor(JdbcConstants.MYSQL);
        visitor.registerFunction("abs", Abs.instance);
        visitor.registerFunction("ceil", Ceil.instance);
        visitor.registerFunction("floor", Floor.instance);
        visitor.registerFunction("month", Month.instance);
        visitor.registerFunction("year", Year.instance);
        // Parameters fill the ? placeholders in order; string and Double parameters are both
        // accepted where a number is expected.
        visitor.setParameters(Arrays.asList(parameters));
        SQLExpr expr = SQLUtils.toMySqlExpr(sql);
        expr.accept(visitor);
        // The visitor stores its result as the eval.value attribute of the expression; no result
        // means null.
        return expr.getAttribute("eval.value");
    }

    @Test
    void abs() {
        assertEquals(new BigDecimal("3.5"), eval("abs(-3.5)"));
        assertEquals(new BigDecimal("7"), eval("abs(?)", "7"));
        // A wrong argument count on abs, ceil and floor raises ParserException instead of
        // returning null.
        assertThrows(ParserException.class, () -> eval("abs(1, 2)"));
        assertNull(eval("abs(x)"));
    }

    @Test
    void ceil() {
        assertEquals(new BigDecimal("2"), eval("ceil(1.2)"));
        // ceil rounds toward positive infinity, so -1.8 gives -1.
        assertEquals(new BigDecimal("-1"), eval("ceil(?)", "-1.8"));
        assertEquals(new BigDecimal("5"), eval("ceil(5)"));
        assertThrows(ParserException.class, () -> eval("ceil(1, 2)"));
        assertNull(eval("ceil(x)"));
    }

    @Test
    void floor() {
        assertEquals(new BigDecimal("1"), eval("floor(1.8)"));
        // floor rounds toward negative infinity, so -1.2 gives -2.
        assertEquals(new BigDecimal("-2"), eval("floor(?)", -1.2));
        assertThrows(ParserException.class, () -> eval("floor()"));
        assertNull(eval("floor(x)"));
    }

    @Test
    void month() {
        // Six fractional digits still parse. The integer 20190708 is read as yyyyMMdd, giving
        // month 7.
        assertEquals(12, eval("month('2020-12-31 23:59:59.999999')"));
        assertEquals(2, eval("month(?)", "2021-02-03"));
        assertEquals(7, eval("month(20190708)"));
        assertNull(eval("month('not a date')"));
        // An extra argument gives null for month, unlike the exception from abs.
        assertNull(eval("month('2020-01-01', 1)"));
    }

    @Test
    void year() {
        assertEquals(2020, eval("year('2020-12-31 23:59:59.5')"));
        // An all-zero date yields year 0, not null.
        assertEquals(0, eval("year('0000-00-00 00:00:00')"));
        assertEquals(2019, eval("year(?)", "20190708123000"));
        // A day/month/year form with slashes matches none of the parse patterns, so the result is
        // null.
        assertNull(eval("year('31/12/2020')"));
    }
}
