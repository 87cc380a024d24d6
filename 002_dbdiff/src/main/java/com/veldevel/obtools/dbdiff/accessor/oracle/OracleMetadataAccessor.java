/*
 * Reads the dictionary metadata of one Oracle schema and assembles it into a database model for
 * comparison. queryMetadata first looks up the schema row, then for each object type that
 * isChecked enables it calls the matching query method and copies the result into the mapping the
 * database hands out. Nearly every multi-row read goes through queryMapping, which runs a named
 * statement from sqlMapper, keys rows by one column and lets several rows build one object. The
 * row readers take a Supplier, so a subclass can supply its own model classes and keep the column
 * handling. Tables are read in one statement and then fanned out per table into columns, keys,
 * checks, foreign keys, indexes and partitioning, so each table costs several further statements.
 */
package com.veldevel.obtools.dbdiff.accessor.oracle;

import com.veldevel.obtools.common.time.Stopwatch;
import com.veldevel.obtools.common.utils.ArrayUtils;
import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.constants.Statements;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.AbstractMaterializedView;
import com.veldevel.obtools.dbdiff.model.AbstractOwnership;
import com.veldevel.obtools.dbdiff.model.AbstractPackage;
import com.veldevel.obtools.dbdiff.model.AbstractPackageBody;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.AbstractTableGroup;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.AbstractType;
import com.veldevel.obtools.dbdiff.model.AbstractTypeBody;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleColumn;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleConstraint;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleDatabaseLink;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleDependency;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndex;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndexPartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndexPartition.OracleIndexPartitionColumn;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndexPartition.OracleIndexPartitionItem;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleSequence;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleSynonym;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTable;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionColumn;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionItem;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionTemplate;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablespace;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleView;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gCheck;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gColumn;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gDatabase;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gDatabaseLink;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gDependency;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gForeignKey;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gFunction;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gIndex;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gIndexPartition;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gMaterializedView;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gPackage;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gPackageBody;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gPrimaryKey;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gProcedure;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gSchema;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gSequence;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gSynonym;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gTable;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gTablespace;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gTrigger;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gType;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gTypeBody;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gView;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oracle MetadataAccessor: reads one schema from the ALL_* / DBA_* dictionary views with the
 * statements of meta/oracle/*.xml and builds an Oracle11gDatabase. The row readers are generic
 * over the Oracle model bases, so ObOracleMetadataAccessor reuses them for its own model classes.
 */
