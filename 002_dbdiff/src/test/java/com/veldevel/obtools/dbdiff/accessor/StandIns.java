package com.veldevel.obtools.dbdiff.accessor;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import org.h2.jdbcx.JdbcDataSource;
import org.mariadb.jdbc.MariaDbDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

/**
 * What the jobs tests share: their settings, the local MariaDB, an in-memory H2 catalog and the
 * statements of a result.
 */
public final class StandIns {
    /**
     * The local MariaDB: host and port from -Dmariadb.host/-Dmariadb.port or MARIADB_HOST/MARIADB_PORT.
     */
    public static final String MARIADB_HOST = setting("mariadb.host", "MARIADB_HOST", "127.0.0.1");
    public static final int MARIADB_PORT = Integer.parseInt(setting("mariadb.port", "MARIADB_PORT", "3306"));

    private StandIns() {
    }

    /**
     * The system property, else the environment variable, else the fallback.
     */
    public static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null ? fallback : value;
    }

    /**
     * A database of the local MariaDB ("" for none), as user root.
     */
    public static MariaDbDataSource mariadb(String database) throws SQLException {
        return mariadb(MARIADB_HOST, MARIADB_PORT, database);
    }

    /**
     * A database of the MariaDB server (or relay in front of it) at that host and port, as user root.
     */
    public static MariaDbDataSource mariadb(String host, int port, String database) throws SQLException {
        MariaDbDataSource ds = new MariaDbDataSource("jdbc:mariadb://" + host + ":" + port + "/" + database);
        ds.setUser("root");
        return ds;
    }

    /**
     * The statements of a class-path script, split at the separator (a regular expression).
     */
    public static List<String> script(String resource, String separator) {
        return Arrays.asList(new Scanner(StandIns.class.getClassLoader().getResourceAsStream(resource), "UTF-8")
                .useDelimiter("\\A").next().split(separator));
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
     * Each define followed by its sub-defines, after the defines are sorted as their order says.
     */
    public static List<String> statements(List<ObjectDefine> defines) {
        List<String> result = new ArrayList<>();
        List<ObjectDefine> sorted = new ArrayList<>(defines);
        Collections.sort(sorted);
        for (ObjectDefine define : sorted) {
            result.add(define.getObjectGrammar());
            if (define.getSubObjectDefines() != null) {
                result.addAll(statements(define.getSubObjectDefines()));
            }
        }
        return result;
    }

    /**
     * The statements as above, for a DB2 source. A DB2 accessor gives a constraint name that it has
     * seen before a "_" + millisecond suffix; that suffix is cut here so that the statements do not
     * depend on the time.
     */
    public static List<String> db2Statements(List<ObjectDefine> defines) {
        return statements(defines).stream().map(s -> s.replaceAll("_\\d{13}(?=[\"`])", ""))
                .collect(Collectors.toList());
    }

    /**
     * Status, type and first line of each define, sorted.
     */
    public static List<String> summary(Collection<ObjectDefine> defines) {
        return defines.stream().map(d -> d.getObjectStatus() + " " + d.getObjectType() + " "
                + d.getObjectGrammar().split("\n")[0]).sorted().collect(Collectors.toList());
    }
}
