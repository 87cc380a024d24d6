/*
 * Models one table of a MySQL-mode target database. It keeps its columns, indexes, checks, unique
 * keys and foreign keys in insertion-ordered maps, plus an optional primary key and partition.
 * beforeBuildDefinition rewrites the key set first: it may promote a unique key to primary key,
 * extend the primary key with partition columns or replace it with a global unique key, and drop
 * some indexes. buildDefinition then reads that state to render a create table statement, with
 * table options and separately emitted indexes. compareTo diffs this table, the source, against
 * another instance, the target, section by section. Charset and collation mapping, conversion and
 * validation run while the table options are appended.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.model.Pair;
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
import com.veldevel.obtools.dbdiff.constants.Constants;
import com.veldevel.obtools.dbdiff.constants.ConvertCode.MysqlUnsupportedCode;
import com.veldevel.obtools.dbdiff.constants.JdbcType;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.OrikaBeanMapper;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTable;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition.MySqlPartitionItem;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTable;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionColumn;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

/**
 * Extends the MySQL table base with key, index and partition state. The fields below are shared by
 * building and comparing, and both paths mutate them.
 */
public class ObMySql14xTable extends AbstractMySqlTable {

    /**
     * Keyed by column name. Key columns, unique columns and partition columns are all looked up
     * here by name. Insertion order fixes the column order in the create statement.
     */
    private final Map<String, ObMySql14xColumn> columnMapping;

    /**
     * Keyed by index name. A unique key looks up its index type here under its own constraint
     * name, and entries with null values are stripped before the create statement uses them.
     */
    private final Map<String, ObMySql14xIndex> indexMapping;

    private final Map<String, ObMySql32xCheck> checkMapping;

    /**
     * Keyed by constraint name. beforeBuildDefinition may remove the entry promoted to primary key
     * or add a GEN_-prefixed global unique key.
     */
    private final Map<String, ObMySql14xUniqueKey> uniqueMapping;

    private final Map<String, ObMySql14xForeignKey> foreignMapping;

    /**
     * May be null, and beforeBuildDefinition can replace it or set it to null.
     */
    private ObMySql14xPrimaryKey primaryKey;

    /**
     * Null means the table is not partitioned, which also skips the key-versus-partition checks.
     */
    private ObMySql14xTablePartition tablePartition;

    private String visible;

    /**
     * Emitted as a tablegroup option only when it is not blank.
     */
    private String tableGroupName;

    /**
     * All maps start empty and are filled by callers through the getters, so the getters never
     * return null.
     */
    public ObMySql14xTable(ObMySql14xSchema schema) {
        super(schema);
        this.columnMapping = new LinkedHashMap<>();
        this.indexMapping = new LinkedHashMap<>();
        this.checkMapping = new LinkedHashMap<>();
        this.uniqueMapping = new LinkedHashMap<>();
        this.foreignMapping = new LinkedHashMap<>();
    }

    /**
     * Returns the live map, not a copy. Callers and the methods below add and remove entries in
     * place.
     */
    public Map<String, ObMySql14xColumn> getColumnMapping() {
        return columnMapping;
    }

    public Map<String, ObMySql14xIndex> getIndexMapping() {
        return indexMapping;
    }

    public Map<String, ObMySql32xCheck> getCheckMapping() {
        return checkMapping;
    }

    public Map<String, ObMySql14xUniqueKey> getUniqueMapping() {
        return uniqueMapping;
    }

