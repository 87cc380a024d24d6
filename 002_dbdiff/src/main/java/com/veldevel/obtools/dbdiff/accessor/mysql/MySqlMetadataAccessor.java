/*
 * Reads the schema metadata of a MySQL-family server (tables, views, events, triggers, functions,
 * procedures and optional dependencies) from information_schema and builds a MySql56Database model
 * from it. queryMetadata is the entry point: it loads the schema row first, and stops with an
 * empty database if that row is missing. It then runs one query method per object type enabled by
 * isChecked. Tables take the longest path: one query lists them, then one task per table is
 * submitted to a thread pool to load its columns, keys, checks, indexes and partitions.
 * Server-dependent columns and statements are chosen by comparing getDbType() against DbType
 * constants.
 */
package com.veldevel.obtools.dbdiff.accessor.mysql;

import com.google.common.collect.Maps;
import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.time.Stopwatch;
import com.veldevel.obtools.common.utils.ArrayUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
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
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlRoutine;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Column;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Database;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Dependency;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Event;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56ForeignKey;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Function;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Index;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56PrimaryKey;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Procedure;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Routine;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Table;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56TablePartition;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Trigger;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56UniqueKey;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56View;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql80Check;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MySql 元数据查询
 */
public class MySqlMetadataAccessor extends AbstractMetadataAccessor {

    /**
     * Shared by all instances and by the per-table worker threads started in queryTableMapping.
     */
    private static final Logger log = LoggerFactory.getLogger(MySqlMetadataAccessor.class);

    /**
     * Bound as (schema, table, constraint type). queryPrimaryKey passes the PRIMARY type name and
     * queryUniqueMapping the UNIQUE one, so one statement serves both key kinds.
     */
    static final String QUERY_CONST_SQL = "SELECT CONSTRAINT_NAME FROM information_schema.TABLE_CONSTRAINTS "
            + "WHERE TABLE_SCHEMA=? AND TABLE_NAME=? AND CONSTRAINT_TYPE=?";

    /**
     * The ORDER BY makes key columns arrive in key order, which is the order they are appended to
     * a constraint's column list.
     */
    static final String QUERY_KEYCOL_SQL = "SELECT COLUMN_NAME,ORDINAL_POSITION FROM information_schema.KEY_COLUMN_USAGE "
            + "WHERE (TABLE_SCHEMA,TABLE_NAME,CONSTRAINT_NAME)=(?,?,?) ORDER BY ORDINAL_POSITION ASC";

    /**
     * Not complete SQL: callers append a parenthesised list of one "?" per key column after IN,
     * and bind the constraint name as INDEX_NAME because a key's index row in STATISTICS carries
     * that name.
     */
    static final String QUERY_IDXDESC_FORMAT = "SELECT COLUMN_NAME,COLLATION,SUB_PART,INDEX_COMMENT FROM information_schema.STATISTICS "
            + "WHERE (TABLE_SCHEMA,TABLE_NAME,INDEX_NAME)=(?,?,?) AND COLUMN_NAME IN ";

    /**
     * Default statement for listing foreign key names of one table, bound as (schema, table).
     */
    static final String QUERY_REF_SQL = "SELECT CONSTRAINT_NAME FROM information_schema.REFERENTIAL_CONSTRAINTS "
            + "WHERE CONSTRAINT_SCHEMA=? AND TABLE_NAME=?";

    /**
     * Used instead of QUERY_REF_SQL on the TiDB versions selected in queryForeignMapping. A
     * foreign key is taken to be any KEY_COLUMN_USAGE constraint name absent from
     * TABLE_CONSTRAINTS, so schema and table are bound twice, four parameters in all.
     */
    static final String QUERY_REF_SQL_TIDB = "SELECT DISTINCT CONSTRAINT_NAME FROM information_schema.KEY_COLUMN_USAGE "
            + "WHERE TABLE_SCHEMA=? AND TABLE_NAME=? "
            + "AND CONSTRAINT_NAME NOT IN (SELECT CONSTRAINT_NAME FROM information_schema.TABLE_CONSTRAINTS "
            + "WHERE TABLE_SCHEMA=? AND TABLE_NAME=?)";

    /**
     * Returns one row per column of a foreign key, pairing the local column with the referenced
     * schema, table and column; bound as (schema, table, constraint name).
     */
    static final String QUERY_REFKEYCOL_SQL = "SELECT COLUMN_NAME,ORDINAL_POSITION,REFERENCED_TABLE_SCHEMA,REFERENCED_TABLE_NAME,REFERENCED_COLUMN_NAME,POSITION_IN_UNIQUE_CONSTRAINT "
            + "FROM information_schema.KEY_COLUMN_USAGE "
            + "WHERE (TABLE_SCHEMA,TABLE_NAME,CONSTRAINT_NAME)=(?,?,?)";

    /**
     * Needs the referenced table name as a fourth parameter, so it can only run after
     * QUERY_REFKEYCOL_SQL has filled that name in.
     */
    static final String QUERY_REFRULE_SQL = "SELECT UPDATE_RULE,DELETE_RULE FROM information_schema.REFERENTIAL_CONSTRAINTS "
            + "WHERE (CONSTRAINT_SCHEMA,TABLE_NAME,CONSTRAINT_NAME,REFERENCED_TABLE_NAME)=(?,?,?,?)";

    /**
     * All query state (jdbcTemplate, sqlMapper, schema name, filters, db type) comes from the
     * superclass through the configure object.
     */
    public MySqlMetadataAccessor(Configure configure) {
        super(configure);
    }

