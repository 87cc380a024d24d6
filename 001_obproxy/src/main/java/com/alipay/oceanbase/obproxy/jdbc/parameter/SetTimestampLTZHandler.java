/*
 * Binds the TIMESTAMPLTZ value in args[1] at the position in args[0] through a setter on
 * DruidPooledPreparedStatement.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import com.alipay.oceanbase.obproxy.druid.pool.DruidPooledPreparedStatement;
import com.alipay.oceanbase.obproxy.mysql.jdbc.extend.datatype.TIMESTAMPLTZ;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetTimestampLTZHandler implements ParameterHandler {

    /**
     * The statement is cast without a check, so a statement of another class raises
     * ClassCastException instead of SQLException.
     */
    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        ((DruidPooledPreparedStatement) stmt).setTIMESTAMPLTZ((Integer) args[0],
            (TIMESTAMPLTZ) args[1]);
    }
}
