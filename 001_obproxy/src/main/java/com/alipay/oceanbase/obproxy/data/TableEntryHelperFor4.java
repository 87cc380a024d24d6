package com.alipay.oceanbase.obproxy.data;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Table entries on an OB server from 4.x on. Its __all_virtual_proxy_schema lists the replicas of
 * each tablet under tablet_id, where earlier servers list each partition under partition_id; all
 * else, part info and parsing included, is TableEntryHelper's.
 */
public class TableEntryHelperFor4 {

    static final String         PART_ID_COLUMN         = "tablet_id";

    private static final String PROXY_PLAIN_SCHEMA_SQL = TableEntryHelper.PROXY_PLAIN_SCHEMA_SQL
                                                           .replace("partition_id", PART_ID_COLUMN);

    /**
     * The table's entry read on the given connection from tablet 0's rows, null when there is none.
     */
    public static TableEntry queryTableEntry(Connection connection, TableEntryKey key) throws SQLException {
        return TableEntryHelper.getTableEntryFromRemote(connection, key, PROXY_PLAIN_SCHEMA_SQL);
    }
}