    @Override
    public MySql56Database queryMetadata() throws Exception {
        // One stopwatch is reused by every section; each section resets it, so each log line
        // reports only that section's time.
        Stopwatch stopwatch = Stopwatch.createUnstarted();
        MySql56Schema schema = querySchema();
        MySql56Database database = new MySql56Database(schema);
        // The database object is created before the null check so a caller always gets a non-null
        // result; with no schema row it holds no objects.
        if (schema == null) {
            log.error("Schema: {} was not found", getSchemaName());
            return database;
        }
        /*  Dependencies */
        stopwatch.reset().start();
        // Dependencies are loaded only when the global option asks for them, but checkReference
        // runs either way. The dependency log line therefore also counts the time spent in
        // checkReference.
        if (this.getGlobal().isComputeDependencies()) {
            database.getDependencies().addAll(queryDependencies(schema));
        }
        /* Check references */
        super.checkReference(database);
        log.info("Query {} dependencies elapsed {}", database.getDependencies().size(), stopwatch);
        /*  Table */
        if (isChecked(ObjectType.TABLE)) {
            // Each block below fills one mapping of the database only when its object type is
            // enabled; a disabled type leaves its mapping as the database created it.
            stopwatch.reset().start();
            database.getTableMapping().putAll(queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.getTableMapping().size(), stopwatch);
        }
        /*  View */
        if (isChecked(ObjectType.VIEW)) {
            stopwatch.reset().start();
            database.getViewMapping().putAll(queryViewMapping(schema));
            log.info("Query {} views elapsed {}", database.getViewMapping().size(), stopwatch);
        }
        /*  Event */
        if (isChecked(ObjectType.EVENT)) {
            stopwatch.reset().start();
            database.getEventMapping().putAll(queryEventMapping(schema));
            log.info("Query {} events elapsed {}", database.getEventMapping().size(), stopwatch);
        }
        /*  Trigger */
        if (isChecked(ObjectType.TRIGGER)) {
            stopwatch.reset().start();
            database.getTriggerMapping().putAll(queryTriggerMapping(schema));
            log.info("Query {} triggers elapsed {}", database.getTriggerMapping().size(), stopwatch);
        }
        /*  Function */
        if (isChecked(ObjectType.FUNCTION)) {
            stopwatch.reset().start();
            database.getFunctionMapping().putAll(queryFunctionMapping(schema));
            log.info("Query {} funtions elapsed {}", database.getFunctionMapping().size(), stopwatch);
        }
        /*  Procedure */
        if (isChecked(ObjectType.PROCEDURE)) {
            stopwatch.reset().start();
            database.getProcedureMapping().putAll(queryProcedureMapping(schema));
            log.info("Query {} procedures elapsed {}", database.getProcedureMapping().size(), stopwatch);
        }
        // Object types are queried one after another here; only the per-table attribute loading
        // inside queryTableMapping runs in parallel.
        return database;
    }

    @Override
    public MySql56Schema querySchema() throws SQLException {
        // The statement text is looked up by key in sqlMapper, and the schema name is its only
        // parameter.
        final String sql = sqlMapper.getSql("getSchema");
        Object[] args = new Object[]{getSchemaName()};
        return jdbcTemplate.query(sql, args, new ResultHandler<MySql56Schema>() {
            @Override
            public MySql56Schema extract(ResultSet rs) throws SQLException {
                /* get schema param attr */
                MySql56Schema schema = new MySql56Schema(getGlobal(), getDbType(), getSchemaName());
                // Only the first row is read. With no row the handler returns null, and
                // queryMetadata treats that as a missing schema.
                if (rs.next()) {
                    schema.setCatalogName(rs.getString("CATALOG_NAME"));
                    schema.setDefaultCollationName(rs.getString("DEFAULT_COLLATION_NAME"));
                    schema.setDefaultCharacterSetName(rs.getString("DEFAULT_CHARACTER_SET_NAME"));
                    return schema;
                }
                // A null here makes queryMetadata skip every other query.
                return null;
            }
        });
    }

    @Override
    public Collection<MySql56Dependency> queryDependencies(final AbstractSchema schema) throws SQLException {
        // All dependency rows of the schema come from one statement bound to the schema name.
        final String sql = sqlMapper.getSql("getDependencies");
        Object[] args = new Object[]{getSchemaName()};
        return jdbcTemplate.queryList(sql, args, new ResultsHandler<MySql56Dependency>() {
            @Override
            public Collection<MySql56Dependency> extract(ResultSet rs) throws SQLException {
                // The cast requires the caller to pass a MySql56Schema; any other AbstractSchema
                // fails with ClassCastException inside the handler.
                MySql56Schema target = (MySql56Schema) schema;
                List<MySql56Dependency> dependencies = new ArrayList<>();
                while (rs.next()) {
                    MySql56Dependency dependency = new MySql56Dependency(target);
                    dependency.setObjType(rs.getString("OBJ_TYPE"));
                    dependency.setObjName(rs.getString("OBJ_NAME"));
                    dependency.setRefObjType(rs.getString("REF_TYPE"));
                    dependency.setRefObjName(rs.getString("REF_NAME"));
                    dependency.setRefObjOwner(rs.getString("REF_OWNER"));
                    // A row is kept only when both the object type and the referenced object type
                    // are non-null; rows missing either are logged and dropped.
                    if (dependency.getObjType() != null && dependency.getRefObjType() != null) {
                        dependencies.add(dependency);
                        continue;
                    }
                    log.warn("ObjType: " + dependency.getObjType() + " RefObjType: " + dependency.getRefObjType());
                }
                return dependencies;
            }
        });
    }

    /*------------------------------ Table ------------------------------*/

