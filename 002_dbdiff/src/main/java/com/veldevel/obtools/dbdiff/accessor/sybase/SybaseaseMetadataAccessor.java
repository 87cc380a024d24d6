/*
 * Reads Sybase ASE catalog metadata for one schema into a SybaseaseDatabase model. queryMetadata
 * first resolves the schema row, whose uid most later queries bind as a filter. It then optionally
 * loads dependencies, runs the inherited reference check, and loads tables, views, triggers,
 * functions and procedures for each object type that is checked. Each query takes its SQL text by
 * key from sqlMapper and runs it through jdbcTemplate with an anonymous handler that turns the
 * ResultSet into model objects, mostly kept in insertion-ordered LinkedHashMaps keyed by name.
 * Table details are fetched per table on a thread pool, a few extra queries run only for
 * SYBASE_15, and partitions are skipped for SYBASE_12.
 */
package com.veldevel.obtools.dbdiff.accessor.sybase;

import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.time.Stopwatch;
import com.veldevel.obtools.common.utils.ArrayUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.jdbc.ResultHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultMapHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultsHandler;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseCheck;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseColumn;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseDatabase;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseDependency;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseForeignKey;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseFunction;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseIndex;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseasePrimaryKey;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseProcedure;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseSchema;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseTable;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseTablePartition;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseTrigger;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseView;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SYBASE 元数据访问器
 *
 */
