/*
 * Binds an ARRAY value at a positional index, reading the index from objects[0] as an Integer and
 * the array from objects[1], on a DruidPooledPreparedStatement.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import com.alipay.oceanbase.obproxy.datatype.ARRAY;
import com.alipay.oceanbase.obproxy.druid.pool.DruidPooledPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetDefinedARRAYHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        // The cast is unconditional, so any other statement type fails with ClassCastException
        // instead of the SQLException thrown by the callable-statement handlers.
        DruidPooledPreparedStatement druidPooledPreparedStatement = (DruidPooledPreparedStatement)preparedStatement;
        druidPooledPreparedStatement.setARRAY((Integer) objects[0], (ARRAY) objects[1]);
    }
}
