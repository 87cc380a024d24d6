/*
 * Generates the CREATE TABLE IF NOT EXISTS statement for a PolarX table from its columns, primary
 * key, unique keys, table options and partitioning. Secondary indexes become separate child
 * definitions. Callers fill the column, index and unique maps through the getters and set the key
 * and partition before calling buildDefinition. Map insertion order decides the order of the lines
 * in the output. The result is one create definition that carries the index statements and any
 * change notes recorded for this table.
 */
package com.veldevel.obtools.dbdiff.model.polarx;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTable;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PolarXTable extends AbstractMySqlTable {

    /**
     * These maps are keyed by name, and their insertion order becomes the order of columns and
     * clauses in the DDL.
     */
    private final Map<String, PolarXColumn> columnMapping = new LinkedHashMap<>();
    private final Map<String, PolarXIndex> indexMapping = new LinkedHashMap<>();
    private final Map<String, PolarXUniqueKey> uniqueMapping = new LinkedHashMap<>();
    /**
     * Either of these may stay null, in which case no primary key clause or partition clause is
     * written.
     */
    private PolarXPrimaryKey primaryKey;
    private PolarXTablePartition tablePartition;

    public PolarXTable(PolarXSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable that) {
        if (!(that instanceof PolarXTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(getDefinitionSchemaObjectName()).append(" (");
        Collection<PolarXColumn> columns = getColumnMapping().values();
        Iterator<PolarXColumn> iter = columns.iterator();
        while(iter.hasNext()) {
            PolarXColumn column = iter.next();
            // 相同的字符集、排序规则忽略
            String tableCollation = getTableCollation();
            if (tableCollation != null && tableCollation.equals(column.getCollationName())) {
                column.setCollationName(null);
            }
            String characterSetName = getCharacterSetName();
            if (characterSetName != null && characterSetName.equals(column.getCharacterSetName())) {
                column.setCharacterSetName(null);
            }
            sb.append("\n\t").append(column.buildGrammar());
            // Commas go only between columns; each primary or unique key clause below adds its own
            // leading comma.
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        PolarXPrimaryKey primaryKey = getPrimaryKey();
        if (primaryKey != null) {
            sb.append(",\n\t").append(primaryKey.buildGrammar());
        }
        if (MapUtils.isNotEmpty(getUniqueMapping())) {
            for (PolarXUniqueKey unique : getUniqueMapping().values()) {
                sb.append(",\n\t").append(unique.buildGrammar());
            }
        }
        LinkedList<ObjectDefine> subDefines = new LinkedList<>();
        // Indexes are not written inside the parentheses; each index's CREATE INDEX definitions
        // are collected as sub-definitions of the table definition.
        if (MapUtils.isNotEmpty(getIndexMapping())) {
            for (PolarXIndex index : getIndexMapping().values()) {

                subDefines.addAll(index.buildDefinition());
            }
        }
        sb.append("\n").append(")");
        // Table options follow the closing parenthesis, and the partition clause comes after them,
        // for example a newline and SINGLE for a single table.
        sb.append(appendTableOptions());
        PolarXTablePartition tablePartition = getTablePartition();
        if (tablePartition != null) {
            sb.append(tablePartition.buildGrammar());
        }
        ObjectDefine objectDefine = new CreateObjectDefine(ObjectType.TABLE, getSimpleObjectName(), terminate(sb), subDefines);
        // Change notes registered under the TABLE type and this table's simple name are attached
        // to the definition.
        objectDefine.getChangeInfos().addAll(ChangeUtils.findByKey(ObjectType.TABLE, getSimpleObjectName()));
        return Lists.newArrayList(objectDefine);
    }

    public Map<String, PolarXColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, PolarXIndex> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, PolarXUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }

    public PolarXPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PolarXPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public PolarXTablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(PolarXTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }
}
