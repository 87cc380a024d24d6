/*
 * Holds the tables of one AnalyticDB MySQL database in a name-keyed map that keeps insertion
 * order, plus a list of dependencies. The acquire methods that the base class calls and the plain
 * getters return the same live collections, so a change made through either is seen by both.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdbMySqlDatabase extends AbstractDatabase {

    private final List<AdbMySqlDependency> dependencies = new ArrayList<>();
    private final Map<String, AdbMySqlTable> tableMapping = new LinkedHashMap<>();

    public AdbMySqlDatabase(AdbMySqlSchema schema) {
        super(schema);
    }

    @Override
    public Class<AdbMySqlTable> resolveTableClass() {
        return AdbMySqlTable.class;
    }

    @Override
    public AdbMySqlTable acquireTable(String tableName) {
        // Returns null when no table was registered under exactly this name.
        return tableMapping.get(tableName);
    }

    @Override
    public List<AdbMySqlDependency> acquireDependencies() {
        return dependencies;
    }

    @Override
    public Map<String, AdbMySqlTable> acquireTableMapping() {
        return tableMapping;
    }

    public List<AdbMySqlDependency> getDependencies() {
        return dependencies;
    }

    public Map<String, AdbMySqlTable> getTableMapping() {
        return tableMapping;
    }

}