    public Map<String, ObMySql14xForeignKey> getForeignMapping() {
        return foreignMapping;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getTableGroupName() {
        return tableGroupName;
    }

    public void setTableGroupName(String table_group_name) {
        this.tableGroupName = table_group_name;
    }

    public ObMySql14xPrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ObMySql14xPrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public ObMySql14xTablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(ObMySql14xTablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }

    /**
     * Runs before buildDefinition and returns this. First, with the optimum flag on, no primary
     * key and at least one unique key, a unique key is promoted. Next, on a partitioned table, a
     * key that misses partition columns is extended or converted. Last, for a POLARX_10 origin,
     * indexes named with the auto_shard_key_ prefix are dropped and INT primary key columns are
     * widened to BIGINT.
     */
    @Override
    public ObMySql14xTable beforeBuildDefinition() throws UnsupportedGrammarException {
        final String originDbType = getOriginDbType().getType();
        ObMySql14xPrimaryKey primaryKey = getPrimaryKey();
        ObMySql14xTablePartition partition = getTablePartition();
        Map<String, ObMySql14xUniqueKey> uniqueMapping = getUniqueMapping();
        // findAnUniqueAsPrimaryKey can still return null, for example when every unique key has a
        // nullable column, and then the table stays without a primary key.
        if (super.getGlobal().isOptimum() && primaryKey == null && !uniqueMapping.isEmpty()) {
            primaryKey = findAnUniqueAsPrimaryKey(uniqueMapping);
        }
        // The partition check runs on the possibly promoted key, so a key promoted from a unique
        // key is also extended with partition columns.
        if (primaryKey != null && partition != null) {
            Collection<KeyColumn> keyColumns = primaryKey.getConstraintColumns();
            if (isNonIncludePartitionColumns(keyColumns)) {
                // includePartitionColumns either extends the key in place or returns null after
                // adding a GEN_ global unique key in its place.
                primaryKey = includePartitionColumns(partition, primaryKey);
            }
        }
        // Stored even when null, so a primary key present on entry can be cleared here.
        setPrimaryKey(primaryKey);
        // The origin type is compared ignoring case; the target dbType plays no part in this
        // branch.
        if (DbType.POLARX_10.getType().equalsIgnoreCase(originDbType)) {
            Map<String, ObMySql14xIndex> indexMapping = this.getIndexMapping();
            if (MapUtils.isNotEmpty(indexMapping)) {
                // remove the indexes named with the shard key prefix
                indexMapping.keySet().stream()
                        .filter(indexName -> indexName.startsWith("auto_shard_key_"))
                        .collect(Collectors.toList()).forEach(indexMapping::remove);
            }
            if (primaryKey != null) {
                for (KeyColumn keyColumn : primaryKey.getConstraintColumns()) {
                    // Relies on each key column being present in columnMapping; the column object
                    // is changed in place.
                    ObMySql14xColumn column = this.getColumnMapping().get(keyColumn.getColumnName());
                    String dataType = column.getDataType().toUpperCase(Locale.getDefault());
                    switch (dataType) {
                        // Matches only an exact INT data type (after uppercasing), so BIGINT or
                        // SMALLINT fall to default. Example: column type "int(11) unsigned"
                        // becomes "INT(11) UNSIGNED", then "BIGINT(11) UNSIGNED", then "bigint(11)
                        // unsigned".
                        case "INT":
                            // update INT to BIGINT
                            dataType = "BIGINT";
                            column.setDataType(dataType);
                            String columnType = column.getColumnType().toUpperCase(Locale.getDefault());
                            column.setColumnType(columnType.replace("INT", "BIGINT").toLowerCase(Locale.getDefault()));
                            break;
                        default:
                    }
                }
            }
        }
        return this;
    }

    /**
     * Builds the statement in a fixed order: columns, configured extra column lines, primary key,
     * checks, unique keys, inline indexes, foreign keys, the closing parenthesis, table options
     * and the partition clause. Indexes not placed inline become sub-defines of the single
     * returned create definition.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        ObMySql14xTablePartition partition = getTablePartition();
        StringBuilder sb = new StringBuilder();
        String objectName = this.getDefinitionSchemaObjectName();
        sb.append("create table ").append("if not exists ").append(objectName).append(" (");

        Collection<ObMySql14xColumn> columns = this.getColumnMapping().values();
        Iterator<ObMySql14xColumn> iter = columns.iterator();
        while (iter.hasNext()) {
            ObMySql14xColumn column = iter.next();
            // A column collation or charset equal to the table's is cleared on the column object
            // itself. This mutation persists after the build.
            String tableCollation = this.getTableCollation();
            if (tableCollation != null
                    && tableCollation.equals(column.getCollationName())) {
                column.setCollationName(null);
            }
            String charsetName = this.getCharacterSetName();
            if (charsetName != null
                    && charsetName.equals(column.getCharacterSetName())) {
                column.setCharacterSetName(null);
            }
            // Any column with an auto-increment value copies it to the table; if several have one,
            // the last column in map order wins.
            BigDecimal autoIncrement = column.getAutoIncrement();
            if (autoIncrement != null) {
                super.setAutoIncrement(autoIncrement);
            }
            // Commas go only between columns. Every later section starts with its own ",\n\t", so
            // nothing trails the last column.
            sb.append("\n\t").append(column.buildGrammar());
            if (iter.hasNext()) {
                sb.append(",");
            }
        }

        // append the column expand conf
        Map<String, List<String>> columnExpand = this.getGlobal().getColumnExpand();
        // The column expansion config is keyed by the bare object name. Each item is appended
        // verbatim as one more column line: for ["a int", "b int"] the output is ",\n\ta int,\n\tb
        // int".
        if (columnExpand.containsKey(this.getObjectName())) {
            List<String> expand = columnExpand.get(this.getObjectName());
            if (CollectionUtils.isNotEmpty(expand)) {
                sb.append(",");
                String joiner = expand.stream()
                        .map(item -> "\n\t" + item)
                        .collect(Collectors.joining(","));
                sb.append(joiner);
            }
        }

        if (this.primaryKey != null) {
            // The primary key receives the table's column mapping before it renders its grammar.
            this.primaryKey.setColumnMapping(this.columnMapping);
            sb.append(",\n\t").append(this.primaryKey.buildGrammar());
        }

        if (MapUtils.isNotEmpty(this.getCheckMapping())) {
            for (ObMySql32xCheck check : this.getCheckMapping().values()) {
                sb.append(",\n\t").append(check.buildGrammar());
            }
        }

        Map<String, ObMySql14xUniqueKey> uniqueMapping = this.getUniqueMapping();
        if (MapUtils.isNotEmpty(uniqueMapping)) {
            for (ObMySql14xUniqueKey unique : uniqueMapping.values()) {
                // Copies the index type of a same-named index onto the unique key. A GEN_ unique
                // key created in includePartitionColumns keeps "GLOBAL UNIQUE" unless an index
                // with its exact name exists.
                ObMySql14xIndex index = this.getIndexMapping().get(unique.getConstraintName());
                if (index != null) {
                    unique.setIndexType(index.getIndexType());
                }
                sb.append(",\n\t").append(unique.buildGrammar());
            }
        }

        // delete the index where index value of null
        MapUtils.removeNullValue(this.getIndexMapping());
        for (ObMySql14xIndex index : this.getIndexMapping().values()) {
            // Only for a partitioned table whose type equals OBMYSQL_200 and for which
            // isPrior(OBMYSQL_200) holds; every index is then marked LOCAL before it renders.
            if (partition != null && DbType.OBMYSQL_200.getType().equals(this.getDbType().getType())
                    && this.getDbType().isPrior(DbType.OBMYSQL_200)) {
                index.setLocality("LOCAL");
            }
        }
        // An index goes inside the create statement only when the global flag is on and the index
        // reports inner definition support. Otherwise its own definitions are collected as
        // sub-defines.
        boolean needInternal = getGlobal().isDefineIndexInternal();
        LinkedList<ObjectDefine> subDefines = new LinkedList<>();
        for (ObMySql14xIndex index : this.getIndexMapping().values()) {
            if (needInternal && index.isInnerDefineSupported()) {
                sb.append(",\n\t").append(index.buildGrammar());
            } else {
                subDefines.addAll(index.buildDefinition());
            }
        }

        if (MapUtils.isNotEmpty(this.getForeignMapping())) {
            for (ObMySql14xForeignKey foreign : this.getForeignMapping().values()) {
                sb.append(",\n\t").append(foreign.buildGrammar());
            }
        }
        sb.append("\n").append(")");

        // appendTableOptions may throw for an unsupported charset or collation, which aborts the
        // whole definition.
        sb.append(this.appendTableOptions());
        if (partition != null) {
            sb.append(partition.buildGrammar());
        }

        ObjectDefine objectDefine = new CreateObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), terminate(sb), subDefines);
        // Attaches change infos found under the same object type and schema-qualified key that
        // this class uses for its warn and info calls.
        objectDefine.getChangeInfos().addAll(ChangeUtils.findByKey(ObjectType.TABLE, this.getSchemaObjectName()));
        return Lists.newArrayList(objectDefine);
    }

    /**
     * Proceeds in order. Configured charset and collation mappings are applied first, then utf8 is
     * upgraded to utf8mb4. The results are then checked against the supported sets for the target
     * type and as a pair. Finally a tablegroup option is prefixed to the superclass options.
     */
    @Override
    protected StringBuilder appendTableOptions() throws UnsupportedGrammarException {
        this.forceConvertCharset();

        // Read after forceConvertCharset, so these are the already mapped values, and the error
        // messages below quote them.
        String originCharset = super.getCharacterSetName();
        String originCollation = super.getTableCollation();

        // Only an exact "utf8" matches, ignoring case; "utf8mb4" or "utf8mb3" are left alone.
        if ("utf8".equalsIgnoreCase(originCharset)) {
            super.setCharacterSetName("utf8mb4");
            ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    "The table charset: " + originCharset + " -> " + "utf8mb4");
        }
        // Also matches utf8mb4 collations. The replace is case-sensitive: "utf8_general_ci"
        // becomes "utf8mb4_general_ci" and "utf8mb4_bin" stays unchanged. Any utf8mb4 collation
        // ending in "_ai_ci", such as "utf8mb4_0900_ai_ci", is forced to "utf8mb4_general_ci".
        if (StringUtils.startsWithIgnoreCase(originCollation, "utf8")) {
            String targetCollation = originCollation.replace("utf8_", "utf8mb4_");
            if (StringUtils.startsWithIgnoreCase(originCollation, "utf8mb4_")
                    && StringUtils.endsWithIgnoreCase(originCollation, "_ai_ci")) {
                targetCollation = "utf8mb4_general_ci";
            }
            super.setTableCollation(targetCollation);
            // Warns only when the collation actually changed, ignoring case.
            if (StringUtils.notEqualsIgnoreCase(originCollation, targetCollation)) {
                ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                        "The table collation: " + originCollation + " -> " + super.getTableCollation());
            }
        }

