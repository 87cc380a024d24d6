/*
 * Supplies Clob content from a Reader to a named parameter of a callable statement, with the name
 * in objects[0] and the Reader in objects[1].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetClobReaderByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // Casting objects[1] to Reader selects the Reader overload of setClob; a Clob object
            // in this slot throws ClassCastException.
            callableStatement.setClob((String) objects[0], (Reader) objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
