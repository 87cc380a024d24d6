package com.veldevel.stubs.hosts;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a PolarX 1.0 (DRDS mode) server: an {@link ObserverRelay} in front of MariaDB that also answers the
 * PolarX-only statements dbdiff's PolarX accessor sends. {@code SHOW INDEX FROM 't'} (the table bound as a
 * parameter, which MariaDB refuses as a string) goes on with the name quoted as an identifier;
 * {@code SHOW [FULL] RULE FROM 't'} and {@code SHOW GLOBAL INDEX FROM 't'} are answered from the tables of
 * {@code polarx-schema.sql} (database {@code polarx_standin}) for the connection's current database.
 */
public class PolarXRelay extends ObserverRelay {

    private static final String NAME = "('(?:[^'\\\\]|\\\\.|'')*')";
    private static final Pattern SHOW_INDEX = Pattern.compile(
            "\\s*show\\s+index\\s+from\\s+" + NAME + "(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SHOW_RULE = Pattern.compile(
            "\\s*show\\s+(?:full\\s+)?rule\\s+from\\s+" + NAME + "[\\s;]*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SHOW_GLOBAL_INDEX = Pattern.compile(
            "\\s*show\\s+global\\s+index\\s+from\\s+" + NAME + "[\\s;]*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Listens on 127.0.0.1:port (0 picks a free port) in front of the MariaDB server at mariadbHost:mariadbPort.
     */
    public PolarXRelay(int port, String mariadbHost, int mariadbPort) throws IOException {
        super(port, mariadbHost, mariadbPort);
    }

    /**
     * Creates the rule catalogue (if missing) through a connection to the MariaDB server.
     */
    public static void loadSchema(Connection mariadb) throws IOException, SQLException {
        String script;
        try (InputStream in = PolarXRelay.class.getResourceAsStream("polarx-schema.sql")) {
            script = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        try (Statement st = mariadb.createStatement()) {
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
        }
    }

    @Override
    protected String rewrite(String sql) {
        Matcher m = SHOW_INDEX.matcher(sql);
        if (m.matches()) {
            return "SHOW INDEX FROM `" + unquote(m.group(1)).replace("`", "``") + "`" + m.group(2);
        }
        m = SHOW_RULE.matcher(sql);
        if (m.matches()) {
            return catalogue("rule", m.group(1));
        }
        m = SHOW_GLOBAL_INDEX.matcher(sql);
        if (m.matches()) {
            return catalogue("global_index", m.group(1));
        }
        return super.rewrite(sql);
    }

    private static String catalogue(String table, String nameLiteral) {
        return "SELECT * FROM polarx_standin." + table + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = " + nameLiteral;
    }

    private static String unquote(String literal) {
        return literal.substring(1, literal.length() - 1).replaceAll("\\\\(.)", "$1").replace("''", "'");
    }
}
