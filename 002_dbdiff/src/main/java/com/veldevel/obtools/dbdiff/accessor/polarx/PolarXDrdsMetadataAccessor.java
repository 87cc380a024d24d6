/*
 * Reads the metadata of a PolarX schema in DRDS mode into a DrdsDatabase model. queryMetadata
 * loads the schema row first, then loads tables and views only for the object types that are
 * checked. Tables are listed through a mapped SQL query. Each table's columns, primary key, unique
 * keys, indexes (with their global-index partitions) and partition rule are then fetched by its
 * own task on a thread pool, and each task writes only into its own DrdsTable. The SQL mapper,
 * JDBC template, filters and monitor come from AbstractMetadataAccessor. The SHOW statements below
 * take the table name as their first argument.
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
import com.veldevel.obtools.dbdiff.model.drds.AbstractDrdsPartition;
import com.veldevel.obtools.dbdiff.model.drds.DrdsColumn;
import com.veldevel.obtools.dbdiff.model.drds.DrdsDatabase;
import com.veldevel.obtools.dbdiff.model.drds.DrdsIndex;
import com.veldevel.obtools.dbdiff.model.drds.DrdsIndexPartition;
import com.veldevel.obtools.dbdiff.model.drds.DrdsPrimaryKey;
import com.veldevel.obtools.dbdiff.model.drds.DrdsSchema;
import com.veldevel.obtools.dbdiff.model.drds.DrdsTable;
import com.veldevel.obtools.dbdiff.model.drds.DrdsTablePartition;
import com.veldevel.obtools.dbdiff.model.drds.DrdsUniqueKey;
import com.veldevel.obtools.dbdiff.model.drds.DrdsView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the DRDS-specific query methods that AbstractMetadataAccessor calls; the inherited
 * sqlMapper, jdbcTemplate, filter helpers and monitor do the execution and bookkeeping.
 */