        // Re-read after conversion, so validation sees the final values.
        String charsetName = super.getCharacterSetName();
        String tableCollation = super.getTableCollation();

        Pair<Set<String>, Set<String>> supportCharsets = this.getSupportCharsets();
        Set<String> charsets = supportCharsets.getKey();
        Set<String> collations = supportCharsets.getValue();

        // A null charset or collation skips its membership check.
        if (charsetName != null && !charsets.contains(charsetName)) {
            throw new UnsupportedGrammarException(MysqlUnsupportedCode.TABLE_CHARSET_NOT_SUPPORT,
                    this.getSchemaObjectName(), "The table charset: \"" + originCharset + "\" is unsupported in " + this.getDbType());
        }
        if (tableCollation != null && !collations.contains(tableCollation)) {
            throw new UnsupportedGrammarException(MysqlUnsupportedCode.TABLE_COLLATION_NOT_SUPPORT,
                    this.getSchemaObjectName(), "The table collation: \"" + originCollation + "\" is unsupported in " + this.getDbType());
        }
        // The pair is checked only when both are non-blank; checkCharsetAndCollation from the
        // superclass decides whether they fit together.
        if (StringUtils.isNotBlank(super.getCharacterSetName())
                && StringUtils.isNotBlank(super.getTableCollation())
                && !checkCharsetAndCollation()) {
            throw new UnsupportedGrammarException(MysqlUnsupportedCode.TABLE_CHARSET_COLLATION_COMBINATION_NOT_VALID,
                    this.getSchemaObjectName(), "The table collation: \"" + super.getTableCollation() + "\" is not valid for the character set: \"" + super.getCharacterSetName() + "\"");
        }

