/*
 * Binds the NClob object in args[1] to the parameter named by args[0]; a value of any other type
 * fails the cast with ClassCastException.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetNClobByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setNClob((String) args[0], (NClob) args[1]);
        } else {
            // Plain prepared statements cannot bind by name, hence the error.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
