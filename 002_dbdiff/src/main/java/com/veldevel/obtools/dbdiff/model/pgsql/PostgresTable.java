/*
 * Builds the creation script of a PostgreSQL table from the columns, constraints, indexes and
 * partitioning that a reader has placed in its maps and fields. Columns and constraints are
 * rendered through the shared IGrammar interface into one comma-separated list inside the
 * parentheses. Comments, indexes and partitions need the table to exist first, so they become
 * sub-defines of the single TABLE define returned. The catalog string fields are stored as read
 * and play no part in the generated DDL.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.IGrammar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * PostgreSQL table, with the columns of information_schema.tables. The maps keep insertion order,
 * which is the order of the clauses in the generated DDL.
 */
public class PostgresTable extends AbstractTable {
    /**
     * Only the values are used when building; the keys serve the reader for lookups and
     * de-duplication, since a repeated key replaces the entry in place.
     */
    private final Map<String, PostgresColumn> columnMapping = new LinkedHashMap<>();
    private final Map<String, PostgresUniqueKey> uniqueMapping = new LinkedHashMap<>();
    private final Map<String, PostgresCheck> checkMapping = new LinkedHashMap<>();
    private final Map<String, PostgresIndex> indexMapping = new LinkedHashMap<>();
    private final Map<String, PostgresForeignKey> foreignMapping = new LinkedHashMap<>();
    private String tableCatalog;
    private String tableSchema;
    private String tableName;
    /**
     * This field and the catalog fields below are kept for comparison and reporting only.
     */
    private String selfReferencingColumnName;
    private String referenceGeneration;
    private String userDefinedTypeCatalog;
    private String userDefinedTypeSchema;
    private String userDefinedTypeName;
    private String isInsertableInto;
    private String isTyped;
    private String commitAction;
    private String relHasSubClass;
    /**
     * Null when the table has no primary key; no PRIMARY KEY clause is then written.
     */
    private PostgresPrimaryKey primaryKey;
    /**
     * Null for an unpartitioned table; it drives both the PARTITION BY clause and the partition
     * sub-defines.
     */
    private PostgresTablePartition tablePartition;

    public PostgresTable(PostgresSchema schema) {
        super(schema);
    }