    @Override
    public Map<String, MySql56Table> queryTableMapping(final AbstractSchema schema) throws SQLException {
        // Parameters are ordered as schema name, the BASE_TABLE type name, then the TABLE filter
        // values appended by ArrayUtils.merge. The placeholders in the bound statement must appear
        // in that order.
        final String sql = bindings(ObjectType.TABLE, sqlMapper.getSql("getTables"));
        Object[] args = new Object[]{getSchemaName(), ObjectType.BASE_TABLE.getName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLE));
        final Map<String, MySql56Table> tableMap = jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql56Table>() {
            @Override
            public Map<String, MySql56Table> extract(ResultSet rs) throws SQLException {
                // LinkedHashMap keeps tables in result-set order, which is also the order tasks
                // are submitted later; a repeated name keeps its first position but takes the
                // later row's object.
                Map<String, MySql56Table> tableMap = new LinkedHashMap<>();
                while (rs.next()) {
                    MySql56Table table = new MySql56Table((MySql56Schema) schema);
                    table.setObjectName(rs.getString("TABLE_NAME"));
                    table.setRowFormat(rs.getString("ROW_FORMAT"));
                    table.setEngine(rs.getString("ENGINE"));
                    table.setAutoIncrement(rs.getBigDecimal("AUTO_INCREMENT"));
                    table.setCreateOptions(rs.getString("CREATE_OPTIONS"));
                    table.setTableCollation(rs.getString("TABLE_COLLATION"));
                    table.setTableComment(rs.getString("TABLE_COMMENT"));
                    // An explicit character set is preferred. Without one it is taken from the
                    // collation prefix before the first underscore, e.g. "latin1_swedish_ci" gives
                    // "latin1". If both are blank the table's character set is not set.
                    String charset = rs.getString("CHARACTER_SET_NAME");
                    String collation = table.getTableCollation();
                    if (StringUtils.isNotBlank(charset)) {
                        table.setCharacterSetName(charset);
                    } else if (StringUtils.isNotBlank(collation)) {
                        // utf8_general_ci
                        table.setCharacterSetName(collation.split("_")[0]);
                    }
                    // The table is keyed by its plain name, which the per-table queries later bind
                    // as TABLE_NAME.
                    tableMap.put(table.getObjectName(), table);
                }
                return tableMap;
            }
        });
        // With no tables the method returns a fresh empty map and never starts the thread pool.
        if (MapUtils.isEmpty(tableMap)) {
            log.warn("No tables were found in the schema [ {} ]", getSchemaName());
            return Maps.newLinkedHashMap();
        }
        /* query the attributes of each table in parallel */
        ExecutorTemplate<Object> template = new ExecutorTemplate<>("DBCat-ThreadPool-");
        // Each task below mutates only its own table object; the shared map is not structurally
        // changed while the tasks run.
        final Collection<MySql56Table> tables = tableMap.values();
        // The counter is decremented from worker threads, so it is atomic; its value only drives
        // the remaining-count log line.
        final AtomicInteger total = new AtomicInteger(tables.size());
        // One Callable per table. An exception from any query escapes call() and is left to
        // ExecutorTemplate to handle.
        for (final MySql56Table table : tables) {
            template.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Times this table only; the result is reported to the monitor under the
                    // table's simple name.
                    Stopwatch watch = Stopwatch.createStarted();
                    /* column */
                    table.getColumnMapping().putAll(queryColumnMapping(table));
                    /* primary key */
                    table.setPrimaryKey(queryPrimaryKey(table));
                    // Check constraints are queried only for the server types and versions matched
                    // by the three isSubsequentFrom conditions. Other servers skip
                    // queryCheckMapping, and their check mapping stays as the table created it.
                    DbType dbType = getDbType();
                    final String dbTypeName = dbType.getType();
                    // Each alternative is grouped as (type equals X && version test), because &&
                    // binds tighter than ||.
                    if (DbType.MYSQL_80.getType().equals(dbTypeName) && dbType.isSubsequentFrom(DbType.MYSQL_8016)
                            || DbType.MARIADB_101.getType().equals(dbTypeName) && dbType.isSubsequentFrom(DbType.MARIADB_10222)
                            || DbType.TENCENTDB_MYSQL_56.getType().equals(dbTypeName) && dbType.isSubsequentFrom(DbType.TENCENTDB_MYSQL_80)) {
                        table.getCheckMapping().putAll(queryCheckMapping(table));
                    }
                    // Unique keys, foreign keys and indexes are loaded in sequence inside the same
                    // task, each issuing its own statements through jdbcTemplate.
                    table.getUniqueMapping().putAll(queryUniqueMapping(table));
                    table.getForeignMapping().putAll(queryForeignMapping(table));
                    table.getIndexMapping().putAll(queryIndexMapping(table));
                    /* check if set partition information */
                    String createOptions = table.getCreateOptions();
                    // The partition query runs only when CREATE_OPTIONS contains "partitioned", so
                    // unpartitioned tables cost no extra statement.
                    if (createOptions != null && createOptions.contains("partitioned")) {
                        MySql56TablePartition partition = queryTablePartition(table);
                        if (partition != null) {
                            // The partition receives the table's column names, which is why
                            // columns must be loaded earlier in this task; a null result from
                            // queryTablePartition leaves the table without a partition.
                            partition.setColumnSet(table.getColumnMapping().keySet());
                            table.setTablePartition(partition);
                        }
                    }
                    // Elapsed time is recorded per table after every attribute query has finished,
                    // so it includes the partition query when one ran.
                    monitor().recordQueryMetadataTime(ObjectType.TABLE, table.getSimpleObjectName(), watch.getTime());
                    // The remaining count goes down once per finished table, in completion order
                    // rather than submission order.
                    log.info("Query table: \"{}\" attr finished. Remain: {}", table.getObjectName(), total.decrementAndGet());
                    return null;
                }
            });
        }
        // The tables are returned only after waitForResult is called, because the submitted tasks
        // are what fill each table's columns, keys, indexes and partition.
        template.waitForResult();
        return tableMap;
    }

    @Override
    public Map<String, MySql56Column> queryColumnMapping(final AbstractTable table) throws SQLException {
        // Bound as (schema, table); called from worker threads, so it uses only local state and
        // the given table.
        final String sql = sqlMapper.getSql("getColumns");
        Object[] args = new Object[]{getSchemaName(), table.getObjectName()};
        final Map<String, MySql56Column> columnMap = jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql56Column>() {
            @Override
            public Map<String, MySql56Column> extract(ResultSet rs) throws SQLException {
                MySql56Schema schema = (MySql56Schema) table.getSchema();
                Map<String, MySql56Column> columnMapping = new LinkedHashMap<>();
                // The flags are computed once per result set, before the row loop. They decide
                // which version-specific columns are read, since asking a ResultSet for a label it
                // does not have throws SQLException.
                final String type = getDbType().getType();
                boolean isGenExprExists = DbType.TIDB_4.getType().equals(type) || DbType.MARIADB_101.getType().equals(type);
                isGenExprExists |= DbType.MYSQL_56.getType().equals(type) && getDbType().isSubsequent(DbType.MYSQL_56);
                isGenExprExists |= DbType.TENCENTDB_MYSQL_56.getType().equals(type) && getDbType().isSubsequent(DbType.TENCENTDB_MYSQL_56);
                // DATETIME_PRECISION is read only for the MYSQL_56 type at or after the MYSQL_56
                // version; other servers leave the column's date-time precision unset.
                boolean isDataTimePrecisionSupported = DbType.MYSQL_56.getType().equals(type)
                        && getDbType().isSubsequentFrom(DbType.MYSQL_56);
                // SRS_ID is read only for the MYSQL_80 type under the MYSQL_80 version test.
                boolean isSRIDSupported = DbType.MYSQL_80.getType().equals(type) && getDbType().isSubsequentFrom(DbType.MYSQL_80);
                // Every row becomes one column keyed by column name in result order; the column's
                // object name is the table name, not the column name.
                while (rs.next()) {
                    MySql56Column column = new MySql56Column(schema);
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
                    column.setNumericScale(rs.getInt("NUMERIC_SCALE"));
                    column.setNumericPrecision(rs.getInt("NUMERIC_PRECISION"));
                    // getInt returns 0 for SQL NULL, so a null precision and a precision of 0
                    // cannot be told apart here; the same holds for the scale and precision reads
                    // above.
                    if (isDataTimePrecisionSupported) {
                        column.setDateTimePrecision(rs.getInt("DATETIME_PRECISION"));
                    }
                    column.setCharacterOctetLength(rs.getLong("CHARACTER_OCTET_LENGTH"));
                    column.setCharacterMaximumLength(rs.getLong("CHARACTER_MAXIMUM_LENGTH"));
                    if (isGenExprExists) {
                        column.setGenerationExpression(rs.getString("GENERATION_EXPRESSION"));
                    }
                    if (isSRIDSupported) {
                        column.setSrid(rs.getInt("SRS_ID"));
                    }
                    // A repeated column name replaces the earlier column object but keeps its
                    // original position in the map.
                    columnMapping.put(column.getColumnName(), column);
                }
                return columnMapping;
            }
        });
        return columnMap;
    }

    @Override
    public MySql56TablePartition queryTablePartition(final AbstractTable table) throws SQLException {
        // Bound as (schema, table). The result set holds one row per partition, or per partition
        // and subpartition pair when subpartitions exist.
        final String sql = sqlMapper.getSql("getTabPartitions");
        Object[] args = new Object[]{getSchemaName(), table.getObjectName()};
        return jdbcTemplate.query(sql, args, new ResultHandler<MySql56TablePartition>() {
            @Override
            public MySql56TablePartition extract(ResultSet rs) throws SQLException {
                // Stays null when the result set is empty, and the caller then leaves the table
                // without a partition.
                MySql56TablePartition partition = null;
                MySql56Schema schema = (MySql56Schema) table.getSchema();
                // Maps each partition name to its subpartition items; it is also the record of
                // partition names already seen when subpartitions exist.
                Map<String, List<AbstractMySqlTablePartition.MySqlPartitionItem>> subPartMap = new LinkedHashMap<>();
                while (rs.next()) {
                    // Method and expression are taken from the first row only, since they describe
                    // the whole table.
                    if (partition == null) {
                        partition = new MySql56TablePartition(schema);
                        partition.setObjectName(table.getObjectName());
                        partition.setPartitionMethod(rs.getString("PARTITION_METHOD"));
                        partition.setPartitionExpression(rs.getString("PARTITION_EXPRESSION"));
                    }
                    String partname = rs.getString("PARTITION_NAME");
                    AbstractMySqlTablePartition.MySqlPartitionItem partItem = new AbstractMySqlTablePartition.MySqlPartitionItem();
                    partItem.setPartitionName(partname);
                    partItem.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                    partItem.setPartitionComment(rs.getString("PARTITION_COMMENT"));
                    partItem.setPartitionDescription(rs.getString("PARTITION_DESCRIPTION"));
                    partItem.setPartitionOrdinalPosition(rs.getInt("PARTITION_ORDINAL_POSITION"));
                    // One item is appended per partition name, in result order.
                    if (!subPartMap.containsKey(partname)) {
                        partition.getTablePartitions().add(partItem);
                    }
                    // Without subpartitions subPartMap never gains keys, so the containsKey test
                    // above appends an item for every row, one row being one partition. With
                    // subpartitions only the first row of each partition adds its item.
                    String subPartitionName = rs.getString("SUBPARTITION_NAME");
                    if (StringUtils.isNotBlank(subPartitionName)) {
                        partition.setSubPartitionMethod(rs.getString("SUBPARTITION_METHOD"));
                        partition.setSubPartitionExpression(rs.getString("SUBPARTITION_EXPRESSION"));
                        // Items for one partition gather in a single list: the first row creates
                        // it and putIfAbsent stores it, and later rows fetch the same list and
                        // append to it.
                        List<AbstractMySqlTablePartition.MySqlPartitionItem> subPartItems = subPartMap.getOrDefault(partname, new ArrayList<>());
                        AbstractMySqlTablePartition.MySqlPartitionItem subPartItem = new AbstractMySqlTablePartition.MySqlPartitionItem();
                        subPartItem.setSubPartitionName(subPartitionName);
                        subPartItem.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                        subPartItem.setPartitionComment(rs.getString("PARTITION_COMMENT"));
                        subPartItem.setSubPartitionOrdinalPosition(rs.getInt("SUBPARTITION_ORDINAL_POSITION"));
                        subPartItems.add(subPartItem);
                        // put wrapper list
                        subPartMap.putIfAbsent(partname, subPartItems);
                    }
                    // Copied on every row; the lists are the same objects each time, so the final
                    // mapping holds every subpartition gathered by the end of the loop.
                    partition.getTableSubPartitionMapping().putAll(subPartMap);
                }
                // Subpartition method and expression are overwritten on each row that has a
                // subpartition name, so the last such row's values remain.
                return partition;
            }
        });
    }

    @Override
    public MySql56PrimaryKey queryPrimaryKey(final AbstractTable table) throws SQLException {
        // The constraint type passed is the PRIMARY type name, and the first statement only finds
        // the constraint's name.
        Object[] args = new Object[]{getSchemaName(), table.getObjectName(), ObjectType.PRIMARY.getName()};
        MySql56PrimaryKey primaryKey = jdbcTemplate.query(QUERY_CONST_SQL, args, new ResultHandler<MySql56PrimaryKey>() {
            @Override
            public MySql56PrimaryKey extract(ResultSet rs) throws SQLException {
                MySql56PrimaryKey primaryKey = null;
                // The handler returns on the first row, so at most one primary key is built, and
                // null means the table has no primary key row.
                while (rs.next()) {
                    if (primaryKey == null) {
                        primaryKey = new MySql56PrimaryKey((MySql56Schema) table.getSchema());
                        primaryKey.setObjectName(table.getObjectName());
                        primaryKey.setConstraintName(rs.getString("CONSTRAINT_NAME"));
                        return primaryKey;
                    }
                }
                return primaryKey;
            }
        });
        // The follow-up statements run only when a primary key exists, so tables without one issue
        // a single query here.
        if (primaryKey != null) {
            args = new Object[]{getSchemaName(), table.getObjectName(), primaryKey.getConstraintName()};
            final Map<String, KeyColumn> keyColumnMapping = new LinkedHashMap<>();
            // Key columns arrive in ORDINAL_POSITION order and go both into the key's column list
            // and into a local name lookup used by the next statement.
            jdbcTemplate.query(QUERY_KEYCOL_SQL, args, new ResultHandler<Void>() {
                @Override
                public Void extract(ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        String columnName = rs.getString("COLUMN_NAME");
                        KeyColumn keyColumn = new KeyColumn(columnName, rs.getInt("ORDINAL_POSITION"));
                        keyColumnMapping.put(columnName, keyColumn);
                        primaryKey.getConstraintColumns().add(keyColumn);
                    }
                    return null;
                }
            });
            // column names are bound as parameters after the three key arguments
            List<Object> descArgs = new ArrayList<>(Arrays.asList(args));
            // For a key on columns a and b the statement ends with "COLUMN_NAME IN (?,?)", and the
            // parameters are schema, table, constraint name, a, b. Each "?" matches one added
            // column name.
            primaryKey.getConstraintColumns().forEach(e -> descArgs.add(e.getColumnName()));
            String sql = QUERY_IDXDESC_FORMAT + "(" + primaryKey.getConstraintColumns().stream()
                    .map(e -> "?")
                    .collect(Collectors.joining(",")) + ")";
            // STATISTICS rows add prefix length and sort order to the KeyColumn objects already in
            // the key; rows whose column is not in the lookup are ignored.
            jdbcTemplate.query(sql, descArgs.toArray(), new ResultHandler<Void>() {
                @Override
                public Void extract(ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        KeyColumn keyColumn = keyColumnMapping.get(rs.getString("COLUMN_NAME"));
                        // The lookup holds the same KeyColumn instances as the key, so the setters
                        // update the key's columns directly.
                        if (keyColumn != null) {
                            keyColumn.setSubPart(rs.getString("SUB_PART"));
                            keyColumn.setColumnOrder(rs.getString("COLLATION"));
                        }
                    }
                    return null;
                }
            });
            // Only the local lookup is emptied; the KeyColumn objects stay in the primary key's
            // column list.
            keyColumnMapping.clear();
        }
        return primaryKey;
    }

    /**
     * Called only under the version test in queryTableMapping. Rows are grouped by constraint
     * name, and the statement text comes from the getChecks entry.
     */
    protected Map<String, MySql80Check> queryCheckMapping(final AbstractTable table) throws SQLException {
        final String sql = sqlMapper.getSql("getChecks");
        Object[] args = new Object[]{getSchemaName(), table.getObjectName()};
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql80Check>() {
            @Override
            public Map<String, MySql80Check> extract(ResultSet rs) throws SQLException {
                MySql56Schema schema = (MySql56Schema) table.getSchema();
                Map<String, MySql80Check> checkMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    String constName = rs.getString("CONSTRAINT_NAME");
                    // A repeated constraint name reuses its existing check, so its clause is
                    // overwritten by the later row.
                    MySql80Check check = checkMapping.getOrDefault(constName, new MySql80Check(schema));
                    check.setObjectName(table.getObjectName());
                    check.setConstraintName(constName);
                    String checkClause = rs.getString("CHECK_CLAUSE");
                    // On MariaDB types the clause is passed through check.enclose before it is
                    // stored; other servers store CHECK_CLAUSE as read.
                    if (getDbType().isMariaDbType()) {
                        checkClause = check.enclose(checkClause).toString();
                    }
                    check.setCheckClause(checkClause);
                    // Putting under the same name keeps the first insertion position in the
                    // LinkedHashMap.
                    checkMapping.put(check.getConstraintName(), check);
                }
                return checkMapping;
            }
        });
    }

    @Override
    public Map<String, MySql56UniqueKey> queryUniqueMapping(final AbstractTable table) throws SQLException {
        // Same constraint statement as the primary key, but with the UNIQUE type name, so every
        // unique constraint of the table is listed by name.
        Object[] args = new Object[]{getSchemaName(), table.getObjectName(), ObjectType.UNIQUE.getName()};
        Map<String, MySql56UniqueKey> uniqueMapping = jdbcTemplate
                .queryMap(QUERY_CONST_SQL, args,
                        new ResultMapHandler<String, MySql56UniqueKey>() {
                            @Override
                            public Map<String, MySql56UniqueKey> extract(ResultSet rs) throws SQLException {
                                MySql56Schema schema = (MySql56Schema) table.getSchema();
                                Map<String, MySql56UniqueKey> uniqueMapping = new LinkedHashMap<>();
                                while (rs.next()) {
                                    String constName = rs.getString("CONSTRAINT_NAME");
                                    // Only the first row of a name creates and registers a key;
                                    // repeated names leave the existing entry untouched.
                                    MySql56UniqueKey unique = uniqueMapping.getOrDefault(constName, new MySql56UniqueKey(schema));
                                    if (!uniqueMapping.containsKey(constName)) {
                                        unique.setConstraintName(constName);
                                        unique.setObjectName(table.getObjectName());
                                        uniqueMapping.put(unique.getConstraintName(), unique);
                                    }
                                }
                                return uniqueMapping;
                            }
                        });
        // Each unique key then costs two more statements: one for its ordered columns and one for
        // their prefix and sort details.
        if (MapUtils.isNotEmpty(uniqueMapping)) {
            for (MySql56UniqueKey uniqueKey : uniqueMapping.values()) {
                // args is replaced for each key, and the descArgs list below starts from exactly
                // these three values.
                args = new Object[]{getSchemaName(), table.getObjectName(), uniqueKey.getConstraintName()};
                // A new lookup per key keeps column names of different keys apart, since two keys
                // may share a column.
                final Map<String, KeyColumn> keyColumnMapping = new LinkedHashMap<>();
                jdbcTemplate.query(QUERY_KEYCOL_SQL, args, new ResultHandler<Void>() {
                    @Override
                    public Void extract(ResultSet rs) throws SQLException {
                        while (rs.next()) {
                            String columnName = rs.getString("COLUMN_NAME");
                            KeyColumn keyColumn = new KeyColumn(columnName, rs.getInt("ORDINAL_POSITION"));
                            keyColumnMapping.put(columnName, keyColumn);
                            uniqueKey.getConstraintColumns().add(keyColumn);
                        }
                        return null;
                    }
                });
                // column names are bound as parameters after the three key arguments
                List<Object> descArgs = new ArrayList<>(Arrays.asList(args));
                // As for the primary key, one placeholder is generated per key column, and the
                // names are bound in the same order.
                uniqueKey.getConstraintColumns().forEach(e -> descArgs.add(e.getColumnName()));
                String sql = QUERY_IDXDESC_FORMAT + "(" + uniqueKey.getConstraintColumns().stream()
                        .map(e -> "?")
                        .collect(Collectors.joining(",")) + ")";
                jdbcTemplate.query(sql, descArgs.toArray(), new ResultHandler<Void>() {
                    @Override
                    public Void extract(ResultSet rs) throws SQLException {
                        while (rs.next()) {
                            KeyColumn keyColumn = keyColumnMapping.get(rs.getString("COLUMN_NAME"));
                            if (keyColumn != null) {
                                keyColumn.setSubPart(rs.getString("SUB_PART"));
                                keyColumn.setColumnOrder(rs.getString("COLLATION"));
                            }
                        }
                        return null;
                    }
                });
                // The lookup is discarded after each key; the columns remain attached to that key.
                keyColumnMapping.clear();
            }
        }
        return uniqueMapping;
    }

    @Override
    public Map<String, MySql56Index> queryIndexMapping(final AbstractTable table) throws SQLException {
        // Bound as (schema, table). One row per index column, with rows of one index grouped under
        // its INDEX_NAME.
        final String sql = sqlMapper.getSql("getIndexes");
        Object[] args = new Object[]{getSchemaName(), table.getObjectName()};
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql56Index>() {
            @Override
            public Map<String, MySql56Index> extract(ResultSet rs) throws SQLException {
                MySql56Schema schema = (MySql56Schema) table.getSchema();
                Map<String, MySql56Index> indexMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String indexName = rs.getString("INDEX_NAME");
                    // Index-level attributes are set only on the first row of each name; later
                    // rows only add columns.
                    MySql56Index index = indexMap.getOrDefault(indexName, new MySql56Index(schema));
                    // Rows for one index are expected in column order, because columns are
                    // appended in row order and SEQ_IN_INDEX is only stored, never used to sort.
                    if (!indexMap.containsKey(indexName)) {
                        index.setIndexName(indexName);
                        index.setObjectName(table.getObjectName());
                        index.setIndexSchema(rs.getString("INDEX_SCHEMA"));
                        index.setNonunique(rs.getInt("NON_UNIQUE"));
                        index.setIndexType(rs.getString("INDEX_TYPE"));
                        index.setIndexComment(rs.getString("INDEX_COMMENT"));
                        // IS_VISIBLE is read only for the MYSQL_80 type when MYSQL_80.isPriorFrom
                        // accepts the current type; elsewhere the label may be absent, and reading
                        // it would throw SQLException.
                        if (DbType.MYSQL_80.getType().equals(getDbType().getType())
                                && DbType.MYSQL_80.isPriorFrom(getDbType())) {
                            index.setVisible(rs.getString("IS_VISIBLE"));
                        }
                        indexMap.put(index.getIndexName(), index);
                    }
                    // add index column
                    String columnName = rs.getString("COLUMN_NAME");
                    // getInt gives 0 if SEQ_IN_INDEX were null; the values are kept as read.
                    int seqInIndex = rs.getInt("SEQ_IN_INDEX");
                    String subPart = rs.getString("SUB_PART");
                    String collation = rs.getString("COLLATION");
                    boolean isExpression = false;
                    // A null column name is treated as an expression key part only on the MYSQL_80
                    // type under the MYSQL_8013 test. Elsewhere the KeyColumn keeps a null name
                    // and is not marked as an expression.
                    if (columnName == null &&
                            DbType.MYSQL_80.getType().equals(getDbType().getType()) &&
                            DbType.MYSQL_8013.isPriorFrom(getDbType())) {
                        isExpression = true;
                        // functional key part: use the expression instead of a column name
                        columnName = rs.getString("EXPRESSION");
                    }
                    // The flag lets later code tell an expression key part from a column name,
                    // since both are stored in the same name field.
                    KeyColumn keyColumn = new KeyColumn(columnName, seqInIndex, subPart, collation);
                    keyColumn.setExpression(isExpression);
                    index.getIndexColumns().add(keyColumn);
                }
                return indexMap;
            }
        });
    }

    @Override
    public Map<String, MySql56ForeignKey> queryForeignMapping(final AbstractTable table) throws SQLException {
        // The table name is read once, because it is bound in every statement of this method and
        // set on each foreign key.
        final String objectName = table.getObjectName();
        String sql = QUERY_REF_SQL;
        Object[] args = new Object[]{getSchemaName(), objectName};
        // Only on the TIDB_4 type and only when TIDB_531.isSubsequent accepts the current type is
        // the TiDB statement used, with its four parameters.
        if (DbType.TIDB_4.getType().equals(getDbType().getType()) && DbType.TIDB_531.isSubsequent(getDbType())) {
            sql = QUERY_REF_SQL_TIDB;
            args = new Object[]{getSchemaName(), objectName, getSchemaName(), objectName};
        }
        // The first statement only yields constraint names, and each distinct name becomes one
        // foreign key in result order.
        Map<String, MySql56ForeignKey> foreignMapping = jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql56ForeignKey>() {
            @Override
            public Map<String, MySql56ForeignKey> extract(ResultSet rs) throws SQLException {
                MySql56Schema schema = (MySql56Schema) table.getSchema();
                Map<String, MySql56ForeignKey> foreignMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String constName = rs.getString("CONSTRAINT_NAME");
                    // Repeated names, e.g. one KEY_COLUMN_USAGE row per column in the TiDB
                    // statement, collapse into a single foreign key.
                    MySql56ForeignKey foreign = foreignMap.getOrDefault(constName, new MySql56ForeignKey(schema));
                    if (!foreignMap.containsKey(constName)) {
                        foreign.setObjectName(objectName);
                        foreign.setConstraintName(constName);
                        foreignMap.put(foreign.getConstraintName(), foreign);
                    }
                }
                return foreignMap;
            }
        });
        // Each foreign key needs two more statements, and their order matters: the rule query
        // binds the referenced table name that the column query sets.
        if (MapUtils.isNotEmpty(foreignMapping)) {
            for (final MySql56ForeignKey foreignKey : foreignMapping.values()) {
                final String schemaName = getSchemaName();
                final String constraintName = foreignKey.getConstraintName();
                args = new Object[]{schemaName, objectName, constraintName};
                // The rows carry no ORDER BY, so foreign and referenced columns are appended in
                // whatever order the server returns them.
                jdbcTemplate.query(QUERY_REFKEYCOL_SQL, args, new ResultHandler<Void>() {
                    @Override
                    public Void extract(ResultSet rs) throws SQLException {
                        while (rs.next()) {
                            // Written on every row, so the values from the last row remain.
                            foreignKey.setRefTableOwner(rs.getString("REFERENCED_TABLE_SCHEMA"));
                            foreignKey.setRefTableName(rs.getString("REFERENCED_TABLE_NAME"));
                            int ordinalPosition = rs.getInt("ORDINAL_POSITION");
                            // A local column and its referenced column get the same ordinal
                            // position, which pairs them by position across the two lists.
                            foreignKey.getForeignColumns().add(
                                    new KeyColumn(rs.getString("COLUMN_NAME"), ordinalPosition));
                            foreignKey.getReferencedColumns().add(
                                    new KeyColumn(rs.getString("REFERENCED_COLUMN_NAME"), ordinalPosition));
                        }
                        return null;
                    }
                });
                // If the column query returned no rows, getRefTableName is still unset here, and
                // that value is bound as the fourth parameter.
                args = new Object[]{schemaName, objectName, constraintName, foreignKey.getRefTableName()};
                jdbcTemplate.query(QUERY_REFRULE_SQL, args, new ResultHandler<Void>() {

                    @Override
                    public Void extract(ResultSet rs) throws SQLException {
                        // With several matching rows the last row's delete and update rules
                        // remain; with none, both rules stay unset.
                        while (rs.next()) {
                            foreignKey.setDeleteRule(rs.getString("DELETE_RULE"));
                            foreignKey.setUpdateRule(rs.getString("UPDATE_RULE"));
                        }
                        return null;
                    }
                });
            }
        }
        return foreignMapping;
    }

    /*------------------------------ View ------------------------------*/

    @Override
    public Map<String, MySql56View> queryViewMapping(final AbstractSchema schema) throws SQLException {
        // Parameters are the schema name followed by the VIEW filter values, in the order the
        // bound statement expects.
        final String sql = bindings(ObjectType.VIEW, sqlMapper.getSql("getViews"));
        Object[] args = new Object[]{getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.VIEW));
        // One row per view, keyed by TABLE_NAME, with CHECK_OPTION and the view definition text.
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql56View>() {
            @Override
            public Map<String, MySql56View> extract(ResultSet rs) throws SQLException {
                Map<String, MySql56View> viewMap = new LinkedHashMap<>();
                while (rs.next()) {
                    MySql56View view = new MySql56View((MySql56Schema) schema);
                    view.setObjectName(rs.getString("TABLE_NAME"));
                    view.setCheckOption(rs.getString("CHECK_OPTION"));
                    view.setText(rs.getString("VIEW_DEFINITION"));
                    // A repeated view name replaces the earlier view object while keeping its map
                    // position.
                    viewMap.put(view.getObjectName(), view);
                }
                return viewMap;
            }
        });
    }

    /*------------------------------ Function ------------------------------*/

    @Override
    public Map<String, MySql56Function> queryFunctionMapping(final AbstractSchema schema) throws SQLException {
        // Functions and procedures share the getRoutines statement; the routine type argument
        // tells them apart.
        final String sql = bindings(ObjectType.FUNCTION, sqlMapper.getSql("getRoutines"));
        // name() is the enum constant's name, unlike the getName() used for the table type, so it
        // must match how ROUTINE_TYPE values are written.
        Object[] args = new Object[]{getSchemaName(), ObjectType.FUNCTION.name()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.FUNCTION));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql56Function>() {
            @Override
            public Map<String, MySql56Function> extract(ResultSet rs) throws SQLException {
                Map<String, MySql56Function> functionMap = new LinkedHashMap<>();
                // Rows arrive one per parameter, so routines are first merged by name here and
                // wrapped as functions only after the loop.
                Map<String, MySql56Routine> routineMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String routineName = rs.getString("ROUTINE_NAME");
                    // Routine-level fields are rewritten on every row of the same routine, so the
                    // last row's values remain.
                    MySql56Routine routine = routineMap.getOrDefault(routineName, new MySql56Routine());
                    routine.setRoutineName(routineName);
                    routine.setRoutineType(rs.getString("ROUTINE_TYPE"));
                    routine.setCharacterSetName(rs.getString("CHARACTER_SET_NAME"));
                    routine.setCollationName(rs.getString("COLLATION_NAME"));
                    // DTD_IDENTIFIER is set on every row, and the blank-parameter branch below
                    // sets PARAM_IDENTIFIER instead; whichever write happens last for the routine
                    // is the value kept.
                    routine.setDtdIdentifier(rs.getString("DTD_IDENTIFIER"));
                    routine.setRoutineDefinition(rs.getString("ROUTINE_DEFINITION"));
                    routine.setIsDeterministic(rs.getString("IS_DETERMINISTIC"));
                    routine.setSecurityType(rs.getString("SECURITY_TYPE"));
                    routine.setDefiner(rs.getString("DEFINER"));

                    AbstractMySqlRoutine.RoutineParam routineParam = new AbstractMySqlRoutine.RoutineParam();
                    String parameterName = rs.getString("PARAMETER_NAME");
                    // A row without a parameter name adds no parameter. For functions this is the
                    // row whose PARAM_IDENTIFIER is kept as the routine's identifier.
                    if (StringUtils.isBlank(parameterName)) {
                        routine.setDtdIdentifier(rs.getString("PARAM_IDENTIFIER"));
                    } else {
                        routineParam.setParameterName(rs.getString("PARAMETER_NAME"));
                        routineParam.setParameterMode(rs.getString("PARAMETER_MODE"));
                        routineParam.setDtdIdentifier(rs.getString("PARAM_IDENTIFIER"));
                        routine.getParameters().add(routineParam);
                    }
                    // The routine is stored again on each of its rows; this keeps the instance
                    // created on the first row.
                    routineMap.put(routineName, routine);
                }
                // Every merged routine becomes one function keyed by routine name, in first-seen
                // order.
                for (MySql56Routine routine : routineMap.values()) {
                    MySql56Function function = new MySql56Function((MySql56Schema) schema, routine);
                    function.setObjectName(routine.getRoutineName());
                    functionMap.put(function.getObjectName(), function);
                }
                return functionMap;
            }
        });
    }

    @Override
    public Map<String, MySql56Procedure> queryProcedureMapping(final AbstractSchema schema) throws SQLException {
        // Same statement and merge logic as queryFunctionMapping, bound with the PROCEDURE type
        // name.
        final String sql = bindings(ObjectType.PROCEDURE, sqlMapper.getSql("getRoutines"));
        // Parameters are schema name, the routine type name, then PROCEDURE filter values, in
        // placeholder order.
        Object[] args = new Object[]{getSchemaName(), ObjectType.PROCEDURE.name()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.PROCEDURE));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql56Procedure>() {
            @Override
            public Map<String, MySql56Procedure> extract(ResultSet rs) throws SQLException {
                Map<String, MySql56Procedure> procedureMap = new LinkedHashMap<>();
                Map<String, MySql56Routine> routineMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String routineName = rs.getString("ROUTINE_NAME");
                    MySql56Routine routine = routineMap.getOrDefault(routineName, new MySql56Routine());
                    routine.setRoutineName(routineName);
                    routine.setRoutineType(rs.getString("ROUTINE_TYPE"));
                    routine.setCharacterSetName(rs.getString("CHARACTER_SET_NAME"));
                    routine.setCollationName(rs.getString("COLLATION_NAME"));
                    routine.setDtdIdentifier(rs.getString("DTD_IDENTIFIER"));
                    routine.setRoutineDefinition(rs.getString("ROUTINE_DEFINITION"));
                    routine.setIsDeterministic(rs.getString("IS_DETERMINISTIC"));
                    routine.setSecurityType(rs.getString("SECURITY_TYPE"));
                    routine.setDefiner(rs.getString("DEFINER"));

                    AbstractMySqlRoutine.RoutineParam routineParam = new AbstractMySqlRoutine.RoutineParam();
                    String parameterName = rs.getString("PARAMETER_NAME");
                    // A blank parameter name adds no parameter and instead overwrites the
                    // routine's identifier with PARAM_IDENTIFIER; a procedure with no parameters
                    // ends with an empty parameter list.
                    if (StringUtils.isBlank(parameterName)) {
                        routine.setDtdIdentifier(rs.getString("PARAM_IDENTIFIER"));
                    } else {
                        routineParam.setParameterName(rs.getString("PARAMETER_NAME"));
                        routineParam.setParameterMode(rs.getString("PARAMETER_MODE"));
                        routineParam.setDtdIdentifier(rs.getString("PARAM_IDENTIFIER"));
                        routine.getParameters().add(routineParam);
                    }
                    routineMap.put(routineName, routine);
                }
                // Merged routines become procedures keyed by routine name, in the order their
                // first row appeared.
                for (MySql56Routine routine : routineMap.values()) {
                    MySql56Procedure procedure = new MySql56Procedure((MySql56Schema) schema, routine);
                    procedure.setObjectName(routine.getRoutineName());
                    procedureMap.put(procedure.getObjectName(), procedure);
                }
                return procedureMap;
            }
        });
    }

    /*------------------------------ Trigger ------------------------------*/

    @Override
    public Map<String, MySql56Trigger> queryTriggerMapping(final AbstractSchema schema) throws SQLException {
        // Parameters are the schema name and the TRIGGER filter values. Each row is one trigger
        // with its timing, statement, event table and manipulation.
        final String sql = bindings(ObjectType.TRIGGER, sqlMapper.getSql("getTriggers"));
        Object[] args = new Object[]{getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TRIGGER));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql56Trigger>() {
            @Override
            public Map<String, MySql56Trigger> extract(ResultSet rs) throws SQLException {
                Map<String, MySql56Trigger> triggerMap = new LinkedHashMap<>();
                while (rs.next()) {
                    // Every row builds a fresh trigger, so a repeated trigger name keeps only the
                    // later row's values.
                    MySql56Trigger trigger = new MySql56Trigger((MySql56Schema) schema);
                    trigger.setObjectName(rs.getString("TRIGGER_NAME"));
                    trigger.setActionTiming(rs.getString("ACTION_TIMING"));
                    trigger.setActionStatement(rs.getString("ACTION_STATEMENT"));
                    trigger.setEventObjectSchema(rs.getString("EVENT_OBJECT_SCHEMA"));
                    trigger.setEventObjectTable(rs.getString("EVENT_OBJECT_TABLE"));
                    trigger.setEventManipulation(rs.getString("EVENT_MANIPULATION"));
                    // Triggers are keyed by name alone; the table each one fires on is kept in the
                    // object, not in the key.
                    triggerMap.put(trigger.getObjectName(), trigger);
                }
                return triggerMap;
            }
        });
    }

    /*------------------------------ Event ------------------------------*/

    @Override
    public Map<String, MySql56Event> queryEventMapping(final AbstractSchema schema) throws SQLException {
        // Parameters are the schema name and the EVENT filter values, and each row is one
        // scheduled event.
        final String sql = bindings(ObjectType.EVENT, sqlMapper.getSql("getEvents"));
        Object[] args = new Object[]{getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.EVENT));
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, MySql56Event>() {
            @Override
            public Map<String, MySql56Event> extract(ResultSet rs) throws SQLException {
                Map<String, MySql56Event> eventMap = new LinkedHashMap<>();
                while (rs.next()) {
                    MySql56Event event = new MySql56Event((MySql56Schema) schema);
                    event.setObjectName(rs.getString("EVENT_NAME"));
                    // getTimestamp returns null for SQL NULL, so unset STARTS, ENDS or EXECUTE_AT
                    // stay null in the model.
                    event.setEnds(rs.getTimestamp("ENDS"));
                    event.setStarts(rs.getTimestamp("STARTS"));
                    event.setStatus(rs.getString("STATUS"));
                    event.setOriginator(rs.getInt("ORIGINATOR"));
                    event.setExecuteAt(rs.getTimestamp("EXECUTE_AT"));
                    event.setEventBody(rs.getString("EVENT_BODY"));
                    event.setEventType(rs.getString("EVENT_TYPE"));
                    event.setOnCompletion(rs.getString("ON_COMPLETION"));
                    event.setEventComment(rs.getString("EVENT_COMMENT"));
                    event.setIntervalValue(rs.getString("INTERVAL_VALUE"));
                    event.setIntervalField(rs.getString("INTERVAL_FIELD"));
                    event.setEventDefinition(rs.getString("EVENT_DEFINITION"));
                    event.setDatabaseCollation(rs.getString("DATABASE_COLLATION"));
                    event.setCharacterSetClient(rs.getString("CHARACTER_SET_CLIENT"));
                    event.setCollationConnection(rs.getString("COLLATION_CONNECTION"));
                    // Events are keyed by name, and a repeated name replaces the earlier event
                    // object.
                    eventMap.put(event.getObjectName(), event);
                }
                return eventMap;
            }
        });
    }

}
