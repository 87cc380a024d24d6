package com.veldevel.examples;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import org.mariadb.jdbc.MariaDbDataSource;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * dbdiff on a MariaDB server: dumps a schema, compares it with a second one and converts it to
 * OB-MySQL, printing the DDL of each. Arguments: source schema, target schema, and optionally host
 * and port (default 127.0.0.1 3306); user root.
 */
public class DbdiffExample {
    public static void main(String[] args) throws Exception {
        String url = "jdbc:mariadb://" + (args.length > 2 ? args[2] : "127.0.0.1") + ":"
                + (args.length > 3 ? args[3] : "3306") + "/";
        DbType dbType;
        try (Connection conn = dataSource(url).getConnection()) {
            dbType = DbType.valueOf("MARIADB", conn.getMetaData().getDatabaseProductVersion());
        }
        Set<String> types = new HashSet<>(Arrays.asList("TABLE", "VIEW", "FUNCTION", "PROCEDURE", "TRIGGER"));
        Configure source = new Configure(Global.newInstance(), dbType, args[0], dataSource(url + args[0]), types);
        Configure target = new Configure(Global.newInstance(), dbType, args[1], dataSource(url + args[1]), types);
        // a target without object types to read needs no server
        Configure obMySql = new Configure(Global.newInstance(), DbType.OBMYSQL_420, args[0], null,
                Collections.emptySet());

        DbCat dbCat = new DbCat();
        print("dump of " + args[0], dbCat.dump(source));
        print("compare " + args[0] + " -> " + args[1], dbCat.compare(source, target));
        print("convert " + args[0] + " to OB-MySQL", dbCat.convert(source, obMySql));
    }

    private static MariaDbDataSource dataSource(String url) throws Exception {
        MariaDbDataSource dataSource = new MariaDbDataSource(url);
        dataSource.setUser("root");
        return dataSource;
    }

    private static void print(String title, List<ObjectDefine> defines) {
        System.out.println("-- " + title);
        for (ObjectDefine define : defines) {
            System.out.println(define.getObjectGrammar());
            if (define.getSubObjectDefines() != null) {
                define.getSubObjectDefines().forEach(sub -> System.out.println(sub.getObjectGrammar()));
            }
        }
    }
}
