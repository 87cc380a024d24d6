package com.veldevel.obtools.dbdiff.accessor.polarx;

import com.veldevel.obtools.dbdiff.DbCat;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.stubs.hosts.PolarXRelay;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static com.veldevel.obtools.dbdiff.accessor.StandIns.MARIADB_HOST;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.MARIADB_PORT;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.emptyTarget;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.mariadb;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Dump of a PolarX DRDS schema and its convert to OB-MySQL, through the PolarX stand-in (stubs' PolarXRelay) in
 * front of the local MariaDB (host and port from -Dmariadb.host/-Dmariadb.port or MARIADB_HOST/MARIADB_PORT, user
 * root). Each run recreates the database grammar_polarx and its rows in the stand-in's rule catalogue.
 */
class PolarXDrdsJobsTest {
    private static final String DB = "grammar_polarx";

    @Test
    void dumpGivesTheTableWithItsDrdsPartitionsAndIndexes() throws Exception {
        List<ObjectDefine> defines = run("t_order (id bigint NOT NULL, buyer_id int NOT NULL,"
                + " seller_id int NOT NULL DEFAULT 0, note varchar(20) NOT NULL COMMENT 'free text', PRIMARY KEY (id),"
                + " KEY idx_buyer (buyer_id), UNIQUE KEY uk_note (note)) DEFAULT CHARSET=utf8mb4",
                new Object[] {"id", "hash", 8, "buyer_id", "hash", 4}, null);

        assertEquals(Arrays.asList(
                        "create table if not exists `grammar_polarx`.`t_order` (",
                        "\t`id` bigint(20) NOT NULL,",
                        "\t`buyer_id` int(11) NOT NULL,",
                        "\t`seller_id` int(11) NOT NULL DEFAULT '0',",
                        "\t`note` varchar(20) NOT NULL COMMENT 'free text',",
                        "\tPRIMARY KEY (`id`),",
                        "\tCONSTRAINT `uk_note` UNIQUE KEY (`note`) USING BTREE,",
                        "\t INDEX `idx_buyer` (`buyer_id` ASC)",
                        ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci"
                                + " DBPARTITION BY hash (`id`) TBPARTITION BY hash (`buyer_id`) tbpartitions 4;"),
                Arrays.asList(defines.get(0).getObjectGrammar().split("\n")));
    }

    /**
     * A month table level becomes LIST subpartitions on MOD(MONTH(..), 12): with 4 of them, p<i> holds the months
     * i, i + 4 and i + 8 of 0 to 11.
     */
    @Test
    void convertGivesListPartitionsForMonths() throws Exception {
        List<ObjectDefine> defines = run("t_event (id bigint NOT NULL, happened date NOT NULL, PRIMARY KEY (id))"
                + " DEFAULT CHARSET=utf8mb4",
                new Object[] {"id", "hash", 2, "happened", "mm", 4}, DbType.OBMYSQL_22);

        assertEquals(Arrays.asList(
                        "create table if not exists `grammar_polarx`.`t_event` (",
                        "\t`id` bigint(20) NOT NULL,",
                        "\t`happened` date NOT NULL,",
                        "\tprimary key (`id`, `happened`)",
                        ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci",
                        "PARTITION BY HASH (`id`)",
                        "SUBPARTITION BY LIST (MOD(MONTH(`happened`),12))",
                        "subpartition template (",
                        "\tSUBPARTITION `p0` VALUES IN (0,4,8),",
                        "\tSUBPARTITION `p1` VALUES IN (1,5,9),",
                        "\tSUBPARTITION `p2` VALUES IN (2,6,10),",
                        "\tSUBPARTITION `p3` VALUES IN (3,7,11)",
                        ") PARTITIONS 2;"),
                Arrays.asList(defines.get(0).getObjectGrammar().split("\n")));
    }

    /**
     * YYYYDD's year * 366 + day of year has no bound, so its level is left out with a warning on the table.
     */
    @Test
    void convertLeavesOutAnUnboundedDayLevelWithAWarningOnTheTable() throws Exception {
        List<ObjectDefine> defines = run("t_day (id bigint NOT NULL, happened date NOT NULL, PRIMARY KEY (id))"
                + " DEFAULT CHARSET=utf8mb4",
                new Object[] {"happened", "yyyydd", 4, null, null, null}, DbType.OBMYSQL_22);

        assertEquals(Collections.singletonList("DBPARTITION BY YYYYDD(happened) -> [NULL]"),
                defines.get(0).getChangeInfos().stream().map(ChangeInfo::getDetail).collect(Collectors.toList()));
    }

    /**
     * Recreates the database with the table and its rule row (partition key, policy and count of the database and
     * table levels) in the stand-in's catalogue, then dumps it through the stand-in, or converts it to the target
     * when one is given.
     */
    private static List<ObjectDefine> run(String table, Object[] rule, DbType target) throws Exception {
        try (Connection conn = mariadb("").getConnection(); Statement st = conn.createStatement()) {
            PolarXRelay.loadSchema(conn);
            st.execute("DROP DATABASE IF EXISTS " + DB);
            st.execute("CREATE DATABASE " + DB);
            st.execute("CREATE TABLE " + DB + "." + table);
            try (PreparedStatement delete = conn.prepareStatement("DELETE FROM polarx_standin.rule WHERE TABLE_SCHEMA = ?");
                 PreparedStatement insert = conn.prepareStatement("INSERT INTO polarx_standin.rule (TABLE_SCHEMA,"
                         + " TABLE_NAME, DB_PARTITION_KEY, DB_PARTITION_POLICY, DB_PARTITION_COUNT, TB_PARTITION_KEY,"
                         + " TB_PARTITION_POLICY, TB_PARTITION_COUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                delete.setString(1, DB);
                delete.executeUpdate();
                insert.setString(1, DB);
                insert.setString(2, table.substring(0, table.indexOf(' ')));
                for (int i = 0; i < rule.length; i++) {
                    insert.setObject(i + 3, rule[i]);
                }
                insert.executeUpdate();
            }
        }
        try (PolarXRelay polarx = new PolarXRelay(0, MARIADB_HOST, MARIADB_PORT)) {
            Configure source = new Configure(Global.newInstance(), DbType.POLARX_10, "DRDS", DB,
                    mariadb(polarx.getHost(), polarx.getPort(), DB), new HashSet<>(Collections.singletonList("TABLE")));
            return target == null ? new DbCat().dump(source) : new DbCat().convert(source, emptyTarget(target, DB));
        }
    }
}
