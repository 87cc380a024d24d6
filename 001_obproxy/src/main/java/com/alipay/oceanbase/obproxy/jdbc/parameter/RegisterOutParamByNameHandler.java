/*
 * Registers an OUT parameter on a callable statement by parameter name, taking the name from
 * objects[0] and the SQL type code from objects[1].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RegisterOutParamByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // objects[1] is unboxed to int, so a null there throws NullPointerException, and a
            // wrong element type throws ClassCastException rather than SQLException.
            callableStatement.registerOutParameter((String)objects[0], (Integer) objects[1]);
        } else {
            // Statements that are not callable cannot register OUT parameters, so they are
            // rejected before the array is touched.
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