    /**
     * Builds one TABLE define holding CREATE TABLE with the columns, then the primary key, unique
     * keys, checks and foreign keys, and the PARTITION BY clause. Its sub-defines are, in order:
     * the table comment, the column comments, the indexes and one CREATE TABLE ... PARTITION OF
     * per partition, parents before their sub-partitions.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // The same name is used in CREATE TABLE and in every COMMENT ON target, so comments always
        // point at the table being created.
        String objectName = getDefinitionSchemaObjectName();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(objectName).append(" (");
        // The list keeps append order, which is the order the sub-statements must run in.
        LinkedList<ObjectDefine> subDefines = new LinkedList<>();
        // Queued first so the table comment precedes the column comments.
        addComment(subDefines, "TABLE " + objectName, objectName, getTableComment());
        // Columns open the clause list. The loop below only queues column comments, and constraint
        // clauses are appended after it.
        List<IGrammar> parts = new ArrayList<>(getColumnMapping().values());
        for (PostgresColumn column : getColumnMapping().values()) {
            // The target is objectName, a dot, then the wrapped column name; the comment define is
            // named by the wrapped column alone.
            addComment(subDefines, "COLUMN " + objectName + "." + column.getWrappedName(),
                    column.getWrappedName(), column.getColumnComment());
        }
        if (getPrimaryKey() != null) {
            parts.add(getPrimaryKey());
        }
        parts.addAll(getUniqueMapping().values());
        parts.addAll(getCheckMapping().values());
        parts.addAll(getForeignMapping().values());
        // An iterator is used so a comma follows every clause except the last; three parts give
        // "\n\ta,\n\tb,\n\tc". With no columns or constraints the text is "CREATE TABLE name
        // (\n)".
        Iterator<IGrammar> iter = parts.iterator();
        while (iter.hasNext()) {
            sb.append("\n\t").append(iter.next().buildGrammar());
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("\n").append(")");
        PostgresTablePartition partition = getTablePartition();
        if (partition != null) {
            // The partition clause follows the closing parenthesis and comes before the terminator
            // added at the end.
            sb.append(partition.buildGrammar());
        }
        // Each index contributes its full define list, and the indexes are queued after all
        // comments.
        for (PostgresIndex index : getIndexMapping().values()) {
            subDefines.addAll(index.buildDefinition());
        }
        if (partition != null) {
            List<String> partitionGrammars = new ArrayList<>();
            // buildSubClasses fills the list from the partition's own child list. Each string
            // becomes a separate TABLE define under the table's simple name, in the order the list
            // was filled.
            partition.buildSubClasses(partition.getTablePartitions(), partitionGrammars);
            for (String grammar : partitionGrammars) {
                subDefines.add(new CreateObjectDefine(ObjectType.TABLE, getSimpleObjectName(), grammar));
            }
        }
        // Only the main statement is terminated here; sub-defines arrive already built.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TABLE, getSimpleObjectName(), terminate(sb), subDefines));
    }

    /**
     * Adds "COMMENT ON target IS '...'" for a non-blank comment, with single quotes doubled.
     */
    private void addComment(List<ObjectDefine> defines, String target, String name, String comment) {
        // Null or blank comments add nothing, so tables and columns without remarks produce no
        // COMMENT ON.
        if (StringUtils.isNotBlank(comment)) {
            // Single quotes are doubled to keep the literal closed: the comment it's becomes
            // 'it''s'.
            String grammar = "COMMENT ON " + target + " IS '" + comment.replace("'", "''") + "'";
            defines.add(new CreateObjectDefine(ObjectType.COMMENT, name, terminate(grammar)));
        }
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable that) {
        // A table of any other class or dialect is refused before any comparison.
        if (!(that instanceof PostgresTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public Map<String, PostgresColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, PostgresUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }

    public Map<String, PostgresCheck> getCheckMapping() {
        return checkMapping;
    }

    public Map<String, PostgresIndex> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, PostgresForeignKey> getForeignMapping() {
        return foreignMapping;
    }

    public String getTableCatalog() {
        return tableCatalog;
    }

    public void setTableCatalog(String tableCatalog) {
        this.tableCatalog = tableCatalog;
    }

    public String getTableSchema() {
        return tableSchema;
    }

    public void setTableSchema(String tableSchema) {
        this.tableSchema = tableSchema;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSelfReferencingColumnName() {
        return selfReferencingColumnName;
    }

    public void setSelfReferencingColumnName(String selfReferencingColumnName) {
        this.selfReferencingColumnName = selfReferencingColumnName;
    }

    public String getReferenceGeneration() {
        return referenceGeneration;
    }

    public void setReferenceGeneration(String referenceGeneration) {
        this.referenceGeneration = referenceGeneration;
    }

    public String getUserDefinedTypeCatalog() {
        return userDefinedTypeCatalog;
    }

    public void setUserDefinedTypeCatalog(String userDefinedTypeCatalog) {
        this.userDefinedTypeCatalog = userDefinedTypeCatalog;
    }

    public String getUserDefinedTypeSchema() {
        return userDefinedTypeSchema;
    }

    public void setUserDefinedTypeSchema(String userDefinedTypeSchema) {
        this.userDefinedTypeSchema = userDefinedTypeSchema;
    }

    public String getUserDefinedTypeName() {
        return userDefinedTypeName;
    }

    public void setUserDefinedTypeName(String userDefinedTypeName) {
        this.userDefinedTypeName = userDefinedTypeName;
    }

    public String getIsInsertableInto() {
        return isInsertableInto;
    }

    public void setIsInsertableInto(String isInsertableInto) {
        this.isInsertableInto = isInsertableInto;
    }

    public String getIsTyped() {
        return isTyped;
    }

    public void setIsTyped(String isTyped) {
        this.isTyped = isTyped;
    }

    public String getCommitAction() {
        return commitAction;
    }

    public void setCommitAction(String commitAction) {
        this.commitAction = commitAction;
    }

    public String getRelHasSubClass() {
        return relHasSubClass;
    }

    public void setRelHasSubClass(String relHasSubClass) {
        this.relHasSubClass = relHasSubClass;
    }

    public PostgresPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PostgresPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public PostgresTablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(PostgresTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }
}
