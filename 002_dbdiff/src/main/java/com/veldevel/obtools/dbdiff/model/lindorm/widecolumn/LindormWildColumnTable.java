/*
 * Models one wide-column table with its columns, indexes and optional primary key, and turns them
 * into a create-table definition that carries its indexes as child definitions. Callers fill the
 * column and index maps and set the primary key before buildDefinition runs. Both maps keep
 * insertion order, which fixes the order of columns and child index definitions in the output.
 * Change records stored for this table are attached to the result.
 */
package com.veldevel.obtools.dbdiff.model.lindorm.widecolumn;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表示Lindorm数据库中的一张表，多张表构成一个Schema
 */
public class LindormWildColumnTable extends AbstractTable {

    /**
     * LinkedHashMap, so columns are emitted in the order they were added.
     */
    private final Map<String, LindormWildColumnColumn> columnMapping = new LinkedHashMap<>();
    private final Map<String, LindormWildColumnIndex> indexMapping = new LinkedHashMap<>();
    /**
     * May stay null, in which case no key clause is written.
     */
    private LindormWildColumnPrimaryKey primaryKey;

    public LindormWildColumnTable(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable obj) {
        return null;
    }


    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(getDefinitionSchemaObjectName()).append(" (");
        String separator = "";
        // The separator starts empty and becomes a comma after the first column, so columns a and
        // b give a newline-tab a, then a comma, newline-tab b, with no leading or trailing comma.
        for (LindormWildColumnColumn column : columnMapping.values()) {
            sb.append(separator).append("\n\t").append(column.buildGrammar());
            separator = ",";
        }
        // The key reuses the current separator, so with no columns it follows the opening
        // parenthesis without a comma.
        if (primaryKey != null) {
            sb.append(separator).append("\n\t").append(primaryKey.buildGrammar());
        }
        sb.append(")");
        List<ObjectDefine> subDefines = new ArrayList<>();
        // Each index adds its own definitions as children instead of being written into the table
        // text.
        for (LindormWildColumnIndex index : indexMapping.values()) {
            subDefines.addAll(index.buildDefinition());
        }
        ObjectDefine objectDefine = new CreateObjectDefine(ObjectType.TABLE, getSimpleObjectName(), terminate(sb), subDefines);
        // Change infos found under this table's schema object name are copied onto the definition.
        objectDefine.getChangeInfos().addAll(ChangeUtils.findByKey(ObjectType.TABLE, getSchemaObjectName()));
        return Lists.newArrayList(objectDefine);
    }

    @Override
    public String getQuotaCharacter() {
        return "`";
    }

    public Map<String, LindormWildColumnColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, LindormWildColumnIndex> getIndexMapping() {
        return indexMapping;
    }

    public LindormWildColumnPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(LindormWildColumnPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }
}
