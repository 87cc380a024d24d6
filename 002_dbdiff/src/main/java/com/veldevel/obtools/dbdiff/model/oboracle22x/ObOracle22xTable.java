/*
 * Models one table of an Oracle-mode target database: it prepares the model, builds its CREATE
 * TABLE DDL and compares it with another table of the same type to produce change definitions.
 * beforeBuildDefinition must run before buildDefinition, because it rewrites state that
 * buildDefinition reads: it rekeys unique keys, may promote a unique key to primary key, may widen
 * or downgrade the primary key for partitioning, and may retype CLOB key columns. buildDefinition
 * turns the column, constraint, index, option and partition state into one create definition with
 * comment, index and sequence side definitions. compareTo treats this table as the desired state
 * and the argument as the current state, and emits add, rename, alter and drop definitions per
 * kind of object. All of these share the five insertion-ordered maps, the primary key and the
 * partition held by the instance.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.google.common.collect.Sets;
import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.NumberUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.WrapperObjectDefine;
import com.veldevel.obtools.dbdiff.constants.JdbcType;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.OrikaBeanMapper;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTable;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionColumn;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionItem;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Holds columns, indexes, unique keys, foreign keys and checks in insertion-ordered maps keyed by
 * name, plus an optional primary key and partition. Several methods mutate these maps while
 * building or comparing, so the order in which the public methods are called matters.
 */
public class ObOracle22xTable extends AbstractOracleTable {

    /**
     * Strings accepted as the character just before or just after a column name found inside a
     * generated-column expression. parseGenerateExpr looks up a single character at a time.
     * Letters, digits and underscore are absent, so a name that sits inside a longer identifier is
     * not counted.
     */
    public static final ArrayList<String> DEFAULT_DELIM_TOKENS = new ArrayList<>();
    static {
        DEFAULT_DELIM_TOKENS.add("`");
        DEFAULT_DELIM_TOKENS.add(",");
        DEFAULT_DELIM_TOKENS.add(";");
        DEFAULT_DELIM_TOKENS.add(" ");
        DEFAULT_DELIM_TOKENS.add("(");
        DEFAULT_DELIM_TOKENS.add(")");
        DEFAULT_DELIM_TOKENS.add("+");
        DEFAULT_DELIM_TOKENS.add("-");
        DEFAULT_DELIM_TOKENS.add("*");
        DEFAULT_DELIM_TOKENS.add("/");
        DEFAULT_DELIM_TOKENS.add("%");
        DEFAULT_DELIM_TOKENS.add("=");
        DEFAULT_DELIM_TOKENS.add(">");
        DEFAULT_DELIM_TOKENS.add("<");
        DEFAULT_DELIM_TOKENS.add("|");
        DEFAULT_DELIM_TOKENS.add("$");
        DEFAULT_DELIM_TOKENS.add("!");
        DEFAULT_DELIM_TOKENS.add("||");
        DEFAULT_DELIM_TOKENS.add("&");
        DEFAULT_DELIM_TOKENS.add("~");
        DEFAULT_DELIM_TOKENS.add("\n");
        DEFAULT_DELIM_TOKENS.add("\t");
        DEFAULT_DELIM_TOKENS.add("\"");
    }

    /**
     * 例如存储列的字段如下：
     * <p>ABC</p>
     * 生成列的定义如下
     * <pre>
     * ALTER TABLE TY_TAB MODIFY
     *   GNR_ABC VARCHAR2 GENERATED ALWAYS AS (
     * CASE WHEN "ABC" = 1 THEN
     * "ABC" ELSE -1 END
     * ) VIRTUAL
     * </pre>
     * 则该方法应该将生成列中出现存储列的地方全部识别到，并收集到返回值集合中，因此，应该返回：
     * ABC
     * 由于计算结果中可能出现关键字，迫使该方法不能简单的使用正则表达式去区分列名
     *
     * @param expr      生成列表达式
     * @param columnSet 列名的集合
     */
    public static Collection<String> parseGenerateExpr(String expr, Set<String> columnSet) {
        // A blank expression has no column references, so an empty set is returned before the
        // column set is even checked.
        if (StringUtils.isBlank(expr)) {
            return Sets.newLinkedHashSet();
        }
        // An empty or null column set is rejected, even though there would be nothing to search
        // for.
        if (CollectionUtils.isEmpty(columnSet)) {
            throw new IllegalArgumentException("The column set is null");
        }

        // The name is matched against a window of characters copied from this array, not against a
        // substring of the expression.
        int length = expr.length();
        char[] src = expr.toCharArray();
        Set<String> physicalColumnNames = new LinkedHashSet<>();
        // Every start index is tried for each column name, with searchTimes = length - count + 1
        // windows. For the expression "ABC" = 1 (length 9) and name ABC (count 3), the windows
        // start at indexes 0 to 6. When the name is longer than the expression, searchTimes is
        // zero or negative and the name is skipped.
        for (String tableColumnName : columnSet) {
            final int count = tableColumnName.length();
            final int searchTimes = length - count + 1;
            for (int i = 0; i < searchTimes; i++) {
                String search = String.copyValueOf(src, i, count);
                // The match is case-sensitive. A lower-case abc in the expression does not count
                // as the column ABC.
                if (tableColumnName.equals(search)) {
                    // 当前位置开始的字符串与给定字段名相同，尝试在它的前后字符进行判断是不是被包裹在合法字符内，以防出现类似的名为：ABCD 的字段，而字符串的前或者后是 ABC 的情况让字符串的出现被误判
                    int prevIdx = i - 1;// 这是给定字段名的上一个字符的索引
                    // Both neighbour indexes can fall outside the array. The range checks in the
                    // condition below run first, so the short-circuit keeps src from being indexed
                    // out of bounds.
                    int nextIdx = i + count;// 这是给定字段名的后一个字符的索引
                    // For the expression "ABCD" = 1 and column ABC, a match starts at index 1, but
                    // the next character D is not a delimiter, so it is rejected. For "ABC" = 1,
                    // both neighbours are double quotes, which are delimiters, so ABC is added. A
                    // match at the very start or end of the expression passes on that side.
                    if ((prevIdx <= -1
                        || DEFAULT_DELIM_TOKENS.contains(String.valueOf(src[prevIdx])))
                        && (nextIdx >= length
                        || DEFAULT_DELIM_TOKENS.contains(String.valueOf(src[nextIdx])))
                    ) {
                        // The set keeps the order in which columns are iterated from columnSet,
                        // not the order in which they appear in the expression. A column found
                        // several times is stored once.
                        physicalColumnNames.add(tableColumnName);
                    }
                    // 不管经过上述的判断是否出现这个列名的相应字符串，都应该继续向下找，因为当前列名可能还会在之后出现
                }
            }
        }
        return physicalColumnNames;
    }

    /**
     * The table belongs to the given schema. It is passed to the parent, which keeps it.
     */
    public ObOracle22xTable(ObOracle22xSchema schema) {
        super(schema);
    }

