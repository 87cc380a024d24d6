/*
 * Sets a named parameter from a Reader through setNCharacterStream, taking the parameter name from
 * args[0] and the Reader from args[1], both cast before the call.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetNCharacterStreamByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setNCharacterStream((String) args[0], (Reader) args[1]);
        } else {
            // Binding by name exists only on CallableStatement, so any other statement is refused
            // here.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
