/*
 * Sets a short value on a named parameter; args[1] must be a Short, because the cast and unboxing
 * reject other boxed numbers such as Integer.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetShortByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setShort((String) args[0], ((Short) args[1]).shortValue());
        } else {
            // Statements that only bind by position are refused.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
