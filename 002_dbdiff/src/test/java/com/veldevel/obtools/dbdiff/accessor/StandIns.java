package com.veldevel.obtools.dbdiff.accessor;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import org.h2.jdbcx.JdbcDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the jobs tests on stand-in hosts share: an in-memory H2 catalog and the statements of a
 * result.
 */
public final class StandIns {

    private StandIns() {
    }

    /**
     * A new in-memory H2 database in the given mode that runs the class-path scripts once and lives
     * until the JVM ends.
     */
    public static JdbcDataSource h2(String name, String mode, String... scripts) throws SQLException {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:" + name + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1");
        try (Connection conn = ds.getConnection(); Statement st = conn.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String script : scripts) {
                st.execute("RUNSCRIPT FROM 'classpath:" + script + "'");
            }
        }
        return ds;
    }

    /**
     * A target with no object types: an empty database of that type, no connection.
     */
    public static Configure emptyTarget(DbType dbType, String schemaName) {
        return new Configure(Global.newInstance(), dbType, schemaName, null, Collections.<String>emptySet());
    }

    /**
     * Each define followed by its sub-defines, after the defines are sorted as their order says. The
     * DB2 accessors keep constraint names JVM-wide and give a name seen before a "_" + millisecond
     * suffix; that suffix is cut here so that repeated loads compare equal.
     */
    public static List<String> statements(List<ObjectDefine> defines) {
        List<String> result = new ArrayList<>();
        List<ObjectDefine> sorted = new ArrayList<>(defines);
        Collections.sort(sorted);
        for (ObjectDefine define : sorted) {
            result.add(define.getObjectGrammar().replaceAll("_\\d{13}(?=[\"`])", ""));
            if (define.getSubObjectDefines() != null) {
                result.addAll(statements(define.getSubObjectDefines()));
            }
        }
        return result;
    }
}
