/*
 * Holds one wide-column database's tables, keyed by name, and exposes a single map both through
 * the base-class contract and to callers that need the concrete table type.
 */
package com.veldevel.obtools.dbdiff.model.lindorm.widecolumn;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

import java.util.HashMap;
import java.util.Map;

/**
 * 表示Lindorm中的一个数据库，包含多张表
 */
public class LindormWildColumnDatabase extends AbstractDatabase {
    private final Map<String, LindormWildColumnTable> tableMapping = new HashMap<>();

    public LindormWildColumnDatabase(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public Map<String, ? extends AbstractTable> acquireTableMapping() {
        return this.tableMapping;
    }

    /**
     * Returns the same live map as acquireTableMapping, but typed to LindormWildColumnTable so
     * callers can put tables into it.
     */
    public Map<String, LindormWildColumnTable> getTableMapping() {
        return tableMapping;
    }
}
