/*
 * Checks that the values an ObPreparedStatement collects for its router come out ordered by
 * parameter index rather than by call order. A later set on the same index replaces the earlier
 * value, and setNull gives null.
 */
package com.alipay.oceanbase.obproxy.statement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alipay.oceanbase.obproxy.connection.ObGroupConnection;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ObPreparedStatementTest {

    @Test
    void routerGetsTheBoundValuesInIndexOrder() throws SQLException {
        ObPreparedStatement stmt = new ObPreparedStatement(new ObGroupConnection("t", "db", null),
            "select * from t1 where a = ? and b = ? and c = ?");
        stmt.setString(3, "c");
        stmt.setNull(2, Types.INTEGER);
        stmt.setLong(1, 7L);
        // Overrides the 7L bound to index 1 above, so the list starts with 5.
        stmt.setInt(1, 5);
        assertEquals(Arrays.asList(5, null, "c"), stmt.getPreparedArguments());

        // by-name calls and out-parameter registrations bind no value of their own
        ObCallableStatement call = new ObCallableStatement(new ObGroupConnection("t", "db", null),
            "call p(?, ?, ?)");
        call.registerOutParameter(3, Types.INTEGER);
        call.setString("b", "x");
        call.setInt(1, 5);
        assertEquals(Arrays.asList(5), call.getPreparedArguments());
    }
}