public class PolarXDrdsMetadataAccessor extends AbstractMetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(PolarXDrdsMetadataAccessor.class);

    /**
     * Each SHOW statement takes the table name as its first positional argument; QUERY_INDEX_INFO
     * also takes a Key_name.
     */
    static final String QUERY_PRIMARY_KEY =
        "SHOW INDEX FROM ? WHERE Key_name = 'PRIMARY'";
    static final String QUERY_INDEX_INFO =
        "SHOW INDEX FROM ? WHERE Key_name=?";
    static final String QUERY_INDEX_PARTITION_INFO =
        "SHOW GLOBAL INDEX FROM ?";
    static final String QUERY_TABLE_PARTITION_RULE =
        "SHOW FULL RULE FROM ?";
    /**
     * Keeps only non-unique, non-primary rows that are not covering rows, so queryIndexes sees one
     * row set per plain secondary index; QUERY_UNIQUE_KEY below is the same filter with
     * Non_unique=0.
     */
    static final String QUERY_INDEX =
        "SHOW INDEX FROM ? WHERE Key_name!='PRIMARY' AND Comment!='COVERING' AND Non_unique=1";
    static final String QUERY_TAB_PARTITION =
        "SHOW RULE FROM ?";
    static final String QUERY_UNIQUE_KEY =
        "SHOW INDEX FROM ? WHERE Key_name!='PRIMARY' AND Comment!='COVERING' AND Non_unique=0";
    /**
     * Column name that queryIndexes leaves out of covering-column lists.
     */
    static final String AUTO_PART_COLUMN = "_drds_implicit_id_";

    public PolarXDrdsMetadataAccessor(Configure configure) {
        super(configure);
    }

    /**
     * 查询元数据信息
     *
     * @return
     * @throws Exception
     */
    @Override
    public DrdsDatabase queryMetadata() throws Exception {
        // Created unstarted and reset before each phase, so each log line reports only the time of
        // that phase.
        Stopwatch stopwatch = Stopwatch.createUnstarted();
        // querySchema returns null when no schema row is found, and that value is passed to
        // DrdsDatabase as is.
        DrdsSchema schema = querySchema();
        DrdsDatabase database = new DrdsDatabase(schema);
        // Tables and views are queried only when their ObjectType is checked in the configuration;
        // otherwise their mappings are left untouched.
        if (isChecked(ObjectType.TABLE)) {
            stopwatch.reset().start();
            database.getTableMapping().putAll(queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.getTableMapping().size(), stopwatch);
        }
        if (isChecked(ObjectType.VIEW)) {
            stopwatch.reset().start();
            database.getViewMapping().putAll(queryViewMapping(schema));
            log.info("Query {} views elapsed {}", database.getViewMapping().size(), stopwatch);
        }

        return database;
    }

    @Override
    public DrdsSchema querySchema() throws SQLException {
        // Only the first row of the getSchema result is read, with the schema name as the sole
        // argument.
        String sql = sqlMapper.getSql("getSchema");
        Object[] args = {getSchemaName()};
        return jdbcTemplate.query(sql, args, rs -> {
            // The schema object is built inside the callback, so a result with no rows yields null
            // rather than a half-filled schema.
            DrdsSchema schema = new DrdsSchema(getGlobal(), getDbType(), getSchemaName());
            if (rs.next()) {
                schema.setCatalogName(rs.getString("CATALOG_NAME"));
                schema.setDefaultCollationName(rs.getString("DEFAULT_COLLATION_NAME"));
                schema.setDefaultCharacterSetName(rs.getString("DEFAULT_CHARACTER_SET_NAME"));

                return schema;
            }
            return null;
        });
    }

    /**
     * 查询全部表信息
     *
     * @param schema
     * @return
     * @throws SQLException
     */
    @Override
    public Map<String, DrdsTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        // Arguments are positional: the schema name, then the BASE_TABLE type name, then the TABLE
        // filter values from getFilterValue, in that order.
        String sql = bindings(ObjectType.TABLE, sqlMapper.getSql("getTables"));
        Object[] args = {getSchemaName(), ObjectType.BASE_TABLE.getName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLE));

        Map<String, DrdsTable> tableMap = jdbcTemplate.queryMap(sql, args, rs -> {
            // A LinkedHashMap keeps tables in query row order, keyed by table name; a repeated
            // name would replace the earlier entry.
            Map<String, DrdsTable> map = new LinkedHashMap<>();
            while (rs.next()) {
                DrdsTable drdsTable = new DrdsTable((DrdsSchema) schema);
                drdsTable.setObjectName(rs.getString("TABLE_NAME"));
                drdsTable.setRowFormat(rs.getString("ROW_FORMAT"));
                drdsTable.setEngine(rs.getString("ENGINE"));
                drdsTable.setAutoIncrement(rs.getBigDecimal("AUTO_INCREMENT"));
                drdsTable.setCreateOptions(rs.getString("CREATE_OPTIONS"));
                drdsTable.setTableCollation(rs.getString("TABLE_COLLATION"));
                drdsTable.setTableComment(rs.getString("TABLE_COMMENT"));

                String charset = rs.getString("CHARACTER_SET_NAME");
                String collation = drdsTable.getTableCollation();
                // When CHARACTER_SET_NAME is blank, the charset is taken from the collation text
                // before its first underscore, e.g. "utf8mb4_general_ci" gives "utf8mb4"; if both
                // are blank, no charset is set.
                if (StringUtils.isNotBlank(charset)) {
                    drdsTable.setCharacterSetName(charset);
                } else if (StringUtils.isNotBlank(collation)) {
                    drdsTable.setCharacterSetName(collation.split("_")[0]);
                }

                map.put(drdsTable.getObjectName(), drdsTable);
            }
            return map;
        });

        // A null or empty result logs a warning and returns a new empty map, so no thread pool is
        // started.
        if (MapUtils.isEmpty(tableMap)) {
            log.warn("No tables were found in the schema [ {} ]", getSchemaName());
            return Maps.newLinkedHashMap();
        }

        // 查询表的更多属性信息
        ExecutorTemplate<Object> template = new ExecutorTemplate<>("DBCat-ThreadPool-");
        // One task is submitted per table; the counter is only used to log how many tables are
        // still pending.
        Collection<DrdsTable> tables = tableMap.values();
        AtomicInteger total = new AtomicInteger(tables.size());
        for (DrdsTable table : tables) {
            template.submit(() -> {
                Stopwatch stopwatch = Stopwatch.createStarted();

                // Columns are loaded first because the partition set below is handed this same
                // column map.
                table.getColumnMapping().putAll(queryColumnMapping(table));
                table.setPrimaryKey(queryPrimaryKey(table));
                table.getUniqueMapping().putAll(queryUniqueMapping(table));
                table.getIndexMapping().putAll(queryIndexMapping(table));

                // queryTablePartition returns null for a table with neither a database nor a table
                // partition policy; the table's partition is then left unset.
                DrdsTablePartition partition = queryTablePartition(table);
                if (partition != null) {
                    // The partition holds a reference to the table's own column map rather than a
                    // separate map.
                    partition.setColumnMapping(table.getColumnMapping());
                    table.setTablePartition(partition);
                }

                // Records each table's elapsed attribute-query time with the monitor under the
                // TABLE type and the table's simple name.
                monitor().recordQueryMetadataTime(ObjectType.TABLE, table.getSimpleObjectName(), stopwatch.getTime());
                log.info("Query table: \"{}\" attr finished. Remain: {}", table.getObjectName(),
                    total.decrementAndGet());
                return null;
            });
        }
        // Blocks until every submitted table task has finished, so the returned map holds fully
        // populated tables.
        template.waitForResult();
        return tableMap;
    }

    /**
     * 查询表字段信息
     *
     * @param table 表对象
     * @return
     * @throws SQLException 数据库操作出现异常
     */
    @Override
    public Map<String, DrdsColumn> queryColumnMapping(AbstractTable table) throws SQLException {
        // Selected by schema name and table name; columns are keyed by column name in the query's
        // row order.
        String sql = sqlMapper.getSql("getColumns");
        Object[] args = {getSchemaName(), table.getObjectName()};
        return jdbcTemplate.queryMap(sql, args, rs -> {
            DrdsSchema schema = (DrdsSchema) table.getSchema();
            Map<String, DrdsColumn> columnMapping = new LinkedHashMap<>();
            while (rs.next()) {
                DrdsColumn column = new DrdsColumn(schema);
                // The column's object name is the owning table's name; the column's own name goes
                // into columnName.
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
                // ResultSet.getInt and getLong return 0 for SQL NULL, so a missing scale,
                // precision or length is stored as 0.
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

    /**
     * 查询主键信息
     *
     * @param table 表对象
     * @throws SQLException 数据库操作出现异常
     */
    @Override
    public DrdsPrimaryKey queryPrimaryKey(AbstractTable table) throws SQLException {
        // The primary key is created on the first row and then gets one KeyColumn per row, in the
        // order the rows arrive (not re-sorted, unlike unique keys and indexes). A table with no
        // PRIMARY rows yields null.
        Object[] args = {table.getObjectName()};
        DrdsPrimaryKey primaryKey = jdbcTemplate.query(QUERY_PRIMARY_KEY, args, rs -> {
            DrdsPrimaryKey pk = null;
            while (rs.next()) {
                if (pk == null) {
                    pk = new DrdsPrimaryKey((DrdsSchema) table.getSchema());
                    pk.setIndexSchema(table.getSchemaName());
                    pk.setObjectName(table.getObjectName());
                    // The WHERE clause limits rows to Key_name 'PRIMARY', so the constraint name
                    // is always that value.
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

    /**
     * 查询索引信息
     *
     * @param table 表对象
     * @return
     * @throws SQLException 数据库操作出现异常
     */
    @Override
    public Map<String, DrdsIndex> queryIndexMapping(AbstractTable table) throws SQLException {
        // Global-index partitions are attached to indexes by matching name; a partition entry
        // whose name has no match among the non-unique indexes is dropped.
        Map<String, DrdsIndex> indexMap = queryIndexes(table);
        Map<String, DrdsIndexPartition> indexPartitionMapping = queryIndexPartitionMapping(table);

        for (Map.Entry<String, DrdsIndexPartition> entry : indexPartitionMapping.entrySet()) {
            String indexName = entry.getKey();
            DrdsIndex index = indexMap.get(indexName);
            if (index != null) {
                index.setIndexPartition(entry.getValue());
            }
        }

        return indexMap;
    }

    /**
     * 查询索引分区信息
     *
     * @param table
     * @return
     * @throws SQLException
     */
    private Map<String, DrdsIndexPartition> queryIndexPartitionMapping(AbstractTable table) throws SQLException {
        // SHOW GLOBAL INDEX can return several rows per KEY_NAME; only the first row that carries
        // a policy builds that index's partition, and later rows for the same name are ignored.
        Object[] args = {table.getObjectName()};
        Map<String, DrdsIndexPartition> indexPartitionMap = jdbcTemplate.queryMap(QUERY_INDEX_PARTITION_INFO, args,
            rs -> {
                Map<String, DrdsIndexPartition> idxpMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String indexName = rs.getString("KEY_NAME");
                    // getOrDefault builds a new DrdsIndexPartition on every row; whether it is
                    // used is decided by the containsKey check that follows.
                    DrdsIndexPartition indexPartition = idxpMap
                        .getOrDefault(indexName, new DrdsIndexPartition((DrdsSchema) table.getSchema()));

                    if (!idxpMap.containsKey(indexName)) {
                        indexPartition.setObjectName(table.getObjectName());
                        String dbPartitionPolicy = rs.getString("DB_PARTITION_POLICY");
                        String tbPartitionPolicy = rs.getString("TB_PARTITION_POLICY");
                        // A row with both policies null is skipped without being stored, so a
                        // later row with the same KEY_NAME is still examined.
                        if (dbPartitionPolicy == null && tbPartitionPolicy == null) {
                            continue;
                        }

                        indexPartition.setObjectName(table.getObjectName());
                        // isNotEmpty also rejects an empty string, so a row with empty policy text
                        // (not null) stores a partition that has neither a database nor a table
                        // part.
                        if (StringUtils.isNotEmpty(dbPartitionPolicy)) {
                            String dbPartitionColumn = rs.getString("DB_PARTITION_KEY");
                            Integer dbPartitionCount = rs.getInt("DB_PARTITION_COUNT");
                            // The key text is split on commas into the column list, e.g. "a,b"
                            // gives [a, b]; the policy is normalized by analyzePartitionPolicy and
                            // the raw policy is kept as well. A NULL count reads as 0.
                            AbstractDrdsPartition.Partition dbPartition = new AbstractDrdsPartition.Partition(
                                analyzePartitionPolicy(dbPartitionPolicy),
                                Arrays.asList(dbPartitionColumn.split(","))
                                , dbPartitionCount);
                            dbPartition.setPartitionPolicy(dbPartitionPolicy);
                            indexPartition.setDbPartition(dbPartition);
                        }

                        if (StringUtils.isNotEmpty(tbPartitionPolicy)) {
                            String tbPartitionColumn = rs.getString("TB_PARTITION_KEY");
                            Integer tbPartitionCount = rs.getInt("TB_PARTITION_COUNT");
                            AbstractDrdsPartition.Partition tbPartition = new AbstractDrdsPartition.Partition(
                                analyzePartitionPolicy(tbPartitionPolicy),
                                Arrays.asList(tbPartitionColumn.split(","))
                                , tbPartitionCount);
                            tbPartition.setPartitionPolicy(tbPartitionPolicy);
                            indexPartition.setTablePartition(tbPartition);
                        }
                        idxpMap.put(indexName, indexPartition);
                    }
                }
                return idxpMap;
            });
        return indexPartitionMap;
    }

    /**
     * 查询索引信息
     *
     * @param table
     * @return
     * @throws SQLException
     */
    private Map<String, DrdsIndex> queryIndexes(AbstractTable table) throws SQLException {
        // Works in two phases: the filtered SHOW INDEX gives one set of index-level attributes per
        // Key_name from its first row, then QUERY_INDEX_INFO is run per index to fetch all of its
        // column rows, including the covering rows that the first query excluded.
        Object[] args = {table.getObjectName()};
        Map<String, DrdsIndex> indexMap = jdbcTemplate.queryMap(QUERY_INDEX, args, rs -> {
            Map<String, DrdsIndex> idxMap = new LinkedHashMap<>();
            while (rs.next()) {
                String indexName = rs.getString("Key_name");
                // Same first-row-wins pattern as queryIndexPartitionMapping: later rows for an
                // existing name change nothing.
                DrdsIndex drdsIndex = idxMap.getOrDefault(indexName, new DrdsIndex((DrdsSchema) table.getSchema()));
                if (!idxMap.containsKey(indexName)) {
                    drdsIndex.setIndexSchema(table.getSchemaName());
                    drdsIndex.setObjectName(table.getObjectName());
                    drdsIndex.setIndexName(indexName);
                    drdsIndex.setNonunique(rs.getInt("Non_unique"));
                    drdsIndex.setCardinality(rs.getLong("Cardinality"));
                    drdsIndex.setIndexType(rs.getString("Index_type"));
                    drdsIndex.setIndexComment(rs.getString("Index_comment"));
                    drdsIndex.setComment(rs.getString("Comment"));
                    idxMap.put(indexName, drdsIndex);
                }
            }
            return idxMap;
        });
        if (MapUtils.isEmpty(indexMap)) {
            return Maps.newLinkedHashMap();
        }
        for (DrdsIndex index : indexMap.values()) {
            // Issues one extra query per index, so a table with n non-unique indexes costs n + 1
            // SHOW INDEX calls.
            args = new Object[] {table.getObjectName(), index.getIndexName()};
            jdbcTemplate.query(QUERY_INDEX_INFO, args, rs -> {
                while (rs.next()) {
                    String columnName = rs.getString("Column_name");
                    Integer seqInIndex = rs.getInt("Seq_in_index");
                    String subPart = rs.getString("Sub_part");
                    String columnOrder = rs.getString("Collation");
                    String comment = rs.getString("Comment");
                    // Rows commented COVERING become covering columns, leaving out the implicit
                    // AUTO_PART_COLUMN; all other rows become index columns.
                    if ("COVERING".equals(comment)) {
                        if (StringUtils.notEquals(AUTO_PART_COLUMN, columnName)) {
                            KeyColumn column = new KeyColumn(columnName, seqInIndex, subPart,
                                columnOrder, comment);
                            index.getCoveringColumns().add(column);
                        }
                    } else {
                        KeyColumn column = new KeyColumn(columnName, seqInIndex, subPart,
                            columnOrder, comment);
                        index.getIndexColumns().add(column);
                    }
                }
                return null;
            });
            // Both lists are sorted by KeyColumn ordinal position, so the final column order does
            // not depend on the order in which rows are returned.
            index.getIndexColumns().sort(Comparator.comparingInt(KeyColumn::getOrdinalPosition));
            index.getCoveringColumns().sort(Comparator.comparingInt(KeyColumn::getOrdinalPosition));
        }

        return indexMap;
    }

    /**
     * 查询唯一索引/唯一约束信息
     *
     * @param table
     * @return
     * @throws SQLException
     */
    @Override
    public Map<String, DrdsUniqueKey> queryUniqueMapping(AbstractTable table) throws SQLException {
        // Mirrors queryIndexes for Non_unique=0 rows, except that Non_unique and Cardinality are
        // stored as strings here.
        Object[] args = {table.getObjectName()};
        Map<String, DrdsUniqueKey> uniqueKeyMap = jdbcTemplate.queryMap(QUERY_UNIQUE_KEY, args, rs -> {
            Map<String, DrdsUniqueKey> ukMap = new LinkedHashMap<>();
            while (rs.next()) {
                String indexName = rs.getString("Key_name");
                DrdsUniqueKey drdsUniqueKey = ukMap.getOrDefault(indexName,
                    new DrdsUniqueKey((DrdsSchema) table.getSchema()));
                if (!ukMap.containsKey(indexName)) {
                    // Key_name is used as both the constraint name and the index name.
                    drdsUniqueKey.setConstraintName(indexName);
                    drdsUniqueKey.setIndexSchema(table.getSchemaName());
                    drdsUniqueKey.setObjectName(table.getObjectName());
                    drdsUniqueKey.setIndexName(indexName);
                    drdsUniqueKey.setNonunique(rs.getString("Non_unique"));
                    drdsUniqueKey.setCardinality(rs.getString("Cardinality"));
                    drdsUniqueKey.setIndexType(rs.getString("Index_type"));
                    drdsUniqueKey.setIndexComment(rs.getString("Index_comment"));
                    ukMap.put(indexName, drdsUniqueKey);
                }
            }
            return ukMap;
        });

        if (MapUtils.isEmpty(uniqueKeyMap)) {
            return Maps.newLinkedHashMap();
        }

        for (DrdsUniqueKey uniqueKey : uniqueKeyMap.values()) {
            args = new Object[] {table.getObjectName(), uniqueKey.getIndexName()};
            // Every row of the key is added as a constraint column; there is no split into
            // covering columns here, unlike queryIndexes.
            jdbcTemplate.query(QUERY_INDEX_INFO, args, rs -> {
                while (rs.next()) {
                    String columnName = rs.getString("Column_name");
                    Integer seqInIndex = rs.getInt("Seq_in_index");
                    String subPart = rs.getString("Sub_part");
                    String columnOrder = rs.getString("Collation");
                    String comment = rs.getString("Comment");
                    KeyColumn column = new KeyColumn(columnName, seqInIndex, subPart,
                        columnOrder, comment);
                    uniqueKey.getConstraintColumns().add(column);
                }
                return null;
            });

            // Sorted by ordinal position for the same reason as the index column lists.
            uniqueKey.getConstraintColumns().sort(Comparator.comparingInt(KeyColumn::getOrdinalPosition));
        }

        return uniqueKeyMap;
    }

    /**
     * 查询分区信息
     *
     * @param table
     * @return
     * @throws SQLException
     */
    @Override
    public DrdsTablePartition queryTablePartition(AbstractTable table) throws SQLException {
        // Only the first SHOW RULE row is read. The result is null when there is no row or when
        // both policies are null, and in either case the rule query below is skipped.
        Object[] args = {table.getObjectName()};

        DrdsTablePartition partition = jdbcTemplate.query(QUERY_TAB_PARTITION, args, rs -> {
            if (rs.next()) {
                String dbPartitionPolicy = rs.getString("DB_PARTITION_POLICY");
                String tbPartitionPolicy = rs.getString("TB_PARTITION_POLICY");
                if (dbPartitionPolicy == null && tbPartitionPolicy == null) {
                    return null;
                }

                DrdsTablePartition polarXPartition = new DrdsTablePartition((DrdsSchema) table.getSchema());
                polarXPartition.setObjectName(table.getObjectName());
                // BROADCAST is stored as an int, read with getInt, so NULL becomes 0.
                polarXPartition.setIsBroadcast(rs.getInt("BROADCAST"));
                if (StringUtils.isNotEmpty(dbPartitionPolicy)) {
                    String dbPartitionColumn = rs.getString("DB_PARTITION_KEY");
                    Integer dbPartitionCount = rs.getInt("DB_PARTITION_COUNT");
                    AbstractDrdsPartition.Partition dbPartition = new AbstractDrdsPartition.Partition(
                        analyzePartitionPolicy(dbPartitionPolicy),
                        Arrays.asList(dbPartitionColumn.split(","))
                        , dbPartitionCount);
                    dbPartition.setPartitionPolicy(dbPartitionPolicy);
                    // The raw partition-key text is also kept as the partition expression; index
                    // partitions built in queryIndexPartitionMapping do not set it.
                    dbPartition.setPartitionExpress(dbPartitionColumn);
                    polarXPartition.setDbPartition(dbPartition);
                }

                if (StringUtils.isNotEmpty(tbPartitionPolicy)) {
                    String tbPartitionColumn = rs.getString("TB_PARTITION_KEY");
                    Integer tbPartitionCount = rs.getInt("TB_PARTITION_COUNT");
                    AbstractDrdsPartition.Partition tbPartition = new AbstractDrdsPartition.Partition(
                        analyzePartitionPolicy(tbPartitionPolicy),
                        Arrays.asList(tbPartitionColumn.split(","))
                        , tbPartitionCount);
                    tbPartition.setPartitionPolicy(tbPartitionPolicy);
                    tbPartition.setPartitionExpress(tbPartitionColumn);
                    polarXPartition.setTablePartition(tbPartition);
                }

                return polarXPartition;
            }
            return null;
        });

        if (partition == null) {
            return null;
        }

        args = new Object[] {table.getObjectName()};
        // SHOW FULL RULE adds name patterns and rule strings only to the database and table
        // partitions already built above. With several rows, each row overwrites the values, so
        // the last row wins.
        jdbcTemplate.query(QUERY_TABLE_PARTITION_RULE, args, rs -> {
            while (rs.next()) {
                AbstractDrdsPartition.Partition dbPartition = partition.getDbPartition();
                AbstractDrdsPartition.Partition tbPartition = partition.getTablePartition();
                if (dbPartition != null) {
                    dbPartition.setNamePattern(rs.getString("DB_NAME_PATTERN"));
                    dbPartition.setRulesStr(rs.getString("DB_RULES_STR"));
                }
                if (tbPartition != null) {
                    tbPartition.setNamePattern(rs.getString("TB_NAME_PATTERN"));
                    tbPartition.setRulesStr(rs.getString("TB_RULES_STR"));
                }
            }
            return null;
        });
        return partition;
    }

    /**
     * Cuts the policy at its first '(' and upper-cases the rest with the default locale, e.g.
     * "hash(id)" gives "HASH" and "hash" gives "HASH".
     */
    private String analyzePartitionPolicy(String policy) {
        policy = policy.contains("(") ? policy.substring(0, policy.indexOf('(')) : policy;
        return policy.toUpperCase(Locale.getDefault());
    }

    /**
     * 查询表视图信息
     *
     * @param schema 数据库对象
     * @return
     * @throws SQLException
     */
    @Override
    public Map<String, DrdsView> queryViewMapping(AbstractSchema schema) throws SQLException {
        // The view filter is bound through bindings; the arguments are the schema name followed by
        // the VIEW filter values.
        String sql = bindings(ObjectType.VIEW, sqlMapper.getSql("getViews"));

        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.VIEW));
        return jdbcTemplate.queryMap(sql, args, rs -> {
            Map<String, DrdsView> viewMap = new LinkedHashMap<>();
            while (rs.next()) {
                DrdsView view = new DrdsView((DrdsSchema) schema);
                // TABLE_NAME is used as the view name, and VIEW_DEFINITION is stored as the view
                // text.
                view.setObjectName(rs.getString("TABLE_NAME"));
                view.setCheckOption(rs.getString("CHECK_OPTION"));
                view.setText(rs.getString("VIEW_DEFINITION"));
                viewMap.put(view.getObjectName(), view);
            }
            return viewMap;
        });

    }

    /**
     * 查询依赖信息
     *
     * @param schema
     * @return
     * @throws SQLException
     */
    @Override
    public Collection<? extends AbstractDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        // Dependencies are not queried for this database type; a new empty list is returned on
        // every call.
        return new ArrayList<>();
    }

}
