/*
 * Binds a character Reader to a named parameter of a callable statement, with the name in
 * objects[0] and the Reader in objects[1], no length given.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetCharacterStreamByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The Reader is passed through unchanged; how far it is read is up to the driver.
            callableStatement.setCharacterStream((String) objects[0], (Reader) objects[1]);
        } else {
            // Statements that are not callable cannot bind by name, so they are refused with
            // SQLException.
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
