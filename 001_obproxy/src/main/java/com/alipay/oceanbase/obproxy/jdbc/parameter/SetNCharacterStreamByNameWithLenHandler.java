/*
 * Works like the unsized variant, but passes args[2] as the stream length; it must be a Long, and
 * a null there throws when it is unboxed.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetNCharacterStreamByNameWithLenHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setNCharacterStream((String) args[0], (Reader) args[1],
                ((Long) args[2]).longValue());
        } else {
            // Only CallableStatement offers name-based setters, so other statements get this
            // error.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