public class SybaseaseMetadataAccessor extends AbstractMetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(SybaseaseMetadataAccessor.class);

    /**
     * Hands the configuration to the base accessor; sqlMapper, jdbcTemplate, getSchemaName and
     * getDbType used below all come from that base class.
     */
    public SybaseaseMetadataAccessor(Configure configure) {
        super(configure);
    }

    /**
     * Builds the database model in a fixed order: schema, dependencies, reference check, then one
     * object type at a time. Each object type is queried only when isChecked reports it. Its
     * results are added with putAll, so a type that is not checked leaves its mapping on the
     * database untouched.
     */
    @Override
    public SybaseaseDatabase queryMetadata() throws Exception {
        // One stopwatch is reused, and each reset().start() restarts it, so every log line reports
        // only the time of its own step.
        Stopwatch stopwatch = Stopwatch.createUnstarted();

        // 先获取 SCHEMA 信息
        SybaseaseSchema schema = this.querySchema();
        // The database is built before the null check so that even a missing schema yields a
        // non-null result, which then holds no queried objects.
        SybaseaseDatabase database = new SybaseaseDatabase(schema);
        if (null == schema) {
            log.error("Schema: {} was not found.", this.getSchemaName());
            return database;
        }

        // The timer starts before the optional dependency query, so when dependency computation is
        // off the log line still runs and its time covers only the reference check.
        stopwatch.reset().start();
        // Dependencies are collected only when the global setting asks for them, while
        // checkReference below runs either way.
        if (this.getGlobal().isComputeDependencies()) {
            database.getDependencies().addAll(this.queryDependencies(schema));
        }
        // 检测相关引用
        super.checkReference(database);
        log.info("Query {} dependencies elapsed {}", database.getDependencies().size(), stopwatch);

        // 获取表
        if (this.isChecked(ObjectType.TABLE)) {
            stopwatch.reset().start();
            database.getTableMapping().putAll(this.queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.getTableMapping().size(), stopwatch);
        }

        // 获取视图
        if (this.isChecked(ObjectType.VIEW)) {
            stopwatch.reset().start();
            database.getViewMapping().putAll(this.queryViewMapping(schema));
            log.info("Query {} views elapsed {}", database.getViewMapping().size(), stopwatch);
        }

        // 获取触发器
        if (this.isChecked(ObjectType.TRIGGER)) {
            stopwatch.reset().start();
            database.getTriggerMapping().putAll(queryTriggerMapping(schema));
            log.info("Query {} triggers elapsed {}", database.getTriggerMapping().size(), stopwatch);
        }

        // 获取函数
        if (this.isChecked(ObjectType.FUNCTION)) {
            stopwatch.reset().start();
            database.getFunctionMapping().putAll(this.queryFunctionMapping(schema));
            log.info("Query {} functions elapsed {}", database.getFunctionMapping().size(), stopwatch);
        }

        // 获取存储过程
        if (this.isChecked(ObjectType.PROCEDURE)) {
            stopwatch.reset().start();
            database.getProcedureMapping().putAll(this.queryProcedureMapping(schema));
            log.info("Query {} procedures elapsed {}", database.getProcedureMapping().size(), stopwatch);
        }
        return database;
    }

    /**
     * Looks up the schema row by name and keeps its gid, uid and suid on the schema object; the
     * uid is what the table, view, trigger, function and procedure queries bind as their first
     * argument.
     */
    @Override
    public SybaseaseSchema querySchema() throws SQLException {
        String sql = this.sqlMapper.getSql("getSchema");
        Object[] args = new Object[]{this.getSchemaName()};
        return this.jdbcTemplate.query(sql, args, new ResultHandler<SybaseaseSchema>() {
            @Override
            public SybaseaseSchema extract(ResultSet rs) throws SQLException {
                SybaseaseSchema schema = new SybaseaseSchema(getGlobal(), getDbType(), getSchemaName());
                // When no row matches, null is returned so the caller can report the missing
                // schema. Later queries filter by the uid set here.
                if (rs.next()) {
                    schema.setGid(rs.getInt("gid"));
                    schema.setUid(rs.getInt("uid"));
                    schema.setSuid(rs.getInt("suid"));
                    return schema;
                }
                return null;
            }
        });
    }

    @Override
    public Collection<SybaseaseDependency> queryDependencies(final AbstractSchema schema) throws SQLException {
        String sql = this.sqlMapper.getSql("getDependencies");
        // Unlike the object queries, this binds the schema name rather than the uid.
        Object[] args = new Object[]{schema.getSchemaName()};
        return this.jdbcTemplate.queryList(sql, args, new ResultsHandler<SybaseaseDependency>() {
            @Override
            public Collection<SybaseaseDependency> extract(ResultSet rs) throws SQLException {
                Collection<SybaseaseDependency> dependencies = new ArrayList<>();
                while (rs.next()) {
                    SybaseaseDependency dependency = new SybaseaseDependency((SybaseaseSchema) schema);
                    dependency.setObjType(rs.getString("obj_type"));
                    dependency.setObjName(rs.getString("obj_name"));
                    dependency.setRefObjOwner(rs.getString("ref_owner"));
                    dependency.setRefObjType(rs.getString("ref_type"));
                    dependency.setRefObjName(rs.getString("ref_name"));
                    // Rows missing either the object type or the referenced object type are logged
                    // at warn level and dropped; all other rows are kept in result order,
                    // duplicates included.
                    if (null != dependency.getObjType() && null != dependency.getRefObjType()) {
                        dependencies.add(dependency);
                    } else {
                        log.warn("ObjType: " + dependency.getObjType() + " RefObjType: " + dependency.getRefObjType());
                    }
                }
                return dependencies;
            }
        });
    }

    @Override
    public Map<String, SybaseaseTable> queryTableMapping(final AbstractSchema schema) throws SQLException {
        // The SQL text is passed through bindings for the TABLE type, and args holds the schema
        // uid merged with the TABLE filter values from getFilterValue.
        String sql = this.bindings(ObjectType.TABLE, this.sqlMapper.getSql("getTables"));
        Object[] args = new Object[]{((SybaseaseSchema) schema).getUid()};
        args = ArrayUtils.merge(args, this.getFilterValue(ObjectType.TABLE));

        // 获取表
        final Map<String, SybaseaseTable> tableMap = this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, SybaseaseTable>() {
            @Override
            public Map<String, SybaseaseTable> extract(ResultSet rs) throws SQLException {
                Map<String, SybaseaseTable> tableMap = new LinkedHashMap<>();
                // Tables are keyed by name in result order; a repeated name replaces the earlier
                // table but keeps its original position, since re-inserting a key does not change
                // LinkedHashMap order.
                while (rs.next()) {
                    SybaseaseTable table = new SybaseaseTable((SybaseaseSchema) schema);
                    table.setObjectName(rs.getString("name"));
                    table.setId(rs.getInt("id"));
                    table.setLogiName(rs.getString("loginame"));
                    tableMap.put(table.getObjectName(), table);
                }
                return tableMap;
            }
        });
        // With no tables, the per-table detail queries and the thread pool are skipped and the
        // empty map is returned.
        if (MapUtils.isEmpty(tableMap)) {
            log.warn("No tables were found in the schema [ " + this.getSchemaName() + " ]");
            return tableMap;
        }

        // 以下为获取表的属性信息
        ExecutorTemplate<Object> template = new ExecutorTemplate<>("DBCat-ThreadPool-");
        Collection<SybaseaseTable> tables = tableMap.values();

        // 监控属性获取
        final AtomicInteger total = new AtomicInteger(tables.size());

        for (final SybaseaseTable table : tables) {
            template.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Each task times its own six queries and records that time in the monitor
                    // under the table's simple name.
                    Stopwatch stopwatch = Stopwatch.createStarted();
                    // 获取 Column 属性
                    table.getColumnMapping().putAll(queryColumnMapping(table));
                    // 获取表的主键
                    table.setPrimaryKey(queryPrimaryKey(table));
                    // 获取分区表信息
                    table.setTablePartition(queryTablePartition(table));
                    // 获取表的检查约束
                    table.getCheckMapping().putAll(queryCheckMapping(table));
                    // 获取表的 INDEX 信息
                    table.getIndexMapping().putAll(queryIndexMapping(table));
                    // 获取表的外键关联
                    table.getForeignMapping().putAll(queryForeignMapping(table));

                    monitor().recordQueryMetadataTime(ObjectType.TABLE, table.getSimpleObjectName(), stopwatch.getTime());
                    log.info("Query table: \"" + table.getObjectName() + "\" attr finished. Remain: " + total.decrementAndGet());
                    return null;
                }
            });
        }
        // Blocks on the submitted tasks before returning, so the returned tables carry their
        // columns, keys, partitions, checks, indexes and foreign keys.
        template.waitForResult();
        return tableMap;
    }

    @Override
    public Map<String, SybaseaseColumn> queryColumnMapping(final AbstractTable table) throws SQLException {
        // 获取 Column 属性
        String sql1 = this.sqlMapper.getSql("getColumns");
        // Columns are selected by table name and schema name, not by the table id read earlier.
        Object[] args1 = new Object[]{table.getObjectName(), table.getSchemaName()};
        final Map<String, SybaseaseColumn> columnMap = this.jdbcTemplate.queryMap(sql1, args1, new ResultMapHandler<String, SybaseaseColumn>() {
            @Override
            public Map<String, SybaseaseColumn> extract(ResultSet rs) throws SQLException {
                Map<String, SybaseaseColumn> columnMap = new LinkedHashMap<>();
                SybaseaseSchema schema = (SybaseaseSchema) table.getSchema();
                while (rs.next()) {
                    String columnName = rs.getString("column_name");
                    // Rows sharing a column name update the same object and the last row's values
                    // win; putIfAbsent keeps the first insertion, and a fresh SybaseaseColumn is
                    // built for every row even when an existing one ends up reused.
                    SybaseaseColumn column = columnMap.getOrDefault(columnName, new SybaseaseColumn(schema));
                    column.setObjectName(table.getObjectName());
                    column.setColumnName(columnName);
                    column.setColId(rs.getInt("colid"));
                    column.setDataType(rs.getString("type_name"));
                    column.setPrec(rs.getInt("precision"));
                    column.setLength(rs.getInt("length"));
                    column.setScale(rs.getInt("scale"));
                    column.setColumnDefault(rs.getString("column_def"));
                    column.setColumnComment(rs.getString("remarks"));
                    column.setNullable(rs.getString("is_nullable"));
                    columnMap.putIfAbsent(column.getColumnName(), column);
                }
                return columnMap;
            }
        });
        // Only SYBASE_15 gets the extra pass that drops hidden columns and attaches
        // computed-column text; on other versions columnMap is returned as read.
        if (DbType.SYBASE_15.equals(this.getDbType())) {
            this.extractComputeColumns(table, columnMap);
        }
        return columnMap;
    }

    /**
     * Edits columnMap in place from the getComputeColumns rows, matched by column name. Rows whose
     * name is not in the map change nothing: remove finds no entry, and get returns null, which
     * the null check skips.
     */
    private void extractComputeColumns(final AbstractTable table, final Map<String, SybaseaseColumn> columnMap) throws SQLException {
        String sql2 = this.sqlMapper.getSql("getComputeColumns");
        Object[] args2 = new Object[]{table.getObjectName()};
        this.jdbcTemplate.query(sql2, args2, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String columnName = rs.getString("name");
                    if (rs.getInt("status3") == 1) {
                        // Hidden column
                        columnMap.remove(columnName);
                    } else {
                        // Compute column
                        SybaseaseColumn column = columnMap.get(columnName);
                        if (null != column) {
                            // Column was matched.
                            column.setComputeExpr(rs.getString("text"));
                        }
                    }
                }
                return null;
            }

        });
    }

    @Override
    public SybaseaseTablePartition queryTablePartition(final AbstractTable table) throws SQLException {
        // Returning null here means table tasks store no partition for any table on this version.
        if (DbType.SYBASE_12.equals(this.getDbType())) {
            // SYBASE 12 暂不支持分区表
            return null;
        }
        Object[] args = new Object[]{table.getObjectName()};
        String sql1 = this.sqlMapper.getSql("getPartTable");
        // The handler always builds a partition object with the table name set; its type, keys and
        // count are filled only when a row comes back, and only from the first row.
        final SybaseaseTablePartition tablePartition = this.jdbcTemplate.query(sql1, args, new ResultHandler<SybaseaseTablePartition>() {
            @Override
            public SybaseaseTablePartition extract(ResultSet rs) throws SQLException {
                SybaseaseSchema schema = (SybaseaseSchema) table.getSchema();
                SybaseaseTablePartition partition = new SybaseaseTablePartition(schema);
                partition.setObjectName(table.getObjectName());
                if (rs.next()) {
                    partition.setPartitionType(rs.getString("partition_type"));
                    partition.setPartitionKeys(rs.getString("partition_keys"));
                    partition.setPartitions(rs.getInt("partitions"));
                }
                return partition;
            }
        });
        // Example: a ROUNDROBIN table with 1 partition returns null, while a ROUNDROBIN table with
        // 3 partitions, or a table of any other type with 1, goes on. The type comparison ignores
        // case.
        if (tablePartition.getPartitions() < 2 && "ROUNDROBIN".equalsIgnoreCase(tablePartition.getPartitionType())) {
            // 仅有一个分区的 ROUNDROBIN 的表类型，不认为是分区表
            return null;
        }
        // Partition items are fetched only when isHasPartitionItems says so, using the same single
        // table-name argument; each row becomes one item, appended in result order with its name,
        // text and number.
        if (null != tablePartition && tablePartition.isHasPartitionItems()) {
            // 获取分区定义
            String sql2 = this.sqlMapper.getSql("getTabPartitions");
            this.jdbcTemplate.query(sql2, args, new ResultHandler<Void>() {
                @Override
                public Void extract(ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        SybaseaseTablePartition.SybaseaseTablePartitionItem item = new SybaseaseTablePartition.SybaseaseTablePartitionItem();
                        item.setPartitionName(rs.getString("name"));
                        item.setPartitionExpr(rs.getString("text"));
                        item.setPartitionPosition(rs.getInt("number"));
                        tablePartition.getPartitionItems().add(item);
                    }
                    return null;
                }
            });
        }
        return tablePartition;
    }

    /**
     * Builds at most one primary key per table. The first row creates it, named after the table
     * plus "_pk" (table orders gives orders_pk), and every row adds one column with its key_seq.
     * When there are no rows, the result is null, so the table gets no primary key.
     */
    @Override
    public SybaseasePrimaryKey queryPrimaryKey(final AbstractTable table) throws SQLException {
        String sql = this.sqlMapper.getSql("getPrimaryKey");
        Object[] args = new Object[]{table.getObjectName(), table.getSchemaName()};
        return this.jdbcTemplate.query(sql, args, new ResultHandler<SybaseasePrimaryKey>() {
            @Override
            public SybaseasePrimaryKey extract(ResultSet rs) throws SQLException {
                SybaseasePrimaryKey primaryKey = null;
                SybaseaseSchema schema = (SybaseaseSchema) table.getSchema();
                while (rs.next()) {
                    if (null == primaryKey) {
                        primaryKey = new SybaseasePrimaryKey(schema);
                        primaryKey.setObjectName(table.getObjectName());
                        primaryKey.setConstraintName(table.getObjectName() + "_pk");
                    }
                    Integer seq = rs.getInt("key_seq");
                    primaryKey.getConstraintColumns().add(new KeyColumn(rs.getString("column_name"), seq));
                }
                return primaryKey;
            }
        });
    }

    /**
     * Groups key rows into foreign keys by watching key_seq. Each row with key_seq 1 opens a new
     * constraint named table_fk_N, with N counting from 1, and the rows after it join that
     * constraint. For table orders, rows with key_seq 1, 2, 1 give orders_fk_1 with two column
     * pairs and orders_fk_2 with one. The grouping therefore relies on each key's rows arriving
     * together and in sequence order.
     */
    @Override
    public Map<String, SybaseaseForeignKey> queryForeignMapping(final AbstractTable table) throws SQLException {
        String sql = this.sqlMapper.getSql("getForeignKeys");
        Object[] args = new Object[]{table.getObjectName(), table.getSchemaName()};
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, SybaseaseForeignKey>() {
            @Override
            public Map<String, SybaseaseForeignKey> extract(ResultSet rs) throws SQLException {
                Map<String, SybaseaseForeignKey> foreignMap = new LinkedHashMap<>();
                SybaseaseSchema schema = (SybaseaseSchema) table.getSchema();
                int constraintUid = 1;
                String constraintName = null;
                while (rs.next()) {
                    Integer seq = rs.getInt("key_seq");
                    if (seq == 1) {
                        // 键序号为 1 时开始一个新的外键约束
                        constraintName = table.getObjectName() + "_fk_" + constraintUid++;
                    }
                    // Each row rewrites the shared fields of the current constraint with its own
                    // values, so the last row of a group sets the referenced owner and table.
                    SybaseaseForeignKey foreign = foreignMap.getOrDefault(constraintName, new SybaseaseForeignKey(schema));
                    foreign.setObjectName(table.getObjectName());
                    foreign.setConstraintName(constraintName);
                    foreign.setRefTableOwner(rs.getString("pktable_owner"));
                    foreign.setRefTableName(rs.getString("pktable_name"));

                    // 规则处理
                    Integer deleteRule = rs.getInt("delete_rule");
                    // Only a rule value of 1 is mapped, to "R"; any other delete or update rule
                    // leaves that field as the model object holds it.
                    if (deleteRule == 1) {
                        foreign.setDeleteRule("R");
                    }
                    Integer updateRule = rs.getInt("update_rule");
                    if (updateRule == 1) {
                        foreign.setUpdateRule("R");
                    }

                    // Foreign and referenced columns are added in pairs carrying the same key_seq,
                    // so position i in both lists describes one column mapping.
                    foreign.getForeignColumns().add(new KeyColumn(rs.getString("fkcolumn_name"), seq));
                    foreign.getReferencedColumns().add(new KeyColumn(rs.getString("pkcolumn_name"), seq));
                    foreignMap.putIfAbsent(foreign.getConstraintName(), foreign);
                }

                return foreignMap;
            }
        });
    }

    /**
     * Checks are keyed by constrid and bound by table name only. Rows sharing an id replace the
     * text rather than appending to it, so the last row's text is the one kept.
     */
    protected Map<String, SybaseaseCheck> queryCheckMapping(final AbstractTable table) throws SQLException {
        String sql = this.sqlMapper.getSql("getChecks");
        Object[] args = new Object[]{table.getObjectName()};
        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, SybaseaseCheck>() {
            @Override
            public Map<String, SybaseaseCheck> extract(ResultSet rs) throws SQLException {
                Map<String, SybaseaseCheck> checkMap = new LinkedHashMap<>();
                SybaseaseSchema schema = (SybaseaseSchema) table.getSchema();
                while (rs.next()) {
                    String constraintName = rs.getString("constrid");
                    SybaseaseCheck check = checkMap.getOrDefault(constraintName, new SybaseaseCheck(schema));
                    check.setObjectName(table.getObjectName());
                    check.setConstraintName(constraintName);
                    check.setText(rs.getString("text"));
                    checkMap.put(check.getConstraintName(), check);
                }
                return checkMap;
            }
        });
    }

    @Override
    public Map<String, SybaseaseIndex> queryIndexMapping(final AbstractTable table) throws SQLException {
        // 跳过没有索引名的记录
        String sql = this.sqlMapper.getSql("getIndexes");
        Object[] args = new Object[]{table.getObjectName(), table.getSchemaName()};
        final Map<String, SybaseaseIndex> indexMap = this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, SybaseaseIndex>() {
            @Override
            public Map<String, SybaseaseIndex> extract(ResultSet rs) throws SQLException {
                Map<String, SybaseaseIndex> indexMap = new LinkedHashMap<>();
                SybaseaseSchema schema = (SybaseaseSchema) table.getSchema();
                while (rs.next()) {
                    String indexName = rs.getString("index_name");
                    if (indexName == null) {
                        continue;
                    }

                    // Each row adds one column to its index: type and non_unique are reset from
                    // every row, while every row appends a KeyColumn with its position and
                    // collation.
                    SybaseaseIndex index = indexMap.getOrDefault(indexName, new SybaseaseIndex(schema));
                    index.setIndexName(indexName);
                    index.setObjectName(table.getObjectName());
                    index.setType(rs.getInt("type"));
                    index.setNonUnique(rs.getInt("non_unique"));

                    String col = rs.getString("column_name");
                    Integer seq = rs.getInt("seq_in_index");
                    index.getIndexColumns().add(new KeyColumn(col, seq, rs.getString("collation")));
                    indexMap.putIfAbsent(index.getIndexName(), index);
                }
                return indexMap;
            }
        });

        // The two SYBASE_15 passes only update indexes already in the map, so they must run after
        // the map is built and are skipped when it is empty.
        if (DbType.SYBASE_15.equals(this.getDbType()) && MapUtils.isNotEmpty(indexMap)) {
            // 构建本地索引
            this.queryIndexPartitions(table, indexMap);

            // SYBASE 15 获取附加属性
            this.queryIndexExpressions(table, indexMap);
        }

        return indexMap;
    }

    /**
     * Marks an index LOCAL when any of its getIndPartitions rows has a data_partitionid above 0.
     * Indexes without such a row keep their existing locality, and rows naming indexes not in the
     * map are skipped.
     */
    private void queryIndexPartitions(final AbstractTable table, final Map<String, SybaseaseIndex> indexMap) throws SQLException {
        String sql = this.sqlMapper.getSql("getIndPartitions");
        Object[] args = new Object[]{table.getObjectName()};
        // 处理分区索引
        this.jdbcTemplate.query(sql, args, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String indexName = rs.getString("index_name");

                    SybaseaseIndex index = indexMap.get(indexName);
                    if (null != index && rs.getInt("data_partitionid") > 0) {
                        index.setLocality("LOCAL");
                    }
                }
                return null;
            }
        });
    }

    /**
     * For each getFuncIndexColumns row with status3 equal to 1 on a known index, finds the index's
     * key columns whose name equals the trimmed column_name, ignoring case. Each match is flagged
     * as an expression, and the cleaned expression text replaces its name.
     */
    private void queryIndexExpressions(final AbstractTable table, final Map<String, SybaseaseIndex> indexMap) throws SQLException {
        String sql2 = this.sqlMapper.getSql("getFuncIndexColumns");
        Object[] args2 = new Object[]{table.getObjectName()};
        this.jdbcTemplate.query(sql2, args2, new ResultHandler<Void>() {
            @Override
            public Void extract(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String indexName = rs.getString("index_name");
                    SybaseaseIndex index = indexMap.get(indexName);
                    if (null != index && rs.getInt("status3") == 1) {
                        // 索引列为表达式
                        String columnName = rs.getString("column_name").trim();
                        // Once renamed, a key column no longer carries the plain column name, so a
                        // later row with that same name will not match it again.
                        for (KeyColumn keyColumn : index.getIndexColumns()) {
                            if (columnName.equalsIgnoreCase(keyColumn.getColumnName())) {
                                String columnExpr = rs.getString("column_expr").trim();
                                // A leading "AS" followed by whitespace and a trailing
                                // whitespace-prefixed " MATERIALIZED" are removed,
                                // case-sensitively. For example, "AS upper(name) MATERIALIZED"
                                // becomes "upper(name)".
                                columnExpr = columnExpr.replaceAll("(^AS\\s+|\\s+MATERIALIZED$)", "");
                                // 按列名匹配到的列设置为表达式，列名则做为表达式
                                keyColumn.setExpression(true);
                                keyColumn.setColumnName(columnExpr);
                            }
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Trigger source arrives as several text rows per trigger, bound by schema uid. The rows for
     * each name are joined in result order, and each joined text becomes one trigger with fullText
     * set.
     */
    @Override
    public Map<String, SybaseaseTrigger> queryTriggerMapping(final AbstractSchema schema) throws SQLException {
        String sql = this.sqlMapper.getSql("getTriggers");
        Object[] args = new Object[]{((SybaseaseSchema) schema).getUid()};

        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, SybaseaseTrigger>() {
            @Override
            public Map<String, SybaseaseTrigger> extract(ResultSet rs) throws SQLException {
                Map<String, StringBuilder> builderMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String objectName = rs.getString("name");
                    // getOrDefault followed by putIfAbsent lets a name's first row create the
                    // builder and later rows extend that same builder; rows "CREATE " then
                    // "TRIGGER t1" for name t1 give "CREATE TRIGGER t1".
                    StringBuilder sb = builderMap.getOrDefault(objectName, new StringBuilder());
                    sb.append(rs.getString("text"));
                    builderMap.putIfAbsent(objectName, sb);
                }

                Map<String, SybaseaseTrigger> triggerMap = new LinkedHashMap<>();
                for (Map.Entry<String, StringBuilder> entry : builderMap.entrySet()) {
                    SybaseaseTrigger trigger = new SybaseaseTrigger((SybaseaseSchema) schema);
                    trigger.setFullText(true);
                    trigger.setObjectName(entry.getKey());
                    trigger.setText(String.valueOf(entry.getValue()));
                    triggerMap.putIfAbsent(trigger.getObjectName(), trigger);
                }
                // Clearing only drops the temporary buffers; each trigger already holds its own
                // String built by String.valueOf.
                builderMap.clear();
                return triggerMap;
            }
        });
    }

    /**
     * Uses the same chunk-joining scheme as triggers, bound by schema uid: each view's text is its
     * rows concatenated in result order, keyed by view name.
     */
    @Override
    public Map<String, SybaseaseView> queryViewMapping(final AbstractSchema schema) throws SQLException {
        String sql = this.sqlMapper.getSql("getViews");
        Object[] args = new Object[]{((SybaseaseSchema) schema).getUid()};

        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, SybaseaseView>() {
            @Override
            public Map<String, SybaseaseView> extract(ResultSet rs) throws SQLException {
                Map<String, StringBuilder> builderMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String objectName = rs.getString("name");
                    StringBuilder sb = builderMap.getOrDefault(objectName, new StringBuilder());
                    sb.append(rs.getString("text"));
                    builderMap.putIfAbsent(objectName, sb);
                }

                Map<String, SybaseaseView> viewMap = new LinkedHashMap<>();
                for (Map.Entry<String, StringBuilder> entry : builderMap.entrySet()) {
                    SybaseaseView view = new SybaseaseView((SybaseaseSchema) schema);
                    view.setFullText(true);
                    view.setObjectName(entry.getKey());
                    view.setText(String.valueOf(entry.getValue()));
                    viewMap.putIfAbsent(view.getObjectName(), view);
                }
                builderMap.clear();
                return viewMap;
            }
        });
    }

    /**
     * Functions are rebuilt the same way, one joined text per name in result order, with fullText
     * set on each.
     */
    @Override
    public Map<String, SybaseaseFunction> queryFunctionMapping(final AbstractSchema schema) throws SQLException {
        String sql = this.sqlMapper.getSql("getFunctions");
        Object[] args = new Object[]{((SybaseaseSchema) schema).getUid() };

        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, SybaseaseFunction>() {
            @Override
            public Map<String, SybaseaseFunction> extract(ResultSet rs) throws SQLException {
                Map<String, StringBuilder> builderMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String objectName = rs.getString("name");
                    StringBuilder sb = builderMap.getOrDefault(objectName, new StringBuilder());
                    sb.append(rs.getString("text"));
                    builderMap.putIfAbsent(objectName, sb);
                }

                Map<String, SybaseaseFunction> functionMap = new LinkedHashMap<>();
                for (Map.Entry<String, StringBuilder> entry : builderMap.entrySet()) {
                    SybaseaseFunction function = new SybaseaseFunction((SybaseaseSchema) schema);
                    function.setFullText(true);
                    function.setObjectName(entry.getKey());
                    function.setText(String.valueOf(entry.getValue()));
                    functionMap.putIfAbsent(function.getObjectName(), function);
                }
                builderMap.clear();
                return functionMap;
            }
        });
    }

    /**
     * Procedures follow the identical scheme: the schema uid filters the rows, and each name's
     * text rows are joined into one fullText procedure.
     */
    @Override
    public Map<String, SybaseaseProcedure> queryProcedureMapping(final AbstractSchema schema) throws SQLException {
        String sql = this.sqlMapper.getSql("getProcedures");
        Object[] args = new Object[]{((SybaseaseSchema) schema).getUid()};

        return this.jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, SybaseaseProcedure>() {
            @Override
            public Map<String, SybaseaseProcedure> extract(ResultSet rs) throws SQLException {
                Map<String, StringBuilder> builderMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String objectName = rs.getString("name");
                    StringBuilder sb = builderMap.getOrDefault(objectName, new StringBuilder());
                    sb.append(rs.getString("text"));
                    builderMap.putIfAbsent(objectName, sb);
                }

                Map<String, SybaseaseProcedure> procedureMap = new LinkedHashMap<>();
                for (Map.Entry<String, StringBuilder> entry : builderMap.entrySet()) {
                    SybaseaseProcedure procedure = new SybaseaseProcedure((SybaseaseSchema) schema);
                    procedure.setFullText(true);
                    procedure.setObjectName(entry.getKey());
                    procedure.setText(String.valueOf(entry.getValue()));
                    procedureMap.putIfAbsent(procedure.getObjectName(), procedure);
                }
                builderMap.clear();
                return procedureMap;
            }
        });
    }
}