public class OracleMetadataAccessor extends AbstractMetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(OracleMetadataAccessor.class);

    /**
     * Reads one row into the object already keyed by that row, or into a new one when current is
     * null. A null result leaves the row out.
     */
    protected interface RowMapper<T> {
        /**
         * Called once per row by queryMapping, with the object stored earlier under the same key
         * or null on that key's first row.
         */
        T map(ResultSet rs, T current) throws SQLException;
    }

    public OracleMetadataAccessor(Configure configure) {
        super(configure);
    }

    /**
     * Returns a database even when the schema is missing; in that case it holds the null schema
     * and this method fills none of its mappings. Each step writes into the mapping acquired from
     * the database, so a later step sees what an earlier one stored.
     */
    @Override
    public AbstractDatabase queryMetadata() throws Exception {
        // querySchema yields null when no row matches the configured name; newDatabase is still
        // called with that null.
        Oracle11gSchema schema = querySchema();
        AbstractDatabase database = newDatabase(schema);
        if (schema == null) {
            log.error("Schema: {} was not found", getSchemaName());
            return database;
        }
        // One stopwatch serves both log lines; started here, it covers the dependency query and
        // checkReference before it is reset for the tables.
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Dependencies are gathered only when the global setting asks for them, but checkReference
        // runs either way on whatever the dependency collection then holds.
        if (getGlobal().isComputeDependencies()) {
            typed(database.acquireDependencies()).addAll(queryDependencies(schema));
        }
        super.checkReference(database);
        log.info("Query {} dependencies elapsed {}", database.acquireDependencies().size(), stopwatch);
        if (isChecked(ObjectType.TABLESPACE)) {
            typed(database.acquireTablespaceMapping()).putAll(queryTablespaceMapping(schema));
        }
        if (isChecked(ObjectType.TABLE_GROUP)) {
            typed(database.acquireTableGroupMapping()).putAll(queryTableGroupMapping(schema));
        }
        if (isChecked(ObjectType.TABLE)) {
            // Reset so the table log line measures only the table statement and the per-table
            // reads that follow it.
            stopwatch.reset().start();
            typed(database.acquireTableMapping()).putAll(queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.acquireTableMapping().size(), stopwatch);
        }
        if (isChecked(ObjectType.VIEW)) {
            typed(database.acquireViewMapping()).putAll(queryViewMapping(schema));
        }
        // This step runs after the table step so the entries it removes by name are already in the
        // table mapping. Example: a view SALES_MV, also returned as a table SALES_MV, ends up only
        // in the mview mapping.
        if (isChecked(ObjectType.MVIEW)) {
            Map<String, ? extends AbstractMaterializedView> mviews = queryMaterializedViewMapping(schema);
            typed(database.acquireMviewMapping()).putAll(mviews);
            // ALL_TABLES also lists the table of each materialized view's rows, under the view's name
            database.acquireTableMapping().keySet().removeAll(mviews.keySet());
        }
        if (isChecked(ObjectType.SEQUENCE)) {
            typed(database.acquireSequenceMapping()).putAll(querySequenceMapping(schema));
        }
        if (isChecked(ObjectType.SYNONYM)) {
            typed(database.acquireSynonymMapping()).putAll(querySynonymMapping(schema));
        }
        if (isChecked(ObjectType.DBLINK)) {
            typed(database.acquireDbLinkMapping()).putAll(queryDbLinkMapping(schema));
        }
        if (isChecked(ObjectType.TRIGGER)) {
            typed(database.acquireTriggerMapping()).putAll(queryTriggerMapping(schema));
        }
        if (isChecked(ObjectType.FUNCTION)) {
            typed(database.acquireFunctionMapping()).putAll(queryFunctionMapping(schema));
        }
        if (isChecked(ObjectType.PROCEDURE)) {
            typed(database.acquireProcedureMapping()).putAll(queryProcedureMapping(schema));
        }
        if (isChecked(ObjectType.PACKAGE)) {
            typed(database.acquirePackageMapping()).putAll(queryPackageMapping(schema));
        }
        if (isChecked(ObjectType.PACKAGE_BODY)) {
            typed(database.acquirePackageBodyMapping()).putAll(queryPackageBodyMapping(schema));
        }
        if (isChecked(ObjectType.TYPE)) {
            typed(database.acquireTypeMapping()).putAll(queryTypeMapping(schema));
        }
        if (isChecked(ObjectType.TYPE_BODY)) {
            typed(database.acquireTypeBodyMapping()).putAll(queryTypeBodyMapping(schema));
        }
        return database;
    }

    /**
     * The schema and database objects of this accessor's product; ObOracleMetadataAccessor makes
     * its own.
     */
    protected AbstractDatabase newDatabase(Oracle11gSchema schema) {
        return new Oracle11gDatabase(schema);
    }

    /**
     * Factory for the schema that querySchema fills; it is called only once a matching row has
     * been found.
     */
    protected Oracle11gSchema newSchema() {
        return new Oracle11gSchema(getGlobal(), getDbType(), getSchemaName());
    }

    /**
     * Binds the configured schema name as the only argument and maps just the first row of the
     * result.
     */
    @Override
    public Oracle11gSchema querySchema() throws SQLException {
        Object[] args = {getSchemaName()};
        return jdbcTemplate.query(sqlMapper.getSql(Statements.GET_SCHEMA), args, rs -> {
            // No row means the user is absent from the dictionary; the null return makes
            // queryMetadata log an error and stop.
            if (!rs.next()) {
                return null;
            }
            Oracle11gSchema schema = newSchema();
            schema.setUsername(rs.getString("USERNAME"));
            schema.setUserId(getLong(rs, "USER_ID"));
            schema.setCreated(rs.getTimestamp("CREATED"));
            return schema;
        });
    }

    /**
     * Passes an Oracle11g factory to the generic reader; the cast assumes the schema was built by
     * this accessor.
     */
    @Override
    public Collection<? extends AbstractOracleDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        return readDependencies(schema, () -> new Oracle11gDependency((Oracle11gSchema) schema));
    }

    @Override
    public Map<String, ? extends AbstractOracleTablespace> queryTablespaceMapping(AbstractSchema schema) throws SQLException {
        return readTablespaces(() -> new Oracle11gTablespace((Oracle11gSchema) schema));
    }

    /**
     * Reads every table in one statement, then enriches each one in a fixed order: columns,
     * primary key, checks, foreign keys, indexes and, only for tables marked partitioned, the
     * partitioning.
     */
    @Override
    public Map<String, ? extends AbstractOracleTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        // Filled while readTables walks its rows; it is complete before the loop reads it, because
        // queryMapping consumes the whole result set before returning.
        Set<String> partitioned = new HashSet<>();
        Map<String, Oracle11gTable> tables = readTables(() -> new Oracle11gTable((Oracle11gSchema) schema), partitioned);
        for (Oracle11gTable table : tables.values()) {
            table.getColumnMapping().putAll(typed(queryColumnMapping(table)));
            table.setPrimaryKey((Oracle11gPrimaryKey) queryPrimaryKey(table));
            table.getCheckMapping().putAll(readChecks(table, () -> new Oracle11gCheck((Oracle11gSchema) schema)));
            table.getForeignMapping().putAll(typed(queryForeignMapping(table)));
            table.getIndexMapping().putAll(typed(queryIndexMapping(table)));
            // Non-partitioned tables skip the partition statements, so their table partition is
            // never set here.
            if (partitioned.contains(table.getObjectName())) {
                table.setTablePartition((Oracle11gTablePartition) queryTablePartition(table));
            }
        }
        return tables;
    }

    /**
     * One schema object is captured so both factories build models tied to the table's schema; the
     * sequence factory is used only for identity columns.
     */
    @Override
    public Map<String, ? extends AbstractOracleColumn> queryColumnMapping(AbstractTable table) throws SQLException {
        Oracle11gSchema schema = (Oracle11gSchema) table.getSchema();
        return readColumns(table, () -> new Oracle11gColumn(schema), () -> new Oracle11gSequence(schema));
    }

    /**
     * Reuses the key reader with type P and takes the first entry, or null when the table has no
     * primary key. Example: rows (PK_ORDERS, ID, 1) and (PK_ORDERS, LINE, 2) collapse into one
     * constraint with two key columns.
     */
    @Override
    public AbstractOracleConstraint queryPrimaryKey(AbstractTable table) throws SQLException {
        return readKeys(table, "P", () -> new Oracle11gPrimaryKey((Oracle11gSchema) table.getSchema()))
                .values().stream().findFirst().orElse(null);
    }

    @Override
    public Map<String, ? extends AbstractOracleConstraint> queryForeignMapping(AbstractTable table) throws SQLException {
        return readForeignKeys(table, () -> new Oracle11gForeignKey((Oracle11gSchema) table.getSchema()));
    }

    /**
     * Two passes: readIndexes builds each index with its columns and records the partitioned ones,
     * then each recorded index gets its own partition reads.
     */
    @Override
    public Map<String, ? extends AbstractOracleIndex> queryIndexMapping(AbstractTable table) throws SQLException {
        Oracle11gSchema schema = (Oracle11gSchema) table.getSchema();
        Set<String> partitioned = new HashSet<>();
        Map<String, Oracle11gIndex> indexes = readIndexes(table, () -> new Oracle11gIndex(schema), partitioned);
        // Every name in the set was added when its index was put into the map, so the lookup finds
        // it; readIndexPartition may still return null, and that null is stored as the partition.
        for (String name : partitioned) {
            indexes.get(name).setIndexPartition(readIndexPartition(indexes.get(name),
                    () -> new Oracle11gIndexPartition(schema)));
        }
        return indexes;
    }

    @Override
    public AbstractOracleTablePartition queryTablePartition(AbstractTable table) throws SQLException {
        return readPartition(table, () -> new Oracle11gTablePartition((Oracle11gSchema) table.getSchema()));
    }

    @Override
    public Map<String, ? extends AbstractOracleView> queryViewMapping(AbstractSchema schema) throws SQLException {
        return readViews(() -> new Oracle11gView((Oracle11gSchema) schema));
    }

    /**
     * Each MVIEW_NAME row builds a new object and current is ignored, so a repeated name keeps the
     * later row.
     */
    @Override
    public Map<String, ? extends AbstractMaterializedView> queryMaterializedViewMapping(AbstractSchema schema)
            throws SQLException {
        return queryMapping(Statements.GET_MVIEWS, ObjectType.MVIEW, new Object[]{getSchemaName()}, "MVIEW_NAME",
                (rs, current) -> {
                    Oracle11gMaterializedView mview = new Oracle11gMaterializedView((Oracle11gSchema) schema);
                    mview.setObjectName(rs.getString("MVIEW_NAME"));
                    mview.setQuery(rs.getString("QUERY"));
                    mview.setRefreshMethod(rs.getString("REFRESH_METHOD"));
                    mview.setRefreshMode(rs.getString("REFRESH_MODE"));
                    return mview;
                });
    }

    /**
     * Oracle has no table groups; ObOracleMetadataAccessor reads them.
     */
    @Override
    public Map<String, ? extends AbstractTableGroup> queryTableGroupMapping(AbstractSchema schema) throws SQLException {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, ? extends AbstractOracleSequence> querySequenceMapping(AbstractSchema schema) throws SQLException {
        return readSequences(() -> new Oracle11gSequence((Oracle11gSchema) schema));
    }

    @Override
    public Map<String, ? extends AbstractOracleSynonym> querySynonymMapping(AbstractSchema schema) throws SQLException {
        return readSynonyms(() -> new Oracle11gSynonym((Oracle11gSchema) schema));
    }

    @Override
    public Map<String, ? extends AbstractOracleDatabaseLink> queryDbLinkMapping(AbstractSchema schema) throws SQLException {
        return readDbLinks(() -> new Oracle11gDatabaseLink((Oracle11gSchema) schema));
    }

    /**
     * The source-based readers differ only in the ObjectType, which picks both the type value
     * bound into the statement and the filter, and in the setter that receives the joined text.
     */
    @Override
    public Map<String, ? extends AbstractTrigger> queryTriggerMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.TRIGGER, () -> new Oracle11gTrigger((Oracle11gSchema) schema),
                Oracle11gTrigger::setText);
    }

    @Override
    public Map<String, ? extends AbstractFunction> queryFunctionMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.FUNCTION, () -> new Oracle11gFunction((Oracle11gSchema) schema),
                Oracle11gFunction::setText);
    }

    @Override
    public Map<String, ? extends AbstractProcedure> queryProcedureMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.PROCEDURE, () -> new Oracle11gProcedure((Oracle11gSchema) schema),
                Oracle11gProcedure::setText);
    }

    @Override
    public Map<String, ? extends AbstractPackage> queryPackageMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.PACKAGE, () -> new Oracle11gPackage((Oracle11gSchema) schema),
                Oracle11gPackage::setText);
    }

    @Override
    public Map<String, ? extends AbstractPackageBody> queryPackageBodyMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.PACKAGE_BODY, () -> new Oracle11gPackageBody((Oracle11gSchema) schema),
                Oracle11gPackageBody::setText);
    }

    @Override
    public Map<String, ? extends AbstractType> queryTypeMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.TYPE, () -> new Oracle11gType((Oracle11gSchema) schema), Oracle11gType::setText);
    }

    @Override
    public Map<String, ? extends AbstractTypeBody> queryTypeBodyMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.TYPE_BODY, () -> new Oracle11gTypeBody((Oracle11gSchema) schema),
                Oracle11gTypeBody::setText);
    }

    /*********************************************
     * row readers shared with the OB-Oracle accessor
     *********************************************/

    /**
     * Runs the statement and keys each row by keyColumn. Rows with the same key are handed the
     * object of the earlier row, so one object can gather several rows (key columns, lines). With
     * a filter type, #filter# is bound and its values follow the fixed arguments.
     */
    protected <T> Map<String, T> queryMapping(String sqlId, ObjectType filterType, Object[] args, String keyColumn,
                                              RowMapper<T> mapper) throws SQLException {
        // The merged array keeps the fixed arguments in front, so they bind to the statement's
        // leading placeholders and the filter values to the ones after them.
        String sql = sqlMapper.getSql(sqlId);
        if (filterType != null) {
            sql = bindings(filterType, sql);
            args = ArrayUtils.merge(args, getFilterValue(filterType));
        }
        return jdbcTemplate.queryMap(sql, args, rs -> {
            // LinkedHashMap keeps keys in the order their first row arrived, so the model follows
            // the statement's row order.
            Map<String, T> mapping = new LinkedHashMap<>();
            while (rs.next()) {
                String key = rs.getString(keyColumn);
                // mapping.get(key) is null on a key's first row, which tells the mapper to create
                // the object; later rows with that key get it back to add a column or a line.
                T value = mapper.map(rs, mapping.get(key));
                // A null from the mapper skips the put: on a first row the key stays absent, while
                // an object stored by an earlier row for that key is kept.
                if (value != null) {
                    mapping.put(key, value);
                }
            }
            return mapping;
        });
    }

    /**
     * Builds a list rather than a keyed map, so one object with several references yields several
     * entries. The schema name is bound twice, once for each placeholder of GET_DEPENDENCIES.
     */
    protected <D extends AbstractOracleDependency> Collection<D> readDependencies(AbstractSchema schema,
                                                                                Supplier<D> factory) throws SQLException {
        Object[] args = {getSchemaName(), getSchemaName()};
        return jdbcTemplate.queryList(sqlMapper.getSql(Statements.GET_DEPENDENCIES), args, rs -> {
            Collection<D> dependencies = new ArrayList<>();
            while (rs.next()) {
                D dependency = factory.get();
                dependency.setObjName(rs.getString("NAME"));
                dependency.setObjType(rs.getString("TYPE"));
                dependency.setRefObjOwner(rs.getString("REFERENCED_OWNER"));
                dependency.setRefObjName(rs.getString("REFERENCED_NAME"));
                dependency.setRefObjType(rs.getString("REFERENCED_TYPE"));
                dependency.setRefLinkName(rs.getString("REFERENCED_LINK_NAME"));
                dependency.setDepType(rs.getString("DEPENDENCY_TYPE"));
                dependencies.add(dependency);
            }
            return dependencies;
        });
    }

    /**
     * Rows are read as one per data file with the tablespace columns repeated; the first row of a
     * name fills them and every row with a FILE_NAME adds a file. Example: rows (USERS,
     * users01.dbf) and (USERS, users02.dbf) give one USERS tablespace with two file
     * specifications.
     */
    protected <S extends AbstractOracleTablespace> Map<String, S> readTablespaces(Supplier<S> factory) throws SQLException {
        return queryMapping(Statements.GET_TABLESPACES, ObjectType.TABLESPACE, new Object[]{getSchemaName()},
                "TABLESPACE_NAME", (rs, tablespace) -> {
                    if (tablespace == null) {
                        tablespace = factory.get();
                        tablespace.setObjectName(rs.getString("TABLESPACE_NAME"));
                        tablespace.setBlockSize(getLong(rs, "BLOCK_SIZE"));
                        tablespace.setStatus(rs.getString("STATUS"));
                        tablespace.setContents(rs.getString("CONTENTS"));
                        tablespace.setLogging(rs.getString("LOGGING"));
                        tablespace.setExtentManagement(rs.getString("EXTENT_MANAGEMENT"));
                        tablespace.setSegmentSpaceManagement(rs.getString("SEGMENT_SPACE_MANAGEMENT"));
                        tablespace.setBigfile(rs.getString("BIGFILE"));
                    }
                    // A row with a null FILE_NAME still keeps the tablespace in the mapping but
                    // adds no file, so such a tablespace ends with an empty file list.
                    if (rs.getString("FILE_NAME") != null) {
                        Oracle11gTablespace.FileSpecification file = new Oracle11gTablespace.FileSpecification();
                        file.setFileName(rs.getString("FILE_NAME"));
                        file.setBytes(getLong(rs, "BYTES"));
                        file.setAutoExtensible(rs.getString("AUTOEXTENSIBLE"));
                        file.setMaxBytes(getLong(rs, "MAXBYTES"));
                        file.setIncrementBy(getLong(rs, "INCREMENT_BY"));
                        tablespace.getFileSpecifications().add(file);
                    }
                    return tablespace;
                });
    }

    /**
     * Table rows only; the names of partitioned tables are added to partitioned.
     */
    protected <T extends AbstractOracleTable> Map<String, T> readTables(Supplier<T> factory,
                                                                       Set<String> partitioned) throws SQLException {
        return queryMapping(Statements.GET_TABLES, ObjectType.TABLE, new Object[]{getSchemaName()}, "TABLE_NAME",
                (rs, current) -> {
                    // current is ignored: each row yields a new table, so a repeated TABLE_NAME
                    // replaces the earlier object in the map.
                    T table = factory.get();
                    table.setObjectName(rs.getString("TABLE_NAME"));
                    table.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                    table.setPctFree(getInteger(rs, "PCT_FREE"));
                    table.setPctUsed(getInteger(rs, "PCT_USED"));
                    table.setIniTrans(getInteger(rs, "INI_TRANS"));
                    table.setMaxTrans(getInteger(rs, "MAX_TRANS"));
                    table.setTemporary(rs.getString("TEMPORARY"));
                    table.setDuration(rs.getString("DURATION"));
                    table.setRowMovement(rs.getString("ROW_MOVEMENT"));
                    table.setCompression(rs.getString("COMPRESSION"));
                    table.setCompressFor(rs.getString("COMPRESS_FOR"));
                    table.setTableComment(rs.getString("COMMENTS"));
                    // The set is written as a side effect and read by queryTableMapping after this
                    // call returns; only the exact string YES counts.
                    if ("YES".equals(rs.getString("PARTITIONED"))) {
                        partitioned.add(table.getObjectName());
                    }
                    return table;
                });
    }

    /**
     * Columns are keyed by name within one table; the object name stored on each column is the
     * table's name, not the column's.
     */
    protected <C extends AbstractOracleColumn> Map<String, C> readColumns(
            AbstractTable table, Supplier<C> factory, Supplier<? extends AbstractOracleSequence> sequenceFactory)
            throws SQLException {
        // Bound to schema and table name with no filter type, so no filter values are appended to
        // this statement.
        Object[] args = {getSchemaName(), table.getObjectName()};
        return queryMapping(Statements.GET_COLUMNS, null, args, "COLUMN_NAME", (rs, current) -> {
            C column = factory.get();
            column.setObjectName(table.getObjectName());
            column.setColumnName(rs.getString("COLUMN_NAME"));
            column.setOrdinalPosition(getInteger(rs, "COLUMN_ID"));
            column.setDataType(rs.getString("DATA_TYPE"));
            column.setDataTypeOwner(rs.getString("DATA_TYPE_OWNER"));
            column.setDataLength(getLong(rs, "DATA_LENGTH"));
            column.setDataPrecision(getInteger(rs, "DATA_PRECISION"));
            column.setDataScale(getInteger(rs, "DATA_SCALE"));
            column.setNullable(rs.getString("NULLABLE"));
            column.setColumnDefault(rs.getString("DATA_DEFAULT"));
            column.setCharLength(getLong(rs, "CHAR_LENGTH"));
            column.setCharUsed(rs.getString("CHAR_USED"));
            column.setCharColDeclLength(rs.getString("CHAR_COL_DECL_LENGTH"));
            column.setCharacterSetName(rs.getString("CHARACTER_SET_NAME"));
            column.setHiddenColumn(rs.getString("HIDDEN_COLUMN"));
            column.setVirtualColumn(rs.getString("VIRTUAL_COLUMN"));
            column.setIdentityColumn(rs.getString("IDENTITY_COLUMN"));
            column.setDefaultOnNull(rs.getString("DEFAULT_ON_NULL"));
            column.setGenerationType(rs.getString("GENERATION_TYPE"));
            column.setColumnComment(rs.getString("COMMENTS"));
            // Only the statements that report identity columns also return their sequence.
            if ("YES".equals(column.getIdentityColumn())) {
                // readSequence reads the ALL_SEQUENCES column names from this same row, so those
                // columns must be in the result whenever IDENTITY_COLUMN is YES.
                column.setIdentityExpr(readSequence(rs, sequenceFactory.get()));
            }
            return column;
        });
    }

    /**
     * Primary key ("P") or unique ("U") constraints with their columns in key order.
     */
    protected <K extends AbstractOracleConstraint> Map<String, K> readKeys(AbstractTable table, String constraintType,
                                                                          Supplier<K> factory) throws SQLException {
        // The constraint type is the third bound argument, so one statement serves primary and
        // unique keys alike.
        Object[] args = {getSchemaName(), table.getObjectName(), constraintType};
        return queryMapping(Statements.GET_PRIMARY_KEY, null, args, "CONSTRAINT_NAME", (rs, key) -> {
            // The first row of a constraint fills its shared attributes; every row, the first
            // included, then adds one key column with its POSITION.
            if (key == null) {
                key = readConstraint(rs, table, factory.get());
            }
            key.getConstraintColumns().add(new KeyColumn(rs.getString("COLUMN_NAME"), getInteger(rs, "POSITION")));
            return key;
        });
    }

    /**
     * CHECK constraints. The NOT NULL checks that Oracle names itself are column attributes and are
     * left out.
     */
    protected <K extends AbstractOracleConstraint> Map<String, K> readChecks(AbstractTable table, Supplier<K> factory)
            throws SQLException {
        Object[] args = {getSchemaName(), table.getObjectName()};
        return queryMapping(Statements.GET_CHECKS, null, args, "CONSTRAINT_NAME", (rs, current) -> {
            String condition = rs.getString("SEARCH_CONDITION");
            // The generated NOT NULL form is matched on the trimmed condition. Example: GENERATED
            // NAME with condition "EMAIL" IS NOT NULL returns null and is dropped, while a
            // user-named check with the same text, or a generated check such as "QTY" > 0, is
            // kept.
            if ("GENERATED NAME".equals(rs.getString("GENERATED")) && condition != null
                    && condition.trim().matches("\"[^\"]+\" IS NOT NULL")) {
                return null;
            }
            // current is ignored, so a repeated constraint name keeps the check built from the
            // later row.
            K check = readConstraint(rs, table, factory.get());
            check.setSearchCondition(condition);
            return check;
        });
    }

    /**
     * One row per column pair; the constraint, its delete rule and the referenced owner and table
     * are taken from the first row of each name only.
     */
    protected <K extends AbstractOracleConstraint> Map<String, K> readForeignKeys(AbstractTable table,
                                                                                 Supplier<K> factory) throws SQLException {
        Object[] args = {getSchemaName(), table.getObjectName()};
        return queryMapping(Statements.GET_FOREIGN_KEYS, null, args, "CONSTRAINT_NAME", (rs, key) -> {
            if (key == null) {
                key = readConstraint(rs, table, factory.get());
                key.setDeleteRule(rs.getString("DELETE_RULE"));
                key.setRefTableOwner(rs.getString("R_OWNER"));
                key.setRefTableName(rs.getString("R_TABLE_NAME"));
            }
            // The same POSITION goes to the foreign and the referenced column of a row, which
            // pairs them. Example: rows (FK_O, CUST_ID, ID, 1) and (FK_O, CUST_REGION, REGION, 2)
            // give two lists aligned by position.
            Integer position = getInteger(rs, "POSITION");
            key.getForeignColumns().add(new KeyColumn(rs.getString("COLUMN_NAME"), position));
            key.getReferencedColumns().add(new KeyColumn(rs.getString("R_COLUMN_NAME"), position));
            return key;
        });
    }

    /**
     * Fills the attributes every constraint kind shares and returns the same object, so callers
     * can pass factory.get() straight in. The constraint schema is the configured schema name, not
     * a row column, and the object name is the owning table's name.
     */
    private <K extends AbstractOracleConstraint> K readConstraint(ResultSet rs, AbstractTable table, K constraint)
            throws SQLException {
        constraint.setObjectName(table.getObjectName());
        constraint.setConstraintSchema(getSchemaName());
        constraint.setConstraintName(rs.getString("CONSTRAINT_NAME"));
        constraint.setGenerated(rs.getString("GENERATED"));
        constraint.setDeferrable(rs.getString("DEFERRABLE"));
        constraint.setDeferred(rs.getString("DEFERRED"));
        constraint.setRely(rs.getString("RELY"));
        constraint.setStatus(rs.getString("STATUS"));
        constraint.setValidated(rs.getString("VALIDATED"));
        return constraint;
    }

    /**
     * Indexes with their columns; an expression column takes its expression from
     * ALL_IND_EXPRESSIONS and is not quoted. The names of partitioned indexes are added to
     * partitioned.
     */
    protected <I extends AbstractOracleIndex> Map<String, I> readIndexes(AbstractTable table, Supplier<I> factory,
                                                                        Set<String> partitioned) throws SQLException {
        // The third argument comes from constraintTypeWithOwnIndex, so a subclass returning
        // another value changes which constraint-backed indexes the statement leaves out.
        Object[] args = {getSchemaName(), table.getObjectName(), constraintTypeWithOwnIndex()};
        return queryMapping(Statements.GET_INDEXES, null, args, "INDEX_NAME", (rs, index) -> {
            // Index attributes and the partitioned mark are set once, from the first row of each
            // index; later rows only add columns.
            if (index == null) {
                index = factory.get();
                index.setObjectName(table.getObjectName());
                index.setIndexSchema(getSchemaName());
                index.setIndexName(rs.getString("INDEX_NAME"));
                index.setIndexType(rs.getString("INDEX_TYPE"));
                index.setUniqueness(rs.getString("UNIQUENESS"));
                index.setCompression(rs.getString("COMPRESSION"));
                index.setPrefixLength(getInteger(rs, "PREFIX_LENGTH"));
                index.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                index.setIniTrans(getInteger(rs, "INI_TRANS"));
                index.setPctFree(getInteger(rs, "PCT_FREE"));
                index.setLogging(rs.getString("LOGGING"));
                index.setStatus(rs.getString("STATUS"));
                index.setJoinIndex(rs.getString("JOIN_INDEX"));
                index.setVisibility(rs.getString("VISIBILITY"));
                if ("YES".equals(rs.getString("PARTITIONED"))) {
                    partitioned.add(index.getIndexName());
                }
            }
            // A non-null COLUMN_EXPRESSION takes the place of COLUMN_NAME as the key column's text
            // and sets the expression flag; a plain column keeps its name and a false flag.
            String expression = rs.getString("COLUMN_EXPRESSION");
            KeyColumn column = new KeyColumn(expression == null ? rs.getString("COLUMN_NAME") : expression,
                    getInteger(rs, "COLUMN_POSITION"), rs.getString("DESCEND"));
            column.setExpression(expression != null);
            index.getIndexColumns().add(column);
            return index;
        });
    }

    /**
     * The partitioning of one index: LOCAL, or GLOBAL with its key columns and partitions.
     */
    protected <P extends AbstractOracleIndexPartition> P readIndexPartition(AbstractOracleIndex index,
                                                                           Supplier<P> factory) throws SQLException {
        // The same two arguments, schema and index name, are bound to all three statements; the
        // key columns and partitions are read only after the header row has been found.
        Object[] args = {getSchemaName(), index.getIndexName()};
        P partition = jdbcTemplate.query(sqlMapper.getSql(Statements.GET_PART_INDEXES), args, rs -> {
            if (!rs.next()) {
                return null;
            }
            P part = factory.get();
            part.setObjectName(index.getObjectName());
            part.setPartitioningType(rs.getString("PARTITIONING_TYPE"));
            part.setSubPartitioningType(rs.getString("SUBPARTITIONING_TYPE"));
            part.setPartitionCount(getInteger(rs, "PARTITION_COUNT"));
            part.setDefSubPartitionCount(getInteger(rs, "DEF_SUBPARTITION_COUNT"));
            part.setPartitioningKeyCount(getInteger(rs, "PARTITIONING_KEY_COUNT"));
            part.setSubPartitioningKeyCount(getInteger(rs, "SUBPARTITIONING_KEY_COUNT"));
            part.setLocality(rs.getString("LOCALITY"));
            part.setAlignment(rs.getString("ALIGNMENT"));
            part.setDefTablespaceName(rs.getString("DEF_TABLESPACE_NAME"));
            return part;
        });
        // No header row means no partitioning data for this index, so the follow-up statements are
        // skipped and null is returned.
        if (partition == null) {
            return null;
        }
        // The map queryMapping returns is discarded; the mapper appends every row to the
        // partition's list, so the list keeps row order even if a key repeats.
        queryMapping(Statements.GET_IND_PART_KEY_COLUMNS, null, args, "COLUMN_NAME", (rs, current) -> {
            OracleIndexPartitionColumn column = new OracleIndexPartitionColumn();
            column.setColumnName(rs.getString("COLUMN_NAME"));
            column.setColumnPosition(getInteger(rs, "COLUMN_POSITION"));
            partition.getIndexPartitionColumns().add(column);
            return column;
        });
        // As with the key columns, only the list is kept; each row becomes one partition item with
        // its high value and position.
        queryMapping(Statements.GET_IND_PARTITIONS, null, args, "PARTITION_NAME", (rs, current) -> {
            OracleIndexPartitionItem item = new OracleIndexPartitionItem();
            item.setPartitionName(rs.getString("PARTITION_NAME"));
            item.setHighValue(rs.getString("HIGH_VALUE"));
            item.setPartitionPosition(getInteger(rs, "PARTITION_POSITION"));
            item.setTablespaceName(rs.getString("TABLESPACE_NAME"));
            partition.getIndexPartitions().add(item);
            return item;
        });
        return partition;
    }

    /**
     * Besides the primary key ("P"), the constraint type whose index is built with the constraint
     * and so is not read as an index. Oracle11g tables have no unique constraints of their own, so
     * their unique indexes stay.
     */
    protected String constraintTypeWithOwnIndex() {
        return "P";
    }

    /**
     * The partitioning of one table: type and counts, key columns, partitions, subpartitions and
     * the subpartition template.
     */
    protected <P extends AbstractOracleTablePartition> P readPartition(AbstractTable table, Supplier<P> factory)
            throws SQLException {
        // Reads the header row, then partition key columns, subpartition key columns and
        // partitions; all statements share the schema and table name arguments.
        Object[] args = {getSchemaName(), table.getObjectName()};
        P partition = jdbcTemplate.query(sqlMapper.getSql(Statements.GET_PART_TABLE), args, rs -> {
            if (!rs.next()) {
                return null;
            }
            P part = factory.get();
            part.setObjectName(table.getObjectName());
            part.setPartitioningType(rs.getString("PARTITIONING_TYPE"));
            part.setSubPartitioningType(rs.getString("SUBPARTITIONING_TYPE"));
            part.setPartitionCount(getInteger(rs, "PARTITION_COUNT"));
            part.setDefSubPartitionCount(getInteger(rs, "DEF_SUBPARTITION_COUNT"));
            part.setPartitioningKeyCount(getInteger(rs, "PARTITIONING_KEY_COUNT"));
            part.setSubPartitioningKeyCount(getInteger(rs, "SUBPARTITIONING_KEY_COUNT"));
            part.setStatus(rs.getString("STATUS"));
            part.setDefTablespaceName(rs.getString("DEF_TABLESPACE_NAME"));
            part.setInterval(rs.getString("INTERVAL"));
            return part;
        });
        // No header row yields null without running any follow-up statement.
        if (partition == null) {
            return null;
        }
        // Partition and subpartition key columns use the same helper, differing only in statement
        // id and target list.
        readPartitionColumns(Statements.GET_TAB_PART_KEY_COLUMNS, args, partition.getTablePartitionColumns());
        readPartitionColumns(Statements.GET_TAB_SUBPART_KEY_COLUMNS, args, partition.getTableSubPartitionColumns());
        // readPartitionItem supplies the table name, high value and tablespace; this step adds the
        // partition-only fields, and each row is appended to the list whatever the returned map
        // holds.
        queryMapping(Statements.GET_TAB_PARTITIONS, null, args, "PARTITION_NAME", (rs, current) -> {
            OracleTablePartitionItem item = readPartitionItem(rs, table);
            item.setPartitionName(rs.getString("PARTITION_NAME"));
            item.setPartitionPosition(getInteger(rs, "PARTITION_POSITION"));
            item.setSubPartitionCount(getInteger(rs, "SUBPARTITION_COUNT"));
            item.setComposite(rs.getString("COMPOSITE"));
            partition.getTablePartitions().add(item);
            return item;
        });
        // Subpartitions and templates are read only when isComposite returns true, and it is asked
        // only after the partition items have been added.
        if (partition.isComposite()) {
            // Subpartitions are grouped under their parent PARTITION_NAME; computeIfAbsent creates
            // a group's list on its first row. Example: rows (P1, SP1) and (P1, SP2) give the
            // mapping P1 to [SP1, SP2].
            queryMapping(Statements.GET_TAB_SUBPARTITIONS, null, args, "SUBPARTITION_NAME", (rs, current) -> {
                OracleTablePartitionItem item = readPartitionItem(rs, table);
                item.setPartitionName(rs.getString("PARTITION_NAME"));
                item.setSubPartitionName(rs.getString("SUBPARTITION_NAME"));
                item.setPartitionPosition(getInteger(rs, "SUBPARTITION_POSITION"));
                partition.getTableSubPartitionMapping()
                        .computeIfAbsent(item.getPartitionName(), k -> new ArrayList<>()).add(item);
                return item;
            });
            // Template rows go into their own list, apart from the actual subpartitions, with
            // their high bound instead of a high value.
            queryMapping(Statements.GET_TAB_SUBPART_TEMPLATES, null, args, "SUBPARTITION_NAME", (rs, current) -> {
                OracleTablePartitionTemplate template = new OracleTablePartitionTemplate();
                template.setSubPartitionName(rs.getString("SUBPARTITION_NAME"));
                template.setSubPartitionPosition(getInteger(rs, "SUBPARTITION_POSITION"));
                template.setTablespaceName(rs.getString("TABLESPACE_NAME"));
                template.setHighBound(rs.getString("HIGH_BOUND"));
                partition.getTablePartitionTemplates().add(template);
                return template;
            });
        }
        return partition;
    }

    /**
     * Shared by both key column reads; rows are appended to the caller's list in result order and
     * the returned map is ignored.
     */
    private void readPartitionColumns(String sqlId, Object[] args, Collection<OracleTablePartitionColumn> columns)
            throws SQLException {
        queryMapping(sqlId, null, args, "COLUMN_NAME", (rs, current) -> {
            OracleTablePartitionColumn column = new OracleTablePartitionColumn(rs.getString("COLUMN_NAME"));
            column.setColumnPosition(getInteger(rs, "COLUMN_POSITION"));
            columns.add(column);
            return column;
        });
    }

    /**
     * Sets only the fields partition and subpartition rows have in common; the callers add the
     * name and position columns that differ between the two statements.
     */
    private OracleTablePartitionItem readPartitionItem(ResultSet rs, AbstractTable table) throws SQLException {
        OracleTablePartitionItem item = new OracleTablePartitionItem();
        item.setTableName(table.getObjectName());
        item.setHighValue(rs.getString("HIGH_VALUE"));
        item.setTablespaceName(rs.getString("TABLESPACE_NAME"));
        return item;
    }

    /**
     * One row per view, keyed by VIEW_NAME; TEXT is stored as returned, with TEXT_LENGTH kept
     * beside it.
     */
    protected <V extends AbstractOracleView> Map<String, V> readViews(Supplier<V> factory) throws SQLException {
        return queryMapping(Statements.GET_VIEWS, ObjectType.VIEW, new Object[]{getSchemaName()}, "VIEW_NAME",
                (rs, current) -> {
                    V view = factory.get();
                    view.setObjectName(rs.getString("VIEW_NAME"));
                    view.setText(rs.getString("TEXT"));
                    view.setTextLength(getInteger(rs, "TEXT_LENGTH"));
                    view.setViewType(rs.getString("VIEW_TYPE"));
                    view.setSuperViewName(rs.getString("SUPERVIEW_NAME"));
                    view.setReadOnly(rs.getString("READ_ONLY"));
                    return view;
                });
    }

    /**
     * readSequence fills the numeric and flag attributes, then the name is set from SEQUENCE_NAME;
     * readColumns uses readSequence without a name for identity columns.
     */
    protected <S extends AbstractOracleSequence> Map<String, S> readSequences(Supplier<S> factory) throws SQLException {
        return queryMapping(Statements.GET_SEQUENCES, ObjectType.SEQUENCE, new Object[]{getSchemaName()},
                "SEQUENCE_NAME", (rs, current) -> {
                    S sequence = readSequence(rs, factory.get());
                    sequence.setObjectName(rs.getString("SEQUENCE_NAME"));
                    return sequence;
                });
    }

    /**
     * The ALL_SEQUENCES columns; the next number to hand out is where a copy starts.
     */
    private <S extends AbstractOracleSequence> S readSequence(ResultSet rs, S sequence) throws SQLException {
        // Limits, increment and cache are read as BigDecimal because Oracle sequence values can
        // exceed the range of long.
        sequence.setMinValue(rs.getBigDecimal("MIN_VALUE"));
        sequence.setMaxValue(rs.getBigDecimal("MAX_VALUE"));
        sequence.setIncrement(rs.getBigDecimal("INCREMENT_BY"));
        sequence.setCycle(rs.getString("CYCLE_FLAG"));
        sequence.setOrder(rs.getString("ORDER_FLAG"));
        sequence.setCache(rs.getBigDecimal("CACHE_SIZE"));
        sequence.setStart(rs.getBigDecimal("LAST_NUMBER"));
        return sequence;
    }

    /**
     * The owner is taken from the row rather than from the configured schema name, unlike
     * constraints and indexes.
     */
    protected <Y extends AbstractOracleSynonym> Map<String, Y> readSynonyms(Supplier<Y> factory) throws SQLException {
        return queryMapping(Statements.GET_SYNONYMS, ObjectType.SYNONYM, new Object[]{getSchemaName()},
                "SYNONYM_NAME", (rs, current) -> {
                    Y synonym = factory.get();
                    synonym.setObjectName(rs.getString("SYNONYM_NAME"));
                    synonym.setOwner(rs.getString("OWNER"));
                    synonym.setTableOwner(rs.getString("TABLE_OWNER"));
                    synonym.setTableName(rs.getString("TABLE_NAME"));
                    // A synonym without a link holds "" so that synonyms compare by value.
                    String dbLink = rs.getString("DB_LINK");
                    synonym.setDbLink(dbLink == null ? "" : dbLink);
                    return synonym;
                });
    }

    /**
     * Keyed by DB_LINK, the link's own name; owner, user name and host are copied as strings.
     */
    protected <L extends AbstractOracleDatabaseLink> Map<String, L> readDbLinks(Supplier<L> factory) throws SQLException {
        return queryMapping(Statements.GET_DBLINKS, ObjectType.DBLINK, new Object[]{getSchemaName()}, "DB_LINK",
                (rs, current) -> {
                    L link = factory.get();
                    link.setObjectName(rs.getString("DB_LINK"));
                    link.setOwner(rs.getString("OWNER"));
                    link.setUsername(rs.getString("USERNAME"));
                    link.setHost(rs.getString("HOST"));
                    return link;
                });
    }

    /**
     * PL/SQL objects of one kind from ALL_SOURCE: the lines of each object joined in order. The
     * text starts with the kind keyword (e.g. "FUNCTION f ..."), so the models prefix CREATE OR
     * REPLACE.
     */
    protected <T extends AbstractOwnership> Map<String, T> readSource(
            ObjectType objectType, Supplier<T> factory, BiConsumer<T, String> textSetter) throws SQLException {
        // ObjectType.getName gives the type value bound after the schema name; filter values, when
        // there are any, follow it.
        Object[] args = {getSchemaName(), objectType.getName()};
        // Text is gathered in a side map keyed like the result, since the model takes only
        // finished text through textSetter; each builder is created with its object on that
        // object's first row.
        Map<String, StringBuilder> texts = new LinkedHashMap<>();
        Map<String, T> mapping = queryMapping(Statements.GET_SOURCE, objectType, args, "NAME", (rs, object) -> {
            String name = rs.getString("NAME");
            if (object == null) {
                object = factory.get();
                object.setObjectName(name);
                texts.put(name, new StringBuilder());
            }
            String line = rs.getString("TEXT");
            // Lines are appended as returned, so their own line breaks are kept; a null line adds
            // nothing. Example: lines "FUNCTION f" and "RETURN NUMBER IS" arrive as two rows and
            // join into one string.
            texts.get(name).append(line == null ? "" : line);
            return object;
        });
        // After all rows are read, each object receives its joined text once, with leading and
        // trailing whitespace trimmed.
        mapping.forEach((name, object) -> textSetter.accept(object, texts.get(name).toString().trim()));
        return mapping;
    }

    /**
     * The query methods declare the Oracle bases so that the OB-Oracle accessor can return its own
     * classes; each accessor fills its database with the objects its own methods made.
     */
    @SuppressWarnings("unchecked")
    protected static <T> Map<String, T> typed(Map<String, ?> mapping) {
        return (Map<String, T>) mapping;
    }

    /**
     * Like the map version, an unchecked cast with no element check at runtime; a wrong element
     * type shows up only where an element is read.
     */
    @SuppressWarnings("unchecked")
    protected static <T> Collection<T> typed(Collection<?> collection) {
        return (Collection<T>) collection;
    }

    /**
     * Numbers are read as BigDecimal so a SQL NULL stays null, where ResultSet.getInt would give
     * 0; intValue then drops any fraction, so 12.9 becomes 12.
     */
    protected static Integer getInteger(ResultSet rs, String column) throws SQLException {
        BigDecimal value = rs.getBigDecimal(column);
        return value == null ? null : value.intValue();
    }

    /**
     * Same null handling as getInteger, used for values such as byte counts and lengths that need
     * long range.
     */
    protected static Long getLong(ResultSet rs, String column) throws SQLException {
        BigDecimal value = rs.getBigDecimal(column);
        return value == null ? null : value.longValue();
    }
}
