/*
 * Holds per-table option clauses for table DDL in four maps keyed by table name. Each map is
 * filled through a setter that returns this, so calls can be chained. Each getter turns a missing
 * entry into an empty string. getOptionGrammar joins the non-blank table-attribute, storage-policy
 * and partition clauses, in that order. The raw maps are also handed out directly.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.model.AbstractTableOption;

import java.util.HashMap;
import java.util.Map;

public class AdbMySqlTableOption implements AbstractTableOption {

    /**
     * Each map holds clause text keyed by table name; a later set for the same name replaces the
     * earlier value.
     */
    private final Map<String, String> clusteredKeyMap = new HashMap<>();
    private final Map<String, String> storagePolicyMap = new HashMap<>();
    private final Map<String, String> tableAttributeMap = new HashMap<>();
    private final Map<String, String> partitionOptionsMap = new HashMap<>();


    /**
     * Returns this so several setters can be chained on one instance.
     */
    public AdbMySqlTableOption setTableAttribute(String tableName, String tableAttributeGrammar) {
        this.tableAttributeMap.put(tableName, tableAttributeGrammar);
        return this;
    }

    public String getTableAttributeGrammar(String tableName) {
        String tableAttrGrammar = tableAttributeMap.get(tableName);
        // A table with no entry, or with a null stored for it, yields "", so callers can append
        // the result without null checks.
        return tableAttrGrammar == null ? "" : tableAttrGrammar;
    }


    public AdbMySqlTableOption setPartitionOptions(String tableName, String partitionOptionsGrammar) {
        this.partitionOptionsMap.put(tableName, partitionOptionsGrammar);
        return this;
    }

    public String getPartitionOptionsGrammar(String tableName) {
        String partitionOptionsGrammar = partitionOptionsMap.get(tableName);
        return partitionOptionsGrammar == null ? "" : partitionOptionsGrammar;
    }

    public AdbMySqlTableOption setStoragePolicy(String tableName, String storagePolicyGrammar) {
        this.storagePolicyMap.put(tableName, storagePolicyGrammar);
        return this;
    }

    public String getStoragePolicyGrammar(String tableName) {
        String storagePolicyGrammar = storagePolicyMap.get(tableName);
        return storagePolicyGrammar == null ? "" : storagePolicyGrammar;
    }

    public AdbMySqlTableOption setClusteredKey(String tableName, String clusteredKeyGrammar) {
        this.clusteredKeyMap.put(tableName, clusteredKeyGrammar);
        return this;
    }

    public String getClusteredKeyGrammar(String tableName) {
        String clusteredKeyGrammar = clusteredKeyMap.get(tableName);
        return clusteredKeyGrammar == null ? "" : clusteredKeyGrammar;
    }

    @Override
    public String getOptionGrammar(String tableName) {
        // Blank clauses are skipped, and each kept clause is put on its own line behind a line
        // break. Example: attribute "A" and partition "P" set, no storage policy, gives "\nA\nP".
        // A table with nothing set gives "".
        StringBuilder sb = new StringBuilder();
        String tableAttrGrammar = getTableAttributeGrammar(tableName);
        if (StringUtils.isNotBlank(tableAttrGrammar)) {
            sb.append("\n").append(tableAttrGrammar);
        }
        String storagePolicyGrammar = getStoragePolicyGrammar(tableName);
        if (StringUtils.isNotBlank(storagePolicyGrammar)) {
            sb.append("\n").append(storagePolicyGrammar);
        }
        String partitionOptionsGrammar = getPartitionOptionsGrammar(tableName);
        if (StringUtils.isNotBlank(partitionOptionsGrammar)) {
            sb.append("\n").append(partitionOptionsGrammar);
        }
        return sb.toString();
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes alter what the getters above
     * return.
     */
    public Map<String, String> getClusteredKeyMap() {
        return clusteredKeyMap;
    }

    public Map<String, String> getStoragePolicyMap() {
        return storagePolicyMap;
    }

    public Map<String, String> getTableAttributeMap() {
        return tableAttributeMap;
    }

    public Map<String, String> getPartitionOptionsMap() {
        return partitionOptionsMap;
    }
}
