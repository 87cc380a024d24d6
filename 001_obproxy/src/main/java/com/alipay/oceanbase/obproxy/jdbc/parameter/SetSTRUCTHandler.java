/*
 * Binds args[1] as a STRUCT at the position in args[0] through a setter on
 * DruidPooledPreparedStatement, so the index is positional, not a name.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import com.alipay.oceanbase.obproxy.datatype.STRUCT;
import com.alipay.oceanbase.obproxy.druid.pool.DruidPooledPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetSTRUCTHandler implements ParameterHandler {

    /**
     * No type check comes before the cast, so a statement of any other type raises
     * ClassCastException rather than SQLException.
     */
    @Override
    public void setParameter(PreparedStatement stmt, Object[] args) throws SQLException {
        ((DruidPooledPreparedStatement) stmt).setSTRUCT((Integer) args[0],
            (STRUCT) args[1]);
    }
}
