/*
 * Strategy for binding one call's arguments, packed positionally into an Object array, onto a
 * PreparedStatement; each implementation decides which array slots it reads and as what types.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface ParameterHandler {

    public void setParameter(PreparedStatement preparedStatement, Object[] parameters) throws SQLException;
}
