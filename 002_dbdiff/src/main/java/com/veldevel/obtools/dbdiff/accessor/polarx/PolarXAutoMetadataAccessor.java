/*
 * Reads a schema's metadata through SQL and SHOW statements and builds the PolarX model: a
 * PolarXDatabase holding the schema plus table and view maps. queryMetadata fetches the schema
 * first, then tables and views for each type that isChecked enables, narrowed by the configured
 * filters. queryTableMapping lists the tables in one query, then runs one pool task per table to
 * fill columns, primary key, unique keys, indexes and partition, and returns after all tasks
 * finish. Keys and indexes merge SHOW INDEX rows with SHOW GLOBAL INDEX rows. Partitions combine
 * SHOW RULE, a partition query and, for RANGE and LIST methods, bounds parsed from SHOW CREATE
 * TABLE.
 */
package com.veldevel.obtools.dbdiff.accessor.polarx;

import com.google.common.collect.Maps;
import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.time.Stopwatch;
import com.veldevel.obtools.common.utils.ArrayUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.AbstractDependency;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXColumn;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXDatabase;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXIndex;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXPrimaryKey;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXSchema;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXTable;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXTablePartition;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXUniqueKey;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 元数据获取
 */
public class PolarXAutoMetadataAccessor extends AbstractMetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(PolarXAutoMetadataAccessor.class);

    /**
     * The placeholder takes the bare table name from the args array, and the statement returns one
     * row per primary key column.
     */
    static final String QUERY_PRIMARY_KEY = "SHOW INDEX FROM ? WHERE Key_name = 'PRIMARY'";
    static final String QUERY_INDEX_INFO = "SHOW INDEX FROM ? WHERE Key_name=?";
    /**
     * The first placeholder is the table name and the second is the Non_unique flag:
     * queryUniqueMapping binds 0 and queryIndexMapping binds 1. PRIMARY is excluded because
     * queryPrimaryKey reads it separately.
     */
    static final String QUERY_INDEX = "SHOW INDEX FROM ? WHERE Non_unique=? and Key_name != 'PRIMARY'";
    /**
     * Returns one row per global index, with key and covering columns given as comma-separated
     * lists in INDEX_NAMES and COVERING_NAMES.
     */
    static final String QUERY_GLOBAL_INDEX = "SHOW GLOBAL INDEX FROM ?";
    /**
     * Read only for RANGE and LIST partitioning, where the second result column holds the DDL text
     * that is scanned for partition bounds.
     */
    static final String SHOW_CREATE_TABLE = "SHOW CREATE TABLE ?";
    /**
     * Each row carries BROADCAST and TB_PARTITION_COUNT, which queryTablePartition reduces to a
     * partition table type.
     */
    static final String SHOW_RULE_TABLE = "SHOW RULE FROM ?";

    /**
     * After "PARTITION BY name(...)", the pattern skips lazily to the next "(" and captures
     * greedily up to the last ")" in the DDL. Group 1 is only the single-character alternation, so
     * the body is group 2. For "PARTITION BY RANGE(`id`)\n(PARTITION `p0` VALUES LESS THAN (10),\n
     * PARTITION `p1` VALUES LESS THAN (20))", group 2 is the two PARTITION lines without the outer
     * parentheses.
     */
    static final Pattern PARTITION_DEFINE_PATTERN = Pattern.compile("PARTITION BY .*?\\(.*?\\)(.|\n)*?\\(((.|\n)*)\\)");

    /**
     * Applied to one line at a time. For "PARTITION `p0` VALUES LESS THAN (10)," group 1 is p0,
     * group 2 is LESS THAN and group 3 is 10. For "VALUES IN (1,2)", group 3 is "1,2", because the
     * greedy group runs to the last ")" on the line.
     */
    static final Pattern PARTITION_EXPR_PATTERN = Pattern.compile("PARTITION `(.*?)` VALUES (IN|LESS THAN) \\((.*)\\)");

    /**
     * 分区建模式匹配组信息
     */
    static final int PARTITION_DEFINE_GROUP = 2;
    /**
     * Group 2 of PARTITION_EXPR_PATTERN holds the IN / LESS THAN keyword, so the bound list sits
     * in group 3.
     */
    static final int PARTITION_NAME_GROUP = 1;
    static final int PARTITION_EXPR_GROUP = 3;

    /**
     * 透明分区表不带主键时的分区字段
     */
    static final String AUTO_PART_COLUMN = "_drds_implicit_id_";

    public PolarXAutoMetadataAccessor(Configure configure) {
        super(configure);
    }

    @Override
    public PolarXDatabase queryMetadata() throws Exception {
        // One unstarted stopwatch is reset and restarted before each phase, so each logged time
        // covers only that phase.
        Stopwatch stopwatch = Stopwatch.createUnstarted();
        // querySchema yields null when no schema row matches, and that null is handed unchanged to
        // the database and to the table and view queries.
        PolarXSchema schema = this.querySchema();
        PolarXDatabase database = new PolarXDatabase(schema);
        // Object types that are not checked add nothing to the database.
        if (isChecked(ObjectType.TABLE)) {
            stopwatch.reset().start();
            database.getTableMapping().putAll(this.queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.getTableMapping().size(), stopwatch);
        }
        if (isChecked(ObjectType.VIEW)) {
            stopwatch.reset().start();
            database.getViewMapping().putAll(this.queryViewMapping(schema));
            log.info("Query {} views elapsed {}", database.getViewMapping().size(), stopwatch);
        }
        return database;
    }

    @Override
    public PolarXSchema querySchema() throws SQLException {
        String sql = sqlMapper.getSql("getSchema");
        Object[] args = new Object[]{getSchemaName()};
        // Only the first row is read; when there is no row the callback returns null, and so does
        // the method.
        return jdbcTemplate.query(sql, args, rs -> {
            PolarXSchema schema = new PolarXSchema(getGlobal(), getDbType(), getSchemaName());
            if (rs.next()) {
                schema.setCatalogName(rs.getString("CATALOG_NAME"));
                schema.setDefaultCollationName(rs.getString("DEFAULT_COLLATION_NAME"));
                schema.setDefaultCharacterSetName(rs.getString("DEFAULT_CHARACTER_SET_NAME"));
                return schema;
            }
            return null;
        });
    }

    @Override
    public Map<String, PolarXTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        // bindings adds the table filter clause to the SQL, so the args must follow placeholder
        // order: schema name, the BASE_TABLE type name, then the filter values appended by
        // ArrayUtils.merge.
        String sql = bindings(ObjectType.TABLE, sqlMapper.getSql("getTables"));
        Object[] args = new Object[]{getSchemaName(), ObjectType.BASE_TABLE.getName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLE));
        Map<String, PolarXTable> tableMap = jdbcTemplate.queryMap(sql, args, rs -> {
            Map<String, PolarXTable> map = new LinkedHashMap<>();
            // Rows are kept in query order and keyed by TABLE_NAME, so a repeated name replaces
            // the earlier table.
            while (rs.next()) {
                PolarXTable table = new PolarXTable((PolarXSchema) schema);

                table.setObjectName(rs.getString("TABLE_NAME"));
                table.setRowFormat(rs.getString("ROW_FORMAT"));
                table.setEngine(rs.getString("ENGINE"));
                table.setAutoIncrement(rs.getBigDecimal("AUTO_INCREMENT"));
                table.setCreateOptions(rs.getString("CREATE_OPTIONS"));
                table.setTableCollation(rs.getString("TABLE_COLLATION"));
                table.setTableComment(rs.getString("TABLE_COMMENT"));

                String charset = rs.getString("CHARACTER_SET_NAME");
                String collation = table.getTableCollation();
                // When CHARACTER_SET_NAME is blank, the charset is taken as the collation text
                // before the first underscore, so "utf8mb4_general_ci" gives "utf8mb4". If both
                // values are blank, no charset is set.
                if (StringUtils.isNotBlank(charset)) {
                    table.setCharacterSetName(charset);
                } else if (StringUtils.isNotBlank(collation)) {
                    table.setCharacterSetName(collation.split("_")[0]);
                }

                map.put(table.getObjectName(), table);
            }
            return map;
        });
        // A null or empty result logs a warning and returns a fresh empty map without starting any
        // task.
        if (MapUtils.isEmpty(tableMap)) {
            log.warn("No tables were found in the schema [ {} ]", getSchemaName());
            return Maps.newLinkedHashMap();
        }

        // Each table gets one task. A task writes only to its own table object, and the only state
        // the tasks share is the countdown counter.
        ExecutorTemplate<Object> template = new ExecutorTemplate("DBCat-ThreadPool-");
        Collection<PolarXTable> tables = tableMap.values();
        // Counts down as tables finish so the log shows how many remain; AtomicInteger is used
        // because tasks finish concurrently.
        AtomicInteger total = new AtomicInteger(tables.size());
        for (PolarXTable table : tables) {
            template.submit(() -> {
                Stopwatch stopwatch = Stopwatch.createStarted();
                // Columns must load before the partition, whose column set is the column keys, and
                // the primary key must be set before the implicit-column check reads it.
                table.getColumnMapping().putAll(this.queryColumnMapping(table));
                table.setPrimaryKey(this.queryPrimaryKey(table));
                table.getUniqueMapping().putAll(this.queryUniqueMapping(table));
                table.getIndexMapping().putAll(this.queryIndexMapping(table));
                PolarXTablePartition partition = this.queryTablePartition(table);
                // queryTablePartition returns null when the table has no partition rows, and the
                // table then keeps no partition.
                if (partition != null) {
                    partition.setColumnSet(table.getColumnMapping().keySet());
                    table.setTablePartition(partition);
                    //无主键的透明分区表按隐式字段分区, 不保留分区信息
                    if (table.getPrimaryKey() == null && StringUtils.isNotBlank(partition.getPartitionExpression()) &&
                            partition.getPartitionExpression().contains(AUTO_PART_COLUMN)) {
                        table.setTablePartition(null);
                    }
                }
                // The query time is recorded under the table's simple name, while the log line
                // uses the full object name.
                monitor().recordQueryMetadataTime(ObjectType.TABLE, table.getSimpleObjectName(), stopwatch.getTime());
                log.info("Query table: \"{}\" attr finished. Remain: {}", table.getObjectName(), total.decrementAndGet());
                return null;
            });
        }
        // Blocks until every submitted task has run, so the returned map holds fully populated
        // tables.
        template.waitForResult();
        return tableMap;
    }

    @Override
    public Map<String, PolarXColumn> queryColumnMapping(AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getColumns");
        // getColumns is bound with the schema name and then the table name, and returns one row
        // per column.
        Object[] args = new Object[]{getSchemaName(), table.getObjectName()};
        return jdbcTemplate.queryMap(sql, args, rs -> {
            PolarXSchema schema = (PolarXSchema) table.getSchema();
            Map<String, PolarXColumn> columnMapping = new LinkedHashMap<>();
            while (rs.next()) {
                PolarXColumn column = new PolarXColumn(schema);
                // Each column carries its table's name as its object name, which links the column
                // back to its table.
                column.setObjectName(table.getObjectName());
                column.setColumnName(rs.getString("COLUMN_NAME"));
                column.setOrdinalPosition(rs.getInt("ORDINAL_POSITION"));
                column.setCollationName(rs.getString("COLLATION_NAME"));
                column.setColumnComment(rs.getString("COLUMN_COMMENT"));
                column.setCharacterSetName(rs.getString("CHARACTER_SET_NAME"));
                column.setColumnDefault(rs.getString("COLUMN_DEFAULT"));
                column.setColumnType(rs.getString("COLUMN_TYPE"));
                column.setNullable(rs.getString("IS_NULLABLE"));
                column.setExtra(rs.getString("EXTRA"));
                column.setDataType(rs.getString("DATA_TYPE"));
                // getInt and getLong return 0 for SQL NULL, so a column with no numeric scale or
                // precision (for example, a character column) stores 0.
                column.setNumericScale(rs.getInt("NUMERIC_SCALE"));
                column.setNumericPrecision(rs.getInt("NUMERIC_PRECISION"));
                column.setDateTimePrecision(rs.getInt("DATETIME_PRECISION"));
                column.setCharacterOctetLength(rs.getLong("CHARACTER_OCTET_LENGTH"));
                column.setCharacterMaximumLength(rs.getLong("CHARACTER_MAXIMUM_LENGTH"));
                column.setGenerationExpression(rs.getString("GENERATION_EXPRESSION"));
                columnMapping.put(column.getColumnName(), column);
            }
            return columnMapping;
        });
    }

    @Override
    public PolarXPrimaryKey queryPrimaryKey(AbstractTable table) throws SQLException {
        // Only the table name is bound, with no schema qualifier.
        Object[] args = {table.getObjectName()};
        PolarXPrimaryKey primaryKey = jdbcTemplate.query(QUERY_PRIMARY_KEY, args, rs -> {
            PolarXPrimaryKey pk = null;
            // The key object is created on the first row, so a table with no PRIMARY rows yields
            // null. Each row then appends one key column in result order.
            while (rs.next()) {
                if (pk == null) {
                    pk = new PolarXPrimaryKey((PolarXSchema) table.getSchema());
                    pk.setObjectName(table.getObjectName());
                    pk.setConstraintName(rs.getString("Key_name"));
                }
                KeyColumn column = new KeyColumn();
                column.setColumnName(rs.getString("Column_name"));
                column.setSubPart(rs.getString("Sub_part"));
                column.setColumnOrder(rs.getString("Collation"));
                column.setOrdinalPosition(rs.getInt("Seq_in_index"));
                pk.getConstraintColumns().add(column);
            }
            return pk;
        });
        return primaryKey;
    }

    @Override
    public Map<String, PolarXUniqueKey> queryUniqueMapping(AbstractTable table) throws SQLException {
        PolarXSchema schema = (PolarXSchema) table.getSchema();
        // Binding 0 for Non_unique restricts this pass to local unique keys.
        Object[] args = {table.getObjectName(), 0};
        Map<String, PolarXUniqueKey> uniqueMap = jdbcTemplate.queryMap(QUERY_INDEX, args, rs -> {
            Map<String, PolarXUniqueKey> map = new LinkedHashMap<>();

            while (rs.next()) {
                String name = rs.getString("Key_name");
                // getOrDefault builds a throwaway object on repeat rows, but only the first row
                // for a name sets the header fields and inserts the key. A key on columns a and b
                // arrives as two rows and becomes one key with two columns.
                PolarXUniqueKey unique = map.getOrDefault(name, new PolarXUniqueKey(schema));
                if (!map.containsKey(name)) {
                    unique.setIndexSchema(table.getSchemaName());
                    unique.setObjectName(table.getObjectName());
                    unique.setConstraintName(name);
                    unique.setNonunique(rs.getString("Non_unique"));
                    unique.setIndexType(rs.getString("Index_type"));
                    unique.setCardinality(rs.getString("Cardinality"));
                    unique.setComment(rs.getString("Comment"));
                    unique.setIndexComment(rs.getString("Index_comment"));
                    unique.setNullable(rs.getString("Null"));
                    map.put(name, unique);
                }
                String columnName = rs.getString("Column_name");
                Integer seqInIndex = rs.getInt("Seq_in_index");
                String subPart = rs.getString("Sub_part");
                String columnOrder = rs.getString("Collation");
                String comment = rs.getString("Comment");
                // Seq_in_index is kept as each column's position within the key.
                KeyColumn column = new KeyColumn(columnName, seqInIndex, subPart, columnOrder, comment);
                unique.getConstraintColumns().add(column);
            }

            return map;
        });

        //------------------------------- Query global index -------------------------------
        //示例
//        mysql> show global index from depts\G
//        *************************** 1. row ***************************
//        TABLE: depts
//         KEY_NAME: name_4U5k
//        NON_UNIQUE: 1
//         INDEX_NAMES: name,age
//        COVERING_NAMES:
//        COLLATION: NULL
//        PARTITION_TYPE: key
//        PARTITION_EXPRESSION:
//        1 row in set (0.00 sec)

        args = new Object[]{table.getObjectName()};
        // This second pass adds global unique indexes to uniqueMap from the first pass; the
        // callback's return value is ignored.
        jdbcTemplate.query(QUERY_GLOBAL_INDEX, args, rs -> {
            while (rs.next()) {

                // 当前获取的是唯一索引, 非唯一索引的值为1
                String nonUnique = rs.getString("NON_UNIQUE");
                // A null or non-numeric NON_UNIQUE makes parseInt throw NumberFormatException,
                // which ends the query.
                if (1 == Integer.parseInt(nonUnique)) {
                    continue;
                }

                // parseIndexName cuts at the last underscore, so "name_4U5k" becomes "name" and
                // "idx_a_b_X1" becomes "idx_a_b". A KEY_NAME with no underscore makes substring
                // throw StringIndexOutOfBoundsException, because lastIndexOf returns -1.
                String name = parseIndexName(rs.getString("KEY_NAME"));
                PolarXUniqueKey unique = uniqueMap.getOrDefault(name, new PolarXUniqueKey(schema));
                // The type is set before the existence check, so a local key that shares the name
                // is relabelled GLOBAL but keeps its own columns and fields.
                unique.setIndexType("GLOBAL");
                if (uniqueMap.containsKey(name)) {
                    // 如果已经存在, 则跳过
                    continue;
                }

                unique.setIndexSchema(table.getSchemaName());
                unique.setObjectName(table.getObjectName());
                unique.setConstraintName(name);

                // 填入索引的列
                List<String> indexColumns = StringUtils.splitKeepOrder(rs.getString("INDEX_NAMES"), ",");
                // Global index columns take their list index as position, so "name,age" gives name
                // at 0 and age at 1.
                for (int i = 0; i < indexColumns.size(); i++) {
                    KeyColumn keyColumn = new KeyColumn(indexColumns.get(i), i);
                    unique.getConstraintColumns().add(keyColumn);
                }

                // 填入covering的列
                List<String> coveringColumns = StringUtils.splitKeepOrder(rs.getString("COVERING_NAMES"), ",");
                for (int i = 0; i < coveringColumns.size(); i++) {
                    KeyColumn keyColumn = new KeyColumn(coveringColumns.get(i), i);
                    unique.getCoveringColumns().add(keyColumn);
                }

                // Only names not already present are added, so local key data always takes
                // precedence over the global row.
                uniqueMap.put(name, unique);
            }
            return null;
        });

        return uniqueMap;
    }

    /**
     * 获取 global index name
     *
     * @param name  index name
     *
     * @return 获取真正的索引名
     */
    private String parseIndexName(String name) {
        // global index name carries a generated suffix after the last '_'
        return name.substring(0, name.lastIndexOf("_"));
    }

    @Override
    public Map<String, PolarXIndex> queryIndexMapping(AbstractTable table) throws SQLException {
        PolarXSchema schema = (PolarXSchema) table.getSchema();
        // Binding 1 for Non_unique restricts this pass to local non-unique indexes.
        Object[] args = {table.getObjectName(), 1};
        Map<String, PolarXIndex> indexMap = jdbcTemplate.queryMap(QUERY_INDEX, args, rs -> {
            Map<String, PolarXIndex> map = new LinkedHashMap<>();

            while (rs.next()) {
                String name = rs.getString("Key_name");
                // Rows are grouped by Key_name as in queryUniqueMapping: the first row fills the
                // header, and every row adds one index column.
                PolarXIndex index = map.getOrDefault(name, new PolarXIndex(schema));
                if (!map.containsKey(name)) {
                    index.setIndexSchema(table.getSchemaName());
                    index.setObjectName(table.getObjectName());
                    index.setIndexName(name);
                    // Unlike the unique-key path, Non_unique and Cardinality are read as numbers
                    // here, so a NULL cardinality is stored as 0.
                    index.setNonunique(rs.getInt("Non_unique"));
                    index.setIndexType(rs.getString("Index_type"));
                    index.setCardinality(rs.getLong("Cardinality"));
                    index.setComment(rs.getString("Comment"));
                    index.setIndexComment(rs.getString("Index_comment"));
                    index.setNullable(rs.getString("Null"));
                    map.put(name, index);
                }
                String columnName = rs.getString("Column_name");
                Integer seqInIndex = rs.getInt("Seq_in_index");
                String subPart = rs.getString("Sub_part");
                String columnOrder = rs.getString("Collation");
                String comment = rs.getString("Comment");
                KeyColumn column = new KeyColumn(columnName, seqInIndex, subPart, columnOrder, comment);
                index.getIndexColumns().add(column);
            }

            return map;
        });

        //------------------------------- Query global index -------------------------------
        //示例
//        mysql> show global index from depts\G
//        *************************** 1. row ***************************
//        TABLE: depts
//         KEY_NAME: name_4U5k
//        NON_UNIQUE: 1
//         INDEX_NAMES: name,age
//        COVERING_NAMES:
//        COLLATION: NULL
//        PARTITION_TYPE: key
//        PARTITION_EXPRESSION:
//        1 row in set (0.00 sec)

        args = new Object[]{table.getObjectName()};
        // Mirrors the global pass in queryUniqueMapping but keeps only rows with NON_UNIQUE 1,
        // leaving unique ones to that method.
        jdbcTemplate.query(QUERY_GLOBAL_INDEX, args, rs -> {
            while (rs.next()) {

                // 当前获取的是非唯一索引, 非唯一索引的值为1
                String nonUnique = rs.getString("NON_UNIQUE");
                if (0 == Integer.parseInt(nonUnique)) {
                    continue;
                }

                String name = parseIndexName(rs.getString("KEY_NAME"));
                PolarXIndex index = indexMap.getOrDefault(name, new PolarXIndex(schema));
                // As with unique keys, a same-named local index is relabelled GLOBAL and then
                // skipped, so it keeps its own columns.
                index.setIndexType("GLOBAL");
                if (indexMap.containsKey(name)) {
                    // 如果已经存在, 则跳过
                    continue;
                }

                index.setIndexSchema(table.getSchemaName());
                index.setObjectName(table.getObjectName());
                index.setIndexName(name);

                // 填入索引的列
                List<String> indexColumns = StringUtils.splitKeepOrder(rs.getString("INDEX_NAMES"), ",");
                // Positions count from 0 in INDEX_NAMES order, as on the unique-key path.
                for (int i = 0; i < indexColumns.size(); i++) {
                    KeyColumn keyColumn = new KeyColumn(indexColumns.get(i), i);
                    index.getIndexColumns().add(keyColumn);
                }

                // 填入covering的列
                List<String> coveringColumns = StringUtils.splitKeepOrder(rs.getString("COVERING_NAMES"), ",");
                for (int i = 0; i < coveringColumns.size(); i++) {
                    KeyColumn keyColumn = new KeyColumn(coveringColumns.get(i), i);
                    index.getCoveringColumns().add(keyColumn);
                }

                indexMap.put(name, index);
            }
            return null;
        });


        return indexMap;
    }

    @Override
    public PolarXTablePartition queryTablePartition(AbstractTable table) throws SQLException {
        // Only the last SHOW RULE row decides the type: 1 when BROADCAST is 1, 0 when BROADCAST is
        // 0 and TB_PARTITION_COUNT is 1, otherwise 2. With no rows the type stays 2. For example,
        // BROADCAST 0 with a count of 4 gives 2.
        int partitionTableType = jdbcTemplate.query(SHOW_RULE_TABLE, new Object[]{table.getObjectName()}, rs -> {
            //DRDS 表的分片类型, 以最后一条记录为准
            int number = 2;
            while (rs.next()) {
                //BROADCAST 字段为 1 表示广播表
                int broadcast = rs.getInt("BROADCAST");
                //TB_PARTITION_COUNT 分片数量
                int partitionCount = rs.getInt("TB_PARTITION_COUNT");
                if (broadcast == 1) {
                    number = 1;
                } else if (broadcast == 0 && partitionCount == 1) {
                    number = 0;
                } else {
                    number = 2;
                }
            }
            return number;
        });


        Object[] args = new Object[]{getSchemaName(), table.getObjectName()};
        // getTabPartitions is bound with the schema name and then the table name.
        String sql = sqlMapper.getSql("getTabPartitions");
        // Null when there are no partition rows; method and expression come from the first row,
        // and every partition name adds one partition item.
        PolarXTablePartition tablePartition = jdbcTemplate.query(sql, args, rs -> {
            PolarXTablePartition partition = null;
            PolarXSchema schema = (PolarXSchema) table.getSchema();
            // This loop works like while (rs.next()) and returns once the rows are exhausted,
            // returning null if the first call to next() already fails.
            do {
                if (rs.next()) {
                    if (partition == null) {
                        partition = new PolarXTablePartition(schema);
                        partition.setObjectName(table.getObjectName());
                        partition.setPartitionMethod(rs.getString("PARTITION_METHOD"));
                        partition.setPartitionExpression(rs.getString("PARTITION_EXPRESSION"));
                    }
                    String partName = rs.getString("PARTITION_NAME");
                    AbstractMySqlTablePartition.MySqlPartitionItem partItem = new AbstractMySqlTablePartition.MySqlPartitionItem();
                    partItem.setPartitionName(partName);
                    partItem.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                    partItem.setPartitionComment(rs.getString("PARTITION_COMMENT"));
                    partItem.setPartitionDescription(rs.getString("PARTITION_DESCRIPTION"));
                    partItem.setPartitionOrdinalPosition(rs.getInt("PARTITION_ORDINAL_POSITION"));

                    // A partition name that repeats adds no second item, so the first row's
                    // tablespace, comment, description and position win. The duplicate check scans
                    // the whole list for each row.
                    if (partition.getTablePartitions().stream().noneMatch(p -> partName.equals(p.getPartitionName()))) {
                        partition.getTablePartitions().add(partItem);
                    }
                } else {
                    return partition;
                }
            } while (true);
        });
        // 没有分区信息
        if (tablePartition == null) {
            // With no partition rows, the rule type computed above is dropped and the table gets
            // no partition.
            return null;
        }
        //设置分区表类型
        tablePartition.setPartitionTableType(partitionTableType);

        // RANGE and LIST are compared ignoring case, while RANGE_COLUMNS and LIST_COLUMNS need
        // exact case. A null method matches none of them, so the descriptions from the partition
        // query are kept.
        String partitionMethod = tablePartition.getPartitionMethod();

        // 如果分区类型为 RANGE / RANGE_COLUMNS / LIST / LIST_COLUMNS , 则尝试获取分区表达式
        if ("RANGE".equalsIgnoreCase(partitionMethod) || "RANGE_COLUMNS".equals(partitionMethod) ||
                "LIST".equalsIgnoreCase(partitionMethod) || "LIST_COLUMNS".equals(partitionMethod)) {
            // The second SHOW CREATE TABLE column is the DDL; with no row the text is null and the
            // bounds are not parsed.
            String createTableSQL = jdbcTemplate.query(SHOW_CREATE_TABLE, new Object[]{table.getObjectName()}, rs -> {
                if (rs.next()) {
                    return rs.getString(2);
                }
                return null;
            });

            // 获取分区建模表达式
            if (StringUtils.isNotEmpty(createTableSQL)) {
                // When the DDL has no PARTITION BY block, find() fails and the descriptions from
                // the partition query stay unchanged.
                Matcher matcher = PARTITION_DEFINE_PATTERN.matcher(createTableSQL);
                if (matcher.find()) {
                    String partitionDefine = matcher.group(PARTITION_DEFINE_GROUP);
                    // The body is scanned line by line, so each partition must sit on its own
                    // line; lines that do not match are ignored.
                    Scanner scanner = new Scanner(partitionDefine);
                    Map<String, String> partitionExprMap = new HashMap<>();
                    while (scanner.hasNextLine()) {
                        matcher = PARTITION_EXPR_PATTERN.matcher(scanner.nextLine());
                        if (matcher.find()) {
                            String partitionName = matcher.group(PARTITION_NAME_GROUP);
                            String partitionExpr = matcher.group(PARTITION_EXPR_GROUP);
                            // Map key is the partition name, so a repeated name keeps the last
                            // bound text.
                            partitionExprMap.put(partitionName, partitionExpr);
                        }
                    }

                    // Every item's description is replaced by its parsed bound, for example p1
                    // becomes "20" from "VALUES LESS THAN (20)". An item whose name was not found
                    // in the DDL gets null.
                    tablePartition.getTablePartitions().forEach(partition -> {
                        partition.setPartitionDescription(partitionExprMap.get(partition.getPartitionName()));
                    });
                }
            }
        }

        return tablePartition;
    }

    @Override
    public Map<String, PolarXView> queryViewMapping(AbstractSchema schema) throws SQLException {
        // bindings adds the view filter clause, so the args are the schema name followed by the
        // filter values.
        String sql = bindings(ObjectType.VIEW, sqlMapper.getSql("getViews"));
        Object[] args = new Object[]{getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.VIEW));
        return jdbcTemplate.queryMap(sql, args, rs -> {
            Map<String, PolarXView> viewMap = new LinkedHashMap<>();
            while (rs.next()) {
                // The schema argument is cast to MySql56Schema, so it must be an instance of that
                // type or the cast throws ClassCastException.
                PolarXView view = new PolarXView((MySql56Schema) schema);
                view.setObjectName(rs.getString("TABLE_NAME"));
                view.setCheckOption(rs.getString("CHECK_OPTION"));
                view.setText(rs.getString("VIEW_DEFINITION"));
                // Views are keyed by TABLE_NAME in query order, so a repeated name replaces the
                // earlier view.
                viewMap.put(view.getObjectName(), view);
            }
            return viewMap;
        });
    }

    @Override
    public Collection<? extends AbstractDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        // Each call returns a new empty list, so no dependency entries are produced for the
        // schema.
        return new ArrayList<>();
    }
}
