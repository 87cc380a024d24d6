/*
 * Binds a character Reader to a named parameter with a long length, reading name, Reader and
 * length from objects[0], objects[1] and objects[2].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetCharacterStreamLongByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The third slot must hold a Long exactly; an Integer there throws ClassCastException
            // and a null throws NullPointerException on unboxing.
            callableStatement.setCharacterStream((String) objects[0], (Reader) objects[1],(Long) objects[2]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
