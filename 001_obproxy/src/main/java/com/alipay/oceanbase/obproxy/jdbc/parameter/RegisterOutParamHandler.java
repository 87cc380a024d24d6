/*
 * Registers an OUT parameter by position: objects[0] is the 1-based parameter index and objects[1]
 * the SQL type code, both as Integer.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RegisterOutParamHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // Both elements are unboxed to int, so either being null throws NullPointerException;
            // for example {2, 12} registers parameter 2 with type code 12.
            callableStatement.registerOutParameter((Integer) objects[0], (Integer) objects[1]);
        } else {
            // A plain PreparedStatement has no OUT parameters, hence this SQLException.
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
