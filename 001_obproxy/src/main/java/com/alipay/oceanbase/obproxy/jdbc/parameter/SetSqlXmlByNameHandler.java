/*
 * Binds the SQLXML object in args[1] to the parameter named in args[0].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;

public class SetSqlXmlByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        if (stmt instanceof CallableStatement) {
            ((CallableStatement) stmt).setSQLXML((String) args[0], (SQLXML) args[1]);
        } else {
            // Named binding needs a CallableStatement, so other statements get this SQLException.
            throw new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
