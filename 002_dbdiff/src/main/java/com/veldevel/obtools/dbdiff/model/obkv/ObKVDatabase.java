/*
 * Holds the OBKV tables of one database, keyed by name. It tells the generic database base which
 * table map to use and which table class to create.
 */
package com.veldevel.obtools.dbdiff.model.obkv;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

import java.util.HashMap;
import java.util.Map;

public class ObKVDatabase extends AbstractDatabase {

    /**
     * HashMap, so iterating the tables gives no stable order.
     */
    private final Map<String, ObKVTable> tableMapping = new HashMap<>();

    public ObKVDatabase(ObKVSchema schema) {
        super(schema);
    }

    @Override
    public Map<String, ? extends AbstractTable> acquireTableMapping() {
        return tableMapping;
    }

    @Override
    public Class<? extends AbstractTable> resolveTableClass() {
        return ObKVTable.class;
    }

    public Map<String, ObKVTable> getTableMapping() {
        return this.tableMapping;
    }
}
