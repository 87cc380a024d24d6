package com.veldevel.obtools.dbdiff.accessor.polarx;

import com.veldevel.obtools.dbdiff.DbCat;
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

import static com.veldevel.obtools.dbdiff.accessor.StandIns.MARIADB_HOST;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.MARIADB_PORT;
import static com.veldevel.obtools.dbdiff.accessor.StandIns.mariadb;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Dump of a PolarX DRDS schema, through the PolarX stand-in (stubs' PolarXRelay) in front of the local MariaDB
 * (host and port from -Dmariadb.host/-Dmariadb.port or MARIADB_HOST/MARIADB_PORT, user root). Each run recreates
 * the database grammar_polarx and its rows in the stand-in's rule catalogue.
 */
class PolarXDrdsJobsTest {
    private static final String DB = "grammar_polarx";

    @Test
    void dumpGivesTheTableWithItsDrdsPartitionsAndIndexes() throws Exception {
        try (Connection conn = mariadb("").getConnection(); Statement st = conn.createStatement()) {
            PolarXRelay.loadSchema(conn);
            st.execute("DROP DATABASE IF EXISTS " + DB);
            st.execute("CREATE DATABASE " + DB);
            st.execute("CREATE TABLE " + DB + ".t_order (id bigint NOT NULL, buyer_id int NOT NULL,"
                    + " seller_id int NOT NULL DEFAULT 0, note varchar(20) NOT NULL COMMENT 'free text', PRIMARY KEY (id),"
                    + " KEY idx_buyer (buyer_id), UNIQUE KEY uk_note (note)) DEFAULT CHARSET=utf8mb4");
            try (PreparedStatement delete = conn.prepareStatement("DELETE FROM polarx_standin.rule WHERE TABLE_SCHEMA = ?");
                 PreparedStatement insert = conn.prepareStatement("INSERT INTO polarx_standin.rule (TABLE_SCHEMA,"
                         + " TABLE_NAME, DB_PARTITION_KEY, DB_PARTITION_POLICY, DB_PARTITION_COUNT, TB_PARTITION_KEY,"
                         + " TB_PARTITION_POLICY, TB_PARTITION_COUNT) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                delete.setString(1, DB);
                delete.executeUpdate();
                Object[] rule = {DB, "t_order", "id", "hash", 8, "buyer_id", "hash", 4};
                for (int i = 0; i < rule.length; i++) {
                    insert.setObject(i + 1, rule[i]);
                }
                insert.executeUpdate();
            }
        }
        List<ObjectDefine> defines;
        try (PolarXRelay polarx = new PolarXRelay(0, MARIADB_HOST, MARIADB_PORT)) {
            defines = new DbCat().dump(new Configure(Global.newInstance(), DbType.POLARX_10, "DRDS", DB,
                    mariadb(polarx.getHost(), polarx.getPort(), DB), new HashSet<>(Collections.singletonList("TABLE"))));
        }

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
}
