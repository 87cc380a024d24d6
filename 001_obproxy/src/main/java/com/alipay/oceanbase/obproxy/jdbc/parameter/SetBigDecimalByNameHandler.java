/*
 * Binds a BigDecimal value to a named parameter of a callable statement, taking the name from
 * objects[0] and the value from objects[1].
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SetBigDecimalByNameHandler implements ParameterHandler {

    @Override
    public void setParameter(PreparedStatement preparedStatement, Object[] objects) throws SQLException {
        if (preparedStatement instanceof CallableStatement) {
            CallableStatement callableStatement = (CallableStatement)preparedStatement;
            // A null objects[1] passes the reference cast unchanged and reaches the driver; a
            // value of another numeric class throws ClassCastException.
            callableStatement.setBigDecimal((String) objects[0], (BigDecimal) objects[1]);
        } else {
            throw  new SQLException("the statement type should be CallableStatement!!!");
        }
    }
}
