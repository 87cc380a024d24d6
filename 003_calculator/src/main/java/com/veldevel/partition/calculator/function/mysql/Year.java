/*
 * Evaluates a MySQL YEAR call in Druid's evaluation visitor. The single argument is evaluated, its
 * fractional seconds are trimmed, and it is parsed against the shared default patterns. The year
 * is then read in the JVM's default time zone, and years below 1 are reported as 0. A wrong
 * argument count, a null value or unparseable text gives the visitor's error marker.
 */
package com.veldevel.partition.calculator.function.mysql;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.alibaba.druid.sql.visitor.functions.Function;
import com.veldevel.partition.calculator.constants.Constants;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shade.org.apache.commons.lang3.time.DateUtils;

public final class Year implements Function {

    private static final Logger log = LoggerFactory.getLogger(Year.class);

    public static final Year instance = new Year();

    private Year() {

    }

    @Override
    public Object eval(SQLEvalVisitor visitor, SQLMethodInvokeExpr x) {
        if (x.getArguments().size() != 1) {
            return SQLEvalVisitor.EVAL_ERROR;
        }

        SQLExpr item = x.getArguments().get(0);
        item.accept(visitor);
        Object object = item.getAttributes().get("eval.value");

        if (object == null) {
            return SQLEvalVisitor.EVAL_ERROR;
        }

        try {
            String datetime = object.toString();

            // Normalize the fractional seconds before parsing:
            // drop a trailing dot: 123. -> 123
            // keep up to two fraction digits: 123.00 -> 123.00
            // truncate longer fractions to one digit: 123.0000 -> 123.0
            int msIndex = datetime.indexOf('.');
            if (msIndex > -1) {
                // For example, "2021-03-04 05:06:07." gives length 1 and loses the dot, while
                // "2021-03-04 05:06:07.12" gives 3 and is kept as is.
                int length = datetime.length() - msIndex;
                if (length == 1) {
                    datetime = datetime.substring(0, msIndex);
                } else if (length > 3) {
                    datetime = datetime.substring(0, msIndex + 2);
                }
            }

            Date date = DateUtils.parseDate(datetime, Constants.DEFAULT_PARSE_PATTERNS);
            // The date time clamp for year, for example "0000-00-00 00:00:00"
            Instant instant = Instant.ofEpochMilli(date.getTime());
            int year = LocalDateTime.ofInstant(instant, ZoneId.systemDefault()).getYear();
            // A year below 1 comes back as 0, and any other year is returned unchanged, e.g. 2021
            // -> 2021, -1 -> 0.
            return year < 1 ? 0 : year;
        } catch (ParseException e) {
            // Only parse failures are caught and logged; any other exception reaches the caller.
            log.error("Invoke {} failed. Error: {}", x.toString(), e.getMessage());
        }

        return SQLEvalVisitor.EVAL_ERROR;
    }

}
