/*
 * Holds the tables of a Lindorm HBase database in a string-keyed map, and exposes that same map
 * both through the generic acquireTableMapping and through the typed getter.
 */
package com.veldevel.obtools.dbdiff.model.lindorm.hbase;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LindormHbaseDatabase extends AbstractDatabase {

    /**
     * Both accessors return this live ConcurrentHashMap, so tables put through getTableMapping are
     * visible to generic callers; a ConcurrentHashMap rejects null keys and null values.
     */
    private final Map<String, LindormHbaseTable> tableMapping = new ConcurrentHashMap<>();

    /**
     * 构造函数
     *
     * @param schema 上下文参数
     */
    public LindormHbaseDatabase(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public Map<String, ? extends AbstractTable> acquireTableMapping() {
        return tableMapping;
    }

    public Map<String, LindormHbaseTable> getTableMapping() {
        return tableMapping;
    }
}
