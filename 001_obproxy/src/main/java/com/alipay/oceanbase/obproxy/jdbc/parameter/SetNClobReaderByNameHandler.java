/*
 * Binds NClob data read from the Reader in args[1] to the parameter named by args[0], with no
 * length given to the driver.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetNClobReaderByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setNClob((String) args[0], (Reader) args[1]);
        } else {
            // Rejects statements that lack the name-based setters of CallableStatement.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
