/*
 * Reads one DB2 LUW schema's catalog metadata through SQL fetched by key from sqlMapper and builds
 * model objects from the result sets. queryMetadata is the entry point. It first loads the schema
 * row and stops early if the row is absent. It then fills a Db2LuwDatabase, one object type at a
 * time, for each type that isChecked accepts. Tables take a second pass: each table's columns,
 * keys, partitions, indexes, foreign keys and checks are loaded in tasks submitted to an
 * ExecutorTemplate, and each task writes only to its own table. Many readers group several result
 * rows into one object, or read some columns only when the db type passes isSubsequent for a given
 * DB2LUW level.
 */
package com.veldevel.obtools.dbdiff.accessor.db2;

import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.time.Stopwatch;
import com.veldevel.obtools.common.utils.ArrayUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.NumberUtils;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.constants.SqlConst;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.jdbc.ResultHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultMapHandler;
import com.veldevel.obtools.dbdiff.jdbc.ResultsHandler;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwCheck;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwColumn;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwDatabase;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwDependency;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwForeignKey;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwFunction;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwIndex;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwIndexPartition;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwPrimaryKey;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwProcedure;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwSchema;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwSequence;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwTable;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwTablePartition;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwTablespace;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwTrigger;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwUniqueKey;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwView;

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
 * DB2 LUW element metadata accessor is used to query the element information of the SCHEMA,
 * and encapsulate the information into various database objects of type com.veldevel.obtools.dbdiff.model.
 */
public class Db2LuwMetadataAccessor extends AbstractDb2MetadataAccessor {

    /**
     * Shared by every method, including the per-table tasks, to report missing objects, skipped
     * dependencies and timings.
     */
    private static final Logger log = LoggerFactory.getLogger(Db2LuwMetadataAccessor.class);

    /**
     * Only passes the configuration up; sqlMapper, jdbcTemplate and the schema name used below all
     * come from the superclass.
     */
    public Db2LuwMetadataAccessor(Configure configure) {
        super(configure);
    }

    /**
     * Returns a database even when the schema is missing; in that case it holds a null schema and
     * no objects. Each block resets the same stopwatch before it runs, so every log line shows the
     * time of that block only.
     */
    @Override
    public Db2LuwDatabase queryMetadata() throws Exception {
        // Created unstarted because the first timed block begins only after the schema lookup;
        // timing starts at the first reset().start().
        Stopwatch stopwatch = Stopwatch.createUnstarted();
        Db2LuwSchema schema = querySchema();
        Db2LuwDatabase database = new Db2LuwDatabase(schema);
        // querySchema yields null when the catalog has no row for the schema name. The remaining
        // queries are skipped rather than run against a schema that does not exist.
        if (schema == null) {
            log.warn("Schema: {} was not found.", getSchemaName());
            return database;
        }

        stopwatch.reset().start();
        // Dependencies are queried only when the global settings ask for them, but checkReference
        // runs either way; without that setting it sees an empty dependency list.
        if (getGlobal().isComputeDependencies()) {
            database.getDependencies().addAll(queryDependencies(schema));
        }
        super.checkReference(database);
        log.info("Query {} dependencies elapsed {}", database.getDependencies().size(), stopwatch);

        // Tablespaces are loaded before tables. queryTableMapping and queryIndexMapping read
        // tablespace columns under the same TABLESPACE check, so the two stay consistent.
        if (isChecked(ObjectType.TABLESPACE)) {
            stopwatch.reset().start();
            database.getTablespaceMapping().putAll(queryTablespaceMapping(schema));
            log.info("Query {} tablespaces elapsed {}", database.getTablespaceMapping().size(), stopwatch);
        }

        // queryTableMapping does not return until every table's per-table attribute tasks have
        // finished, so this log's time covers that whole second pass.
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

        if (isChecked(ObjectType.SEQUENCE)) {
            stopwatch.reset().start();
            database.getSequenceMapping().putAll(querySequenceMapping(schema));
            log.info("Query {} sequences elapsed {}", database.getSequenceMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.TRIGGER)) {
            stopwatch.reset().start();
            database.getTriggerMapping().putAll(queryTriggerMapping(schema));
            log.info("Query {} triggers elapsed {}", database.getTriggerMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.FUNCTION)) {
            stopwatch.reset().start();
            database.getFunctionMapping().putAll(queryFunctionMapping(schema));
            log.info("Query {} functions elapsed {}", database.getFunctionMapping().size(), stopwatch);
        }

        if (isChecked(ObjectType.PROCEDURE)) {
            stopwatch.reset().start();
            database.getProcedureMapping().putAll(queryProcedureMapping(schema));
            log.info("Query {} procedures elapsed {}", database.getProcedureMapping().size(), stopwatch);
        }

        return database;
    }

    @Override
    public Collection<Db2LuwDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        // The SQL takes the schema name three times; the array order must match the placeholder
        // order in the "getDependencies" statement.
        String sql = sqlMapper.getSql("getDependencies");
        Object[] args = {getSchemaName(), getSchemaName(), getSchemaName()};