    /**
     * Mutates this table so that it is ready for DDL, and returns itself as the definer. The steps
     * run in a fixed order. Unique keys are rekeyed by constraint name. An optional unique key is
     * promoted to primary key. Partitioned tables without a primary key are rejected on older
     * database types. Partition columns are merged into the primary key. Finally, CLOB key columns
     * are retyped when the origin database type is PGSQL_10.
     */
    @Override
    public IDefiner beforeBuildDefinition() throws UnsupportedGrammarException {
        // The parent's check runs before any state is changed. If it throws, the model is left as
        // it was.
        preCheck();

        String originDbType = super.getOriginDbType().getType();

        // primaryKey is a local copy that later steps may replace or null out. It is written back
        // to the table only once, after the partition step.
        ObOracle22xPrimaryKey primaryKey = this.getPrimaryKey();
        ObOracle22xTablePartition partition = this.getTablePartition();
        Map<String, ObOracle22xUniqueKey> uniqueMapping = this.getUniqueMapping();

        // 将 unique 名称和其在数据库中实际 constraint_name 不一致的，在此处理一下
        if (!uniqueMapping.isEmpty()) {
            // 需要变更的 key
            Set<String> changedKeys = new HashSet<>();
            // Keys to rename are collected first and moved in a second pass. Calling remove and
            // put while iterating entrySet would throw ConcurrentModificationException. Each moved
            // entry is reinserted at the end of the LinkedHashMap, so its order among the unique
            // keys changes. If two entries share one constraint name, the later put replaces the
            // earlier one.
            for (Map.Entry<String, ObOracle22xUniqueKey> entry : uniqueMapping.entrySet()) {
                String keyName = entry.getKey();
                String uniqueName = (entry.getValue()).getConstraintName();
                if (!keyName.equals(uniqueName)) {
                    changedKeys.add(keyName);
                }
            }
            changedKeys.forEach(k -> {
                ObOracle22xUniqueKey uniqueKey = uniqueMapping.get(k);
                uniqueMapping.remove(k);
                uniqueMapping.put(uniqueKey.getConstraintName(), uniqueKey);
            });
        }

        // 无主键时，选出一个合适的 unique 转成 primary key
        if (super.getGlobal().isOptimum()
            && primaryKey == null
            && !uniqueMapping.isEmpty()) {
            // Runs only when the global optimum flag is set and there is no primary key. The
            // method can return null when no enabled, non-nullable unique key exists. It also
            // removes the chosen unique key by constraint name, which relies on the rekeying done
            // just above.
            primaryKey = this.findAnUniqueAsPrimaryKey(uniqueMapping);
        }

        // if partitioned table has no primary key, will create global index on table, throw UnsupportedGrammarException
        if (primaryKey == null
            && !uniqueMapping.isEmpty()
            && partition != null
            && this.getDbType().isPrior(DbType.OBORACLE_2250)) {
            // This check comes after the promotion attempt, so a table that just got a primary key
            // from a unique key passes. The check applies only when this table's DbType isPrior
            // OBORACLE_2250.
            throw new UnsupportedGrammarException(super.getOriginSchemaObjectName(),
                "Create global index on no primary key table is unsupported");
        }

        // 将分区键加入到主键中
        if (primaryKey != null
            && partition != null
            // 主键约束未包含分区键时，需要将分区键加入主键约束
            && this.isNonIncludePartitionColumns(primaryKey)) {
            // The result may be null: on database types where OBORACLE_2250.isPriorFrom holds, the
            // primary key is turned into a unique key instead of being widened.
            primaryKey = this.includePartitionColumns(partition, primaryKey);
        }
        // The primary key is stored even when it is null. This clears a key that
        // includePartitionColumns downgraded to a unique key.
        this.setPrimaryKey(primaryKey);

        // The origin type string is compared ignoring case with the type string of PGSQL_10.
        if (DbType.PGSQL_10.getType().equalsIgnoreCase(originDbType)) {
            // 从 PostgreSQL 迁移到 oboracle，如果有索引/主键字段为clob，需要变更为varchar
            Set<String> indexKeyColumns = new HashSet<>();
            if (primaryKey != null) {
                indexKeyColumns.addAll(primaryKey.getConstraintColumns().stream()
                    .map(KeyColumn::getColumnName)
                    .collect(Collectors.toList()));
            }
            if (MapUtils.isNotEmpty(uniqueMapping)) {
                uniqueMapping.values().stream()
                    .map(AbstractConstraint::getConstraintColumns)
                    .map(columns -> columns.stream()
                        .map(KeyColumn::getColumnName)
                        .collect(Collectors.toList()))
                    .forEach(indexKeyColumns::addAll);
            }
            if (MapUtils.isNotEmpty(this.getIndexMapping())) {
                this.getIndexMapping().values().stream()
                    .map(AbstractIndex::getIndexColumns)
                    .map(columns -> columns.stream()
                        .map(KeyColumn::getColumnName)
                        .collect(Collectors.toList()))
                    .forEach(indexKeyColumns::addAll);
            }
            for (String columnName : indexKeyColumns) {
                // Key names that do not appear in the column mapping are skipped rather than
                // reported.
                ObOracle22xColumn column = this.getColumnMapping().get(columnName);
                if (column == null) {
                    continue;
                }
                // The type is upper-cased before the switch, so clob and Clob also match the CLOB
                // case.
                String dataType = column.getDataType()
                    .toUpperCase(Locale.getDefault());
                switch (dataType) {
                    case "CLOB":
                        dataType = "VARCHAR2";
                        column.setDataType(dataType);
                        // The column becomes VARCHAR2 with a char length of 16384 and charUsed
                        // "B". The warning records the column's data length value alongside the
                        // new type.
                        column.setCharLength(16384L);
                        column.setCharUsed("B");
                        ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                            column.getWrappedName() + " " + "CLOB" + " -> " + column.getWrappedName() + " "
                                + dataType + "(" + column.getDataLength() + ")");
                        break;
                    default:
                        break;
                }
            }
        }

