package com.veldevel.obtools.dbdiff.converter;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One DDL statement through the grammar, the resolvers, the model mapping and the target's
 * definitions; no server is needed.
 */
class AntlrDDLConverterTest {

    private static List<ObjectDefine> convert(Configure source, Configure target, String sql) throws Exception {
        return new AntlrDDLConverter(source, target).convert(sql, ObjectType.TABLE);
    }

    private static String grammar(List<ObjectDefine> defines) {
        return defines.stream()
                .flatMap(d -> java.util.stream.Stream.concat(java.util.stream.Stream.of(d), d.getSubObjectDefines().stream()))
                .map(ObjectDefine::getObjectGrammar).collect(Collectors.joining("\n"));
    }

    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), () -> "missing [" + part + "] in:\n" + text);
        }
    }

    @Test
    void mySqlTableBecomesObOracleTable() throws Exception {
        String sql = "create table if not exists `shop`.`orders` (\n"
                + "  `id` bigint(20) unsigned NOT NULL AUTO_INCREMENT COMMENT 'order id',\n"
                + "  `status` varchar(16) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin NOT NULL DEFAULT 'new',\n"
                + "  `price` decimal(10,2) NOT NULL DEFAULT '0.00',\n"
                + "  qty int DEFAULT -1,\n"
                + "  `total` decimal(12,2) GENERATED ALWAYS AS ((`price` * `qty`)) STORED NOT NULL COMMENT 'sum',\n"
                + "  created datetime(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),\n"
                + "  note text,\n"
                + "  customer_id int,\n"
                + "  PRIMARY KEY (`id`, created),\n"
                + "  UNIQUE KEY `uk_status` (`status`, `qty` DESC) USING BTREE COMMENT 'uk',\n"
                + "  KEY `idx_note` (`note`(10)),\n"
                + "  CONSTRAINT `fk_cust` FOREIGN KEY (`customer_id`) REFERENCES `customers` (`id`) ON DELETE CASCADE,\n"
                + "  CONSTRAINT chk_qty CHECK (qty > 0)\n"
                + ") engine=InnoDB AUTO_INCREMENT=100 DEFAULT CHARSET=utf8mb4 ROW_FORMAT=DYNAMIC COMMENT='orders table'\n"
                + "/*!50100 PARTITION BY RANGE (id)\n"
                + "(PARTITION p0 VALUES LESS THAN (1000) ENGINE = InnoDB,\n"
                + " PARTITION p1 VALUES LESS THAN MAXVALUE COMMENT 'rest') */;";
        Global global = Global.newInstance();
        String ddl = grammar(convert(new Configure(global, DbType.MYSQL_57, "shop"),
                new Configure(global, DbType.OBORACLE_22, "shop"), sql));

        assertContains(ddl,
                "CREATE TABLE \"shop\".\"orders\" (",
                "\"id\" NUMBER(19,0) CHECK(\"id\" >= 0) NOT NULL,",
                "\"status\" VARCHAR2(",
                "DEFAULT 'new' NOT NULL,",
                "\"total\" NUMBER(12,2) GENERATED ALWAYS AS (price*qty) VIRTUAL NOT NULL,",
                "\"created\" TIMESTAMP(3) DEFAULT sysdate NOT NULL,",
                "\"note\" CLOB,",
                "PRIMARY KEY (\"id\", \"created\")",
                "CONSTRAINT \"uk_status\" UNIQUE (\"status\", \"qty\")",
                "PARTITION BY RANGE (\"id\")",
                "PARTITION \"p0\" VALUES LESS THAN (1000),",
                "PARTITION \"p1\" VALUES LESS THAN (MAXVALUE)",
                "COMMENT ON TABLE \"shop\".\"orders\" IS 'orders table';",
                "COMMENT ON COLUMN \"shop\".\"orders\".\"id\" IS 'order id';",
                "COMMENT ON COLUMN \"shop\".\"orders\".\"total\" IS 'sum';",
                "CREATE INDEX \"shop\".\"idx_note\" ON \"shop\".\"orders\" (\"note\" ASC);");
    }

    @Test
    void drdsTableBecomesObMySqlTable() throws Exception {
        String sql = "CREATE TABLE t_order (\n"
                + "  id bigint NOT NULL,\n"
                + "  buyer_id int,\n"
                + "  seller_id int,\n"
                + "  PRIMARY KEY (id),\n"
                + "  GLOBAL INDEX g_i_seller (seller_id) COVERING (id) dbpartition by hash(seller_id)\n"
                + ") ENGINE=InnoDB DEFAULT CHARSET=utf8 dbpartition by hash(id) tbpartition by hash(buyer_id) tbpartitions 4";
        Global global = Global.newInstance();
        String ddl = grammar(convert(new Configure(global, DbType.POLARX_10, "DRDS", "shop", null, null),
                new Configure(global, DbType.OBMYSQL_22, "shop"), sql));

        assertContains(ddl,
                "create table if not exists `shop`.`t_order` (",
                "`id` bigint NOT NULL,",
                "PARTITION BY HASH (`id`)\nSUBPARTITION BY HASH (`buyer_id`)\nSUBPARTITIONS 4 PARTITIONS 8;",
                "create index if not exists `g_i_seller` on `shop`.`t_order` (`seller_id` ASC);");
    }

    @Test
    void statementThatDoesNotParseFailsWithGrammarException() {
        Global global = Global.newInstance();
        AntlrGrammarException e = assertThrows(AntlrGrammarException.class, () -> convert(
                new Configure(global, DbType.MYSQL_57, "shop"), new Configure(global, DbType.OBORACLE_22, "shop"),
                "CREATE TABLE t (id int,\n  name varchar(10) NOT NOT NULL)"));
        AntlrGrammarException first = e.getGrammarExceptions().get(0);
        assertEquals(2, first.getLine());
        assertEquals("\"NOT\"", first.getSymbol());
    }
}