        // Collects rows into a list in result-set order. The list is empty when no rows match.
        return jdbcTemplate.queryList(sql, args, new ResultsHandler<Db2LuwDependency>() {
            @Override
            public Collection<Db2LuwDependency> extract(ResultSet rs) throws SQLException {
                List<Db2LuwDependency> dependencies = new ArrayList<>();
                while (rs.next()) {
                    // Every dependency is tied to the schema passed in; the cast requires the
                    // caller to pass a Db2LuwSchema.
                    Db2LuwDependency dependency = new Db2LuwDependency((Db2LuwSchema) schema);
                    dependency.setObjType(rs.getString("OBJ_TYPE"));
                    dependency.setObjName(rs.getString("OBJ_NAME"));
                    dependency.setRefObjType(rs.getString("REF_TYPE"));
                    dependency.setRefObjOwner(rs.getString("REF_OWNER"));
                    dependency.setRefObjName(rs.getString("REF_NAME"));
                    dependency.setBaseModuleName(rs.getString("BMODULENAME"));

                    // Skipped rows leave the returned collection, so they never reach
                    // database.getDependencies() or checkReference.
                    if (dependency.getObjType() == null || dependency.getRefObjType() == null) {
                        // Skip dependencies whose types could not be recognized
                        log.warn("ObjType: " + dependency.getObjType() + " RefObjType: " + dependency.getRefObjType());
                        continue;
                    }
                    dependencies.add(dependency);
                }
                return dependencies;
            }
        });
    }

    @Override
    public Db2LuwSchema querySchema() throws SQLException {
        // One bind argument, the configured schema name; only the first row of the result is used.
        String sql = sqlMapper.getSql("getSchema");
        Object[] args = {getSchemaName()};

        return jdbcTemplate.query(sql, args, new ResultHandler<Db2LuwSchema>() {
            @Override
            public Db2LuwSchema extract(ResultSet rs) throws SQLException {
                // The schema object is built before the row is checked, but it is returned only
                // when a row exists; otherwise the method yields null and the object is dropped.
                Db2LuwSchema schema =
                    new Db2LuwSchema(getGlobal(), getDbType(), getSchemaName());

                if (rs.next()) {
                    schema.setOwner(rs.getString("OWNER"));
                    schema.setOwnerType(rs.getString("OWNERTYPE"));
                    schema.setDefiner(rs.getString("DEFINER"));
                    schema.setDefinerType(rs.getString("DEFINERTYPE"));

                    schema.setRemarks(rs.getString("REMARKS"));

                    return schema;
                }

                return null;
            }
        });
    }

    @Override
    public Map<String, Db2LuwTablespace> queryTablespaceMapping(AbstractSchema schema) throws SQLException {
        // No bind arguments are passed and the schema argument is unused, so the result does not
        // depend on the schema being diffed.
        String sql = sqlMapper.getSql("getTablespaces");

        return jdbcTemplate.queryMap(sql, null, new ResultMapHandler<String, Db2LuwTablespace>() {
            @Override
            public Map<String, Db2LuwTablespace> extract(ResultSet rs) throws SQLException {
                // A LinkedHashMap keeps the catalog's row order. A later row with the same TBSPACE
                // name replaces the earlier entry while keeping its position.
                Map<String, Db2LuwTablespace> tablespaceMap = new LinkedHashMap<>();
                while (rs.next()) {
                    // Built with a null schema because a tablespace belongs to the database, not
                    // to the schema being read.
                    Db2LuwTablespace tablespace = new Db2LuwTablespace(null);

                    tablespace.setObjectName(rs.getString("TBSPACE"));
                    tablespace.setOwner(rs.getString("OWNER"));
                    tablespace.setOwnerType(rs.getString("OWNERTYPE"));
                    tablespace.setCreateTime(rs.getString("CREATE_TIME"));
                    // getInt and getLong return 0 and getDouble returns 0.0 for SQL NULL, so a
                    // NULL numeric catalog value arrives here as zero.
                    tablespace.setTbSpaceId(rs.getInt("TBSPACEID"));
                    tablespace.setTbSpaceType(rs.getString("TBSPACETYPE"));
                    tablespace.setDataType(rs.getString("DATATYPE"));
                    tablespace.setExtentSize(rs.getLong("EXTENTSIZE"));
                    tablespace.setPrefetchSize(rs.getLong("PREFETCHSIZE"));
                    tablespace.setOverhead(rs.getDouble("OVERHEAD"));
                    tablespace.setTransferRate(rs.getDouble("TRANSFERRATE"));
                    tablespace.setWriteOverhead(rs.getString("WRITEOVERHEAD"));
                    tablespace.setWriteTransferRate(rs.getString("WRITETRANSFERRATE"));
                    tablespace.setPageSize(rs.getLong("PAGESIZE"));
                    tablespace.setDbPgName(rs.getString("DBPGNAME"));
                    tablespace.setBufferPoolId(rs.getInt("BUFFERPOOLID"));
                    tablespace.setDropRecovery(rs.getString("DROP_RECOVERY"));
                    tablespace.setNgName(rs.getString("NGNAME"));
                    tablespace.setDefiner(rs.getString("DEFINER"));
                    // SGID, SGNAME, DATATAG and EFFECTIVEPREFETCHSIZE are read only when the db
                    // type passes isSubsequent for DB2LUW_970. The statement must return those
                    // columns in that case, or the getters throw SQLException for an unknown
                    // column.
                    if (getDbType().isSubsequent(DbType.DB2LUW_970)) {
                        tablespace.setSgId(rs.getString("SGID"));
                        tablespace.setSgName(rs.getString("SGNAME"));
                        tablespace.setDataTag(rs.getInt("DATATAG"));
                        tablespace.setEffectivePrefetchSize(rs.getString("EFFECTIVEPREFETCHSIZE"));
                    }
                    tablespace.setRemarks(rs.getString("REMARKS"));

                    tablespaceMap.put(tablespace.getObjectName(), tablespace);
                }

                return tablespaceMap;
            }
        });
    }

    @Override
    public Map<String, Db2LuwTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        // bindings adapts the SQL for the TABLE object filter, and the filter values are appended
        // after the fixed arguments. Their placeholders must therefore come after the schema name
        // and the table type "T".
        String sql = bindings(ObjectType.TABLE, sqlMapper.getSql("getTables"));
        Object[] args = {getSchemaName(), "T"};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TABLE));

        // The first query builds every table with its scalar attributes. Child objects are loaded
        // afterward in the task loop below.
        final Map<String, Db2LuwTable> tableMap = jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwTable>() {
            @Override
            public Map<String, Db2LuwTable> extract(ResultSet rs) throws SQLException {
                Map<String, Db2LuwTable> tableMap = new LinkedHashMap<>();
                while (rs.next()) {
                    // The result has one row per table and dimension column, so a table's name can
                    // appear several times. Example: rows (T1, A) and (T1, B) give one table T1
                    // whose dimensionColumns are A then B.
                    String tableName = rs.getString("TABNAME");
                    // A repeated name only adds its COLNAME and skips the rest of the row, because
                    // the first row already set every table attribute.
                    if (tableMap.containsKey(tableName)) {
                        /* Set DIMENSION */
                        tableMap.get(tableName).getDimensionColumns().add(rs.getString("COLNAME"));
                        continue;
                    }

                    Db2LuwTable table = new Db2LuwTable((Db2LuwSchema) schema);
                    table.setObjectName(tableName);
                    table.setTableComment(rs.getString("REMARKS"));
                    table.setOwner(rs.getString("OWNER"));
                    table.setOwnerType(rs.getString("OWNERTYPE"));
                    table.setBaseTableSchema(rs.getString("BASE_TABSCHEMA"));
                    table.setBaseTableName(rs.getString("BASE_TABNAME"));
                    table.setRowTypeSchema(rs.getString("ROWTYPESCHEMA"));
                    table.setRowTypeName(rs.getString("ROWTYPENAME"));
                    // The tablespace names of a table are read only when tablespaces are compared,
                    // so with TABLESPACE unchecked they stay unset and cannot show up as
                    // differences.
                    if (isChecked(ObjectType.TABLESPACE)) {
                        table.setTbSpace(rs.getString("TBSPACE"));
                        table.setIndexTbSpace(rs.getString("INDEX_TBSPACE"));
                        table.setLongTbSpace(rs.getString("LONG_TBSPACE"));
                    }
                    table.setParents(rs.getInt("PARENTS"));
                    table.setChildren(rs.getInt("CHILDREN"));
                    table.setSelfRefs(rs.getInt("SELFREFS"));
                    table.setKeyColumns(rs.getInt("KEYCOLUMNS"));
                    table.setKeyIndexId(rs.getInt("KEYINDEXID"));
                    table.setKeyUnique(rs.getInt("KEYUNIQUE"));
                    table.setCheckCount(rs.getInt("CHECKCOUNT"));
                    table.setConstChecked(rs.getString("CONST_CHECKED"));
                    table.setPmapId(rs.getInt("PMAP_ID"));

                    table.setPartitionMode(rs.getString("PARTITION_MODE"));
                    table.setVolatiled(rs.getString("VOLATILE"));
                    table.setCompression(rs.getString("COMPRESSION"));
                    table.setClustered(rs.getString("CLUSTERED"));
                    table.setDropRule(rs.getString("DROPRULE"));
                    table.setCodePage(rs.getString("CODEPAGE"));
                    table.setCollationSchema(rs.getString("COLLATIONSCHEMA"));
                    table.setCollationName(rs.getString("COLLATIONNAME"));
                    table.setCollationSchemaOrderBy(rs.getString("COLLATIONSCHEMA_ORDERBY"));
                    table.setCollationNameOrderBy(rs.getString("COLLATIONNAME_ORDERBY"));
                    table.setEncodingScheme(rs.getString("ENCODING_SCHEME"));
                    table.setDefiner(rs.getString("DEFINER"));
                    table.setLogged(rs.getString("LOGGED"));

                    // The first row's COLNAME is added as well, null included, since getString
                    // returns null for SQL NULL.
                    table.getDimensionColumns().add(rs.getString("COLNAME"));
                    // ROWCOMPMODE is read only for db types that pass isSubsequent for DB2LUW_970,
                    // and TABLEORG only for those that pass it for DB2LUW_1010. The statement must
                    // return each column in those cases.
                    if (getDbType().isSubsequent(DbType.DB2LUW_970)) {
                        table.setRowCompMode(rs.getString("ROWCOMPMODE"));
                    }

                    if (getDbType().isSubsequent(DbType.DB2LUW_1010)) {
                        table.setTableOrg(rs.getString("TABLEORG"));
                    }

                    tableMap.put(table.getObjectName(), table);
                }

                return tableMap;
            }
        });

        // With no tables, the warning is logged and the empty map is returned without creating
        // tasks.
        if (MapUtils.isEmpty(tableMap)) {
            log.warn("No tables were found in the schema [ {} ]", getSchemaName());
            return tableMap;
        }

        // Query tables attr
        ExecutorTemplate<Object> template = new ExecutorTemplate("DBCat-ThreadPool-");
        Collection<Db2LuwTable> tables = tableMap.values();
        // Starts at the table count, and each finished task decrements it once for the progress
        // log. It is atomic because all submitted tasks update it.
        AtomicInteger total = new AtomicInteger(tables.size());

        for (final Db2LuwTable table : tables) {
            template.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // A stopwatch per task, so the time recorded in the monitor covers only this
                    // table's attribute queries.
                    Stopwatch stopwatch = Stopwatch.createStarted();

                    // Query columns
                    table.getColumnMapping().putAll(queryColumnMapping(table));

                    // Query primary mapping
                    Integer keyColumns = table.getKeyColumns();
                    // KEYCOLUMNS from the table row decides whether the primary key query runs at
                    // all. With 0, no query runs and the table keeps no primary key.
                    if (keyColumns != null && keyColumns > 0) {
                        table.setPrimaryKey(queryPrimaryKey(table));
                    }

                    // Query unique mapping
                    Integer keyUnique = table.getKeyUnique();
                    // Unique constraints are queried only when KEYUNIQUE is positive, and checks
                    // further down only when CHECKCOUNT is positive. Partitions, indexes and
                    // foreign keys are always queried.
                    if (keyUnique != null && keyUnique > 0) {
                        table.getUniqueMapping().putAll(queryUniqueMapping(table));
                    }

                    // Query table partition
                    table.setTablePartition(queryTablePartition(table));

                    // Query indexes
                    table.getIndexMapping().putAll(queryIndexMapping(table));

                    // Query foreign mapping
                    table.getForeignMapping().putAll(queryForeignMapping(table));

                    // Query check mapping
                    Integer checkCount = table.getCheckCount();
                    if (checkCount != null && checkCount > 0) {
                        table.getCheckMapping().putAll(queryCheckMapping(table));
                    }

                    // Records this table's elapsed time under its simple name, then logs how many
                    // tables remain, decrementing the counter by one per finished table.
                    monitor().recordQueryMetadataTime(
                        ObjectType.TABLE, table.getSimpleObjectName(), stopwatch.getTime());
                    log.info("Query table: \"{}\" attr finished. Remain: {}",
                        table.getObjectName(), total.decrementAndGet());

                    return null;
                }
            });
        }

        // tableMap is returned only after waitForResult returns. Until then the tables' child
        // mappings may still be filling.
        template.waitForResult();

        return tableMap;
    }

    @Override
    public Map<String, Db2LuwColumn> queryColumnMapping(final AbstractTable table) throws SQLException {
        // The arguments are the configured schema name and the table name, so only that table's
        // columns are returned.
        String sql = sqlMapper.getSql("getColumns");
        Object[] args = {getSchemaName(), table.getObjectName()};

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwColumn>() {
            @Override
            public Map<String, Db2LuwColumn> extract(ResultSet rs) throws SQLException {
                Db2LuwSchema schema = (Db2LuwSchema) table.getSchema();
                // Keyed by COLNAME in row order. Every column carries the table name as its
                // objectName, not its own name.
                Map<String, Db2LuwColumn> columnMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2LuwColumn column = new Db2LuwColumn(schema);
                    column.setObjectName(table.getObjectName());
                    column.setColumnName(rs.getString("COLNAME"));
                    column.setOrdinalPosition(rs.getInt("COLNO"));
                    column.setColumnComment(rs.getString("REMARKS"));
                    column.setTypeSchema(rs.getString("TYPESCHEMA"));
                    column.setDataType(rs.getString("TYPENAME"));
                    // LENGTH and SCALE come from getLong and getInt, so SQL NULL becomes 0 here.
                    column.setDataLength(rs.getLong("LENGTH"));
                    column.setDataScale(rs.getInt("SCALE"));
                    column.setColumnDefault(rs.getString("DEFAULT"));
                    column.setNullable(rs.getString("NULLS"));
                    column.setCodePage(rs.getInt("CODEPAGE"));
                    column.setCollationSchema(rs.getString("COLLATIONSCHEMA"));
                    column.setCollationName(rs.getString("COLLATIONNAME"));
                    column.setLogged(rs.getString("LOGGED"));
                    column.setCompact(rs.getString("COMPACT"));
                    column.setKeySeq(rs.getString("KEYSEQ"));
                    column.setPartKeySeq(rs.getString("PARTKEYSEQ"));
                    column.setTargetTypeSchema(rs.getString("TARGET_TYPESCHEMA"));
                    column.setTargetTypeName(rs.getString("TARGET_TYPENAME"));
                    column.setScopeTabSchema(rs.getString("SCOPE_TABSCHEMA"));
                    column.setScopeTabName(rs.getString("SCOPE_TABNAME"));
                    column.setSourceTabSchema(rs.getString("SOURCE_TABSCHEMA"));
                    column.setSourceTabName(rs.getString("SOURCE_TABNAME"));
                    column.setSpecialProps(rs.getString("SPECIAL_PROPS"));
                    column.setHidden(rs.getString("HIDDEN"));
                    column.setInlineLength(rs.getInt("INLINE_LENGTH"));
                    column.setRowChangeTimestamp(rs.getString("ROWCHANGETIMESTAMP"));
                    column.setGenerated(rs.getString("GENERATED"));
                    column.setText(rs.getString("TEXT"));
                    column.setCompress(rs.getString("COMPRESS"));
                    column.setImplicitValue(rs.getString("IMPLICITVALUE"));
                    column.setIdentity(rs.getString("IDENTITY"));
                    // The identity attributes are packed into a Db2LuwSequence only when IDENTITY
                    // is "Y". Other columns keep a null identityExpr, and their START to
                    // NEXTCACHEFIRSTVALUE columns are not read.
                    if ("Y".equals(column.getIdentity())) {
                        Db2LuwSequence identityExpr = new Db2LuwSequence(schema);
                        // Identity bounds are read as BigDecimal, so the full precision of large
                        // start, min and max values is kept.
                        identityExpr.setStart(rs.getBigDecimal("START"));
                        identityExpr.setIncrement(rs.getBigDecimal("INCREMENT"));
                        identityExpr.setMinValue(rs.getBigDecimal("MINVALUE"));
                        identityExpr.setMaxValue(rs.getBigDecimal("MAXVALUE"));
                        identityExpr.setCycle(rs.getString("CYCLE"));
                        identityExpr.setCache(rs.getBigDecimal("CACHE"));
                        identityExpr.setOrder(rs.getString("ORDER"));
                        identityExpr.setNextCacheFirstValue(rs.getBigDecimal("NEXTCACHEFIRSTVALUE"));
                        column.setIdentityExpr(identityExpr);
                    }
                    // Temporal columns are read only for db types that pass isSubsequent for
                    // DB2LUW_970, and string-unit columns only for DB2LUW_1010. The columns
                    // statement must return them in those cases.
                    if (getDbType().isSubsequent(DbType.DB2LUW_970)) {
                        column.setRowBegin(rs.getString("ROWBEGIN"));
                        column.setRowEnd(rs.getString("ROWEND"));
                        column.setTransactionStartId(rs.getString("TRANSACTIONSTARTID"));
                    }
                    if (getDbType().isSubsequent(DbType.DB2LUW_1010)) {
                        column.setTypeStringUnits(rs.getString("TYPESTRINGUNITS"));
                        // STRINGUNITSLENGTH is read as a string and converted with
                        // NumberUtils.toLong rather than read with getLong.
                        column.setStringUnitsLength(NumberUtils.toLong(rs.getString("STRINGUNITSLENGTH")));
                    }

                    columnMapping.put(column.getColumnName(), column);
                }

                return columnMapping;
            }
        });
    }

    @Override
    public Db2LuwTablePartition queryTablePartition(AbstractTable table) throws SQLException {
        // A table with no partition rows yields null. The key-column query then does not run, and
        // the table's partition stays null.
        Db2LuwTablePartition partition = queryTabPartitions(table);
        if (partition != null) {
            partition.getPartitionColumns().addAll(queryTabPartKeyColumns(table));
        }
        return partition;
    }

    /**
     * Returns the partitioning key columns in result order. Each element carries its key sequence,
     * expression and NULLSFIRST flag.
     */
    private Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> queryTabPartKeyColumns(final AbstractTable table) throws SQLException {
        Object[] args = {getSchemaName(), table.getObjectName()};
        String sql = sqlMapper.getSql("getTabPartKeyColumns");

        return jdbcTemplate.queryList(sql, args, new ResultsHandler<AbstractDb2TablePartition.Db2TablePartitionColumn>() {
            @Override
            public Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> extract(ResultSet rs) throws SQLException {
                Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> columns = new ArrayList<>();
                while (rs.next()) {
                    AbstractDb2TablePartition.Db2TablePartitionColumn column = new AbstractDb2TablePartition.Db2TablePartitionColumn();
                    column.setPartitionKeySeq(rs.getInt("DATAPARTITIONKEYSEQ"));
                    column.setPartitionExpression(rs.getString("DATAPARTITIONEXPRESSION"));
                    column.setNullsFirst(rs.getString("NULLSFIRST"));

                    columns.add(column);
                }

                // Only a single-key partition gets a data type. Its expression is trimmed and
                // looked up as a column name; for example " ORDER_DATE " becomes ORDER_DATE, whose
                // column's TYPENAME is copied. With two or more keys, or no matching column,
                // dataType stays unset.
                if (columns.size() == 1) {
                    // A single partition key: take its data type from the matching table column
                    AbstractDb2TablePartition.Db2TablePartitionColumn column = columns.iterator().next();
                    String partitionExpression = column.getPartitionExpression().trim();
                    // Relies on the table being a Db2LuwTable whose column mapping is already
                    // filled, which the table task guarantees by querying columns first.
                    Map<String, Db2LuwColumn> columnMapping = ((Db2LuwTable) table).getColumnMapping();
                    if (columnMapping.containsKey(partitionExpression)) {
                        column.setDataType(columnMapping.get(partitionExpression).getDataType());
                    }
                }

                return columns;
            }
        });
    }

    /**
     * Uses the table's own schema name, passed twice together with the table name, so the four
     * arguments must match the placeholder order of "getTabPartitions".
     */
    private Db2LuwTablePartition queryTabPartitions(final AbstractTable table) throws SQLException {
        String schemaName = table.getSchemaName();
        String tableName = table.getObjectName();
        Object[] args = {schemaName, tableName, schemaName, tableName};
        String sql = sqlMapper.getSql("getTabPartitions");

        return jdbcTemplate.query(sql, args, new ResultHandler<Db2LuwTablePartition>() {
            @Override
            public Db2LuwTablePartition extract(ResultSet rs) throws SQLException {
                // Stays null while no rows arrive, which is how queryTablePartition learns that
                // the table is not partitioned.
                Db2LuwTablePartition partition = null;
                while (rs.next()) {
                    // The partition-level attributes come from the first row only. Every row,
                    // including the first, adds one range item.
                    if (partition == null) {
                        partition = new Db2LuwTablePartition((Db2LuwSchema) table.getSchema());
                        partition.setObjectName(table.getObjectName());
                        partition.setAccessMode(rs.getString("ACCESS_MODE"));
                        partition.setStatus(rs.getString("STATUS"));
                        partition.setDataPartitionId(rs.getString("DATAPARTITIONID"));
                        partition.setPartitionObjectId(rs.getString("PARTITIONOBJECTID"));
                    }

                    AbstractDb2TablePartition.Db2TablePartitionItem item = new AbstractDb2TablePartition.Db2TablePartitionItem();
                    item.setPartitionName(rs.getString("DATAPARTITIONNAME"));
                    // SEQNO is stored as the item's partition number; the items list keeps
                    // result-set order, not the order of this number.
                    item.setPartitionNumber(rs.getInt("SEQNO"));
                    item.setLowValue(rs.getString("LOWVALUE"));
                    item.setLowInclusive(rs.getString("LOWINCLUSIVE"));
                    item.setHighValue(rs.getString("HIGHVALUE"));
                    item.setHighInclusive(rs.getString("HIGHINCLUSIVE"));
                    partition.getPartitionItems().add(item);
                }
                return partition;
            }
        });
    }

    @Override
    public Db2LuwPrimaryKey queryPrimaryKey(final AbstractTable table) throws SQLException {
        // Captured as a final local so the anonymous handler below can use it as the key's
        // objectName.
        final String objectName = table.getObjectName();
        String sql = sqlMapper.getSql("getPrimaryKey");
        // The third argument, SqlConst.PRI_TYPE, selects primary-key rows. queryUniqueMapping
        // reuses the same statement with "U" instead.
        Object[] args = {getSchemaName(), objectName, SqlConst.PRI_TYPE};

        return jdbcTemplate.query(sql, args, new ResultHandler<Db2LuwPrimaryKey>() {
            @Override
            public Db2LuwPrimaryKey extract(ResultSet rs) throws SQLException {
                // A primary key spans one row per key column. It is created on the first row and
                // returns null if there are no rows.
                Db2LuwPrimaryKey primary = null;
                while (rs.next()) {
                    if (primary == null) {
                        primary = new Db2LuwPrimaryKey((Db2LuwSchema) table.getSchema());
                        primary.setObjectName(objectName);
                        primary.setConstraintName(rs.getString("CONSTNAME"));
                        primary.setConstraintSchema(rs.getString("OWNER"));
                        primary.setOwnerType(rs.getString("OWNERTYPE"));
                        primary.setConstraintType(rs.getString("TYPE"));
                        primary.setEnforced(rs.getString("ENFORCED"));
                        primary.setCheckExistingData(rs.getString("CHECKEXISTINGDATA"));
                        primary.setEnableQueryOpt(rs.getString("ENABLEQUERYOPT"));
                        primary.setDefiner(rs.getString("DEFINER"));
                        primary.setRemarks(rs.getString("REMARKS"));
                        if (getDbType().isSubsequent(DbType.DB2LUW_970)) {
                            primary.setTrusted(rs.getString("TRUSTED"));
                            primary.setPeriodName(rs.getString("PERIODNAME"));
                            primary.setPeriodPolicy(rs.getString("PERIODPOLICY"));
                        }
                        // The duplicate-name check runs once per constraint, after its name is
                        // set, not once per column row.
                        detectDuplicateConstName(primary);
                    }

                    // Each row adds one column with its COLSEQ. For example, rows (ID, 1) and (TS,
                    // 2) give a two-column key in that order.
                    primary.getConstraintColumns().add(new KeyColumn(rs.getString("COLNAME"), rs.getInt("COLSEQ")));
                }

                return primary;
            }
        });
    }
    
    /**
     * Queried only when the table's CHECKCOUNT is positive. The "K" argument selects check
     * constraints in the "getChecks" statement.
     */
    protected Map<String, Db2LuwCheck> queryCheckMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getChecks");
        Object[] args = {getSchemaName(), table.getObjectName(), "K"};

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwCheck>() {
            @Override
            public Map<String, Db2LuwCheck> extract(ResultSet rs) throws SQLException {
                Db2LuwSchema schema = (Db2LuwSchema) table.getSchema();
                // One check per row, keyed by constraint name. A later row with the same name
                // replaces the earlier value while keeping its position in the map.
                Map<String, Db2LuwCheck> checkMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2LuwCheck check = new Db2LuwCheck(schema);
                    check.setObjectName(table.getObjectName());

                    check.setConstraintName(rs.getString("CONSTNAME"));
                    check.setConstraintSchema(rs.getString("OWNER"));
                    check.setOwnerType(rs.getString("OWNERTYPE"));
                    check.setConstraintType(rs.getString("TYPE"));
                    check.setEnforced(rs.getString("ENFORCED"));
                    check.setCheckExistingData(rs.getString("CHECKEXISTINGDATA"));
                    check.setEnableQueryOpt(rs.getString("ENABLEQUERYOPT"));
                    check.setDefiner(rs.getString("DEFINER"));
                    check.setRemarks(rs.getString("REMARKS"));
                    /* Check Properties */
                    check.setColName(rs.getString("COLNAME"));
                    check.setUsage(rs.getString("USAGE"));
                    check.setQualifier(rs.getString("QUALIFIER"));
                    check.setFuncPath(rs.getString("FUNC_PATH"));
                    // The condition text is wrapped in parentheses, so "SALARY > 0" is stored as
                    // "(SALARY > 0)". A NULL TEXT becomes "(null)" through string concatenation.
                    check.setSearchCondition("(" + rs.getString("TEXT") + ")");

                    check.setPercentValid(rs.getString("PERCENTVALID"));
                    check.setCollationSchema(rs.getString("COLLATIONSCHEMA"));
                    check.setCollationName(rs.getString("COLLATIONNAME"));
                    check.setCollationSchemaOrderBy(rs.getString("COLLATIONSCHEMA_ORDERBY"));
                    check.setCollationNameOrderBy(rs.getString("COLLATIONNAME_ORDERBY"));

                    if (getDbType().isSubsequent(DbType.DB2LUW_970)) {
                        check.setTrusted(rs.getString("TRUSTED"));
                    }
                    if (getDbType().isSubsequent(DbType.DB2LUW_1010)) {
                        check.setEnvStringUnits(rs.getString("ENVSTRINGUNITS"));
                    }

                    // Unlike the key readers, this runs for every row, because each row makes a
                    // new check object.
                    detectDuplicateConstName(check);
                    checkMapping.put(check.getConstraintName(), check);
                }

                return checkMapping;
            }
        });
    }

    @Override
    public Map<String, Db2LuwForeignKey> queryForeignMapping(final AbstractTable table) throws SQLException {
        String schemaName = table.getSchemaName();
        String tableName = table.getObjectName();
        String sql = sqlMapper.getSql("getForeignKeys");
        // Schema and table name are passed twice, with "F" last; the order must match the
        // "getForeignKeys" placeholders.
        Object[] args = {schemaName, tableName, schemaName, tableName, "F"};

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwForeignKey>() {
            @Override
            public Map<String, Db2LuwForeignKey> extract(ResultSet rs) throws SQLException {
                Db2LuwSchema schema = (Db2LuwSchema) table.getSchema();
                Map<String, Db2LuwForeignKey> FOREIGNMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    String constName = rs.getString("CONSTNAME");
                    // Rows are grouped by CONSTNAME. An existing key is returned for repeat rows;
                    // otherwise a fresh object is filled from this row and stored.
                    Db2LuwForeignKey foreign = FOREIGNMapping.getOrDefault(constName, new Db2LuwForeignKey(schema));

                    // Header attributes and the duplicate-name check are applied only on a
                    // constraint's first row, while every row adds a column pair below.
                    if (!FOREIGNMapping.containsKey(constName)) {
                        foreign.setObjectName(table.getObjectName());
                        foreign.setConstraintName(constName);
                        foreign.setConstraintSchema(rs.getString("OWNER"));
                        foreign.setOwnerType(rs.getString("OWNERTYPE"));
                        foreign.setConstraintType(rs.getString("TYPE"));
                        foreign.setEnforced(rs.getString("ENFORCED"));
                        foreign.setCheckExistingData(rs.getString("CHECKEXISTINGDATA"));
                        foreign.setEnableQueryOpt(rs.getString("ENABLEQUERYOPT"));
                        foreign.setDefiner(rs.getString("DEFINER"));
                        foreign.setRemarks(rs.getString("REMARKS"));
                        foreign.setRefTableOwner(rs.getString("REFTABSCHEMA"));
                        foreign.setRefTableName(rs.getString("REFTABNAME"));
                        foreign.setColCount(rs.getInt("COLCOUNT"));
                        foreign.setDeleteRule(rs.getString("DELETERULE"));
                        foreign.setUpdateRule(rs.getString("UPDATERULE"));

                        if (getDbType().isSubsequent(DbType.DB2LUW_970)) {
                            foreign.setTrusted(rs.getString("TRUSTED"));
                        }
                        detectDuplicateConstName(foreign);
                        FOREIGNMapping.put(constName, foreign);
                    }

                    // The foreign and referenced columns take the same COLSEQ, so the two lists
                    // stay paired by position. For example, row (COLSEQ 1, F_COLNAME DEPT_ID,
                    // R_COLNAME ID) puts DEPT_ID and ID at the same index.
                    foreign.getForeignColumns().add(new KeyColumn(rs.getString("F_COLNAME"), rs.getInt("COLSEQ")));
                    foreign.getReferencedColumns().add(new KeyColumn(rs.getString("R_COLNAME"), rs.getInt("COLSEQ")));
                }

                return FOREIGNMapping;
            }
        });
    }

    @Override
    public Map<String, Db2LuwUniqueKey> queryUniqueMapping(final AbstractTable table) throws SQLException {
        // Reuses the "getPrimaryKey" statement with "U", so the row layout and column names match
        // queryPrimaryKey.
        String sql = sqlMapper.getSql("getPrimaryKey");
        Object[] args = {getSchemaName(), table.getObjectName(), "U"};

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwUniqueKey>() {
            @Override
            public Map<String, Db2LuwUniqueKey> extract(ResultSet rs) throws SQLException {
                Db2LuwSchema schema = (Db2LuwSchema) table.getSchema();
                Map<String, Db2LuwUniqueKey> uniqueMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    String constName = rs.getString("CONSTNAME");
                    // Groups rows by CONSTNAME like the foreign-key reader: the first row of a
                    // name fills the header, and each row adds one constraint column.
                    Db2LuwUniqueKey unique = uniqueMapping.getOrDefault(constName, new Db2LuwUniqueKey(schema));

                    if (!uniqueMapping.containsKey(constName)) {
                        unique.setObjectName(table.getObjectName());
                        unique.setConstraintName(constName);
                        unique.setConstraintSchema(rs.getString("OWNER"));
                        unique.setOwnerType(rs.getString("OWNERTYPE"));
                        unique.setConstraintType(rs.getString("TYPE"));
                        unique.setEnforced(rs.getString("ENFORCED"));
                        unique.setCheckExistingData(rs.getString("CHECKEXISTINGDATA"));
                        unique.setEnableQueryOpt(rs.getString("ENABLEQUERYOPT"));
                        unique.setDefiner(rs.getString("DEFINER"));
                        unique.setRemarks(rs.getString("REMARKS"));

                        // TRUSTED and the period columns are read only for db types that pass
                        // isSubsequent for DB2LUW_970, matching the rule in queryPrimaryKey.
                        if (getDbType().isSubsequent(DbType.DB2LUW_970)) {
                            unique.setTrusted(rs.getString("TRUSTED"));
                            unique.setPeriodName(rs.getString("PERIODNAME"));
                            unique.setPeriodPolicy(rs.getString("PERIODPOLICY"));
                        }
                        detectDuplicateConstName(unique);
                        uniqueMapping.put(constName, unique);
                    }

                    unique.getConstraintColumns().add(new KeyColumn(rs.getString("COLNAME"), rs.getInt("COLSEQ")));
                }

                return uniqueMapping;
            }
        });
    }

    @Override
    public Map<String, Db2LuwIndex> queryIndexMapping(final AbstractTable table) throws SQLException {
        String sql = sqlMapper.getSql("getIndexes");
        // Uses the table's own schema name rather than the configured one, together with the table
        // name.
        Object[] args = {table.getSchemaName(), table.getObjectName()};

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwIndex>() {
            @Override
            public Map<String, Db2LuwIndex> extract(ResultSet rs) throws SQLException {
                Db2LuwSchema schema = (Db2LuwSchema) table.getSchema();
                Map<String, Db2LuwIndex> indexMapping = new LinkedHashMap<>();
                while (rs.next()) {
                    String indexName = rs.getString("INDNAME");
                    // Rows are grouped by INDNAME; each row describes one index column, and only a
                    // name's first row sets the index attributes.
                    Db2LuwIndex index = indexMapping.getOrDefault(indexName, new Db2LuwIndex(schema));

                    if (!indexMapping.containsKey(indexName)) {
                        index.setIndexName(indexName);
                        index.setObjectName(table.getObjectName());
                        index.setIndexSchema(rs.getString("INDSCHEMA"));
                        index.setIndexOwner(rs.getString("OWNER"));
                        index.setOwnerType(rs.getString("OWNERTYPE"));
                        index.setUniqueness(rs.getString("UNIQUERULE"));
                        index.setMadeUnique(rs.getString("MADE_UNIQUE"));
                        index.setIndexType(rs.getString("INDEXTYPE"));
                        index.setEntryType(rs.getString("ENTRYTYPE"));
                        index.setPctFree(rs.getInt("PCTFREE"));
                        index.setMinPctUsed(rs.getInt("MINPCTUSED"));
                        index.setReverseScans(rs.getString("REVERSE_SCANS"));
                        index.setCompression(rs.getString("COMPRESSION"));

                        index.setIeSchema(rs.getString("IESCHEMA"));
                        index.setIeName(rs.getString("IENAME"));
                        index.setIeArguments(rs.getString("IEARGUMENTS"));
                        index.setIndexObjectId(rs.getString("INDEX_OBJECTID"));
                        // The index tablespace is read only when tablespaces are compared,
                        // matching the table reader's rule.
                        if (isChecked(ObjectType.TABLESPACE)) {
                            index.setTbSpace(rs.getString("TBSPACE"));
                        }
                        index.setLevel2PctFree(rs.getInt("LEVEL2PCTFREE"));
                        index.setPageSplit(rs.getString("PAGESPLIT"));
                        index.setIndCard(rs.getString("INDCARD"));
                        index.setIndexDefiner(rs.getString("DEFINER"));
                        index.setIndexComment(rs.getString("REMARKS"));

                        index.setCollationSchema(rs.getString("COLLATIONSCHEMA"));
                        index.setCollationName(rs.getString("COLLATIONNAME"));

                        index.setTypeModel(rs.getString("TYPEMODEL"));
                        index.setDataType(rs.getString("DATATYPE"));
                        index.setHashed(rs.getString("HASHED"));
                        index.setLength(rs.getInt("LENGTH"));
                        index.setXmlPatternId(rs.getString("PATTERNID"));
                        index.setXmlPattern(rs.getString("PATTERN"));

                        // Columns added for DB2LUW_970 and DB2LUW_1010 are read only when the db
                        // type passes the matching isSubsequent check, so the index statement must
                        // return them then.
                        if (getDbType().isSubsequent(DbType.DB2LUW_970)) {
                            index.setScale(rs.getInt("SCALE"));
                            index.setNullkeys(rs.getString("NULLKEYS"));
                            index.setFuncPath(rs.getString("FUNC_PATH"));
                            index.setMadeWithoutOverlaps(rs.getString("MADE_WITHOUTOVERLAPS"));
                        }

                        if (getDbType().isSubsequent(DbType.DB2LUW_1010)) {
                            index.setViewSchema(rs.getString("VIEWSCHEMA"));
                            index.setViewName(rs.getString("VIEWNAME"));
                            index.setEnvStringUnits(rs.getString("ENVSTRINGUNITS"));
                        }
                        
                        // getInt yields 0 for SQL NULL, so an index gets an empty
                        // Db2LuwIndexPartition only when INDPART_COUNT is positive.
                        Integer indPartCount = rs.getInt("INDPART_COUNT");
                        if (indPartCount != null && indPartCount > 0) {
                            index.setIndexPartition(new Db2LuwIndexPartition(schema));
                        }
                        indexMapping.put(index.getIndexName(), index);
                    }

                    String colExpr = null;
                    boolean isVirtual = false;
                    // Before DB2LUW_970, colExpr stays null and isVirtual false, so every index
                    // column is taken from COLNAME.
                    if (getDbType().isSubsequent(DbType.DB2LUW_970)) {
                        colExpr = rs.getString("TEXT");
                        isVirtual = "S".equals(rs.getString("VIRTUAL"));
                    }
                    KeyColumn col = null;
                    Integer colSeq = rs.getInt("COLSEQ");
                    String colOrder = rs.getString("COLORDER");
                    // A column counts as an expression when VIRTUAL is "S" or TEXT is non-null.
                    // For example, TEXT "UPPER(NAME)" makes a KeyColumn named by that text with
                    // its expression flag set.
                    boolean virtual = isVirtual || colExpr != null;
                    if (virtual) {
                        col = new KeyColumn(colExpr, colSeq, colOrder);
                        col.setExpression(virtual);
                    } else {
                        col = new KeyColumn(rs.getString("COLNAME"), colSeq, colOrder);
                    }
                    // Columns are appended in row order, so the column order of an index follows
                    // the result set.
                    index.getIndexColumns().add(col);
                }

                return indexMapping;
            }
        });
    }

    @Override
    public Map<String, Db2LuwView> queryViewMapping(final AbstractSchema schema) throws SQLException {
        // Fixed schema-name argument first, then the VIEW filter values, matching the SQL produced
        // by bindings.
        String sql = bindings(ObjectType.VIEW, sqlMapper.getSql("getViews"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.VIEW));

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwView>() {
            @Override
            public Map<String, Db2LuwView> extract(ResultSet rs) throws SQLException {
                Map<String, Db2LuwView> viewMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2LuwView view = new Db2LuwView((Db2LuwSchema) schema);
                    // Every view is flagged as holding full text, and its definition is taken from
                    // TEXT as returned.
                    view.setFullText(true);
                    view.setObjectName(rs.getString("VIEWNAME"));
                    view.setSeqNo(rs.getString("SEQNO"));
                    view.setCheckOption(rs.getString("VIEWCHECK"));
                    view.setReadOnly(rs.getString("READONLY"));
                    view.setValid(rs.getString("VALID"));
                    view.setQualifier(rs.getString("QUALIFIER"));
                    view.setFuncPath(rs.getString("FUNC_PATH"));
                    view.setText(rs.getString("TEXT"));
                    view.setDefiner(rs.getString("DEFINER"));

                    // Keyed by VIEWNAME; a later row with the same name replaces the earlier view
                    // while keeping its position.
                    viewMap.put(view.getObjectName(), view);
                }

                return viewMap;
            }
        });
    }

    @Override
    public Map<String, Db2LuwFunction> queryFunctionMapping(final AbstractSchema schema) throws SQLException {
        // Only the name and TEXT of each routine are kept; routines sharing a ROUTINENAME end up
        // as one entry holding the last row's text.
        String sql = bindings(ObjectType.FUNCTION, sqlMapper.getSql("getFunctions"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.FUNCTION));

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwFunction>() {
            @Override
            public Map<String, Db2LuwFunction> extract(ResultSet rs) throws SQLException {
                Map<String, Db2LuwFunction> functionMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2LuwFunction function = new Db2LuwFunction((Db2LuwSchema) schema);
                    function.setObjectName(rs.getString("ROUTINENAME"));
                    function.setText(rs.getString("TEXT"));

                    functionMap.put(function.getObjectName(), function);
                }
                return functionMap;
            }
        });
    }

    @Override
    public Map<String, Db2LuwProcedure> queryProcedureMapping(final AbstractSchema schema) throws SQLException {
        // Built like queryFunctionMapping but with the PROCEDURE filter and statement; routines
        // sharing a name collapse to the last row.
        String sql = bindings(ObjectType.PROCEDURE, sqlMapper.getSql("getProcedures"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.PROCEDURE));

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwProcedure>() {
            @Override
            public Map<String, Db2LuwProcedure> extract(ResultSet rs) throws SQLException {
                Map<String, Db2LuwProcedure> procedureMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2LuwProcedure procedure = new Db2LuwProcedure((Db2LuwSchema) schema);
                    procedure.setObjectName(rs.getString("ROUTINENAME"));
                    procedure.setText(rs.getString("TEXT"));

                    procedureMap.put(procedure.getObjectName(), procedure);
                }
                return procedureMap;
            }
        });
    }

    @Override
    public Map<String, Db2LuwSequence> querySequenceMapping(final AbstractSchema schema) throws SQLException {
        // Schema name first, then the SEQUENCE filter values appended by ArrayUtils.merge.
        String sql = bindings(ObjectType.SEQUENCE, sqlMapper.getSql("getSequences"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.SEQUENCE));

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwSequence>() {
            @Override
            public Map<String, Db2LuwSequence> extract(ResultSet rs) throws SQLException {
                Map<String, Db2LuwSequence> sequenceMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2LuwSequence sequence = new Db2LuwSequence((Db2LuwSchema) schema);
                    sequence.setObjectName(rs.getString("SEQNAME"));
                    sequence.setDefiner(rs.getString("DEFINER"));
                    sequence.setDefinerType(rs.getString("DEFINERTYPE"));
                    sequence.setOwner(rs.getString("OWNER"));
                    sequence.setOwnerType(rs.getString("OWNERTYPE"));
                    sequence.setSeqId(rs.getInt("SEQID"));
                    sequence.setSeqType(rs.getString("SEQTYPE"));

                    sequence.setBaseSeqSchema(rs.getString("BASE_SEQSCHEMA"));
                    sequence.setBaseSeqName(rs.getString("BASE_SEQNAME"));
                    // Bounds, increment, cache and next cached value are read as BigDecimal, so
                    // values beyond the range of long keep full precision.
                    sequence.setIncrement(rs.getBigDecimal("INCREMENT"));
                    sequence.setStart(rs.getBigDecimal("START"));
                    sequence.setMaxValue(rs.getBigDecimal("MAXVALUE"));
                    sequence.setMinValue(rs.getBigDecimal("MINVALUE"));
                    sequence.setNextCacheFirstValue(rs.getBigDecimal("NEXTCACHEFIRSTVALUE"));

                    sequence.setCycle(rs.getString("CYCLE"));
                    sequence.setCache(rs.getBigDecimal("CACHE"));
                    sequence.setOrder(rs.getString("ORDER"));
                    sequence.setDataType(rs.getString("TYPENAME"));
                    sequence.setSourceTypeId(rs.getString("SOURCETYPEID"));
                    sequence.setPrecision(rs.getString("PRECISION"));
                    sequence.setOrigin(rs.getString("ORIGIN"));

                    sequence.setRemarks(rs.getString("REMARKS"));

                    // Keyed by SEQNAME in row order; the map is empty when no sequence passes the
                    // filter.
                    sequenceMap.put(sequence.getObjectName(), sequence);
                }
                return sequenceMap;
            }
        });
    }

    @Override
    public Map<String, Db2LuwTrigger> queryTriggerMapping(final AbstractSchema schema) throws SQLException {
        // Schema name first, then the TRIGGER filter values, in the order bindings expects.
        String sql = bindings(ObjectType.TRIGGER, sqlMapper.getSql("getTriggers"));
        Object[] args = {getSchemaName()};
        args = ArrayUtils.merge(args, getFilterValue(ObjectType.TRIGGER));

        return jdbcTemplate.queryMap(sql, args, new ResultMapHandler<String, Db2LuwTrigger>() {
            @Override
            public Map<String, Db2LuwTrigger> extract(ResultSet rs) throws SQLException {
                Map<String, Db2LuwTrigger> triggerMap = new LinkedHashMap<>();
                while (rs.next()) {
                    Db2LuwTrigger trigger = new Db2LuwTrigger((Db2LuwSchema) schema);
                    trigger.setObjectName(rs.getString("TRIGNAME"));
                    trigger.setOwner(rs.getString("OWNER"));
                    trigger.setOwnerType(rs.getString("OWNERTYPE"));
                    trigger.setTabSchema(rs.getString("TABSCHEMA"));
                    trigger.setTabName(rs.getString("TABNAME"));
                    trigger.setTrigTime(rs.getString("TRIGTIME"));
                    trigger.setTrigEvent(rs.getString("TRIGEVENT"));
                    trigger.setEventUpdate(rs.getString("EVENTUPDATE"));
                    trigger.setEventDelete(rs.getString("EVENTDELETE"));
                    trigger.setEventInsert(rs.getString("EVENTINSERT"));
                    trigger.setGranularity(rs.getString("GRANULARITY"));
                    trigger.setValid(rs.getString("VALID"));
                    trigger.setCreateTime(rs.getString("CREATE_TIME"));
                    trigger.setQualifier(rs.getString("QUALIFIER"));
                    trigger.setFuncPath(rs.getString("FUNC_PATH"));
                    trigger.setText(rs.getString("TEXT"));
                    trigger.setLastRegenTime(rs.getString("LAST_REGEN_TIME"));
                    trigger.setCollationSchema(rs.getString("COLLATIONSCHEMA"));
                    trigger.setCollationName(rs.getString("COLLATIONNAME"));
                    trigger.setCollationSchemaOrderBy(rs.getString("COLLATIONSCHEMA_ORDERBY"));
                    trigger.setCollationNameOrderBy(rs.getString("COLLATIONNAME_ORDERBY"));
                    trigger.setDefiner(rs.getString("DEFINER"));
                    trigger.setSecure(rs.getString("SECURE"));
                    trigger.setAlterTime(rs.getString("ALTER_TIME"));
                    trigger.setDebugMode(rs.getString("DEBUG_MODE"));
                    trigger.setEnabled(rs.getString("ENABLED"));
                    trigger.setLibId(rs.getString("LIB_ID"));
                    trigger.setPreCompileOptions(rs.getString("PRECOMPILE_OPTIONS"));
                    trigger.setCompileOptions(rs.getString("COMPILE_OPTIONS"));

                    // ENVSTRINGUNITS is read with no version check, so the triggers statement must
                    // return this column for every db type this accessor handles.
                    trigger.setEnvStringUnits(rs.getString("ENVSTRINGUNITS"));
                    trigger.setRemarks(rs.getString("REMARKS"));

                    // Keyed by TRIGNAME. TABSCHEMA and TABNAME keep the trigger's target table,
                    // since triggers are not attached to table objects here.
                    triggerMap.put(trigger.getObjectName(), trigger);
                }
                return triggerMap;
            }
        });
    }

}
