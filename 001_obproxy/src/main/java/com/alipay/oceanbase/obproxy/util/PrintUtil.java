/*
 * Formats an SQLException as code, state and message; e.g. code 5065 with state 70100 gives [5065]
 * 70100 : message.
 */
package com.alipay.oceanbase.obproxy.util;

import java.sql.SQLException;

public class PrintUtil {
    private static final String SQL_EXCEPTION_FORMAT = "[%d] %s : %s";
    
    public static String formatSQLException(SQLException e) {
        return String.format(SQL_EXCEPTION_FORMAT, e.getErrorCode(), e.getSQLState(), e.getMessage());
    }
}