        // Returns this same instance, now mutated, as the definer.
        return this;
    }

    /**
     * Assembles a single CREATE [GLOBAL TEMPORARY] TABLE statement in a fixed clause order:
     * columns, expanded columns, primary key, unique keys, checks, foreign keys, inline indexes,
     * closing parenthesis, table options, partition clause. Comments and out-of-line indexes
     * become sub definitions, and column sequences become pre definitions. It also deletes from
     * the index mapping any index already covered by a constraint, so it changes this table's
     * state.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        String objectName = getDefinitionSchemaObjectName();

        sb.append("CREATE ");
        // Only the temporary flag value "Y" produces a global temporary table. Any other value,
        // null included, gives an ordinary table.
        if ("Y".equals(this.getTemporary())) {
            sb.append("GLOBAL TEMPORARY ");
        }
        sb.append("TABLE ").append(objectName).append(" (");

        LinkedList<ObjectDefine> subDefines = new LinkedList<>();

        // table comment
        String tableComment = getTableComment();
        if (StringUtils.isNotBlank(tableComment)) {
            // Single quotes are doubled to fit inside the SQL string literal, so it's becomes
            // it''s.
            tableComment = String.format("COMMENT ON TABLE %s IS '%s'",
                objectName, tableComment.replace("'", "''"));
            // The table comment is created before the column comments because it is added to
            // subDefines first.
            subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, objectName,
                terminate(tableComment)));
        }

        // The comma is written only when another column follows. Every later clause writes its own
        // leading comma, so the list never ends with a dangling comma.
        Iterator<ObOracle22xColumn> iter = getColumnMapping().values().iterator();
        while (iter.hasNext()) {
            ObOracle22xColumn col = iter.next();
            sb.append("\n\t").append(col.buildGrammar());
            if (iter.hasNext()) {
                sb.append(",");
            }
            // column comment
            String colComment = col.getColumnComment();
            if (StringUtils.isNotBlank(colComment)) {
                String wrappedName = col.getWrappedName();
                colComment = String.format("COMMENT ON COLUMN %s.%s IS '%s'",
                    objectName, wrappedName, colComment.replace("'", "''"));
                // Column comments are registered under the wrapped column name, while the table
                // comment uses the table's object name.
                subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, wrappedName,
                    terminate(colComment)));
            }
        }
        // Extra column definitions are looked up by the table's plain object name and appended
        // verbatim, each on its own line and separated by commas, right after the regular columns.
        Map<String, List<String>> columnExpand = this.getGlobal().getColumnExpand();
        if (columnExpand.containsKey(getObjectName())) {
            List<String> expand = columnExpand.get(getObjectName());
            if (CollectionUtils.isNotEmpty(expand)) {
                sb.append(",");
                String expandStr = expand.stream()
                    .map(item -> "\n\t" + item)
                    .collect(Collectors.joining(","));
                sb.append(expandStr);
            }
        }

        ObOracle22xPrimaryKey primaryKey = getPrimaryKey();
        ObOracle22xTablePartition partition = this.getTablePartition();
        Map<String, ObOracle22xUniqueKey> uniqueMapping = getUniqueMapping();
        // PK/Unique/Indexes
        {
            if (primaryKey != null) {
                // The primary key receives the table's index mapping before building its grammar,
                // because buildGrammar is called on it next. Unique keys below get the same
                // treatment.
                primaryKey.setUsingIndexMapping(this.getIndexMapping());
                StringBuilder grammar = primaryKey.buildGrammar();
                // A blank grammar adds nothing, so a constraint that renders empty does not leave
                // an extra comma.
                if (StringUtils.isNotBlank(grammar)) {
                    sb.append(",").append("\n\t").append(grammar);
                }
            }
            if (MapUtils.isNotEmpty(uniqueMapping)) {
                for (ObOracle22xUniqueKey uniqueKey : uniqueMapping.values()) {
                    uniqueKey.setUsingIndexMapping(this.getIndexMapping());
                    StringBuilder grammar = uniqueKey.buildGrammar();
                    if (StringUtils.isNotBlank(grammar)) {
                        sb.append(",").append("\n\t").append(grammar);
                    }
                }
            }
        }

        if (MapUtils.isNotEmpty(getCheckMapping())) {
            for (ObOracle22xCheck check : getCheckMapping().values()) {
                StringBuilder grammar = check.buildGrammar();
                if (StringUtils.isNotBlank(grammar)) {
                    sb.append(",").append("\n\t").append(grammar);
                }
            }
        }

        if (MapUtils.isNotEmpty(getForeignMapping())) {
            for (ObOracle22xForeignKey foreignKey : getForeignMapping().values()) {
                StringBuilder grammar = foreignKey.buildGrammar();
                if (StringUtils.isNotBlank(grammar)) {
                    sb.append(",").append("\n\t").append(grammar);
                }
            }
        }

        // indexes which support internal define are declared inside the table, the others get a create index sql
        boolean needInternal = this.getGlobal().isDefineIndexInternal();
        // This loop removes entries from the index mapping, so an index dropped here is also
        // missing from later calls such as compareIndexMapping.
        if (MapUtils.isNotEmpty(getIndexMapping())) {
            Collection<ObOracle22xIndex> indexes = getIndexMapping().values();
            Iterator<ObOracle22xIndex> it = indexes.iterator();
            while (it.hasNext()) {
                ObOracle22xIndex index = it.next();
                // An index whose columns exactly match the primary key or a unique key is
                // redundant. It is removed through the iterator, which is the only safe way to
                // remove while iterating, and reported as DISCARD.
                if (isAlreadyIndexed(index)) {
                    it.remove();
                    ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(),
                        ChangeInfo.ChangeType.DISCARD,
                            "The index \"" + index.getIndexName()
                                + "\" has been removed as it's already indexed on the same "
                                + "columns with constraint");
                    continue;
                }
                // An index is declared inside the table only when the global flag asks for it and
                // the index supports inline definition. Otherwise its own definitions are appended
                // to subDefines, after any comments already there.
                if (needInternal && index.isInnerDefineSupported()) {
                    sb.append(",").append("\n\t").append(index.buildGrammar());
                } else {
                    subDefines.addAll(index.buildDefinition());
                }
            }
        }

        // The closing parenthesis comes after every inline clause. Table options and the partition
        // clause follow it.
        sb.append("\n").append(")");

        // tableOptions
        sb.append(appendTableOptions());

        // The partition grammar is appended after the table options.
        if (partition != null) {
            sb.append(partition.buildGrammar());
        }

        // add sequence
        List<ObjectDefine> preDefines = new ArrayList<>();
        // The column iterator is reused. Sequences from every column, in column order, are
        // collected into preDefines, which is passed to the create definition separately from
        // subDefines.
        iter = getColumnMapping().values().iterator();
        while (iter.hasNext()) {
            ObOracle22xColumn column = iter.next();
            Collection<ObOracle22xSequence> sequences = column.getSequenceMapping().values();
            for (ObOracle22xSequence sequence : sequences) {
                preDefines.addAll(sequence.buildDefinition());
            }
        }

        // The terminated statement is combined with its sub and pre definitions into one create
        // definition named by the simple object name.
        ObjectDefine objectDefine = new CreateObjectDefine(ObjectType.TABLE,
            this.getSimpleObjectName(),
            terminate(sb),
            subDefines,
            preDefines);
        // Attaches every change note recorded under this table's schema object name, including the
        // warnings and conversions logged by beforeBuildDefinition.
        objectDefine.getChangeInfos().addAll(ChangeUtils.findByKey(ObjectType.TABLE, this.getSchemaObjectName()));

        // Always a one-element list.
        return Lists.newArrayList(objectDefine);
    }

    /**
     * Returns true when the table has partition columns and the key lacks at least one of them, or
     * has subpartition columns and lacks at least one of those. containsAll runs on a throwaway
     * copy of the key's column names, so every partition column must be present to count as
     * included. With key (ID) and partition columns (ID, DT) the result is true, and DT is added
     * to the key. With no partition and no subpartition columns the result is false. The table
     * partition must be non-null.
     */
    private boolean isNonIncludePartitionColumns(ObOracle22xPrimaryKey primaryKey) {
        boolean isIncludePartitionColumns = true;
        Collection<OracleTablePartitionColumn> partitionColumns = getTablePartition()
                                                                                     .getTablePartitionColumns();
        if (CollectionUtils.isNotEmpty(partitionColumns)) {
            List<String> partitionColumnNames = partitionColumns.stream()
                                                                .map(e -> e.getColumnName())
                                                                .collect(Collectors.toList());
            // containsAll 返回 true 表示主键列中含有全部分区列
            isIncludePartitionColumns &= primaryKey
                                                   .getConstraintColumns()
                                                   .stream()
                                                   .map(e -> e.getColumnName())
                                                   .collect(Collectors.toList())
                                                   .containsAll(partitionColumnNames);
        }
        // Subpartition columns are tested the same way. The results are combined with &=, so a
        // single missing column in either group makes the key count as not including them.
        Collection<OracleTablePartitionColumn> subPartitionColumns = getTablePartition()
                                                                                        .getTableSubPartitionColumns();
        if (CollectionUtils.isNotEmpty(subPartitionColumns)) {
            List<String> subPartitionColumnNames = subPartitionColumns.stream()
                                                                      .map(e -> e.getColumnName())
                                                                      .collect(Collectors.toList());
            isIncludePartitionColumns &= primaryKey
                                                   .getConstraintColumns()
                                                   .stream()
                                                   .map(e -> e.getColumnName())
                                                   .collect(Collectors.toList())
                                                   .containsAll(subPartitionColumnNames);
        }
        return !isIncludePartitionColumns;
    }

    /**
     * A null index is never redundant. Otherwise the primary key is checked first and then each
     * unique key, and the method stops at the first key whose columns match.
     */
    private boolean isAlreadyIndexed(ObOracle22xIndex index) {
        if (index == null) {
            return false;
        }
        Collection<KeyColumn> indexColumns = index.getIndexColumns();
        if (this.getPrimaryKey() != null
            && isAlreadyIndexed(indexColumns, this.getPrimaryKey().getConstraintColumns())) {
            return true;
        }
        if (MapUtils.isNotEmpty(getUniqueMapping())) {
            for (ObOracle22xUniqueKey uniqueKey : getUniqueMapping().values()) {
                if (isAlreadyIndexed(indexColumns, uniqueKey.getConstraintColumns())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false early when the column counts differ. Index column names lose one pair of
     * surrounding backticks or double quotes, while constraint names are used as they are. Both
     * sides are then joined with commas and compared as strings, so column order matters. An index
     * ("A", B) gives A,B and matches a constraint on (A, B), but not one on (B, A).
     */
    private boolean isAlreadyIndexed(Collection<KeyColumn> indexColumns,
                                     Collection<KeyColumn> constColumns) {
        if (indexColumns.size() != constColumns.size()) {
            return false;
        }
        String indexCols = indexColumns.stream()
                                       .map(e -> {
                                           String col = e.getColumnName();
                                           if (col.startsWith("`") && col.endsWith("`")
                                               || col.startsWith("\"") && col.endsWith("\"")) {
                                               col = col.substring(1, col.length() - 1);
                                           }
                                           return col;
                                       })
                                       .collect(Collectors.joining(","));
        return indexCols.equals(constColumns.stream()
                                            .map(e -> e.getColumnName())
                                            .collect(Collectors.joining(",")));
    }

    /**
     * Ranks the enabled unique keys whose columns are all non-nullable by a score, and turns the
     * lowest-scoring one into a primary key. The score is the column count plus a weight per
     * column: numeric 1, string 2, datetime 3, anything else 4. A unique key on (ID NUMBER) scores
     * 1 + 1 = 2, and one on (CODE VARCHAR2, DT DATE) scores 2 + 2 + 2 + 3 = 9, so the first wins.
     * On a tie, the key met first in the map wins.
     */
    private ObOracle22xPrimaryKey findAnUniqueAsPrimaryKey(Map<String,
                                                           ObOracle22xUniqueKey> uniqueMapping) {

        Collection<String> numericTypes = JdbcType.numerics();
        Collection<String> stringTypes = JdbcType.strings();
        Collection<String> datetimeTypes = JdbcType.datetimes();

        // 以得分作为 key 的 TreeMap
        TreeMap<Integer, List<ObOracle22xUniqueKey>> multimap = new TreeMap<>();

        l1:
        for (ObOracle22xUniqueKey uniqueKey : uniqueMapping.values()) {
            // A disabled unique key is never promoted, whatever its score.
            if ("DISABLED".equalsIgnoreCase(uniqueKey.getStatus())) {
                continue;
            }
            Collection<KeyColumn> keyColumns = uniqueKey.getConstraintColumns();
            Integer totalScore = keyColumns.size();
            for (KeyColumn keyColumn : keyColumns) {
                String columnName = keyColumn.getColumnName();
                // Every unique column must exist in the column mapping. Otherwise an
                // IllegalStateException stops the preparation.
                ObOracle22xColumn tableColumn = getColumnMapping().get(columnName);
                if (tableColumn == null) {
                    throw new IllegalStateException("The unique column: "
                        + wrap(columnName) + " is not exists in the table column mapping. Object: "
                        + this.getSchemaObjectName());
                }
                String nullable = tableColumn.getNullable();
                // A single nullable column, marked "Y" or "YES", disqualifies the whole unique
                // key. The labelled continue skips it without scoring it.
                if ("Y".equals(nullable)
                    || "YES".equals(nullable)) {
                    // by column nullable out of considering
                    continue l1;
                }
                String dataType = tableColumn.getDataType();
                // The data type is matched as it is against the JdbcType groups. A type found in
                // none of the groups gets the highest weight.
                if (numericTypes.contains(dataType)) {
                    totalScore += 1;
                } else if (stringTypes.contains(dataType)) {
                    totalScore += 2;
                } else if (datetimeTypes.contains(dataType)) {
                    totalScore += 3;
                } else {
                    totalScore += 4;
                }
            }
            // The list is stored only on the first put for a score. Later unique keys with the
            // same score are added to that stored list, which is reached through getOrDefault.
            List<ObOracle22xUniqueKey> uniqueKeys = multimap.getOrDefault(totalScore,
                Lists.newArrayList());
            uniqueKeys.add(uniqueKey);
            multimap.putIfAbsent(totalScore, uniqueKeys);
        }

        // 分数由小到大，取头
        if (multimap.isEmpty()
            || multimap.firstEntry()
                       .getValue()
                       .isEmpty()) {
            // Null means no eligible unique key was found, and the table stays without a primary
            // key.
            return null;
        }

        ObOracle22xUniqueKey bestUnique = multimap.firstEntry().getValue().get(0);

        // Convert Unique to Primary Key
        String bestUniqueName = bestUnique.getConstraintName();
        // The key is removed by constraint name. This works because beforeBuildDefinition has
        // already rekeyed the unique mapping by constraint name.
        getUniqueMapping().remove(bestUniqueName);
        // The mapper copies the unique key's properties into a new primary key object, and that
        // object is then renamed.
        OrikaBeanMapper beanMapper = new OrikaBeanMapper.Builder().build();
        ObOracle22xPrimaryKey primaryKey = beanMapper.map(bestUnique, ObOracle22xPrimaryKey.class);
        // The new name is "PK_" plus the unique key's name, upper-cased. uk_email becomes
        // PK_UK_EMAIL.
        String newPrimaryKeyName = ("PK_" + primaryKey.getConstraintName())
            .toUpperCase(Locale.getDefault());
        primaryKey.setConstraintName(newPrimaryKeyName);
        // report the change
        StringBuilder constraintJoiner = bestUnique.joinConstraintColumns();
        // Logged as an info-level CONVERT note that shows the old unique key and the new primary
        // key over the same columns.
        ChangeUtils.info(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
            "CONSTRAINT " + wrapAndEscape(bestUniqueName) + " UNIQUE"
                + constraintJoiner + " -> CONSTRAINT "
                + wrap(newPrimaryKeyName) + " PRIMARY KEY"
                + constraintJoiner);
        return primaryKey;
    }

    /**
     * Makes the primary key compatible with the table partitioning in one of two ways. Where
     * OBORACLE_2250.isPriorFrom(getDbType()) holds, the key's columns are set NOT NULL, the key is
     * copied into a unique key under the same name, and null is returned so that the caller drops
     * the primary key. Otherwise the missing partition and subpartition columns are appended to
     * the key, and a warning is logged when anything was added.
     */
    private ObOracle22xPrimaryKey includePartitionColumns(ObOracle22xTablePartition partition,
                                                          ObOracle22xPrimaryKey primaryKey) {
        List<String> keyColumnNames = primaryKey.getConstraintColumns()
                                                .stream()
                                                .map(e -> e.getColumnName())
                                                .collect(Collectors.toList());

        if (DbType.OBORACLE_2250.isPriorFrom(getDbType())) {
            // 主键列设为 not null
            for (String keyColumnName : keyColumnNames) {
                // Every key column must exist in the column mapping. Otherwise an
                // IllegalStateException is thrown before any column has been changed by this step.
                ObOracle22xColumn column = getColumnMapping().get(keyColumnName);
                if (column == null) {
                    throw new IllegalStateException("The key column: "
                        + wrap(keyColumnName)
                        + " is not exists in the table column mapping. Object: "
                        + this.getSchemaObjectName());
                }
                column.setNullable("NO");
            }
            // 转为UNIQUE KEY
            OrikaBeanMapper beanMapper = new OrikaBeanMapper.Builder().build();
            ObOracle22xUniqueKey unique = beanMapper.map(primaryKey, ObOracle22xUniqueKey.class);
            // The copy keeps the primary key's constraint name. A unique key already stored under
            // that name is replaced.
            getUniqueMapping().put(unique.getConstraintName(), unique);
            // 移除主键引用
            primaryKey = null;

            StringBuilder constraintJoiner = unique.joinConstraintColumns();
            ChangeUtils.info(ObjectType.TABLE, this.getSchemaObjectName(),
                ChangeInfo.ChangeType.CONVERT,
                "CONSTRAINT "
                    + wrap(unique.getConstraintName()) + " PRIMARY KEY"
                    + constraintJoiner
                    + " -> CONSTRAINT "
                    + wrap(unique.getConstraintName()) + " UNIQUE"
                    + constraintJoiner);
            // Null tells beforeBuildDefinition to clear the primary key. The constraint now lives
            // only in the unique mapping.
            return null;
        }

        // Captured before appendToPrimaryColumns appends to keyColumnNames in place. afterColumns
        // below therefore shows the added columns.
        String beforeColumns = keyColumnNames.stream()
                                             .map(e -> wrap(e))
                                             .collect(Collectors.joining(","));
        boolean flag1 = this.appendToPrimaryColumns(primaryKey, keyColumnNames,
            partition.getTablePartitionColumns());
        // Both calls always run, so subpartition columns are added even when partition columns
        // were already added.
        boolean flag2 = this.appendToPrimaryColumns(primaryKey, keyColumnNames,
            partition.getTableSubPartitionColumns());
        String afterColumns = keyColumnNames.stream()
                                            .map(e -> wrap(e))
                                            .collect(Collectors.joining(","));
        // Nothing is logged when the key already contained every partition column.
        if (flag1 || flag2) {
            String schemaObjectName = this.getSchemaObjectName();
            // The warning's second text offers a commented-out CREATE UNIQUE INDEX statement over
            // the original key columns as an alternative.
            StringBuilder enclosedString = enclose(beforeColumns);
            ChangeUtils.warn(ObjectType.TABLE, schemaObjectName, ChangeInfo.ChangeType.CONVERT,
                    "PRIMARY KEY" + enclosedString + " -> PRIMARY KEY" + enclose(afterColumns),
                    "-- CREATE UNIQUE INDEX \"GEN_"
                            + this.getObjectName()
                            + "_IDX\" ON "
                            + schemaObjectName
                            + enclosedString
                            + " GLOBAL PARTITION BY HASH"
                            + enclosedString
                            + " PARTITIONES n");
        }
        return primaryKey;
    }

    /**
     * Adds the given partition columns that are missing to both keyColumnNames and the key's
     * constraint columns, and returns true when at least one was added. For a virtual column,
     * "YES" in getVirtualColumn, the physical columns referenced by its expression are added
     * instead of the virtual column. Each new KeyColumn takes the list size after the add as its
     * position, so with key (ID), adding DT gives position 2.
     */
    private boolean
            appendToPrimaryColumns(ObOracle22xPrimaryKey primaryKey,
                                   List<String> keyColumnNames,
                                   Collection<OracleTablePartitionColumn> partitionColumns) {
        boolean flag = false;
        // A null or empty collection, such as a table without subpartitions, adds nothing and
        // returns false.
        if (CollectionUtils.isEmpty(partitionColumns)) {
            return flag;
        }
        for (OracleTablePartitionColumn column : partitionColumns) {
            String partColumnName = column.getColumnName();
            ObOracle22xColumn tableColumn = getColumnMapping().get(partColumnName);
            // A partition column missing from the column mapping is a model inconsistency and
            // raises an IllegalStateException.
            if (tableColumn == null) {
                throw new IllegalStateException("The (sub)partition column: "
                    + wrap(partColumnName)
                    + " is not exists in the table column mapping. Object: "
                    + this.getSchemaObjectName());
            }
            // 生成列需要对表达式进行分析
            final String vc = "YES";
            if (vc.equals(tableColumn.getVirtualColumn())) {
                Set<String> columnSet = this.getColumnMapping()
                                            .keySet();
                // For virtual columns, the column default holds the generation expression. A blank
                // expression yields no columns, so nothing is added for that partition column.
                String columnDefault = tableColumn.getColumnDefault();
                // columnSet cannot be empty here, because the column was just found in the same
                // mapping. parseGenerateExpr therefore does not throw for lack of columns.
                Collection<String> physicalColumnNames = parseGenerateExpr(columnDefault, columnSet);
                for (String physicalColumnName : physicalColumnNames) {
                    // The contains check keeps a column that is shared by several virtual
                    // expressions, or already in the key, from being added twice.
                    if (!keyColumnNames.contains(physicalColumnName)) {
                        flag = true;
                        keyColumnNames.add(physicalColumnName);
                        primaryKey.getConstraintColumns()
                                  .add(new KeyColumn(physicalColumnName, keyColumnNames.size()));
                    }
                }
            } else {
                if (!keyColumnNames.contains(partColumnName)) {
                    flag = true;
                    keyColumnNames.add(partColumnName);
                    primaryKey.getConstraintColumns()
                              .add(new KeyColumn(partColumnName, keyColumnNames.size()));
                }
            }
        }
        return flag;
    }

    /**
     * Builds the table options that follow the closing parenthesis. Each clause starts with its
     * own leading space. A clause is emitted only when its value is present: duration, the four
     * storage numbers, compression, row movement, tablespace and table group, in that order.
     */
    private StringBuilder appendTableOptions() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // temporary options, right after the column list
        String duration = this.getDuration();
        // Only these two duration values produce an ON COMMIT clause. Any other value, null
        // included, adds nothing.
        if ("SYS$TRANSACTION".equals(duration)) {
            sb.append(" ON COMMIT DELETE ROWS");
        } else if ("SYS$SESSION".equals(duration)) {
            sb.append(" ON COMMIT PRESERVE ROWS");
        }
        // Physical Properties
        // PCTFREE
        Integer pctFree = this.getPctFree();
        // Null, zero and negative values are all omitted, so PCTFREE 0 is never written. The next
        // three options follow the same rule.
        if (pctFree != null && pctFree > 0) {
            sb.append(" PCTFREE ")
              .append(pctFree);
        }
        // PCTUSED
        Integer pctUsed = this.getPctUsed();
        if (pctUsed != null && pctUsed > 0) {
            sb.append(" PCTUSED ")
              .append(pctUsed);
        }
        // INITRANS
        Integer iniTrans = this.getIniTrans();
        if (iniTrans != null && iniTrans > 0) {
            sb.append(" INITRANS ")
              .append(iniTrans);
        }
        // MAXTRANS
        Integer maxTrans = this.getMaxTrans();
        if (maxTrans != null && maxTrans > 0) {
            sb.append(" MAXTRANS ")
              .append(maxTrans);
        }
        // compression
        final String enableFlag = "ENABLED";
        // Compression is emitted only when the compression flag is exactly "ENABLED" and
        // getCompressFor maps to a non-blank value through the compress mapping. The mapped text
        // is appended as it is.
        boolean isCompressed = enableFlag.equals(this.getCompression());
        String compressFor = safetyMapping(getCompressMapping(), this.getCompressFor());
        if (isCompressed
            && StringUtils.isNotBlank(compressFor)) {
            sb.append(compressFor);
        }
        // Table Properties

        // rowMovement
        String rowMovement = super.getRowMovement();
        // Both "ENABLE" and "ENABLED" turn row movement on.
        if ("ENABLE".equals(rowMovement)
            || enableFlag.equals(rowMovement)) {
            sb.append(" ENABLE ROW MOVEMENT");
        }
        String tablespaceName = this.getTablespaceName();
        if (StringUtils.isNotBlank(tablespaceName)) {
            // The tablespace and table group names are wrapped and escaped before being appended.
            sb.append(" TABLESPACE ")
              .append(wrapAndEscape(tablespaceName));
        }
        // table group options
        String tableGroupName = this.getTableGroupName();
        if (StringUtils.isNotBlank(tableGroupName)) {
            sb.append(" TABLEGROUP ")
                    .append(wrapAndEscape(tableGroupName));
        }
        return sb;
    }

    /**
     * Compares this table, the desired state, with other, the current state. Definitions are
     * gathered in a fixed order: columns, primary key, unique keys, checks, indexes, foreign keys,
     * partition, options. Null sub-results are skipped. The result is null when nothing differs;
     * otherwise it is one wrapper definition holding all changes.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractTable other) {
        if (!(other instanceof ObOracle22xTable)) {
            // A table of a different model type is rejected instead of being compared field by
            // field.
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        ObOracle22xTable target = (ObOracle22xTable) other;
        List<ObjectDefine> objectDefines = new ArrayList<>();
        // column
        CollectionUtils.addAllIgnoreNull(objectDefines, compareColumnMapping(target));
        // primary key
        CollectionUtils.addAllIgnoreNull(objectDefines, comparePrimaryKey(target));
        // unique
        CollectionUtils.addAllIgnoreNull(objectDefines, compareUniqueMapping(target));
        // check
        CollectionUtils.addAllIgnoreNull(objectDefines, compareCheckMapping(target));
        // index
        CollectionUtils.addAllIgnoreNull(objectDefines, compareIndexMapping(target));
        // foreign key
        CollectionUtils.addAllIgnoreNull(objectDefines, compareForeignMapping(target));
        // partition
        CollectionUtils.addAllIgnoreNull(objectDefines, compareTablePartition(target));
        // table option
        CollectionUtils.addAllIgnoreNull(objectDefines, compareTableOption(target));
        if (CollectionUtils.isEmpty(objectDefines)) {
            return null;
        }
        return Lists.newArrayList(new WrapperObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), objectDefines));
    }

    /**
     * Columns are matched by name. A column only in this table becomes an add, a column in both is
     * compared by the column itself, and a column only in the target becomes a drop. Adds and
     * alters come before drops in the list.
     */
    private List<ObjectDefine> compareColumnMapping(ObOracle22xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        Map<String, ObOracle22xColumn> srcColumnMap = getColumnMapping();
        Map<String, ObOracle22xColumn> dstColumnMap = target.getColumnMapping();
        if (MapUtils.isNotEmpty(srcColumnMap)) {
            for (Map.Entry<String, ObOracle22xColumn> entry : srcColumnMap.entrySet()) {
                ObOracle22xColumn dstColumn = dstColumnMap.get(entry.getKey());
                if (dstColumn == null) {
                    objectDefines.add(entry.getValue().buildAddDefinition());
                } else {
                    CollectionUtils.addAllIgnoreNull(objectDefines, entry.getValue().compareTo(dstColumn));
                }
            }
        }
        if (MapUtils.isNotEmpty(dstColumnMap)) {
            for (Map.Entry<String, ObOracle22xColumn> entry : dstColumnMap.entrySet()) {
                ObOracle22xColumn srcColumn = srcColumnMap.get(entry.getKey());
                if (srcColumn == null) {
                    objectDefines.add(entry.getValue().buildDropDefinition());
                }
            }
        }
        return objectDefines;
    }

    /**
     * Adds the key when only this table has one, drops the target's key when only the target has
     * one, and compares the two keys when both exist.
     */
    private List<ObjectDefine> comparePrimaryKey(ObOracle22xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        ObOracle22xPrimaryKey srcPrimaryKey = getPrimaryKey();
        ObOracle22xPrimaryKey dstPrimaryKey = target.getPrimaryKey();
        if (srcPrimaryKey != null && dstPrimaryKey == null) {
            objectDefines.add(srcPrimaryKey.buildAddDefinition());
        }
        if (srcPrimaryKey == null && dstPrimaryKey != null) {
            objectDefines.add(dstPrimaryKey.buildDropDefinition());
        }
        if (srcPrimaryKey != null && dstPrimaryKey != null) {
            CollectionUtils.addAllIgnoreNull(objectDefines, srcPrimaryKey.compareTo(dstPrimaryKey));
        }
        return objectDefines;
    }

    /**
     * Matches unique keys first by name and then by their joined column list. A unique key whose
     * name is missing from the target but whose columns match a target key becomes a rename of
     * that target key to this table's name. A target key is dropped only when neither its name nor
     * its columns appear in this table.
     */
    private List<ObjectDefine> compareUniqueMapping(ObOracle22xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        Map<String, ObOracle22xUniqueKey> srcUniqueColMap = new HashMap<>();
        Map<String, ObOracle22xUniqueKey> srcUniqueMap = getUniqueMapping();
        for (Map.Entry<String, ObOracle22xUniqueKey> entry : srcUniqueMap.entrySet()) {
            // Built with put, so when two unique keys share the same column list, the last one
            // iterated is kept as the rename candidate.
            srcUniqueColMap.put(entry.getValue()
                                     .joinConstraintColumns()
                                     .toString(), entry.getValue());
        }
        Map<String, ObOracle22xUniqueKey> dstUniqueColMap = new HashMap<>();
        Map<String, ObOracle22xUniqueKey> dstUniqueMap = target.getUniqueMapping();
        for (Map.Entry<String, ObOracle22xUniqueKey> entry : dstUniqueMap.entrySet()) {
            dstUniqueColMap.put(entry.getValue()
                                     .joinConstraintColumns()
                                     .toString(), entry.getValue());
        }
        if (MapUtils.isNotEmpty(srcUniqueMap)) {
            for (Map.Entry<String, ObOracle22xUniqueKey> entry : srcUniqueMap.entrySet()) {
                ObOracle22xUniqueKey dstUnique = dstUniqueMap.get(entry.getKey());
                if (dstUnique == null) {
                    dstUnique = dstUniqueColMap.get(entry.getValue().joinConstraintColumns().toString());
                    if (dstUnique == null) {
                        objectDefines.add(entry.getValue().buildAddDefinition());
                    } else {
                        // The rename is built on the target's key and receives the target's schema
                        // name along with the new name.
                        objectDefines.add(dstUnique.buildRenameDefinition(entry.getKey(),
                            target.getSchemaName()));
                    }
                } else {
                    CollectionUtils.addAllIgnoreNull(objectDefines, entry.getValue().compareTo(dstUnique));
                }
            }
        }
        if (MapUtils.isNotEmpty(dstUniqueMap)) {
            for (Map.Entry<String, ObOracle22xUniqueKey> entry : dstUniqueMap.entrySet()) {
                ObOracle22xUniqueKey srcUnique = srcUniqueMap.get(entry.getKey());
                if (srcUnique == null) {
                    srcUnique = srcUniqueColMap.get(entry.getValue().joinConstraintColumns().toString());
                    if (srcUnique == null) {
                        objectDefines.add(entry.getValue().buildDropDefinition());
                    }
                }
            }
        }
        return objectDefines;
    }

    /**
     * Same matching as for unique keys, except that foreign keys are matched by
     * buildUniqueReference when their names differ.
     */
    private List<ObjectDefine> compareForeignMapping(ObOracle22xTable target) {
        Map<String, ObOracle22xForeignKey> srcFkColMap = new HashMap<>();
        Map<String, ObOracle22xForeignKey> srcForeignMap = getForeignMapping();
        for (Map.Entry<String, ObOracle22xForeignKey> entry : srcForeignMap.entrySet()) {
            srcFkColMap.put(entry.getValue().buildUniqueReference(), entry.getValue());
        }
        Map<String, ObOracle22xForeignKey> dstFkColMap = new HashMap<>();
        Map<String, ObOracle22xForeignKey> dstForeignMap = target.getForeignMapping();
        for (Map.Entry<String, ObOracle22xForeignKey> entry : dstForeignMap.entrySet()) {
            dstFkColMap.put(entry.getValue().buildUniqueReference(), entry.getValue());
        }
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (MapUtils.isNotEmpty(srcForeignMap)) {
            for (Map.Entry<String, ObOracle22xForeignKey> entry : srcForeignMap.entrySet()) {
                ObOracle22xForeignKey dstRef = dstForeignMap.get(entry.getKey());
                if (dstRef == null) {
                    dstRef = dstFkColMap.get(entry.getValue().buildUniqueReference());
                    if (dstRef == null) {
                        objectDefines.add(entry.getValue().buildAddDefinition());
                    } else {
                        objectDefines.add(dstRef.buildRenameDefinition(entry.getKey(), target.getSchemaName()));
                    }
                } else {
                    CollectionUtils.addAllIgnoreNull(objectDefines, entry.getValue().compareTo(dstRef));
                }
            }
        }
        if (MapUtils.isNotEmpty(dstForeignMap)) {
            for (Map.Entry<String, ObOracle22xForeignKey> entry : dstForeignMap.entrySet()) {
                ObOracle22xForeignKey srcRef = srcForeignMap.get(entry.getKey());
                if (srcRef == null) {
                    srcRef = srcFkColMap.get(entry.getValue().buildUniqueReference());
                    if (srcRef == null) {
                        objectDefines.add(entry.getValue().buildDropDefinition());
                    }
                }
            }
        }
        return objectDefines;
    }

    /**
     * Same matching as for unique keys, except that a check constraint whose name differs is
     * matched by its search condition text. Identical conditions under different names lead to a
     * rename instead of a drop and an add.
     */
    private List<ObjectDefine> compareCheckMapping(ObOracle22xTable target) {
        Map<String, ObOracle22xCheck> srcChkConMap = new HashMap<>();
        Map<String, ObOracle22xCheck> srcCheckMap = getCheckMapping();
        for (Map.Entry<String, ObOracle22xCheck> entry : srcCheckMap.entrySet()) {
            srcChkConMap.put(entry.getValue()
                                  .getSearchCondition(), entry.getValue());
        }
        Map<String, ObOracle22xCheck> dstChkConMap = new HashMap<>();
        Map<String, ObOracle22xCheck> dstCheckMap = target.getCheckMapping();
        for (Map.Entry<String, ObOracle22xCheck> entry : dstCheckMap.entrySet()) {
            dstChkConMap.put(entry.getValue()
                                  .getSearchCondition(), entry.getValue());
        }
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (MapUtils.isNotEmpty(srcCheckMap)) {
            for (Map.Entry<String, ObOracle22xCheck> entry : srcCheckMap.entrySet()) {
                ObOracle22xCheck dstCheck = dstCheckMap.get(entry.getKey());
                if (dstCheck == null) {
                    dstCheck = dstChkConMap.get(entry.getValue()
                                                     .getSearchCondition());
                    if (dstCheck == null) {
                        objectDefines.add(entry.getValue()
                                               .buildAddDefinition());
                    } else {
                        objectDefines.add(dstCheck.buildRenameDefinition(entry.getKey(),
                            target.getSchemaName()));
                    }
                } else {
                    CollectionUtils.addAllIgnoreNull(objectDefines, entry.getValue().compareTo(dstCheck));
                }
            }
        }
        if (MapUtils.isNotEmpty(dstCheckMap)) {
            for (Map.Entry<String, ObOracle22xCheck> entry : dstCheckMap.entrySet()) {
                ObOracle22xCheck srcCheck = srcCheckMap.get(entry.getKey());
                if (srcCheck == null) {
                    srcCheck = srcChkConMap.get(entry.getValue().getSearchCondition());
                    if (srcCheck == null) {
                        objectDefines.add(entry.getValue().buildDropDefinition());
                    }
                }
            }
        }
        return objectDefines;
    }

    /**
     * Same name-then-columns matching as for unique keys. A new index whose definition cannot be
     * built becomes an unsupported definition carrying the exception message, and the remaining
     * indexes are still compared. Renames here are built without a schema name.
     */
    private List<ObjectDefine> compareIndexMapping(ObOracle22xTable target) {
        Map<String, ObOracle22xIndex> srcIdxColMap = new HashMap<>();
        Map<String, ObOracle22xIndex> srcIndexMap = getIndexMapping();
        for (Map.Entry<String, ObOracle22xIndex> entry : srcIndexMap.entrySet()) {
            srcIdxColMap.put(entry.getValue().joinIndexColumns().toString(),
                entry.getValue());
        }
        Map<String, ObOracle22xIndex> dstIdxColMap = new HashMap<>();
        Map<String, ObOracle22xIndex> dstIndexMap = target.getIndexMapping();
        for (Map.Entry<String, ObOracle22xIndex> entry : dstIndexMap.entrySet()) {
            dstIdxColMap.put(entry.getValue().joinIndexColumns().toString(),
                entry.getValue());
        }
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (MapUtils.isNotEmpty(srcIndexMap)) {
            // The simple object name used for unsupported index definitions is this table's name,
            // not the index's name.
            String objectName = this.getSimpleObjectName();
            for (Map.Entry<String, ObOracle22xIndex> entry : srcIndexMap.entrySet()) {
                ObOracle22xIndex dstIndex = dstIndexMap.get(entry.getKey());
                if (dstIndex == null) {
                    dstIndex = dstIdxColMap.get(entry.getValue().joinIndexColumns().toString());
                    if (dstIndex == null) {
                        try {
                            objectDefines.addAll(entry.getValue().buildDefinition());
                        } catch (UnsupportedGrammarException e) {
                            objectDefines.add(new UnsupportedObjectDefine(ObjectType.INDEX,
                                objectName, e.getMessage()));
                        }
                    } else {
                        objectDefines.add(dstIndex.buildRenameDefinition(entry.getKey()));
                    }
                } else {
                    CollectionUtils.addAllIgnoreNull(objectDefines, entry.getValue().compareTo(dstIndex));
                }
            }
        }
        if (MapUtils.isNotEmpty(dstIndexMap)) {
            for (Map.Entry<String, ObOracle22xIndex> entry : dstIndexMap.entrySet()) {
                ObOracle22xIndex srcIndex = srcIndexMap.get(entry.getKey());
                if (srcIndex == null) {
                    srcIndex = srcIdxColMap.get(entry.getValue().joinIndexColumns().toString());
                    if (srcIndex == null) {
                        objectDefines.add(entry.getValue().buildDropDefinition());
                    }
                }
            }
        }
        return objectDefines;
    }

    /**
     * Covers three cases. When only this table is partitioned, each of its partitions produces a
     * drop-partition definition with a matching add as its follow-up. When only the target is
     * partitioned, each target partition is dropped with UPDATE GLOBAL INDEXES. When both are
     * partitioned, the detailed comparison below is used. With no partitions on either side, the
     * list stays empty.
     */
    private List<ObjectDefine> compareTablePartition(ObOracle22xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();

        // 场景--> 源有分区，目标无分区
        if (this.getTablePartition() != null
            && target.getTablePartition() == null) {
            // The raw partitioning type is first translated through the type mapping. The
            // translated value then selects the add template.
            String partitionType = this.getTablePartition()
                                       .getPartitioningType();
            partitionType = this.getTablePartition()
                                .getPartTypeMapping()
                                .get(partitionType);
            for (OracleTablePartitionItem item : this.getTablePartition()
                                                     .getTablePartitions()) {
                String template = this.getTablePartition()
                                      .getTablePartTemplateMapping()
                                      .get(partitionType);
                String highValue = item.getHighValue();
                String partName = wrap(item.getPartitionName());

                StringBuilder add = new StringBuilder();
                add.append("ALTER TABLE ")
                   .append(this.getSchemaObjectName())
                   .append(" ADD ");
                // The template is formatted with only the name when the partition has no high
                // value, and with the name and high value otherwise.
                if (highValue == null) {
                    add.append(String.format(template, partName));
                } else {
                    add.append(String.format(template, partName, highValue));
                }

                StringBuilder drop = new StringBuilder();
                drop.append("ALTER TABLE ")
                    .append(this.getSchemaObjectName());
                drop.append(" DROP PARTITION ")
                    .append(partName)
                    .append(";");

                objectDefines.add(new DropObjectDefine(ObjectType.TABLE,
                    this.getSimpleObjectName(),
                    terminate(drop),
                    Lists.newArrayList(new AlterObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(),
                        terminate(add)))));
            }
        }

        // 场景--> 源无分区，目标有分区
        if (this.getTablePartition() == null
            && target.getTablePartition() != null) {
            for (OracleTablePartitionItem item : target.getTablePartition()
                                                       .getTablePartitions()) {
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE ")
                  .append(this.getSchemaObjectName());
                sb.append(" DROP PARTITION ")
                  .append(wrap(item.getPartitionName()))
                  .append(" UPDATE GLOBAL INDEXES");
                objectDefines.add(new DropObjectDefine(ObjectType.TABLE,
                    this.getSimpleObjectName(), terminate(sb)));
            }
        }

        if (this.getTablePartition() != null
            && target.getTablePartition() != null) {
            objectDefines.addAll(this.compareTablePartitionDefinition(this, target));
        }

        return objectDefines;
    }

    /**
     * Stops at the first kind of difference it finds. First comes a full rebuild: DROP TABLE
     * followed by this table's complete definition. Next comes a subpartition template change.
     * Otherwise it compares partition by partition: add, rename, or drop and re-add, for
     * partitions and their subpartitions, and then drops partitions that exist only in the target.
     */
    private List<ObjectDefine> compareTablePartitionDefinition(ObOracle22xTable source,
                                                               ObOracle22xTable target) {
        final String objectName = this.getSimpleObjectName();

        ObOracle22xTablePartition srcTabPart = source.getTablePartition();
        ObOracle22xTablePartition dstTabPart = target.getTablePartition();

        // LIST/RANGE
        String srcPartitionType = srcTabPart.getPartitioningType();
        String dstPartitionType = dstTabPart.getPartitioningType();
        // LIST/RANGE
        String srcSubPartitionType = srcTabPart.getSubPartitioningType();
        String dstSubPartitionType = dstTabPart.getSubPartitioningType();
        // partcols
        String srcColumnString = srcTabPart.joinPartColumns()
                                           .toString();
        String dstColumnString = dstTabPart.joinPartColumns()
                                           .toString();

        // Subpartition column strings stay null for a table without subpartition columns. Two such
        // tables therefore compare as equal here.
        String srcSubColumnString = null;
        if (CollectionUtils.isNotEmpty(srcTabPart.getTableSubPartitionColumns())) {
            srcSubColumnString = srcTabPart.joinSubPartColumns().toString();
        }
        String dstSubColumnString = null;
        if (CollectionUtils.isNotEmpty(dstTabPart.getTableSubPartitionColumns())) {
            dstSubColumnString = dstTabPart.joinSubPartColumns().toString();
        }

        // Only the source's types decide whether a partition count difference triggers a rebuild.
        final boolean isHashPart = "HASH".equals(srcPartitionType);
        final boolean isHashSubPart = "HASH".equals(srcSubPartitionType);

        // partitions
        Integer srcPartitionCount = srcTabPart.getPartitionCount();
        Integer dstPartitionCount = dstTabPart.getPartitionCount();
        // subpartitions
        Integer srcDefSubPartitionCount = srcTabPart.getDefSubPartitionCount();
        Integer dstDefSubPartitionCount = dstTabPart.getDefSubPartitionCount();
        // buildDefinition is called inside the try, so an unsupported grammar in the rebuilt table
        // produces an unsupported definition instead of propagating.
        try {
            // 场景--> rebuild scene
            if (
                    (
                            StringUtils.notEquals(srcPartitionType, dstPartitionType)
                            && StringUtils.notEquals(srcColumnString, dstColumnString)
                    )
                    || (
                            StringUtils.notEquals(srcSubPartitionType, dstSubPartitionType)
                            && StringUtils.notEquals(srcSubColumnString, dstSubColumnString)
                    )
                    || (isHashPart
                        && NumberUtils.notEquals(srcPartitionCount, dstPartitionCount))
                    || (isHashSubPart
                        && NumberUtils.notEquals(srcDefSubPartitionCount, dstDefSubPartitionCount))) {
                // A rebuild requires both type and columns to differ at the same level, or a
                // different count for hash partitioning. RANGE on DT versus LIST on REGION
                // rebuilds. RANGE on DT versus LIST on DT does not. HASH with 4 partitions versus
                // HASH with 8 rebuilds.
                StringBuilder sb = new StringBuilder();
                sb.append("DROP TABLE ")
                  .append(this.getSchemaObjectName());
                return Lists.newArrayList(new DropObjectDefine(ObjectType.TABLE,
                    objectName,
                    terminate(sb),
                    this.buildDefinition()));
            }
        } catch (UnsupportedGrammarException e) {
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.TABLE, objectName,
                e.getMessage()));
        }

        // 场景--> 改subpartitiontemplate
        String srcTemplateString = srcTabPart.getTablePartitionTemplates()
                                             .stream()
                                             .map(e -> "\tSUBPARTITION "
                                                 + e.getSubPartitionName())
                                             .collect(Collectors.joining(",\n"));
        String dstTemplateString = dstTabPart.getTablePartitionTemplates()
                                             .stream()
                                             .map(e -> "\tSUBPARTITION "
                                                 + e.getSubPartitionName())
                                             .collect(Collectors.joining(",\n"));
        if (StringUtils.notEquals(srcTemplateString, dstTemplateString)) {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ")
                    .append(this.getSchemaObjectName());
            sb.append(" SET SUBPARTITION TEMPLATE (\n")
                    .append(srcTemplateString)
                    .append("\n)");
            return Lists.newArrayList(new AlterObjectDefine(ObjectType.TABLE,
                    objectName,
                    terminate(sb)));
        }

        List<ObjectDefine> objectDefines = new ArrayList<>();

        // 场景--> add or drop partition: "LESS THAN"/"COMMIT VALUES"
        Map<String, OracleTablePartitionItem> srcPartNameMap = new LinkedHashMap<>();
        Map<String, OracleTablePartitionItem> srcPartValueMap = new LinkedHashMap<>();
        for (OracleTablePartitionItem item : srcTabPart.getTablePartitions()) {
            srcPartNameMap.putIfAbsent(item.getPartitionName(), item);
            srcPartValueMap.putIfAbsent(item.getUniformHighValue(), item);
        }
        Map<String, OracleTablePartitionItem> dstPartNameMap = new LinkedHashMap<>();
        Map<String, OracleTablePartitionItem> dstPartValueMap = new LinkedHashMap<>();
        for (OracleTablePartitionItem item : dstTabPart.getTablePartitions()) {
            dstPartNameMap.putIfAbsent(item.getPartitionName(), item);
            dstPartValueMap.putIfAbsent(item.getUniformHighValue(), item);
        }

        Map<String, List<OracleTablePartitionItem>> srcSubPartMapping = srcTabPart
                                                                                   .getTableSubPartitionMapping();
        Map<String, List<OracleTablePartitionItem>> dstSubPartMapping = dstTabPart
                                                                                   .getTableSubPartitionMapping();

        // The add template comes from the source partitioning type. It is formatted with one
        // argument when there is no high value, and with two otherwise.
        String template = this.getTablePartition().getTablePartTemplateMapping().get(srcPartitionType);
        for (Map.Entry<String, OracleTablePartitionItem> entry : srcPartNameMap.entrySet()) {
            String srcPartName = entry.getKey();
            String srcHighValue = entry.getValue().getUniformHighValue();
            // A source partition missing by name but present in the target by high value is a
            // rename. A source P2024 matching a target P_OLD with the same value gives RENAME
            // PARTITION "P_OLD" TO "P2024". Only a partition missing both ways is added.
            OracleTablePartitionItem dstPartItem = dstPartNameMap.get(srcPartName);
            if (dstPartItem == null) {
                // 场景--> 源比目标多分区
                // 可能是分区名变了，但是范围值没变
                dstPartItem = dstPartValueMap.get(srcHighValue);
                if (dstPartItem == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("ALTER TABLE ")
                      .append(this.getSchemaObjectName())
                      .append(" ADD ");
                    if (srcHighValue == null) {
                        sb.append(String.format(template, wrap(srcPartName)));
                    } else {
                        sb.append(String.format(template, wrap(srcPartName), srcHighValue));
                    }
                    objectDefines.add(new AlterObjectDefine(ObjectType.TABLE, objectName, terminate(sb)));
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("ALTER TABLE ")
                      .append(this.getSchemaObjectName())
                      .append(" RENAME PARTITION ");
                    sb.append(wrap(dstPartItem.getPartitionName()))
                      .append(" TO ")
                      .append(wrap(srcPartName));
                    objectDefines.add(new AlterObjectDefine(ObjectType.TABLE, objectName, terminate(sb)));
                }
            } else {
                // Same name but a different high value produces a drop of the target partition,
                // with the add of the source partition attached as its follow-up definition.
                if (StringUtils.notEquals(srcHighValue, dstPartItem.getUniformHighValue())) {
                    // 目标的值和源不同，比如增加了range的上限，这些动作的清理工作可能还有其他的，
                    // 但是，比如分区下有子分区，其他类型的索引等等情况等等，暂时不那么专业的进行更改，直接走删重建即可
                    StringBuilder drop = new StringBuilder();
                    drop.append("ALTER TABLE ")
                            .append(this.getSchemaObjectName());
                    drop.append(" DROP PARTITION ")
                            .append(wrap(dstPartItem.getPartitionName()));
                    StringBuilder add = new StringBuilder();
                    add.append("ALTER TABLE ")
                            .append(this.getSchemaObjectName())
                            .append(" ADD ");
                    if (srcHighValue == null) {
                        add.append(String.format(template, wrap(srcPartName)));
                    } else {
                        add.append(String.format(template, wrap(srcPartName), srcHighValue));
                    }
                    objectDefines.add(new DropObjectDefine(ObjectType.TABLE,
                            objectName, terminate(drop),
                            Lists.newArrayList(new AlterObjectDefine(ObjectType.TABLE, objectName,
                                    terminate(add)))));
                }
            }
            // The source partition has subpartition
            if (MapUtils.isNotEmpty(srcSubPartMapping)) {
                Map<String, OracleTablePartitionItem> srcSubPartNameMap = new LinkedHashMap<>();
                Map<String, OracleTablePartitionItem> srcSubPartValueMap = new LinkedHashMap<>();
                if (CollectionUtils.isNotEmpty(srcSubPartMapping.get(srcPartName))) {
                    for (OracleTablePartitionItem item : srcSubPartMapping.get(srcPartName)) {
                        srcSubPartNameMap.putIfAbsent(item.getPartitionName(), item);
                        srcSubPartValueMap.putIfAbsent(item.getUniformHighValue(), item);
                    }
                }
                Map<String, OracleTablePartitionItem> dstSubPartNameMap = new LinkedHashMap<>();
                Map<String, OracleTablePartitionItem> dstSubPartValueMap = new LinkedHashMap<>();
                if (CollectionUtils.isNotEmpty(dstSubPartMapping.get(srcPartName))) {
                    for (OracleTablePartitionItem item : dstSubPartMapping.get(srcPartName)) {
                        dstSubPartNameMap.putIfAbsent(item.getPartitionName(), item);
                        dstSubPartValueMap.putIfAbsent(item.getUniformHighValue(), item);
                    }
                }
                // The subpartition template comes from the source subpartitioning type. It is
                // applied with the same one- or two-argument formatting as for partitions.
                String subTemplate = this.getTablePartition().getTableSubPartTemplateMapping()
                        .get(srcSubPartitionType);
                for (Map.Entry<String, OracleTablePartitionItem> subEntry : srcSubPartNameMap.entrySet()) {
                    String srcSubPartName = subEntry.getKey();
                    String srcSubHighValue = subEntry.getValue().getUniformHighValue();
                    OracleTablePartitionItem dstSubPartItem = dstSubPartNameMap.get(srcSubPartName);
                    if (dstSubPartItem == null) {
                        dstSubPartItem = dstSubPartValueMap.get(srcSubHighValue);
                        if (dstSubPartItem == null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("ALTER TABLE ")
                              .append(this.getSchemaObjectName())
                              .append(" ADD ");
                            if (srcSubHighValue == null) {
                                sb.append(String.format(subTemplate, wrap(srcSubPartName)));
                            } else {
                                sb.append(String.format(subTemplate, wrap(srcSubPartName), srcSubHighValue));
                            }
                            objectDefines.add(new AlterObjectDefine(ObjectType.TABLE,
                                objectName,
                                terminate(sb)));
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append("ALTER TABLE ")
                              .append(this.getSchemaObjectName())
                              .append(" RENAME SUBPARTITION ");
                            sb.append(wrap(dstSubPartItem.getPartitionName()))
                              .append(" TO ")
                              .append(wrap(srcSubPartName));
                            objectDefines.add(new AlterObjectDefine(ObjectType.TABLE,
                                objectName,
                                terminate(sb)));
                        }
                    } else {
                        if (StringUtils.notEquals(srcSubHighValue, dstSubPartItem.getUniformHighValue())) {
                            // 目标的值和源不同，比如增加了range的上限，这些动作的清理工作可能还有其他的，
                            // 但是，比如分区下有子分区，其他类型的索引等等情况等等，暂时不那么专业的进行更改，直接走删重建即可
                            StringBuilder drop = new StringBuilder("ALTER TABLE ");
                            drop.append(this.getSchemaObjectName())
                                .append(" DROP SUBPARTITION ");
                            drop.append(wrap(dstSubPartItem.getPartitionName()));
                            StringBuilder add = new StringBuilder("ALTER TABLE ");
                            add.append(this.getSchemaObjectName())
                               .append(" ADD ");
                            if (srcSubHighValue == null) {
                                add.append(String.format(subTemplate, wrap(srcSubPartName)));
                            } else {
                                add.append(String.format(subTemplate, wrap(srcSubPartName), srcSubHighValue));
                            }
                            objectDefines.add(new DropObjectDefine(ObjectType.TABLE,
                                objectName,
                                terminate(drop),
                                Lists.newArrayList(new AlterObjectDefine(ObjectType.TABLE,
                                    objectName,
                                    terminate(add)))));
                        }
                    }
                }
            }
        }

        // 场景--> 目标有分区，源里面没有，且分区键完全不同
        for (Map.Entry<String, OracleTablePartitionItem> entry : dstPartNameMap.entrySet()) {
            String dstPartName = entry.getKey();
            OracleTablePartitionItem srcPartItem = srcPartNameMap.get(dstPartName);
            if (srcPartItem == null) {
                // 删除前，验证下分区键值就可以了
                srcPartItem = srcPartValueMap.get(entry.getValue().getUniformHighValue());
                if (srcPartItem == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("ALTER TABLE ")
                      .append(source.getSchemaObjectName());
                    sb.append(" DROP PARTITION ")
                      .append(wrap(dstPartName));
                    objectDefines.add(new DropObjectDefine(ObjectType.TABLE,
                        objectName,
                        terminate(sb)));
                }
            }

            // the source partition has subpartition
            if (MapUtils.isNotEmpty(srcSubPartMapping)) {
                Map<String, OracleTablePartitionItem> srcSubPartNameMap = new LinkedHashMap<>();
                Map<String, OracleTablePartitionItem> srcSubPartValueMap = new LinkedHashMap<>();
                if (CollectionUtils.isNotEmpty(srcSubPartMapping.get(dstPartName))) {
                    for (OracleTablePartitionItem item : srcSubPartMapping.get(dstPartName)) {
                        srcSubPartNameMap.putIfAbsent(item.getPartitionName(), item);
                        srcSubPartValueMap.putIfAbsent(item.getUniformHighValue(), item);
                    }
                }
                Map<String, OracleTablePartitionItem> dstSubPartNameMap = new LinkedHashMap<>();
                Map<String, OracleTablePartitionItem> dstSubPartValueMap = new LinkedHashMap<>();
                if (CollectionUtils.isNotEmpty(dstSubPartMapping.get(dstPartName))) {
                    for (OracleTablePartitionItem item : dstSubPartMapping.get(dstPartName)) {
                        dstSubPartNameMap.putIfAbsent(item.getPartitionName(), item);
                        dstSubPartValueMap.putIfAbsent(item.getUniformHighValue(), item);
                    }
                }
                for (Map.Entry<String, OracleTablePartitionItem> subEntry : dstSubPartNameMap
                                                                                             .entrySet()) {
                    OracleTablePartitionItem srcSubPartItem = srcSubPartNameMap
                                                                               .get(subEntry.getKey());
                    if (srcSubPartItem == null) {
                        srcSubPartItem = srcSubPartValueMap.get(subEntry.getValue()
                                                                        .getUniformHighValue());
                        if (srcSubPartItem == null) {
                            // 删除前，验证下分区键值就可以了
                            StringBuilder sb = new StringBuilder();
                            sb.append("ALTER TABLE ")
                              .append(source.getSchemaObjectName());
                            sb.append(" DROP SUBPARTITION ")
                              .append(wrap(subEntry.getKey()));
                            objectDefines.add(new DropObjectDefine(ObjectType.TABLE,
                                objectName,
                                terminate(sb)));
                        }
                    }
                }
            }
        }
        return objectDefines;
    }

    /**
     * Only the table comment is compared. When this table's comment is null, the statement sets
     * the target's comment to an empty string. Quotes are doubled as in buildDefinition.
     */
    private List<ObjectDefine> compareTableOption(ObOracle22xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        // comment
        if (StringUtils.notEquals(this.getTableComment(), target.getTableComment())) {
            String tableComment = this.getTableComment();
            StringBuilder sb = new StringBuilder();
            sb.append("COMMENT ON TABLE ")
                    .append(target.getSchemaObjectName());
            sb.append(" IS '")
                    .append(tableComment == null ? "" : tableComment.replace("'", "''"))
                    .append("'")
                    .append(";");
            objectDefines.add(new AlterObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), sb.toString()));
        }
        return objectDefines;
    }

    /**
     * Returns the live map, not a copy. Callers in this class add, remove and rekey entries
     * through these getters.
     */
    public Map<String, ObOracle22xColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, ObOracle22xIndex> getIndexMapping() {
        return indexMapping;
    }

    /**
     * beforeBuildDefinition rekeys this map by constraint name, and findAnUniqueAsPrimaryKey and
     * includePartitionColumns remove or add entries in it.
     */
    public Map<String, ObOracle22xUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }

    public Map<String, ObOracle22xForeignKey> getForeignMapping() {
        return foreignMapping;
    }

    public Map<String, ObOracle22xCheck> getCheckMapping() {
        return checkMapping;
    }

    public String getTableGroupName() {
        return tableGroupName;
    }

    public void setTableGroupName(String tableGroupName) {
        this.tableGroupName = tableGroupName;
    }

    public ObOracle22xPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Also accepts null, which removes the primary key from the table.
     */
    public void setPrimaryKey(ObOracle22xPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public ObOracle22xTablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(ObOracle22xTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }

    /**
     * LinkedHashMap keeps insertion order, and that order sets the column order in the generated
     * CREATE TABLE statement.
     */
    private final Map<String /*Oracle column name*/, ObOracle22xColumn> columnMapping = new LinkedHashMap<>();
    /**
     * buildDefinition removes entries from this map when a constraint already covers the same
     * columns.
     */
    private final Map<String /*Oracle index name*/, ObOracle22xIndex> indexMapping = new LinkedHashMap<>();
    /**
     * beforeBuildDefinition rekeys this map by constraint name, so lookups by constraint name work
     * afterwards.
     */
    private final Map<String /*Oracle constraint name*/, ObOracle22xUniqueKey> uniqueMapping =
        new LinkedHashMap<>();
    private final Map<String, ObOracle22xForeignKey> foreignMapping = new LinkedHashMap<>();
    private final Map<String, ObOracle22xCheck> checkMapping = new LinkedHashMap<>();

    private String tableGroupName;
    /**
     * Null when the table has no primary key. beforeBuildDefinition can set it to a promoted
     * unique key or clear it.
     */
    private ObOracle22xPrimaryKey primaryKey;
    /**
     * Null for an unpartitioned table. Several methods branch on this to decide whether partition
     * handling applies.
     */
    private ObOracle22xTablePartition tablePartition;
}
