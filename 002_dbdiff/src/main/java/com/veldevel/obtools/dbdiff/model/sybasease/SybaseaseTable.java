/*
 * Models a Sybase ASE table and renders its create table statement. A loader fills the columns,
 * primary key, unique keys, checks, foreign keys and partition through the setters and the live
 * map getters. buildDefinition walks these parts in a fixed order, asks each for its grammar and
 * emits one TABLE define. Indexes are rendered separately through their own buildDefinition and
 * attached to that define as child statements rather than written into the table body.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SybaseaseTable extends AbstractSybaseTable {
    private int id;
    private int uid;
    private String type;
    private String logiName;

    /**
     * Null means the table has no primary key, and the clause is skipped.
     */
    private SybaseasePrimaryKey primaryKey;
    /**
     * Each LinkedHashMap keeps insertion order, which becomes the order of clauses in the output;
     * the maps are final and returned live, so callers populate them through the getters.
     */
    private final Map<String, SybaseaseColumn> columnMapping = new LinkedHashMap<>();
    private final Map<String, SybaseaseIndex> indexMapping = new LinkedHashMap<>();
    private final Map<String, SybaseaseUniqueKey> uniqueMapping = new LinkedHashMap<>();
    private final Map<String, SybaseaseForeignKey> foreignMapping = new LinkedHashMap<>();
    private final Map<String, SybaseaseCheck> checkMapping = new LinkedHashMap<>();
    /**
     * Null means no partition clause follows the closing parenthesis.
     */
    private SybaseaseTablePartition tablePartition;

    /**
     * 创建一个具备结构信息的表
     *
     */
    public SybaseaseTable(SybaseaseSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        List<ObjectDefine> subDefines;
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append(getDefinitionSchemaObjectName()).append(" (");

        subDefines = new ArrayList<>();
        // Commas go only between columns, while every later clause writes its own leading comma,
        // so at least one column is expected. For example, two columns a and b plus a primary key
        // yield the opening line, then a, b and the primary key clause each on its own
        // tab-indented line with commas between them, then the closing parenthesis on a new line.
        for (Iterator<SybaseaseColumn> iter = this.getColumnMapping().values().iterator(); iter.hasNext(); ) {
            SybaseaseColumn col = iter.next();
            sb.append("\n\t").append(col.buildGrammar());
            if (iter.hasNext()) {
                sb.append(",");
            }
        }

        SybaseasePrimaryKey pk = this.getPrimaryKey();
        if (pk != null) {
            sb.append(",").append("\n\t").append(pk.buildGrammar());
        }

        if (MapUtils.isNotEmpty(this.getUniqueMapping())) {
            for (SybaseaseUniqueKey uk : this.getUniqueMapping().values()) {
                sb.append(",").append("\n\t").append(uk.buildGrammar());
            }
        }

        if (MapUtils.isNotEmpty(this.getCheckMapping())) {
            for (SybaseaseCheck check : this.getCheckMapping().values()) {
                sb.append(",").append("\n\t").append(check.buildGrammar());
            }
        }

        // Foreign constraint
        if (MapUtils.isNotEmpty(this.getForeignMapping())) {
            for (SybaseaseForeignKey fk : this.getForeignMapping().values()) {
                sb.append(",").append("\n\t").append(fk.buildGrammar());
            }
        }
        // end Outline
        sb.append("\n").append(")").append(appendAttributeClause());

        // Table Partition
        SybaseaseTablePartition part = this.getTablePartition();
        // The partition clause goes on its own line after the closing parenthesis and attribute
        // clause, inside the same statement.
        if (part != null) {
            sb.append("\n").append(part.buildGrammar());
        }

        // Each index contributes its own statement to subDefines, in index-map order, instead of
        // adding text to the create table body.
        if (MapUtils.isNotEmpty(this.getIndexMapping())) {
            for (SybaseaseIndex index : this.getIndexMapping().values()) {
                subDefines.addAll(index.buildDefinition());
            }
        }

        // The table text is terminated once, after the partition clause, and the index statements
        // travel with it as children.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), terminate(sb), subDefines));
    }

    /**
     * Its output is appended right after the closing parenthesis, so any table options placed here
     * come before the partition clause.
     */
    private StringBuilder appendAttributeClause() {
        StringBuilder sb = new StringBuilder();
        // 暂无表属性，返回空内容
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable per) {
        if (!(per instanceof SybaseaseTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        // 暂不比较差异，返回 null
        return null;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLogiName() {
        return logiName;
    }

    public void setLogiName(String logiName) {
        this.logiName = logiName;
    }

    public SybaseasePrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(SybaseasePrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Map<String, SybaseaseColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, SybaseaseIndex> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, SybaseaseUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }

    public Map<String, SybaseaseForeignKey> getForeignMapping() {
        return foreignMapping;
    }

    public Map<String, SybaseaseCheck> getCheckMapping() {
        return checkMapping;
    }

    public SybaseaseTablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(SybaseaseTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }
}
