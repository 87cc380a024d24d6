/*
 * Binds the java.net.URL in args[1] to the parameter named by args[0].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.net.URL;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetURLByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setURL((String) args[0], (URL) args[1]);
        } else {
            // Only CallableStatement offers setURL by name, so plain prepared statements are
            // refused.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
