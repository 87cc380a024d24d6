/*
 * Binds a character Reader to a named parameter with an int length, read from objects[0] as name,
 * objects[1] as Reader and objects[2] as an Integer length.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetCharacterStreamIntByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The length is unboxed to int, so a null throws NullPointerException and a Long
            // throws ClassCastException.
            callableStatement.setCharacterStream((String) objects[0], (Reader) objects[1],(Integer) objects[2]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
