/*
 * Tests that Parameters replays stored parameter settings onto a JDBC statement and refuses calls
 * that a plain PreparedStatement cannot take. A dynamic proxy stands in for the driver statement
 * and appends each invoked method name with its arguments to the calls list. Each test then
 * compares that list with the expected driver calls. JUnit creates a new instance per test method
 * by default, so the list starts empty in each test.
 */
package com.alipay.oceanbase.obproxy.jdbc.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParametersTest {

    private final List<String> calls = new ArrayList<String>();

    /** A driver statement that only records the calls it receives. */
    private <T> T recording(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
            (proxy, method, args) -> {
                // Arrays.toString renders the arguments as "[1, 5]", which is the form the
                // expected strings use.
                calls.add(method.getName() + Arrays.toString(args));
                return null;
            }));
    }

    private static ParameterContext context(ParameterMethod method, Object... args) {
        return new ParameterContext(method, args);
    }

    @Test
    void replaysIndexAndNamedCallsOntoTheDriverStatement() throws SQLException {
        // A LinkedHashMap keeps insertion order, and the expected list follows that order; the
        // keys mix integer indexes with name-plus-method strings.
        Map<Object, ParameterContext> settings = new LinkedHashMap<Object, ParameterContext>();
        settings.put(1, context(ParameterMethod.setInt, 1, 5));
        settings.put(2, context(ParameterMethod.setNull2, 2, Types.STRUCT, "T_POINT"));
        settings.put(3, context(ParameterMethod.setObject3, 3, "1.25", Types.DECIMAL, 2));
        settings.put("4_registerOutParameterWithScale",
            context(ParameterMethod.registerOutParameterWithScale, 4, Types.DECIMAL, 3));
        settings.put("name_setStringByName", context(ParameterMethod.setStringByName, "name", "v"));
        settings.put("qty_setObjectByNameWithScale",
            context(ParameterMethod.setObjectByNameWithScale, "qty", 7, Types.NUMERIC, 1));

        Parameters.setParameters(recording(CallableStatement.class), settings);

        // Types.STRUCT appears as 2002, DECIMAL as 3 and NUMERIC as 2; each numbered or suffixed
        // ParameterMethod reaches the statement under its plain JDBC method name.
        assertEquals(Arrays.asList("setInt[1, 5]", "setNull[2, 2002, T_POINT]",
            "setObject[3, 1.25, 3, 2]", "registerOutParameter[4, 3, 3]", "setString[name, v]",
            "setObject[qty, 7, 2, 1]"), calls);
    }

    @Test
    void callableOnlyCallsFailOnAPlainPreparedStatement() {
        PreparedStatement stmt = recording(PreparedStatement.class);
        assertThrows(SQLException.class, () -> Parameters.setParameter(stmt,
            context(ParameterMethod.registerOutParameterWithType, 1, Types.STRUCT, "T_POINT")));
        assertThrows(SQLException.class,
            () -> Parameters.setParameter(stmt, context(ParameterMethod.setIntByName, "a", 1)));
        // The list stays empty, so both failures happen before any call reaches the statement.
        assertEquals(0, calls.size());
    }
}