        StringBuilder sb = new StringBuilder();
        String tableGroupName = this.getTableGroupName();
        if (StringUtils.isNotBlank(tableGroupName)) {
            // The group name is wrapped and escaped, and it precedes every superclass option.
            sb.append("\n").append("tablegroup=").append(wrapAndEscape(tableGroupName));
        }
        return sb.append(super.appendTableOptions());
    }

    /**
     * Acts only when the charset or collation is null or not in the supported sets; either
     * condition alone triggers both mappings. Each mapping applies the first entry, in map
     * iteration order, whose key wildcard-matches the original value and whose value is not blank.
     * Matching uses commons-io wildcard rules (* and ?) and is case-sensitive. Example: a mapping
     * "gb*" to "utf8mb4" converts "gbk".
     */
    protected void forceConvertCharset() {
        String originCharset = super.getCharacterSetName();
        String originCollation = super.getTableCollation();

        Pair<Set<String>, Set<String>> supportCharsets = this.getSupportCharsets();
        Set<String> charsets = supportCharsets.getKey();
        Set<String> collations = supportCharsets.getValue();
        if (originCharset == null || !charsets.contains(originCharset)
                || originCollation == null || !collations.contains(originCollation)) {
            Map<String, String> charsetMapping = this.getGlobal().getCharsetMapping();
            // A null original charset is never mapped, so a null charset stays null here.
            if (originCharset != null && MapUtils.isNotEmpty(charsetMapping)) {
                for (Entry<String, String> entry : charsetMapping.entrySet()) {
                    if (FilenameUtils.wildcardMatch(originCharset, entry.getKey()) && StringUtils.isNotBlank(entry.getValue())) {
                        super.setCharacterSetName(entry.getValue());
                        break;
                    }
                }
                // Compares ignoring case, so a mapping that only changes letter case logs no
                // warning.
                if (!originCharset.equalsIgnoreCase(super.getCharacterSetName())) {
                    ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                            "The table charset: " + originCharset + " -> " + super.getCharacterSetName());
                }
            }

            Map<String, String> collationMapping = this.getGlobal().getCollationMapping();
            // A null original collation is never mapped, even when the charset above was.
            if (originCollation != null && MapUtils.isNotEmpty(collationMapping)) {
                for (Entry<String, String> entry : collationMapping.entrySet()) {
                    if (FilenameUtils.wildcardMatch(originCollation, entry.getKey()) && StringUtils.isNotBlank(entry.getValue())) {
                        super.setTableCollation(entry.getValue());
                        break;
                    }
                }
                if (!originCollation.equalsIgnoreCase(super.getTableCollation())) {
                    ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                            "The table collation: " + originCollation + " -> " + super.getTableCollation());
                }
            }
        }
    }

    /**
     * Scores each unique key as its column count plus a weight per column: 1 numeric, 2 string, 3
     * datetime, 4 other. Keys with a nullable column are excluded. The lowest score wins, and on
     * ties the earliest in uniqueMapping order wins. Example: uk_a(id int) scores 1+1=2 and
     * uk_b(code varchar, ts datetime) scores 2+2+3=7, so uk_a is chosen.
     */
    private ObMySql14xPrimaryKey findAnUniqueAsPrimaryKey(Map<String, ObMySql14xUniqueKey> uniqueMapping) {
        Collection<String> numericTypes = JdbcType.numerics();
        Collection<String> stringTypes = JdbcType.strings();
        Collection<String> datetimeTypes = JdbcType.datetimes();

        TreeMap<Integer, List<ObMySql14xUniqueKey>> multimap = new TreeMap<>();
        for (ObMySql14xUniqueKey uniqueKey : uniqueMapping.values()) {
            Collection<KeyColumn> keyColumns = uniqueKey.getConstraintColumns();
            Integer totalScore = keyColumns.size();
            for (KeyColumn keyColumn : keyColumns) {
                String columnName = keyColumn.getColumnName();
                ObMySql14xColumn tableColumn = this.getColumnMapping().get(columnName);
                // Every unique key column must exist in columnMapping; an unknown name throws
                // IllegalStateException and stops the build.
                if (tableColumn == null) {
                    throw new IllegalStateException("The unique column: "
                            + wrap(columnName) + " is not exists in the table column mapping. Object: " + this.getSchemaObjectName());
                }
                String nullable = tableColumn.getNullable();
                // Only the exact values "Y" and "YES" count as nullable; a null nullable value
                // counts as not nullable.
                if ("Y".equals(nullable) || "YES".equals(nullable)) {
                    // skip the unique key with a nullable column
                    totalScore = null;
                    break;
                }

                String dataType = tableColumn.getDataType();
                // Type membership is an exact, case-sensitive contains on the data type string.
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
            if (totalScore != null) {
                // The new list is stored only on the first score hit; later keys with the same
                // score are added to the stored list in place.
                List<ObMySql14xUniqueKey> uniqueKeys = multimap.getOrDefault(totalScore, Lists.newArrayList());
                uniqueKeys.add(uniqueKey);
                multimap.putIfAbsent(totalScore, uniqueKeys);
            }
        }

        // Returns null when every unique key was excluded for a nullable column.
        if (multimap.isEmpty() || multimap.firstEntry().getValue().isEmpty()) {
            return null;
        }

        // choose the lowest score unique key
        ObMySql14xUniqueKey bestUnique = multimap.firstEntry().getValue().get(0);
        String bestUniqueName = bestUnique.getConstraintName();
        // The chosen unique key is removed so it is not also emitted as a unique constraint next
        // to the new primary key.
        this.getUniqueMapping().remove(bestUniqueName);

        OrikaBeanMapper beanMapper = new OrikaBeanMapper.Builder().build();
        // Copies the unique key's properties into a new primary key object, so the unique key
        // itself is not changed.
        ObMySql14xPrimaryKey primaryKey = beanMapper.map(bestUnique, ObMySql14xPrimaryKey.class);

        // The new key name is the bare table name plus "_PK", e.g. "orders_PK".
        String newPrimaryKeyName = this.getObjectName() + "_PK";
        primaryKey.setConstraintName(newPrimaryKeyName);

        StringBuilder constraintJoiner = bestUnique.joinConstraintColumns();
        ChangeUtils.info(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                "CONSTRAINT " + wrap(bestUniqueName) + " UNIQUE" + constraintJoiner
                        + " -> CONSTRAINT " + wrap(newPrimaryKeyName) + " PRIMARY KEY" + constraintJoiner);
        return primaryKey;
    }

    /**
     * Returns true when the partition expression yields columns and any of them is not a key
     * column, or when the sub-partition expression yields columns and any of them is not a key
     * column. It
     * returns false when neither expression yields columns. Example: key (id) with partition
     * columns (id) gives false; key (id) with partition columns (created_at) gives true. As a side
     * effect, an empty partition column set is first filled with all table column names.
     */
    private boolean isNonIncludePartitionColumns(
            Collection<KeyColumn> keyColumns) {
        boolean isIncludePartitionColumns = true;
        ObMySql14xTablePartition partition = this.getTablePartition();
        if (CollectionUtils.isEmpty(partition.getColumnSet())) {
            partition.setColumnSet(this.getColumnMapping().keySet());
        }
        Collection<OracleTablePartitionColumn> partitionColumns = partition.parsePartitionColumns(partition.getPartitionExpression());
        if (CollectionUtils.isNotEmpty(partitionColumns)) {
            List<String> partitionColumnNames = partitionColumns.stream()
                    .map(OracleTablePartitionColumn::getColumnName).collect(Collectors.toList());
            // The flag stays true only when every partition column is also a key column. The copy
            // leaves the key itself untouched.
            isIncludePartitionColumns = keyColumns.stream()
                    .map(KeyColumn::getColumnName)
                    .collect(Collectors.toList()).containsAll(partitionColumnNames);
        }
        // The sub-partition check runs even when the partition check already failed. The &= keeps
        // the flag false once any column is missing from the key.
        Collection<OracleTablePartitionColumn> subPartitionColumns = partition.parsePartitionColumns(partition.getSubPartitionExpression());
        if (CollectionUtils.isNotEmpty(subPartitionColumns)) {
            List<String> subPartitionColumnNames = subPartitionColumns.stream()
                    .map(OracleTablePartitionColumn::getColumnName).collect(Collectors.toList());
            isIncludePartitionColumns &= keyColumns.stream()
                    .map(KeyColumn::getColumnName)
                    .collect(Collectors.toList())
                    .containsAll(subPartitionColumnNames);
        }
        return !isIncludePartitionColumns;
    }

    /**
     * Follows one of two paths. For a target type equal to OBMYSQL_2250 with isPriorFrom true, the
     * primary key is dropped: its columns become NOT NULL, a GEN_-prefixed copy is added as a
     * global unique key, and null is returned. Otherwise the missing partition and sub-partition
     * columns are appended to the key in place, a warning is logged, and the same key is returned.
     */
    private ObMySql14xPrimaryKey includePartitionColumns(
            ObMySql14xTablePartition partition, ObMySql14xPrimaryKey primaryKey)
            throws UnsupportedGrammarException {
        List<String> keyColumnNames = primaryKey.getConstraintColumns().stream()
                .map(KeyColumn::getColumnName)
                .collect(Collectors.toList());

        String dbType = this.getDbType().getType();
        if (DbType.OBMYSQL_2250.getType().equals(dbType)
                && DbType.OBMYSQL_2250.isPriorFrom(this.getDbType())) {
            for (String keyColumnName : keyColumnNames) {
                ObMySql14xColumn column = this.getColumnMapping().get(keyColumnName);
                // Every key column must exist in columnMapping, or IllegalStateException is
                // thrown.
                if (column == null) {
                    throw new IllegalStateException("The key column: "
                            + wrap(keyColumnName)
                            + " is not exists in the table column mapping. Object: "
                            + this.getSchemaObjectName());
                }
                column.setNullable("NO");
            }
            OrikaBeanMapper beanMapper = new OrikaBeanMapper.Builder().build();
            ObMySql14xUniqueKey unique = beanMapper.map(primaryKey, ObMySql14xUniqueKey.class);

            // Example: a key named "PRIMARY" yields a unique key "GEN_PRIMARY". Its "GLOBAL
            // UNIQUE" type reaches the create statement through the unique key section.
            unique.setConstraintName("GEN_" + unique.getConstraintName());
            unique.setIndexType("GLOBAL UNIQUE");
            this.getUniqueMapping().put(unique.getConstraintName(), unique);
            StringBuilder constraintJoiner = unique.joinConstraintColumns();
            ChangeUtils.info(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    "CONSTRAINT " + wrap(primaryKey.getConstraintName()) + " PRIMARY KEY" + constraintJoiner
                            + " -> CONSTRAINT " + wrap(unique.getConstraintName()) + " UNIQUE " + constraintJoiner + " GLOBAL");
            return null;
        }

        // Captured before any column is appended, so the warning can show the key before and
        // after.
        String beforeColumns = keyColumnNames.stream().map(
                e -> wrap(e)).collect(Collectors.joining(","));
        // The column set is filled with the table column names when empty, as in
        // isNonIncludePartitionColumns, before the expressions are parsed.
        if (CollectionUtils.isEmpty(partition.getColumnSet())) {
            partition.setColumnSet(this.getColumnMapping().keySet());
        }
        String partitionExpr = partition.getPartitionExpression();
        Collection<OracleTablePartitionColumn> partitionColumns = partition.parsePartitionColumns(partitionExpr);
        // Both calls mutate keyColumnNames and the key. The sub-partition call sees columns the
        // first call added, so a column in both expressions is appended once.
        boolean appendPartitionColumns = appendToPrimaryColumns(primaryKey, keyColumnNames, partitionColumns);

        String subPartitionExpr = partition.getSubPartitionExpression();
        Collection<OracleTablePartitionColumn> subPartitionColumns = partition.parsePartitionColumns(subPartitionExpr);
        boolean appendSubPartitionColumns = appendToPrimaryColumns(primaryKey, keyColumnNames, subPartitionColumns);

        String afterColumns = keyColumnNames.stream().map(
                e -> wrap(e)).collect(Collectors.joining(","));
        // Warns only when something was appended. The second message is a commented SQL suggestion
        // whose partition count is left as the literal placeholder n.
        if (appendPartitionColumns || appendSubPartitionColumns) {
            String schemaObjectName = this.getSchemaObjectName();
            StringBuilder enclosedString = enclose(beforeColumns);
            ChangeUtils.warn(ObjectType.TABLE, schemaObjectName, ChangeInfo.ChangeType.CONVERT,
                    "PRIMARY KEY" + enclosedString
                            + " -> PRIMARY KEY" + enclose(afterColumns),
                    "-- CREATE UNIQUE INDEX \"GEN_" + this.getObjectName() + "_IDX\" ON " + schemaObjectName + enclosedString + " GLOBAL PARTITION BY HASH" + enclosedString + " PARTITIONES n");
        }
        return primaryKey;
    }

    /**
     * Appends each partition column that the key lacks and returns true if any was added. For a
     * generated column, the names parsed from its column default against the table's column names
     * are appended instead of the generated column itself. Each new KeyColumn takes the list size
     * after the add as its position: with key [id], adding created_at gives position 2.
     */
    private boolean appendToPrimaryColumns(ObMySql14xPrimaryKey primaryKey,
            List<String> keyColumnNames, Collection<OracleTablePartitionColumn> partitionColumns) {
        boolean flag = false;
        // A null or empty column collection changes nothing and returns false.
        if (CollectionUtils.isEmpty(partitionColumns)) {
            return flag;
        }
        for (OracleTablePartitionColumn column : partitionColumns) {
            String partColumnName = column.getColumnName();
            ObMySql14xColumn tableColumn = this.getColumnMapping().get(partColumnName);
            if (tableColumn == null) {
                // Every partition column must exist in columnMapping, or IllegalStateException is
                // thrown.
                throw new IllegalStateException("The (sub)partition column: " + wrap(partColumnName)
                        + " is not exists in the table column mapping. Object: " + this.getSchemaObjectName());
            }
            if (StringUtils.isNotBlank(tableColumn.getGenerationExpression())) {
                Set<String> columnSet = this.getColumnMapping().keySet();
                String columnDefault = tableColumn.getColumnDefault();
                Collection<String> physicalColumnNames = ObOracle22xTable
                        .parseGenerateExpr(columnDefault, columnSet);
                for (String physicalColumnName : physicalColumnNames) {
                    if (!keyColumnNames.contains(physicalColumnName)) {
                        flag = true;
                        keyColumnNames.add(physicalColumnName);
                        primaryKey.getConstraintColumns().add(
                                new KeyColumn(physicalColumnName, keyColumnNames.size()));
                    }
                }
            } else {
                if (!keyColumnNames.contains(partColumnName)) {
                    flag = true;
                    keyColumnNames.add(partColumnName);
                    primaryKey.getConstraintColumns().add(
                            new KeyColumn(partColumnName, keyColumnNames.size()));
                }
            }
        }
        return flag;
    }

    /**
     * Treats this as the source and other as the target, and rejects any other class with
     * UnmatchedObjectTypeException. Results are gathered in a fixed order: columns, primary key,
     * unique keys, indexes, foreign keys, partition and table options. They are always returned
     * inside one wrapper, even when no section found a difference.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractTable other) {
        if (!(other instanceof ObMySql14xTable)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        ObMySql14xTable target = (ObMySql14xTable) other;

        List<ObjectDefine> objectDefines = new ArrayList<>();
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareColumnMapping(target));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.comparePrimaryKey(target));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareUniqueMapping(target));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareIndexMapping(target));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareForeignMapping(target));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareTablePartition(target));
        CollectionUtils.addAllIgnoreNull(objectDefines, this.compareTableOption(target));

        return Lists.newArrayList(new WrapperObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), objectDefines));
    }

    /**
     * Matches columns by name only, so a renamed column shows up as an add plus a drop. Adds and
     * alters come first in source order, then drops in target order.
     */
    private List<ObjectDefine> compareColumnMapping(ObMySql14xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        Map<String, ObMySql14xColumn> srcColumnMap = this.getColumnMapping();
        Map<String, ObMySql14xColumn> dstColumnMap = target.getColumnMapping();
        // compare from source to target
        if (MapUtils.isNotEmpty(srcColumnMap)) {
            for (Entry<String, ObMySql14xColumn> entry : srcColumnMap.entrySet()) {
                ObMySql14xColumn dstColumn = dstColumnMap.get(entry.getKey());
                if (dstColumn == null) {
                    objectDefines.add(entry.getValue().buildAddDefinition());
                } else {
                    CollectionUtils.addAllIgnoreNull(objectDefines, entry.getValue().compareTo(dstColumn));
                }
            }
        }
        // compare from target to source
        if (MapUtils.isNotEmpty(dstColumnMap)) {
            for (Entry<String, ObMySql14xColumn> entry : dstColumnMap.entrySet()) {
                ObMySql14xColumn srcColumn = srcColumnMap.get(entry.getKey());
                if (srcColumn == null) {
                    objectDefines.add(entry.getValue().buildDropDefinition());
                }
            }
        }
        return objectDefines;
    }

    /**
     * Adds the source key when only the source has one, drops the target's key when only the
     * target has one, and delegates when both exist. It returns an empty list when neither has a
     * key.
     */
    private List<ObjectDefine> comparePrimaryKey(ObMySql14xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        final ObMySql14xPrimaryKey srcPrimaryKey = this.getPrimaryKey();
        final ObMySql14xPrimaryKey dstPrimaryKey = target.getPrimaryKey();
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
     * Matches by constraint name first, then by joined column list to detect renames. Example:
     * source uk_email(email) and target idx_email(email) yield a rename of idx_email to uk_email
     * in the target schema, and no drop. A target key is dropped only when neither its name nor
     * its columns match a source key.
     */
    private List<ObjectDefine> compareUniqueMapping(ObMySql14xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        Map<String, ObMySql14xUniqueKey> srcUniqueColMap = new HashMap<>();
        Map<String, ObMySql14xUniqueKey> srcUniqueMap = this.getUniqueMapping();
        for (Entry<String, ObMySql14xUniqueKey> entry : srcUniqueMap.entrySet()) {
            // If two unique keys share a column list, the later one in map order replaces the
            // earlier one in this lookup map.
            srcUniqueColMap.put(entry.getValue().joinConstraintColumns().toString(), entry.getValue());
        }
        Map<String, ObMySql14xUniqueKey> dstUniqueColMap = new HashMap<>();
        Map<String, ObMySql14xUniqueKey> dstUniqueMap = target.getUniqueMapping();
        for (Entry<String, ObMySql14xUniqueKey> entry : dstUniqueMap.entrySet()) {
            dstUniqueColMap.put(entry.getValue().joinConstraintColumns().toString(), entry.getValue());
        }
        // compare from source to target
        if (MapUtils.isNotEmpty(srcUniqueMap)) {
            for (Entry<String, ObMySql14xUniqueKey> entry : srcUniqueMap.entrySet()) {
                ObMySql14xUniqueKey dstUnique = dstUniqueMap.get(entry.getKey());
                if (dstUnique == null) {
                    dstUnique = dstUniqueColMap.get(entry.getValue().joinConstraintColumns().toString());
                    if (dstUnique == null) {
                        objectDefines.add(entry.getValue().buildAddDefinition());
                    } else {
                        objectDefines.add(dstUnique.buildRenameDefinition(
                                entry.getKey(), target.getSchemaName()));
                    }
                } else {
                    CollectionUtils.addAllIgnoreNull(objectDefines, entry.getValue().compareTo(dstUnique));
                }
            }
        }
        // compare from target to source
        if (MapUtils.isNotEmpty(dstUniqueMap)) {
            for (Entry<String, ObMySql14xUniqueKey> entry : dstUniqueMap.entrySet()) {
                ObMySql14xUniqueKey srcUnique = srcUniqueMap.get(entry.getKey());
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
     * Uses the same two-step name-then-shape matching as the unique key comparison. Here the shape
     * key is each foreign key's buildUniqueReference string.
     */
    private List<ObjectDefine> compareForeignMapping(ObMySql14xTable target) {
        Map<String, ObMySql14xForeignKey> srcFkColMap = new HashMap<>();
        Map<String, ObMySql14xForeignKey> srcForeignMap = this.getForeignMapping();
        for (Entry<String, ObMySql14xForeignKey> entry : srcForeignMap.entrySet()) {
            srcFkColMap.put(entry.getValue().buildUniqueReference(), entry.getValue());
        }
        Map<String, ObMySql14xForeignKey> dstFkColMap = new HashMap<>();
        Map<String, ObMySql14xForeignKey> dstForeignMap = target.getForeignMapping();
        for (Entry<String, ObMySql14xForeignKey> entry : dstForeignMap.entrySet()) {
            dstFkColMap.put(entry.getValue().buildUniqueReference(), entry.getValue());
        }
        List<ObjectDefine> objectDefines = new ArrayList<>();
        // compare from source to target
        if (MapUtils.isNotEmpty(srcForeignMap)) {
            for (Entry<String, ObMySql14xForeignKey> entry : srcForeignMap.entrySet()) {
                ObMySql14xForeignKey dstRef = dstForeignMap.get(entry.getKey());
                if (dstRef == null) {
                    dstRef = dstFkColMap.get(entry.getValue().buildUniqueReference());
                    if (dstRef == null) {
                        objectDefines.add(entry.getValue().buildAddDefinition());
                    } else {
                        objectDefines.add(dstRef.buildRenameDefinition(
                                entry.getKey(), target.getSchemaName()));
                    }
                } else {
                    CollectionUtils.addAllIgnoreNull(objectDefines, entry.getValue().compareTo(dstRef));
                }
            }
        }
        // compare from target to source
        if (MapUtils.isNotEmpty(dstForeignMap)) {
            for (Entry<String, ObMySql14xForeignKey> entry : dstForeignMap.entrySet()) {
                ObMySql14xForeignKey srcRef = srcForeignMap.get(entry.getKey());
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
     * Uses the same two-step matching as the unique key comparison, keyed on joined index columns.
     * An unmatched source index is built from its own definition.
     */
    private List<ObjectDefine> compareIndexMapping(ObMySql14xTable target) {
        Map<String, ObMySql14xIndex> srcIdxColMap = new HashMap<>();
        Map<String, ObMySql14xIndex> srcIndexMap = this.getIndexMapping();
        for (Entry<String, ObMySql14xIndex> entry : srcIndexMap.entrySet()) {
            srcIdxColMap.put(entry.getValue().joinIndexColumns().toString(), entry.getValue());
        }
        Map<String, ObMySql14xIndex> dstIdxColMap = new HashMap<>();
        Map<String, ObMySql14xIndex> dstIndexMap = target.getIndexMapping();
        for (Entry<String, ObMySql14xIndex> entry : dstIndexMap.entrySet()) {
            dstIdxColMap.put(entry.getValue().joinIndexColumns().toString(), entry.getValue());
        }
        List<ObjectDefine> objectDefines = new ArrayList<>();
        // compare from source to target
        if (MapUtils.isNotEmpty(srcIndexMap)) {
            String objectName = this.getSimpleObjectName();
            for (Entry<String, ObMySql14xIndex> entry : srcIndexMap.entrySet()) {
                ObMySql14xIndex dstIndex = dstIndexMap.get(entry.getKey());
                if (dstIndex == null) {
                    dstIndex = dstIdxColMap.get(entry.getValue().joinIndexColumns().toString());
                    if (dstIndex == null) {
                        try {
                            ObMySql14xIndex srcIdx = entry.getValue();
                            objectDefines.addAll(srcIdx.buildDefinition());
                        } catch (UnsupportedGrammarException e) {
                            // A source index that cannot be rendered becomes an unsupported entry
                            // tagged with the table's simple name instead of failing the whole
                            // comparison.
                            objectDefines.add(new UnsupportedObjectDefine(ObjectType.INDEX, objectName, e.getMessage()));
                        }
                    } else {
                        // Unlike the unique key and foreign key renames, the index rename takes
                        // only the source name, with no schema.
                        objectDefines.add(dstIndex.buildRenameDefinition(entry.getKey()));
                    }
                } else {
                    CollectionUtils.addAllIgnoreNull(objectDefines, entry.getValue().compareTo(dstIndex));
                }
            }
        }
        // compare from target to source
        if (MapUtils.isNotEmpty(dstIndexMap)) {
            for (Entry<String, ObMySql14xIndex> entry : dstIndexMap.entrySet()) {
                ObMySql14xIndex srcIndex = srcIndexMap.get(entry.getKey());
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
     * If only the target is partitioned, it emits REMOVE PARTITIONING. If the source is
     * partitioned and the target is not, or the definitions differ, it emits the source partition
     * clause against the target table. If neither is partitioned, it returns nothing.
     */
    private List<ObjectDefine> compareTablePartition(ObMySql14xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        final ObMySql14xTablePartition srcTablePartition = this.getTablePartition();
        final ObMySql14xTablePartition dstTablePartition = target.getTablePartition();
        if (srcTablePartition == null && dstTablePartition != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(target.getSchemaObjectName());
            sb.append(" REMOVE PARTITIONING");
            objectDefines.add(new DropObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), terminate(sb)));
        }
        try {
            if (srcTablePartition != null && (dstTablePartition == null
                    || !compareTablePartitionDefinition(srcTablePartition, dstTablePartition))) {
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE ").append(target.getSchemaObjectName());
                sb.append(srcTablePartition.buildGrammar());
                objectDefines.add(new AlterObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), terminate(sb)));
            }
            return objectDefines;
        } catch (UnsupportedGrammarException e) {
            // A grammar error in the source partition replaces the whole result with one
            // unsupported entry.
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), e.getMessage()));
        }
    }

    /**
     * Returns false, meaning the partitions differ, when the method and the column list both
     * differ, or when the sub-method and sub-columns both differ, or when a HASH source has a
     * different partition count. A change of method alone with the same columns is not caught by
     * that first check. Otherwise the ordered partition names and descriptions must match exactly.
     */
    private boolean compareTablePartitionDefinition(
            ObMySql14xTablePartition source, ObMySql14xTablePartition target) {
        String srcPartitionType = source.getPartitionMethod();
        String dstPartitionType = target.getPartitionMethod();
        String srcSubPartitionType = source.getSubPartitionMethod();
        String dstSubPartitionType = target.getSubPartitionMethod();

        String srcColumnString = source.joinPartColumns().toString();
        String dstColumnString = target.joinPartColumns().toString();

        String srcSubColumnString = null;
        if (CollectionUtils.isNotEmpty(source.getTableSubPartitionColumns())) {
            srcSubColumnString = source.joinSubPartColumns().toString();
        }
        String dstSubColumnString = null;
        if (CollectionUtils.isNotEmpty(target.getTableSubPartitionColumns())) {
            dstSubColumnString = target.joinSubPartColumns().toString();
        }

        // Only the source method decides whether partition counts are compared.
        boolean isHashPart = "HASH".equals(srcPartitionType);
        int srcPartNum = source.getPartNum();
        int dstPartNum = target.getPartNum();
        if ((StringUtils.notEquals(srcPartitionType, dstPartitionType)
                && StringUtils.notEquals(srcColumnString, dstColumnString))
                || (StringUtils.notEquals(srcSubPartitionType, dstSubPartitionType)
                && StringUtils.notEquals(srcSubColumnString, dstSubColumnString))
                || (isHashPart && NumberUtils.notEquals(srcPartNum, dstPartNum))) {
            return false;
        }
        // Names and descriptions are compared as ordered lists, so the same partitions in another
        // order count as a difference.
        List<String> srcPartNameList = new ArrayList<>();
        List<String> srcPartDescList = new ArrayList<>();
        for (MySqlPartitionItem item : source.getTablePartitions()) {
            srcPartNameList.add(item.getPartitionName());
            srcPartDescList.add(item.getPartitionDescription());
        }
        List<String> dstPartNameList = new ArrayList<>();
        List<String> dstPartDescList = new ArrayList<>();
        for (MySqlPartitionItem item : target.getTablePartitions()) {
            dstPartNameList.add(item.getPartitionName());
            dstPartDescList.add(item.getPartitionDescription());
        }
        return srcPartNameList.equals(dstPartNameList)
                && srcPartDescList.equals(dstPartDescList);
    }

    /**
     * Only the table comment is compared. When the comments differ, the source comment is written
     * to the target table.
     */
    private List<ObjectDefine> compareTableOption(ObMySql14xTable target) {
        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (StringUtils.notEquals(this.getTableComment(), target.getTableComment())) {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(target.getSchemaObjectName());
            sb.append(" COMMENT= '")
                    .append(escapeStringLiteral(this.getTableComment()))
                    .append("'").append(";");
            objectDefines.add(new AlterObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), sb.toString()));
        }
        return objectDefines;
    }

    /**
     * Backslashes are doubled and single quotes are doubled. Example: O'Brien\x becomes
     * O''Brien\\x. A null value returns null.
     */
    private static String escapeStringLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Picks the first branch whose condition holds. Each branch requires the type to equal the
     * named DbType and isPriorFrom to be true, and the community-edition branches run from 4.2
     * down to 4.0. A type that matches no branch falls back to the PRI_V2230 sets. The pair's key
     * holds charsets and its value holds collations.
     */
    private Pair<Set<String>, Set<String>> getSupportCharsets() {
        Set<String> charsets, collations;
        if (DbType.OBMYSQL_420.getType().equals(this.getDbType().getType())
                && DbType.OBMYSQL_420.isPriorFrom(this.getDbType())) {
            charsets = Constants.SUB_V4200_SUPPORTED_CHARSETS;
            collations = Constants.SUB_V4200_SUPPORTED_COLLATIONS;
        } else if (DbType.OBMYSQL_410.getType().equals(this.getDbType().getType())
                && DbType.OBMYSQL_410.isPriorFrom(this.getDbType())) {
            charsets = Constants.SUB_V4100_SUPPORTED_CHARSETS;
            collations = Constants.SUB_V4100_SUPPORTED_COLLATIONS;
        } else if (DbType.OBMYSQL_2230.getType().equals(this.getDbType().getType())
                && DbType.OBMYSQL_2230.isPriorFrom(this.getDbType())) {
            charsets = Constants.SUB_V2230_SUPPORTED_CHARSETS;
            collations = Constants.SUB_V2230_SUPPORTED_COLLATIONS;
        } else if (this.getDbType().isObMysqlCEType()
                && DbType.OBMYSQL_CE_42.isPriorFrom(this.getDbType())) {
            charsets = Constants.SUB_V4200_SUPPORTED_CHARSETS;
            collations = Constants.SUB_CEV4200_SUPPORTED_COLLATIONS;
        } else if (this.getDbType().isObMysqlCEType()
                && DbType.OBMYSQL_CE_41.isPriorFrom(this.getDbType())) {
            charsets = Constants.SUB_V4100_SUPPORTED_CHARSETS;
            collations = Constants.SUB_CEV4100_SUPPORTED_COLLATIONS;
        } else if (this.getDbType().isObMysqlCEType()
                && DbType.OBMYSQL_CE_40.isPriorFrom(this.getDbType())) {
            charsets = Constants.SUB_V2230_SUPPORTED_CHARSETS;
            collations = Constants.SUB_CEV4000_SUPPORTED_COLLATIONS;
        } else {
            charsets = Constants.PRI_V2230_SUPPORTED_CHARSETS;
            collations = Constants.PRI_V2230_SUPPORTED_COLLATIONS;
        }
        return new Pair<>(charsets, collations);
    }
}
