/*
 * Registers a named OUT parameter with a type name, reading the name from objects[0], the SQL type
 * code from objects[1] and the type name string from objects[2].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RegisterOutParamByNameWithTypeHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // Needs at least three elements; a shorter array throws
            // ArrayIndexOutOfBoundsException, and a null objects[1] fails on unboxing to int with
            // NullPointerException.
            callableStatement.registerOutParameter((String)objects[0], (Integer) objects[1], (String) objects[2]);
        } else {
            // Non-callable statements get a SQLException instead of a failed cast.
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
