/*
 * Builds the NClob value from a Reader: args[0] is the parameter name, args[1] the Reader and
 * args[2] a Long length that is unboxed before the driver call.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetNClobByNameWithLenHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setNClob((String) args[0], (Reader) args[1],
                ((Long) args[2]).longValue());
        } else {
            // Uses the same rejection as the other by-name handlers.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
