/*
 * Binds a boolean to a named parameter of a callable statement, reading the name from objects[0]
 * and the value from objects[1] as a Boolean.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetBooleanByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // Unboxing to boolean means a null objects[1] throws NullPointerException instead of
            // binding SQL NULL.
            callableStatement.setBoolean((String) objects[0], (Boolean) objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
