/*
 * Binds a Clob object to a named parameter of a callable statement, taking the parameter name from
 * objects[0] and the Clob from objects[1].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetClobByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // The Clob reference goes to the driver uncopied; a null passes the cast, and a String
            // in this slot throws ClassCastException.
            callableStatement.setClob((String) objects[0], (Clob) objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
