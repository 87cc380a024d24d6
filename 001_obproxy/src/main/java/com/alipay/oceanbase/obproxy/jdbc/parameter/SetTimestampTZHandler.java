/*
 * Binds the TIMESTAMPTZ value in args[1] at the index in args[0], casting the statement to
 * DruidPooledPreparedStatement with no type check first.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import com.alipay.oceanbase.obproxy.druid.pool.DruidPooledPreparedStatement;
import com.alipay.oceanbase.obproxy.mysql.jdbc.extend.datatype.TIMESTAMPTZ;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetTimestampTZHandler implements ParameterHandler {

    /**
     * args[0] must be an Integer; any other boxed type fails the cast.
     */
    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        ((DruidPooledPreparedStatement) stmt).setTIMESTAMPTZ((Integer) args[0],
            (TIMESTAMPTZ) args[1]);
    }
}
