/*
 * Reads DB2 for z/OS catalog metadata for one schema into a Db2ZosDatabase model. queryMetadata
 * drives the flow: it resolves the schema first, optionally loads dependencies, then calls one
 * query method for each enabled object type and merges the returned map into the database. Each
 * query method takes a named SQL text from sqlMapper, binds the schema name (and often a table or
 * index name), and turns rows into model objects inside a result handler, grouping multi-row
 * objects by name. Table loading fans out: after the table list is read, each table's details are
 * queried by tasks on a thread pool.
 */
package com.veldevel.obtools.dbdiff.accessor.db2;

import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.time.Stopwatch;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.jdbc.ResultHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultMapHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultsHandler;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosAlias;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosCheck;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosColumn;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosDatabase;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosDependency;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosForeignKey;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosFunction;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosIndex;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosIndexPartition;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosPackage;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosPrimaryKey;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosProcedure;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosRoutine;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosSchema;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosSequence;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosSynonym;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosTable;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosTablePartition;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosTablespace;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosTrigger;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosType;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosUniqueKey;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosView;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses the inherited sqlMapper, jdbcTemplate, configured schema name and isChecked; the methods
 * here decide which SQL runs, what is bound to it and how rows map onto models.
 */
public class Db2ZosMetadataAccessor extends AbstractMetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(Db2ZosMetadataAccessor.class);

    /**
     * Keeps no state of its own besides the logger; all settings come from the Configure passed to
     * the base class.
     */
    public Db2ZosMetadataAccessor(Configure configure) {
        super(configure);
    }

    /**
     * Builds the model in a fixed order: schema, dependencies, reference check, then tablespaces,
     * tables, sequences, views, triggers, aliases, synonyms, functions, procedures, types and
     * packages. Each object block runs only when isChecked enables its ObjectType; otherwise the
     * matching map is left as the database created it. An exception from any query propagates and
     * ends the whole call.
     */
    @Override
    public Db2ZosDatabase queryMetadata() throws Exception {
        // One stopwatch is reused; each block resets and restarts it, so each logged elapsed time
        // covers only that block.
        Stopwatch stopwatch = Stopwatch.createUnstarted();

        // The schema query must run first, because its result is passed to every later query and
        // given to each model object created.
        Db2ZosSchema schema = this.querySchema();
        // Created before the null check, so the missing-schema branch can still hand back a
        // Db2ZosDatabase instance.
        Db2ZosDatabase database = new Db2ZosDatabase(schema);

        // 没找到一个 schema
        if (schema == null) {
            log.warn("Schema: {} was not found.", this.getSchemaName());
            // The early return gives a database that holds no objects.
            return database;
        }

        // 查询元数据依赖
        stopwatch.reset().start();
        // Dependencies depend on the global compute-dependencies flag, not on isChecked like the
        // object types below.
        if (this.getGlobal().isComputeDependencies()) {
            database.getDependencies().addAll(this.queryDependencies(schema));
        }
        // Runs whether or not dependencies were loaded; at this point none of the object maps
        // below has been filled by this method.
        super.checkReference(database);
        // The timer was started before the flag test, so when dependencies are skipped the logged
        // time covers checkReference alone.
        log.info("Query {} dependencies elapsed {}", database.getDependencies().size(), stopwatch);

        // 查询表空间
        if (isChecked(ObjectType.TABLESPACE)) {
            // Whether tablespaces are checked also decides, inside queryTableMapping, if each
            // table stores its TSNAME.
            stopwatch.reset().start();
            database.getTablespaceMapping().putAll(this.queryTablespaceMapping(schema));
            log.info("Query {} tablespace elapsed {}", database.getTablespaceMapping().size(), stopwatch);
        }

        // 查询数据库中所有表
        if (isChecked(ObjectType.TABLE)) {
            stopwatch.reset().start();
            // Tables come from queryTableMapping, which sends each table's detail queries to
            // worker tasks before returning.
            database.getTableMapping().putAll(this.queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.getTableMapping().size(), stopwatch);
        }

        // 查询数据库中所有序列
        if (isChecked(ObjectType.SEQUENCE)) {
            // Stand-alone sequences only; identity settings of columns are read with the columns
            // of each table.
            stopwatch.reset().start();
            database.getSequenceMapping().putAll(this.querySequenceMapping(schema));
            log.info("Query {} sequences elapsed {}", database.getSequenceMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.VIEW)) {
            stopwatch.reset().start();
            database.getViewMapping().putAll(this.queryViewMapping(schema));
            log.info("Query {} views elapsed {}", database.getViewMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.TRIGGER)) {
            stopwatch.reset().start();
            database.getTriggerMapping().putAll(this.queryTriggerMapping(schema));
            log.info("Query {} triggers elapsed {}", database.getTriggerMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.ALIAS)) {
            stopwatch.reset().start();
            database.getAliasMapping().putAll(this.queryAliasMapping(schema));
            log.info("Query {} aliases elapsed {}", database.getAliasMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.SYNONYM)) {
            stopwatch.reset().start();
            database.getSynonymMapping().putAll(this.querySynonymMapping(schema));
            log.info("Query {} synonyms elapsed {}", database.getSynonymMapping().size(), stopwatch);
        }

        // Functions and procedures share the getRoutines statement and are told apart by the
        // routine type bound as its second argument.
        if (isChecked(ObjectType.FUNCTION)) {
            stopwatch.reset().start();
            database.getFunctionMapping().putAll(this.queryFunctionMapping(schema));
            log.info("Query {} functions elapsed {}", database.getFunctionMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.PROCEDURE)) {
            stopwatch.reset().start();
            database.getProcedureMapping().putAll(this.queryProcedureMapping(schema));
            log.info("Query {} procedures elapsed {}", database.getProcedureMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.TYPE)) {
            stopwatch.reset().start();
            database.getTypeMapping().putAll(this.queryTypeMapping(schema));
            log.info("Query {} types elapsed {}", database.getTypeMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.PACKAGE)) {
            stopwatch.reset().start();
            database.getPackageMapping().putAll(this.queryPackageMapping(schema));
            log.info("Query {} packages elapsed {}", database.getPackageMapping().size(), stopwatch);
        }

        // Returns the same instance whose maps were filled in place above.
        return database;
    }

    /**
     * Groups rows by tablespace NAME: the first row of a name sets all scalar attributes, and
     * every row, that first one included, may add a partition item. With PARTITIONS = 3 and rows
     * for partitions 1, 2 and 3 the result holds one tablespace with three items numbered 1 to 3;
     * with PARTITIONS = 0 no items are added. The schema name bound here comes from the
     * configuration, not from the schema argument.
     */
    @Override
    public Map<String, Db2ZosTablespace> queryTablespaceMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getTablespaces");
        Object[] args = { this.getSchemaName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosTablespace>() {

            @Override
            public Map<String, Db2ZosTablespace> extract(ResultSet rs) throws SQLException {
                Db2ZosSchema target = (Db2ZosSchema) schema;
                Map<String, Db2ZosTablespace> tbsMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String tbsName = rs.getString("NAME");
                    // getOrDefault builds a new tablespace on every row, but the new object is
                    // kept only when the name is not yet in the map; a known name yields the
                    // stored instance.
                    Db2ZosTablespace tablespace = tbsMap.getOrDefault(tbsName, new Db2ZosTablespace(target));
                    // The containsKey test decides whether attributes are set, so later rows of
                    // the same tablespace never overwrite the first row's values.
                    if (!tbsMap.containsKey(tbsName)) {
                        tablespace.setObjectName(tbsName);
                        tablespace.setDbName(rs.getString("DBNAME"));
                        tablespace.setBpool(rs.getString("BPOOL"));
                        // getInt turns a SQL NULL into 0, which the partition test below treats as
                        // having no partitions.
                        tablespace.setPartitions(rs.getInt("PARTITIONS"));
                        tablespace.setLockRule(rs.getString("LOCKRULE"));
                        tablespace.setPgSize(rs.getInt("PGSIZE"));
                        tablespace.setEraseRule(rs.getString("ERASERULE"));
                        tablespace.setCloseRule(rs.getString("CLOSERULE"));
                        tablespace.setSegSize(rs.getInt("SEGSIZE"));
                        tablespace.setLockMax(rs.getInt("LOCKMAX"));
                        tablespace.setType(rs.getString("TYPE"));
                        tablespace.setEncodingScheme(rs.getString("ENCODING_SCHEME"));
                        tablespace.setMaxRows(rs.getInt("MAXROWS"));
                        tablespace.setLog(rs.getString("LOG"));
                        tablespace.setDsSize(rs.getInt("DSSIZE"));
                        tablespace.setMaxPartitions(rs.getInt("MAXPARTITIONS"));
                        tablespace.setMemberCluster(rs.getString("MEMBER_CLUSTER"));
                        tablespace.setOrganizationType(rs.getString("ORGANIZATIONTYPE"));
                        tbsMap.put(tablespace.getObjectName(), tablespace);
                    }
                    // Uses the count stored from the first row, so the decision is the same for
                    // every row of one tablespace.
                    if (tablespace.getPartitions() > 0) {
                        AbstractDb2TablePartition.Db2TablePartitionItem item =
                                new AbstractDb2TablePartition.Db2TablePartitionItem();
                        item.setPartitionNumber(rs.getInt("PARTITION"));
                        tablespace.getPartitionItems().add(item);
                    }
                }
                // Entries keep the order in which their first row arrived from the SQL.
                return tbsMap;
            }
        });
    }

    /**
     * Binds the configured schema name and reads only the first row; any further rows are ignored.
     */
    @Override
    public Db2ZosSchema querySchema() throws SQLException {
        String sql = sqlMapper.getSql("getSchema");
        Object[] args = { this.getSchemaName() };
        return jdbcTemplate.query(sql, args, new ResultHandler<Db2ZosSchema>() {

            @Override
            public Db2ZosSchema extract(ResultSet rs) throws SQLException {
                // This returns null when the catalog has no row for the schema.
                Db2ZosSchema schema = new Db2ZosSchema(getGlobal(), getDbType(), getSchemaName());
                // The object built above is discarded when there is no row; with a row its catalog
                // attributes are filled from it.
                if (rs.next()) {
                    schema.setName(rs.getString("NAME"));
                    schema.setStGroup(rs.getString("STGROUP"));
                    schema.setBPool(rs.getString("BPOOL"));
                    schema.setType(rs.getString("TYPE"));
                    schema.setGroupMember(rs.getString("GROUP_MEMBER"));
                    schema.setEncodingScheme(rs.getString("ENCODING_SCHEME"));
                    schema.setIndexBp(rs.getString("INDEXBP"));
                } else {
                    return null;
                }
                return schema;
            }

        });
    }

    /**
     * Works in two phases: one query lists the schema's base tables with their catalog counters,
     * then each table's details are fetched by separate tasks, using those counters to skip
     * queries that cannot return rows. The map built in the first phase is the one returned, with
     * its tables filled in place by the tasks.
     */
    @Override
    public Map<String, Db2ZosTable> queryTableMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getTables");
        // The second argument limits the listing to the BASE_TABLE type, bound by its enum name.
        Object[] args = { schema.getSchemaName(), ObjectType.BASE_TABLE.name() };
        Map<String, Db2ZosTable> tableMap = jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosTable>() {
            @Override
            public Map<String, Db2ZosTable> extract(ResultSet rs) throws SQLException {
                Map<String, Db2ZosTable> tableMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosTable table = new Db2ZosTable((Db2ZosSchema) schema);
                    table.setObjectName(rs.getString("NAME"));
                    table.setDbName(rs.getString("DBNAME"));
                    // When tablespaces are not checked, the table's tablespace name is never set.
                    if (isChecked(ObjectType.TABLESPACE)) {
                        table.setTsName(rs.getString("TSNAME"));
                    }
                    table.setColCount(rs.getInt("COLCOUNT"));
                    table.setEdProc(rs.getString("EDPROC"));
                    table.setValProc(rs.getString("VALPROC"));
                    table.setClusterType(rs.getString("CLUSTERTYPE"));
                    table.setRemarks(rs.getString("REMARKS"));
                    table.setParents(rs.getInt("PARENTS"));
                    table.setChildren(rs.getInt("CHILDREN"));
                    // COLCOUNT, KEYCOLUMNS, CHECKS, PARENTS, CHILDREN and PARTKEYCOLNUM are read
                    // here so each task below can decide which detail queries to run.
                    table.setKeyColumns(rs.getInt("KEYCOLUMNS"));
                    table.setCheckRid(rs.getString("CHECKRID"));
                    table.setDataCapture(rs.getString("DATACAPTURE"));
                    table.setChecks(rs.getInt("CHECKS"));
                    table.setEncodingScheme(rs.getString("ENCODING_SCHEME"));
                    table.setPartKeyColNum(rs.getInt("PARTKEYCOLNUM"));
                    table.setSplitRows(rs.getString("SPLIT_ROWS"));
                    table.setAppend(rs.getString("APPEND"));
                    table.setHashKeyColumns(rs.getInt("HASHKEYCOLUMNS"));
                    // The catalog TYPE column is stored as the partition type and later copied
                    // onto the table's partition object.
                    table.setPartitionType(rs.getString("TYPE"));
                    // A repeated NAME replaces the earlier table but keeps the original position
                    // in the LinkedHashMap.
                    tableMap.put(table.getObjectName(), table);
                }
                return tableMap;
            }
        });

        // 查询没有表
        if (MapUtils.isEmpty(tableMap)) {
            // With no tables, no tasks are created and the map from the first phase is returned
            // directly.
            log.warn("No tables were found in the schema [ {} ]", this.getSchemaName());
            return tableMap;
        }

        // 并发查询每张表的列、约束、索引和分区
        ExecutorTemplate<Object> template = new ExecutorTemplate<>("DBCat-ThreadPool-");
        // Each task writes only into its own table object; the tasks share the remaining-count
        // counter.
        Collection<Db2ZosTable> tables = tableMap.values();
        // Counts down as tables finish and serves only the progress log; with 5 tables the lines
        // end with Remain: 4, 3, 2, 1, 0, in completion order.
        AtomicInteger total = new AtomicInteger(tables.size());
        for (final Db2ZosTable table : tables) {
            template.submit(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    Stopwatch stopwatch = Stopwatch.createStarted();

                    // The null checks guard the boxed getters; a zero count, which is also what
                    // getInt gave for a NULL, skips the column query.
                    Integer colCount = table.getColCount();
                    if (colCount != null && colCount > 0) {
                        table.getColumnMapping().putAll(queryColumnMapping(table));
                    }

                    Integer keyColumns = table.getKeyColumns();
                    if (keyColumns != null && keyColumns > 0) {
                        // queryPrimaryKey returns null when no P constraint rows exist, which
                        // leaves the table with a null primary key.
                        table.setPrimaryKey(queryPrimaryKey(table));
                    }

                    Integer checks = table.getChecks();
                    if (checks != null && checks > 0) {
                        table.getCheckMapping().putAll(queryCheckMapping(table));
                    }

                    // Indexes and unique constraints have no counter to test, so they are queried
                    // for every table.
                    table.getIndexMapping().putAll(queryIndexMapping(table));

                    table.getUniqueMapping().putAll(queryUniqueMapping(table));

                    Integer parents = table.getParents();
                    Integer children = table.getChildren();
                    // A table that is either a parent or a child in a relationship triggers the
                    // foreign key query.
                    if ((parents != null && parents > 0) || (children != null && children > 0)) {
                        table.getForeignMapping().putAll(queryForeignMapping(table));
                    }

                    Integer partKeyColNum = table.getPartKeyColNum();
                    if (partKeyColNum != null && partKeyColNum > 0) {
                        // queryTablePartition returns null when the partition query yields no
                        // rows, hence the null test before copying the type.
                        Db2ZosTablePartition partition = queryTablePartition(table);
                        if (partition != null) {
                            partition.setPartitionType(table.getPartitionType());
                        }
                        // The partition is set even when null, replacing any earlier value on the
                        // table.
                        table.setTablePartition(partition);
                    }

                    // Records this table's elapsed time with the monitor under the TABLE type
                    // before logging progress.
                    monitor().recordQueryMetadataTime(ObjectType.TABLE, table.getSimpleObjectName(), stopwatch.getTime());
                    log.info("Query table: \"" + table.getObjectName() + "\" attr finished. Remain: " + total.decrementAndGet());
                    // The task has no result; its effect is the change made to the table object.
                    return null;
                }
            });
        }
        // Called only after every table's task has been submitted.
        template.waitForResult();
        return tableMap;
    }

    /**
     * Reads one row per column of the given table, keyed by column NAME. Each column takes the
     * table name as its object name and the table's schema as owner, and identity settings are
     * attached only to columns whose default type marks them.
     */
    @Override
    public Map<String, Db2ZosColumn> queryColumnMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getColumns");
        Object[] args = { table.getSchemaName(), table.getObjectName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosColumn>() {
            @Override
            public Map<String, Db2ZosColumn> extract(ResultSet rs) throws SQLException {
                Db2ZosSchema schema = (Db2ZosSchema) table.getSchema();
                Map<String, Db2ZosColumn> columnMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosColumn column = new Db2ZosColumn(schema);
                    column.setObjectName(table.getObjectName());
                    column.setColumnName(rs.getString("NAME"));
                    column.setOrdinalPosition(rs.getInt("COLNO"));
                    column.setDataType(rs.getString("COLTYPE"));
                    column.setDataLength(rs.getLong("LENGTH"));
                    column.setDataScale(rs.getInt("SCALE"));
                    column.setNullable(rs.getString("NULLS"));
                    column.setRemarks(rs.getString("REMARKS"));
                    column.setDefaultType(rs.getString("DEFAULT"));
                    column.setForeignKey(rs.getString("FOREIGNKEY"));
                    column.setFldProc(rs.getString("FLDPROC"));
                    column.setColumnDefault(rs.getString("DEFAULTVALUE"));
                    column.setLength2(rs.getInt("LENGTH2"));
                    column.setTypeSchema(rs.getString("TYPESCHEMA"));
                    column.setTypeName(rs.getString("TYPENAME"));
                    column.setCcsid(rs.getInt("CCSID"));
                    column.setHidden(rs.getString("HIDDEN"));
                    column.setXmlTypeModId(rs.getInt("XML_TYPEMOD_ID"));
                    column.setPeriod(rs.getString("PERIOD"));
                    column.setGeneratedAttr(rs.getString("GENERATED_ATTR"));
                    column.setHashKeyColSeq(rs.getInt("HASHKEY_COLSEQ"));

                    // 表标识列字段
                    if ("I".equals(column.getDefaultType()) || "J".equals(column.getDefaultType())) {
                        Db2ZosSequence identityExpr = new Db2ZosSequence(schema);
                        identityExpr.setIncrement(rs.getBigDecimal("INCREMENT"));
                        identityExpr.setStart(rs.getBigDecimal("START"));
                        identityExpr.setMaxValue(rs.getBigDecimal("MAXVALUE"));
                        identityExpr.setMinValue(rs.getBigDecimal("MINVALUE"));
                        identityExpr.setCycle(rs.getString("CYCLE"));
                        identityExpr.setCache(rs.getBigDecimal("CACHE"));
                        identityExpr.setOrder(rs.getString("ORDER"));
                        identityExpr.setMaxAssignedVal(rs.getBigDecimal("MAXASSIGNEDVAL"));
                        identityExpr.setPrecision(rs.getInt("PRECISION"));
                        identityExpr.setRestartWith(rs.getBigDecimal("RESTARTWITH"));
                        column.setIdentityExpr(identityExpr);
                    }
                    // A repeated column name replaces the earlier entry but keeps the original
                    // position.
                    columnMap.put(column.getColumnName(), column);
                }
                return columnMap;
            }
        });
    }

    /**
     * Builds one partition object from all rows of the table: the first row sets the type and data
     * set size, and each row adds an item. For three rows with PARTITION 1, 2 and 3 the result has
     * three items, each with number and name taken from the PARTITION column, such as number 2
     * with name "2". No rows gives null.
     */
    @Override
    public Db2ZosTablePartition queryTablePartition(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getTabPartitions");
        Object[] args = { table.getSchemaName(), table.getObjectName() };
        return jdbcTemplate.query(sql, args, new ResultHandler<Db2ZosTablePartition>() {
            @Override
            public Db2ZosTablePartition extract(ResultSet rs) throws SQLException {
                Db2ZosTablePartition partition = null;
                Db2ZosSchema schema = (Db2ZosSchema) table.getSchema();
                while (rs.next()) {
                    // Header fields are set once; later rows only append items.
                    if (partition == null) {
                        partition = new Db2ZosTablePartition(schema);
                        partition.setObjectName(table.getObjectName());
                        partition.setType(rs.getString("TYPE"));
                        partition.setDsSize(rs.getInt("DSSIZE"));
                        // Only type R loads partition key columns, with one extra query that runs
                        // while this result set is still being read.
                        if ("R".equals(partition.getType())) {
                            // The same schema and table arguments are bound to the key column
                            // statement.
                            partition.getPartitionColumns().addAll(queryTablePartKeyColumns(table, args));
                        }
                    }
                    AbstractDb2TablePartition.Db2TablePartitionItem item =
                            new AbstractDb2TablePartition.Db2TablePartitionItem();
                    item.setPartitionNumber(rs.getInt("PARTITION"));
                    // The name is the PARTITION value read as text, so it is the number as a
                    // string.
                    item.setPartitionName(rs.getString("PARTITION"));
                    item.setHighValue(rs.getString("LIMITKEY"));
                    item.setHashSpace(rs.getBigDecimal("HASHSPACE"));
                    // partition is not null here because the first pass through the loop created
                    // it.
                    partition.getPartitionItems().add(item);
                }
                return partition;
            }
        });
    }

    /**
     * Returns one entry per key column row, with an empty list when there are none. Each entry
     * carries the table name, while the catalog column name is stored as the partition expression.
     */
    private Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> queryTablePartKeyColumns(final AbstractTable table, Object[] args) throws SQLException {
        String sql = sqlMapper.getSql("getTabPartKeyColumns");
        return jdbcTemplate.queryList(sql, args, new ResultsHandler<AbstractDb2TablePartition.Db2TablePartitionColumn>() {
            @Override
            public Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> extract(ResultSet rs) throws SQLException {
                List<AbstractDb2TablePartition.Db2TablePartitionColumn> columns = new ArrayList<>();
                while (rs.next()) {
                    AbstractDb2TablePartition.Db2TablePartitionColumn column = new AbstractDb2TablePartition.Db2TablePartitionColumn();
                    column.setName(table.getObjectName());
                    column.setPartitionExpression(rs.getString("NAME"));
                    // PARTKEY_COLSEQ keeps each column's key position; the list itself follows row
                    // order.
                    column.setPartitionKeySeq(rs.getInt("PARTKEY_COLSEQ"));
                    column.setPartitionKeyOrdering(rs.getString("PARTKEY_ORDERING"));
                    columns.add(column);
                }
                return columns;
            }
        });
    }

    /**
     * Collects the rows of the table's P constraint into one key: the constraint name comes from
     * the first row and each row adds a column with its sequence number. Rows (A, 1) and (B, 2)
     * give a key on A then B. No rows returns null.
     */
    @Override
    public Db2ZosPrimaryKey queryPrimaryKey(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getPrimaryKey");
        // The third argument picks the constraint type; queryUniqueMapping runs the same statement
        // with U.
        Object[] args = { table.getSchemaName(), table.getObjectName(), "P" };
        return jdbcTemplate.query(sql, args, new ResultHandler<Db2ZosPrimaryKey>() {
            @Override
            public Db2ZosPrimaryKey extract(ResultSet rs) throws SQLException {
                Db2ZosPrimaryKey primary = null;
                Db2ZosSchema schema = (Db2ZosSchema) table.getSchema();
                while (rs.next()) {
                    if (primary == null) {
                        primary = new Db2ZosPrimaryKey(schema);
                        primary.setObjectName(table.getObjectName());
                        primary.setConstraintName(rs.getString("CONSTNAME"));
                    }
                    // Every row is added to the same key; CONSTNAME is read only from the first
                    // row.
                    primary.getConstraintColumns().add(new KeyColumn(
                            rs.getString("COLNAME"),
                            rs.getInt("COLSEQ")
                    ));
                }
                return primary;
            }
        });
    }

    /**
     * Reads one row per check constraint, keyed by CHECKNAME; it is protected and is not an
     * override.
     */
    protected Map<String, Db2ZosCheck> queryCheckMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getChecks");
        Object[] args = { table.getSchemaName(), table.getObjectName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosCheck>() {
            @Override
            public Map<String, Db2ZosCheck> extract(ResultSet rs) throws SQLException {
                Db2ZosSchema schema = (Db2ZosSchema) table.getSchema();
                Map<String, Db2ZosCheck> checkMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosCheck check = new Db2ZosCheck(schema);
                    check.setObjectName(table.getObjectName());
                    check.setConstraintName(rs.getString("CHECKNAME"));
                    // The condition is wrapped in parentheses, so catalog text C1 > 0 is stored as
                    // (C1 > 0).
                    check.setCheckCondition("(" + rs.getString("CHECKCONDITION") + ")");
                    checkMap.put(check.getConstraintName(), check);
                }
                return checkMap;
            }
        });
    }

    /**
     * Groups rows by RELNAME so each foreign key collects its column pairs; the first row of a
     * relation sets the referenced table, delete rule and enforcement flags. Called only for
     * tables that have parents or children.
     */
    @Override
    public Map<String, Db2ZosForeignKey> queryForeignMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getForeignKeys");
        Object[] args = { table.getSchemaName(), table.getObjectName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosForeignKey>() {
            @Override
            public Map<String, Db2ZosForeignKey> extract(ResultSet rs) throws SQLException {
                Db2ZosSchema schema = (Db2ZosSchema) table.getSchema();
                Map<String, Db2ZosForeignKey> foreignMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String constName = rs.getString("RELNAME");
                    // As with tablespaces, a new key object is kept only when the relation name is
                    // not yet in the map.
                    Db2ZosForeignKey foreign = foreignMap.getOrDefault(constName, new Db2ZosForeignKey(schema));
                    if (!foreignMap.containsKey(constName)) {
                        foreign.setConstraintName(constName);
                        foreign.setObjectName(table.getObjectName());
                        foreign.setRefTableOwner(rs.getString("REFTBCREATOR"));
                        foreign.setRefTableName(rs.getString("REFTBNAME"));
                        foreign.setDeleteRule(rs.getString("DELETERULE"));
                        foreign.setEnforced(rs.getString("ENFORCED"));
                        foreign.setCheckExistingData(rs.getString("CHECKEXISTINGDATA"));
                        foreignMap.put(foreign.getConstraintName(), foreign);
                    }
                    // One COLSEQ is used for both the local and the referenced column, keeping the
                    // pairs aligned: rows (X, 1, RX) and (Y, 2, RY) give foreign columns X and Y
                    // and referenced columns RX and RY at positions 1 and 2.
                    Integer columnPosition = rs.getInt("COLSEQ");
                    foreign.getForeignColumns().add(new KeyColumn(rs.getString("COLNAME"), columnPosition));
                    foreign.getReferencedColumns().add(new KeyColumn(rs.getString("R_COLNAME"), columnPosition));
                }
                return foreignMap;
            }
        });
    }

    /**
     * Groups the rows of U constraints by CONSTNAME, one key per name, each row adding a column
     * with its sequence number; the TYPE of the first row is stored as the constraint type. No
     * rows gives an empty map.
     */
    @Override
    public Map<String, Db2ZosUniqueKey> queryUniqueMapping(final AbstractTable table) throws SQLException {
        // Runs the getPrimaryKey statement again; only the bound constraint type differs.
        String sql = sqlMapper.getSql("getPrimaryKey");
        Object[] args = { table.getSchemaName(), table.getObjectName(), "U" };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosUniqueKey>() {
            @Override
            public Map<String, Db2ZosUniqueKey> extract(ResultSet rs) throws SQLException {
                Db2ZosSchema schema = (Db2ZosSchema) table.getSchema();
                Map<String, Db2ZosUniqueKey> uniqueMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String constName = rs.getString("CONSTNAME");
                    Db2ZosUniqueKey unique = uniqueMap.getOrDefault(constName, new Db2ZosUniqueKey(schema));
                    if (!uniqueMap.containsKey(constName)) {
                        unique.setConstraintName(constName);
                        unique.setObjectName(table.getObjectName());
                        unique.setConstraintType(rs.getString("TYPE"));
                        uniqueMap.put(unique.getConstraintName(), unique);
                    }
                    unique.getConstraintColumns().add(new KeyColumn(rs.getString("COLNAME"), rs.getInt("COLSEQ")));
                }
                return uniqueMap;
            }
        });
    }

    /**
     * Groups rows by index NAME: the first row of an index fills its attributes and may load
     * partition details, and every row adds one key column with its sequence and ORDERING value.
     * An index on two columns arrives as two rows and yields one index with two key columns.
     */
    @Override
    public Map<String, Db2ZosIndex> queryIndexMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getIndexes");
        Object[] args = { table.getSchemaName(), table.getObjectName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosIndex>() {
            @Override
            public Map<String, Db2ZosIndex> extract(ResultSet rs) throws SQLException {
                Db2ZosSchema schema = (Db2ZosSchema) table.getSchema();
                Map<String, Db2ZosIndex> indexMap = new LinkedHashMap<>();
                while (rs.next()) {
                    String indexName = rs.getString("NAME");
                    Db2ZosIndex index = indexMap.getOrDefault(indexName, new Db2ZosIndex(schema));
                    if (!indexMap.containsKey(indexName)) {
                        index.setObjectName(table.getObjectName());
                        index.setIndexName(indexName);
                        index.setIndexSchema(rs.getString("CREATOR"));
                        index.setUniqueness(rs.getString("UNIQUERULE"));
                        index.setColCount(rs.getInt("COLCOUNT"));
                        index.setClustering(rs.getString("CLUSTERING"));
                        index.setDbName(rs.getString("DBNAME"));
                        index.setIndexSpace(rs.getString("INDEXSPACE"));
                        index.setBPool(rs.getString("BPOOL"));
                        index.setPgSize(rs.getString("PGSIZE"));
                        index.setEraseRule(rs.getString("ERASERULE"));
                        index.setCloseRule(rs.getString("CLOSERULE"));
                        index.setIndexType(rs.getString("INDEXTYPE"));
                        index.setPieceSize(rs.getInt("PIECESIZE"));
                        index.setCopy(rs.getString("COPY"));
                        index.setCopyLrsn(rs.getString("COPYLRSN"));
                        index.setRemarks(rs.getString("REMARKS"));
                        index.setPadded(rs.getString("PADDED"));
                        index.setKeyTargetCount(rs.getInt("KEYTARGET_COUNT"));
                        index.setUniqueCount(rs.getInt("UNIQUE_COUNT"));
                        index.setIxExtensionType(rs.getString("IX_EXTENSION_TYPE"));
                        index.setCompress(rs.getString("COMPRESS"));
                        index.setHash(rs.getString("HASH"));
                        index.setSparse(rs.getString("SPARSE"));

                        // 表分区索引
                        if ("D".equals(index.getIndexType()) || "P".equals(index.getIndexType())) {
                            // Index types D and P each cost one extra partition query, run while
                            // the index rows are still being read. queryIndexPartition never
                            // returns null, so these indexes always carry a partition object,
                            // possibly with no items.
                            index.setIndexPartition(queryIndexPartition(table, indexName));
                        }
                        indexMap.put(index.getIndexName(), index);
                    }
                    // The three-argument KeyColumn keeps the column ordering, which the primary
                    // and unique keys do not store.
                    index.getIndexColumns().add(new KeyColumn(
                            rs.getString("COLNAME"),
                            rs.getInt("COLSEQ"),
                            rs.getString("ORDERING")
                    ));
                }
                return indexMap;
            }
        });
    }


    /**
     * Binds the table's schema name with the index name and turns each row into a partition item
     * with its storage and free-space settings. Unlike queryTablePartition it always returns an
     * object, with an empty item list when no rows match.
     */
    protected Db2ZosIndexPartition queryIndexPartition(final AbstractTable table, final String indexName) throws SQLException {
        String sql = sqlMapper.getSql("getIndPartitions");
        Object[] args = { table.getSchemaName(), indexName };
        return jdbcTemplate.query(sql, args, new ResultHandler<Db2ZosIndexPartition>() {
            @Override
            public Db2ZosIndexPartition extract(ResultSet rs) throws SQLException {
                Db2ZosSchema schema = (Db2ZosSchema) table.getSchema();
                Db2ZosIndexPartition partition = new Db2ZosIndexPartition(schema);
                while (rs.next()) {
                    Db2ZosIndexPartition.Db2ZosIndexPartitionItem item = new Db2ZosIndexPartition.Db2ZosIndexPartitionItem();
                    item.setPartition(rs.getInt("PARTITION"));
                    item.setPqty(rs.getInt("PQTY"));
                    item.setSqty(rs.getInt("SQTY"));
                    item.setStorType(rs.getString("STORTYPE"));
                    item.setStorName(rs.getString("STORNAME"));
                    item.setVcatName(rs.getString("VCATNAME"));
                    item.setLimitKey(rs.getString("LIMITKEY"));
                    item.setFreePage(rs.getInt("FREEPAGE"));
                    item.setPctFree(rs.getInt("PCTFREE"));
                    item.setGbpCache(rs.getString("GBPCACHE"));
                    partition.getPartitionItems().add(item);
                }
                return partition;
            }
        });
    }

    /**
     * Reads one row per sequence in the schema, keyed by NAME; numeric settings use BigDecimal, so
     * values beyond the long range keep their exact digits.
     */
    @Override
    public Map<String, Db2ZosSequence> querySequenceMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getSequences");
        Object[] args = { schema.getSchemaName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosSequence>() {
            @Override
            public Map<String, Db2ZosSequence> extract(ResultSet rs) throws SQLException {
                Map<String, Db2ZosSequence> sequenceMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosSequence sequence = new Db2ZosSequence((Db2ZosSchema) schema);
                    sequence.setObjectName(rs.getString("NAME"));
                    sequence.setSeqType(rs.getString("SEQTYPE"));
                    sequence.setSequenceId(rs.getInt("SEQUENCEID"));
                    sequence.setCreatedBy(rs.getString("CREATEDBY"));
                    sequence.setIncrement(rs.getBigDecimal("INCREMENT"));
                    sequence.setStart(rs.getBigDecimal("START"));
                    sequence.setMinValue(rs.getBigDecimal("MINVALUE"));
                    sequence.setMaxValue(rs.getBigDecimal("MAXVALUE"));
                    sequence.setCycle(rs.getString("CYCLE"));
                    sequence.setCache(rs.getBigDecimal("CACHE"));
                    sequence.setOrder(rs.getString("ORDER"));
                    sequence.setMaxAssignedVal(rs.getBigDecimal("MAXASSIGNEDVAL"));
                    sequence.setIbmreqd(rs.getString("IBMREQD"));
                    sequence.setRemarks(rs.getString("REMARKS"));
                    // PRECISION is read with getInt, so a NULL arrives as 0.
                    sequence.setPrecision(rs.getInt("PRECISION"));
                    sequence.setRestartWith(rs.getBigDecimal("RESTARTWITH"));
                    sequenceMap.put(sequence.getObjectName(), sequence);
                }
                return sequenceMap;
            }
        });
    }

    /**
     * One view per row, keyed by NAME and holding the catalog statement text; a repeated name
     * replaces the earlier view.
     */
    @Override
    public Map<String, Db2ZosView> queryViewMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getViews");
        Object[] args = { schema.getSchemaName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosView>() {
            @Override
            public Map<String, Db2ZosView> extract(ResultSet rs) throws SQLException {
                Map<String, Db2ZosView> viewMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosView view = new Db2ZosView((Db2ZosSchema) schema);
                    view.setFullText(true);
                    view.setObjectName(rs.getString("NAME"));
                    view.setStatement(rs.getString("STATEMENT"));
                    viewMap.put(view.getObjectName(), view);
                }
                return viewMap;
            }
        });
    }

    /**
     * One trigger per row, keyed by NAME, with its remarks and statement text.
     */
    @Override
    public Map<String, Db2ZosTrigger> queryTriggerMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getTriggers");
        Object[] args = { schema.getSchemaName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosTrigger>() {
            @Override
            public Map<String, Db2ZosTrigger> extract(ResultSet rs) throws SQLException {
                Map<String, Db2ZosTrigger> triggerMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosTrigger trigger = new Db2ZosTrigger((Db2ZosSchema) schema);
                    trigger.setObjectName(rs.getString("NAME"));
                    trigger.setRemarks(rs.getString("REMARKS"));
                    trigger.setStatement(rs.getString("STATEMENT"));
                    triggerMap.put(trigger.getObjectName(), trigger);
                }
                return triggerMap;
            }
        });
    }

    /**
     * One type per row, keyed by NAME; source, length, encoding and array fields are copied as
     * read, with getInt turning a NULL length or scale into 0.
     */
    @Override
    public Map<String, Db2ZosType> queryTypeMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getTypes");
        Object[] args = { schema.getSchemaName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosType>() {
            @Override
            public Map<String, Db2ZosType> extract(ResultSet rs) throws SQLException {
                Map<String, Db2ZosType> typeMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosType type = new Db2ZosType((Db2ZosSchema) schema);
                    type.setObjectName(rs.getString("NAME"));
                    type.setSourceSchema(rs.getString("SOURCESCHEMA"));
                    type.setSourceType(rs.getString("SOURCETYPE"));
                    type.setMetaType(rs.getString("METATYPE"));
                    type.setLength(rs.getInt("LENGTH"));
                    type.setScale(rs.getInt("SCALE"));
                    type.setSubType(rs.getString("SUBTYPE"));
                    type.setEncodingScheme(rs.getString("ENCODING_SCHEME"));
                    type.setRemarks(rs.getString("REMARKS"));
                    type.setOwnerType(rs.getString("OWNERTYPE"));
                    type.setInlineLength(rs.getInt("INLINE_LENGTH"));
                    type.setArrayLength(rs.getInt("ARRAYLENGTH"));
                    type.setArrayIndexTypeLen(rs.getInt("ARRAYINDEXTYPELEN"));
                    type.setArrayIndexSubType(rs.getString("ARRAYINDEXSUBTYPE"));
                    typeMap.put(type.getObjectName(), type);
                }
                return typeMap;
            }
        });
    }

    @Override
    public Map<String, Db2ZosPackage> queryPackageMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getPackages");
        Object[] args = { schema.getSchemaName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosPackage>() {
            @Override
            public Map<String, Db2ZosPackage> extract(ResultSet rs) throws SQLException {
                Db2ZosSchema target = (Db2ZosSchema) schema;
                Map<String, Db2ZosPackage> packageMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosPackage packagie = new Db2ZosPackage(target);
                    packageMap.put(packagie.getObjectName(), packagie);
                }
                return packageMap;
            }
        });
    }

    /**
     * Returns every dependency row as a list entry, with no grouping or removal of duplicates.
     * Each entry records the schema name as its object name plus the referencing and referenced
     * object details from the row. queryMetadata calls this only when dependency computation is
     * enabled.
     */
    @Override
    public Collection<Db2ZosDependency> queryDependencies(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getDependencies");
        Object[] args = { schema.getSchemaName() };
        return jdbcTemplate.queryList(sql, args, new ResultsHandler<Db2ZosDependency>() {
            @Override
            public Collection<Db2ZosDependency> extract(ResultSet rs) throws SQLException {
                List<Db2ZosDependency> dependencies = new ArrayList<>();
                while (rs.next()) {
                    Db2ZosDependency dependency = new Db2ZosDependency((Db2ZosSchema) schema);
                    dependency.setObjectName(schema.getSchemaName());
                    dependency.setObjName(rs.getString("OBJECT_NAME"));
                    dependency.setObjType(rs.getString("OBJECT_TYPE"));
                    dependency.setRefObjOwner(rs.getString("REF_OBJECT_OWNER"));
                    dependency.setRefObjName(rs.getString("REF_OBJECT_NAME"));
                    dependency.setRefObjType(rs.getString("REF_OBJECT_TYPE"));
                    dependencies.add(dependency);
                }
                return dependencies;
            }
        });
    }

    /**
     * Each row yields one alias keyed by NAME and pointing to TBCREATOR and TBNAME; a repeated
     * name replaces the earlier alias. It is public and is not an override.
     */
    public Map<String, Db2ZosAlias> queryAliasMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getSynonyms");
        Object[] args = { schema.getSchemaName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosAlias>() {
            @Override
            public Map<String, Db2ZosAlias> extract(ResultSet rs) throws SQLException {
                Map<String, Db2ZosAlias> aliasMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosAlias alias = new Db2ZosAlias((Db2ZosSchema) schema);
                    alias.setObjectName(rs.getString("NAME"));
                    alias.setTableOwner(rs.getString("TBCREATOR"));
                    alias.setTableName(rs.getString("TBNAME"));
                    aliasMap.put(alias.getObjectName(), alias);
                }
                return aliasMap;
            }
        });
    }

    /**
     * Each row yields one synonym keyed by NAME and pointing to TBCREATOR and TBNAME; the schema
     * is cast once before the loop.
     */
    @Override
    public Map<String, Db2ZosSynonym> querySynonymMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getSynonyms");
        Object[] args = { schema.getSchemaName() };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosSynonym>() {
            @Override
            public Map<String, Db2ZosSynonym> extract(ResultSet rs) throws SQLException {
                Db2ZosSchema target = (Db2ZosSchema) schema;
                Map<String, Db2ZosSynonym> synonymMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosSynonym synonym = new Db2ZosSynonym(target);
                    synonym.setObjectName(rs.getString("NAME"));
                    synonym.setTableOwner(rs.getString("TBCREATOR"));
                    synonym.setTableName(rs.getString("TBNAME"));
                    synonymMap.put(synonym.getObjectName(), synonym);
                }
                return synonymMap;
            }
        });
    }

    /**
     * Reads routines of type F; each row yields a routine holding its NAME and source TEXT,
     * wrapped in a function keyed by that name. Two rows with the same name leave only the later
     * function in the map.
     */
    @Override
    public Map<String, Db2ZosFunction> queryFunctionMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getRoutines");
        Object[] args = { schema.getSchemaName(), "F" };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosFunction>() {
            @Override
            public Map<String, Db2ZosFunction> extract(ResultSet rs) throws SQLException {
                Map<String, Db2ZosFunction> procedureMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosRoutine routine = new Db2ZosRoutine();
                    routine.setName(rs.getString("NAME"));
                    routine.setText(rs.getString("TEXT"));
                    Db2ZosFunction function = new Db2ZosFunction((Db2ZosSchema) schema);
                    function.setRoutine(routine);
                    function.setObjectName(routine.getName());
                    procedureMap.put(function.getObjectName(), function);
                }
                return procedureMap;
            }
        });
    }

    /**
     * Same steps as the function query with type P bound; each procedure wraps a routine holding
     * NAME and TEXT, and a repeated name keeps only the later procedure.
     */
    @Override
    public Map<String, Db2ZosProcedure> queryProcedureMapping(final AbstractSchema schema) throws SQLException {
        String sql = sqlMapper.getSql("getRoutines");
        Object[] args = { schema.getSchemaName(), "P" };
        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2ZosProcedure>() {
            @Override
            public Map<String, Db2ZosProcedure> extract(ResultSet rs) throws SQLException {
                Map<String, Db2ZosProcedure> procedureMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2ZosRoutine routine = new Db2ZosRoutine();
                    routine.setName(rs.getString("NAME"));
                    routine.setText(rs.getString("TEXT"));
                    Db2ZosProcedure procedure = new Db2ZosProcedure((Db2ZosSchema) schema);
                    procedure.setRoutine(routine);
                    procedure.setObjectName(routine.getName());
                    procedureMap.put(procedure.getObjectName(), procedure);
                }
                return procedureMap;
            }
        });
    }
}
