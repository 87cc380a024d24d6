/*
 * Sets a national-character string, with args[0] naming the parameter and args[1] supplying the
 * String value; both are cast before setNString.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetNStringByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setNString((String) args[0], (String) args[1]);
        } else {
            // Only callable statements can address parameters by name.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
