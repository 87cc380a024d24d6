/*
 * Models a DRDS index, including GLOBAL and UNIQUE forms, covering columns and an optional
 * DrdsIndexPartition. The index renders two ways: buildDefinition gives a standalone CREATE ...
 * INDEX ... ON statement, and buildGrammar gives the inline fragment that DrdsTable places inside
 * CREATE TABLE. Both append the same optional parts in the same order: covering list, partition
 * clause, invisible flag, comment. The covering columns live in a final list that callers fill
 * through its getter.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DrdsIndex extends AbstractMySqlIndex {

    /**
     * Set only through setGlobalIndex; the GLOBAL keyword in the rendered SQL comes from the index
     * type, not from this flag.
     */
    private boolean isGlobal;

    private DrdsIndexPartition indexPartition;

    /**
     * Final and returned live by getCoveringColumns, so loaders add to this list rather than
     * replace it.
     */
    private final List<KeyColumn> coveringColumns = new ArrayList<>();

    public DrdsIndex(DrdsSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE");
        // A nonunique value of 0 marks a unique index and adds UNIQUE.
        if (getNonunique() == 0) {
            sb.append(" ").append(ObjectType.UNIQUE);
        }
        // GLOBAL is written only when the index type string equals "GLOBAL" exactly.
        if ("GLOBAL".equals(getIndexType())) {
            sb.append(" GLOBAL");
        }
        sb.append(" INDEX ").append(getWrappedIndexName()).append(" ON ");
        // The wrapped table name is followed at once by the enclosed indexed-column list.
        sb.append(getDefinitionSchemaObjectName()).append(joinIndexColumns());
        List<KeyColumn> coveringColumns = getCoveringColumns();
        if (CollectionUtils.isNotEmpty(coveringColumns)) {
            // The trailing space stays even when no partition clause follows, and a partition
            // clause starts with its own space, so two spaces appear between them.
            sb.append(" COVERING ").append(joinCoveringColumns()).append(" ");
        }
        if (getIndexPartition() != null) {
            // Adds the DBPARTITION/TBPARTITION text of the index's own partition.
            sb.append(getIndexPartition().buildGrammar());
        }
        String visible = getVisible();
        // Only the exact value NO adds invisible; any other value, or none, leaves the index
        // visible.
        if (StringUtils.isNotBlank(visible) && "NO".equals(visible)) {
            sb.append(" invisible");
        }
        String indexComment = getIndexComment();
        if (StringUtils.isNotBlank(indexComment)) {
            // The comment is double-quoted, with its text passed through escapeDoubleQuoted first.
            sb.append(" COMMENT \"").append(AbstractMySqlColumn.escapeDoubleQuoted(indexComment)).append("\"");
        }

        // Returns one create definition carrying the index type, the unwrapped name and the
        // terminated statement.
        return Lists.newArrayList(new ObjectDefine[]{new CreateObjectDefine(ObjectType.INDEX, getIndexType(), getSimpleIndexName(), terminate(sb))});
    }

    public StringBuilder joinCoveringColumns(){
        // Each covering column name goes through wrapAndCase with the columnCase setting, joined
        // by ", " and enclosed; an empty list gives an enclosed empty string, which is why callers
        // check emptiness first.
        return enclose(getCoveringColumns().stream().map(e -> wrapAndCase(e.getColumnName(), "columnCase")).collect(Collectors.joining(", ")));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex other) {
        // Comparing with a non-DRDS index raises UnmatchedObjectTypeException.
        if (!(other instanceof DrdsIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // Same parts and order as buildDefinition, but without CREATE and without ON and the table
        // name, because DrdsTable writes this inside its own CREATE TABLE body.
        StringBuilder sb = new StringBuilder();
        if (getNonunique() == 0) {
            sb.append(" ").append(ObjectType.UNIQUE);
        }
        if ("GLOBAL".equals(getIndexType())) {
            sb.append(" GLOBAL");
        }
        sb.append(" INDEX ").append(getWrappedIndexName()).append(joinIndexColumns());
        List<KeyColumn> coveringColumns = getCoveringColumns();
        if (CollectionUtils.isNotEmpty(coveringColumns)) {
            sb.append(" COVERING ").append(joinCoveringColumns()).append(" ");
        }
        if (getIndexPartition() != null) {
            sb.append(getIndexPartition().buildGrammar());
        }
        String visible = getVisible();
        if (StringUtils.isNotBlank(visible) && "NO".equals(visible)) {
            sb.append(" invisible");
        }
        String indexComment = getIndexComment();
        if (StringUtils.isNotBlank(indexComment)) {
            sb.append(" COMMENT \"").append(AbstractMySqlColumn.escapeDoubleQuoted(indexComment)).append("\"");
        }
        return sb;
    }

    // Not isGlobal/setGlobal: a boolean property named global would clash with getGlobal() (the
    // settings) when Orika maps this index to another product's index.
    public boolean isGlobalIndex() {
        return isGlobal;
    }

    /**
     * Pairs with isGlobalIndex under the same non-clashing property name.
     */
    public void setGlobalIndex(boolean global) {
        isGlobal = global;
    }

    public DrdsIndexPartition getIndexPartition() {
        return indexPartition;
    }

    public void setIndexPartition(DrdsIndexPartition indexPartition) {
        this.indexPartition = indexPartition;
    }

    public List<KeyColumn> getCoveringColumns() {
        return coveringColumns;
    }

    /**
     * A partition holder for indexes with method, columns, count, name pattern and rules text;
     * unlike the partition class it has no policy or expression, and nothing in this class reads
     * it.
     */
    public static class Partition {
        private String partitionMethod;

        private List<String> partitionColumns;

        private int partitionNum;

        private String namePattern;

        private String rulesStr;

        public Partition(String partitionMethod, List<String> partitionColumns, int partitionNum) {
            this.partitionMethod = partitionMethod;
            this.partitionColumns = partitionColumns;
            this.partitionNum = partitionNum;
        }

        public String getPartitionMethod() {
            return partitionMethod;
        }

        public void setPartitionMethod(String partitionMethod) {
            this.partitionMethod = partitionMethod;
        }

        public List<String> getPartitionColumns() {
            return partitionColumns;
        }

        public void setPartitionColumns(List<String> partitionColumns) {
            this.partitionColumns = partitionColumns;
        }

        public int getPartitionNum() {
            return partitionNum;
        }

        public void setPartitionNum(int partitionNum) {
            this.partitionNum = partitionNum;
        }

        public String getNamePattern() {
            return namePattern;
        }

        public void setNamePattern(String namePattern) {
            this.namePattern = namePattern;
        }

        public String getRulesStr() {
            return rulesStr;
        }

        public void setRulesStr(String rulesStr) {
            this.rulesStr = rulesStr;
        }
    }
}
