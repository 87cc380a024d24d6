/*
 * Reads the dictionary metadata of an OB tenant in Oracle mode into ObOracle22x model objects.
 * Nearly every query method hands an inherited reader (readTables, readColumns, readKeys,
 * readSource and the like) a supplier that creates the matching ObOracle22x class, so the
 * inherited reading fills these subclasses. queryTableMapping drives the per-table work: for each
 * table it reads columns, primary key, unique keys, checks, foreign keys and indexes. It then
 * reads the partition of partitioned tables and, when extra metadata is on, the tablegroup name.
 * Tablegroup reads require a database type not prior to OBORACLE_40, and materialized views are
 * never queried.
 */
package com.veldevel.obtools.dbdiff.accessor.oboracle;

import com.veldevel.obtools.dbdiff.accessor.oracle.OracleMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.constants.Statements;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.ob.TableGroupPartition;
import com.veldevel.obtools.dbdiff.model.ob.TableGroupSubPartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xCheck;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xDatabase;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xDatabaseLink;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xDependency;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xForeignKey;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xFunction;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xIndex;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xIndexPartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xPackage;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xPackageBody;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xPrimaryKey;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xProcedure;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSequence;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSynonym;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTable;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTableGroup;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablespace;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTrigger;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xType;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTypeBody;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xUniqueKey;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xView;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition.OracleTablePartitionItem;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gMaterializedView;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gSchema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OB-Oracle MetadataAccessor: an OB tenant in Oracle mode answers the same dictionary views, so
 * the statements and row readers are the Oracle accessor's; this class builds the ObOracle22x
 * model classes and also reads unique constraints and, from 4.0 on, tablegroups.
 */
public class ObOracleMetadataAccessor extends OracleMetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(ObOracleMetadataAccessor.class);

    public ObOracleMetadataAccessor(Configure configure) {
        super(configure);
    }

    @Override
    protected ObOracle22xSchema newSchema() {
        // The schema is built from the global settings, database type and schema name that the
        // inherited accessor exposes.
        return new ObOracle22xSchema(getGlobal(), getDbType(), getSchemaName());
    }

    @Override
    protected AbstractDatabase newDatabase(Oracle11gSchema schema) {
        // The cast expects the schema that newSchema creates; any other Oracle11gSchema passed in
        // throws ClassCastException.
        return new ObOracle22xDatabase((ObOracle22xSchema) schema);
    }

    /**
     * Unique constraints are read as such, so their indexes are not read again.
     */
    @Override
    protected String constraintTypeWithOwnIndex() {
        // The value is the Oracle constraint type code for unique constraints, the same "U" that
        // queryUniqueMapping passes to readKeys.
        return "U";
    }

    @Override
    public ObOracle22xSchema querySchema() throws SQLException {
        // Only narrows the return type; the cast relies on the inherited querySchema building its
        // schema through newSchema.
        return (ObOracle22xSchema) super.querySchema();
    }

    @Override
    public Collection<ObOracle22xDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        // Each dependency row becomes a new ObOracle22xDependency tied to this schema; the cast
        // throws ClassCastException for a schema of any other class.
        return readDependencies(schema, () -> new ObOracle22xDependency((ObOracle22xSchema) schema));
    }

    @Override
    public Map<String, ObOracle22xTablespace> queryTablespaceMapping(AbstractSchema schema) throws SQLException {
        return readTablespaces(() -> new ObOracle22xTablespace((ObOracle22xSchema) schema));
    }

    @Override
    public Map<String, ObOracle22xTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        // readTables fills this set with the names of partitioned tables, so the partition query
        // further down runs only for those tables.
        Set<String> partitioned = new HashSet<>();
        Map<String, ObOracle22xTable> tables = readTables(() -> new ObOracle22xTable((ObOracle22xSchema) schema),
                partitioned);
        // Each table goes through six reader calls in sequence. It gets a partition read when
        // partitioned, and a tablegroup query when extra metadata is on and tablegroups exist.
        for (ObOracle22xTable table : tables.values()) {
            table.getColumnMapping().putAll(queryColumnMapping(table));
            table.setPrimaryKey(queryPrimaryKey(table));
            table.getUniqueMapping().putAll(queryUniqueMapping(table));
            // Checks have no query method of their own here, so readChecks gets the factory
            // directly and its result is merged into the table's check map.
            table.getCheckMapping().putAll(readChecks(table, () -> new ObOracle22xCheck((ObOracle22xSchema) schema)));
            table.getForeignMapping().putAll(queryForeignMapping(table));
            table.getIndexMapping().putAll(queryIndexMapping(table));
            if (partitioned.contains(table.getObjectName())) {
                table.setTablePartition(queryTablePartition(table));
            }
            // as for OB-MySQL, the tablegroup of a table only with the extra metadata
            if (getGlobal().isWithExtra() && hasTableGroups()) {
                // Binds the schema name and the table name, in that order, to GET_TABLE_GROUP;
                // only the first row is read, and a table with no row gets an empty string rather
                // than null.
                Object[] args = {getSchemaName(), table.getObjectName()};
                table.setTableGroupName(jdbcTemplate.query(sqlMapper.getSql(Statements.GET_TABLE_GROUP), args,
                        rs -> rs.next() ? rs.getString("TABLEGROUP_NAME") : ""));
            }
        }
        return tables;
    }

    /**
     * Tablegroups with their partitions and subpartitions (listed per partition); the tenant's
     * dictionary holds them from 4.0 on.
     */
    @Override
    public Map<String, ObOracle22xTableGroup> queryTableGroupMapping(AbstractSchema schema) throws SQLException {
        // Before 4.0 the caller gets Collections.emptyMap, which is immutable, so callers must not
        // add to the result.
        if (!hasTableGroups()) {
            log.warn("The tablegroups of schema: {} are not read before OB-Oracle 4.0", getSchemaName());
            return Collections.emptyMap();
        }
        // One row per tablegroup, keyed by TABLEGROUP_NAME. The row carries both the partition
        // summary and the subpartition summary, and the subpartition object is attached to the
        // partition before the partition is attached to the group.
        Map<String, ObOracle22xTableGroup> groups = queryMapping(Statements.GET_TABLE_GROUPS, ObjectType.TABLE_GROUP,
                new Object[0], "TABLEGROUP_NAME", (rs, current) -> {
                    ObOracle22xTableGroup group = new ObOracle22xTableGroup((ObOracle22xSchema) schema);
                    group.setObjectName(rs.getString("TABLEGROUP_NAME"));
                    TableGroupPartition partition = new TableGroupPartition(schema);
                    partition.setPartitionType(rs.getString("PARTITIONING_TYPE"));
                    partition.setPartitionColumnNum(rs.getInt("PARTITIONING_KEY_COUNT"));
                    partition.setPartitionCount(rs.getInt("PARTITION_COUNT"));
                    TableGroupSubPartition subPartition = new TableGroupSubPartition(schema);
                    subPartition.setSubPartitionType(rs.getString("SUBPARTITIONING_TYPE"));
                    subPartition.setSubPartitionColumnNum(rs.getInt("SUBPARTITIONING_KEY_COUNT"));
                    subPartition.setSubPartitionCount(rs.getInt("DEF_SUBPARTITION_COUNT"));
                    partition.setTableGroupSubPartition(subPartition);
                    group.setTableGroupPartition(partition);
                    return group;
                });
        // Each group then needs two more queries, one for partitions and one for subpartitions,
        // both bound to the group name alone; N groups cost 2N + 1 queries in all.
        for (ObOracle22xTableGroup group : groups.values()) {
            Object[] args = {group.getObjectName()};
            // No ObjectType is passed and the returned map is not kept; partitions reach the group
            // through the lambda and are appended to its partition list in the order the rows
            // arrive.
            queryMapping(Statements.GET_TABGROUP_PARTITIONS, null, args, "PARTITION_NAME", (rs, current) -> {
                OracleTablePartitionItem item = readTableGroupItem(rs, "PARTITION_NAME");
                group.getTableGroupPartition().getPartitionItems().add(item);
                return item;
            });
            queryMapping(Statements.GET_TABGROUP_SUBPARTITIONS, null, args, "SUBPARTITION_NAME", (rs, current) -> {
                OracleTablePartitionItem item = readTableGroupItem(rs, "SUBPARTITION_NAME");
                // Subpartitions are grouped under their partition position: rows (SP1, 1), (SP2,
                // 1), (SP3, 2) give {1: [SP1, SP2], 2: [SP3]}, with each list in row order.
                group.getTableGroupSubPartition().getSubPartitionItemMapping()
                        .computeIfAbsent(item.getPartitionPosition(), k -> new ArrayList<>()).add(item);
                return item;
            });
        }
        return groups;
    }

    /**
     * A partition, or a subpartition under the position of its partition.
     */
    private static OracleTablePartitionItem readTableGroupItem(ResultSet rs, String nameColumn) throws SQLException {
        OracleTablePartitionItem item = new OracleTablePartitionItem();
        // nameColumn is PARTITION_NAME or SUBPARTITION_NAME, so one reader serves both queries;
        // the position and high value columns carry the same names in both.
        item.setPartitionName(rs.getString(nameColumn));
        item.setPartitionPosition(rs.getInt("PARTITION_POSITION"));
        item.setHighValue(rs.getString("HIGH_VALUE"));
        return item;
    }

    private boolean hasTableGroups() {
        // True for OBORACLE_40 and for every type that isPrior does not place before it;
        // queryTableMapping and queryTableGroupMapping both depend on this check.
        return !getDbType().isPrior(DbType.OBORACLE_40);
    }

    /**
     * The OB-Oracle database model holds no materialized views.
     */
    @Override
    public Map<String, Oracle11gMaterializedView> queryMaterializedViewMapping(AbstractSchema schema) {
        // No query runs; every schema gets the immutable Collections.emptyMap.
        return Collections.emptyMap();
    }

    @Override
    public Map<String, ObOracle22xColumn> queryColumnMapping(AbstractTable table) throws SQLException {
        ObOracle22xSchema schema = (ObOracle22xSchema) table.getSchema();
        // readColumns also gets a supplier of ObOracle22xSequence, so any sequence it builds is of
        // the OB-Oracle model class too.
        return readColumns(table, () -> new ObOracle22xColumn(schema), () -> new ObOracle22xSequence(schema));
    }

    @Override
    public ObOracle22xPrimaryKey queryPrimaryKey(AbstractTable table) throws SQLException {
        // Primary keys are read as constraint type "P". The first value of the resulting map is
        // taken as the key, and a table without one yields null.
        return readKeys(table, "P", () -> new ObOracle22xPrimaryKey((ObOracle22xSchema) table.getSchema()))
                .values().stream().findFirst().orElse(null);
    }

    @Override
    public Map<String, ObOracle22xUniqueKey> queryUniqueMapping(AbstractTable table) throws SQLException {
        // The same reader with type "U" returns every unique constraint of the table.
        return readKeys(table, "U", () -> new ObOracle22xUniqueKey((ObOracle22xSchema) table.getSchema()));
    }

    @Override
    public Map<String, ObOracle22xForeignKey> queryForeignMapping(AbstractTable table) throws SQLException {
        return readForeignKeys(table, () -> new ObOracle22xForeignKey((ObOracle22xSchema) table.getSchema()));
    }

    @Override
    public Map<String, ObOracle22xIndex> queryIndexMapping(AbstractTable table) throws SQLException {
        ObOracle22xSchema schema = (ObOracle22xSchema) table.getSchema();
        Set<String> partitioned = new HashSet<>();
        // readIndexes fills partitioned with the names of partitioned indexes; each name is then
        // looked up in the returned map, so the two must agree.
        Map<String, ObOracle22xIndex> indexes = readIndexes(table, () -> new ObOracle22xIndex(schema), partitioned);
        for (String name : partitioned) {
            indexes.get(name).setIndexPartition(readIndexPartition(indexes.get(name),
                    () -> new ObOracle22xIndexPartition(schema)));
        }
        return indexes;
    }

    @Override
    public ObOracle22xTablePartition queryTablePartition(AbstractTable table) throws SQLException {
        // The partition model is built from the table's own schema, cast to ObOracle22xSchema.
        return readPartition(table, () -> new ObOracle22xTablePartition((ObOracle22xSchema) table.getSchema()));
    }

    @Override
    public Map<String, ObOracle22xView> queryViewMapping(AbstractSchema schema) throws SQLException {
        // The views, sequences, synonyms and database links below each pass one factory to the
        // matching inherited reader.
        return readViews(() -> new ObOracle22xView((ObOracle22xSchema) schema));
    }

    @Override
    public Map<String, ObOracle22xSequence> querySequenceMapping(AbstractSchema schema) throws SQLException {
        return readSequences(() -> new ObOracle22xSequence((ObOracle22xSchema) schema));
    }

    @Override
    public Map<String, ObOracle22xSynonym> querySynonymMapping(AbstractSchema schema) throws SQLException {
        return readSynonyms(() -> new ObOracle22xSynonym((ObOracle22xSchema) schema));
    }

    @Override
    public Map<String, ObOracle22xDatabaseLink> queryDbLinkMapping(AbstractSchema schema) throws SQLException {
        return readDbLinks(() -> new ObOracle22xDatabaseLink((ObOracle22xSchema) schema));
    }

    @Override
    public Map<String, ObOracle22xTrigger> queryTriggerMapping(AbstractSchema schema) throws SQLException {
        // readSource takes the object type that selects which source to read and a setter that
        // stores the text on each object; the functions, procedures, packages, package bodies,
        // types and type bodies below follow the same pattern.
        return readSource(ObjectType.TRIGGER, () -> new ObOracle22xTrigger((ObOracle22xSchema) schema), ObOracle22xTrigger::setText);
    }

    @Override
    public Map<String, ObOracle22xFunction> queryFunctionMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.FUNCTION, () -> new ObOracle22xFunction((ObOracle22xSchema) schema), ObOracle22xFunction::setText);
    }

    @Override
    public Map<String, ObOracle22xProcedure> queryProcedureMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.PROCEDURE, () -> new ObOracle22xProcedure((ObOracle22xSchema) schema), ObOracle22xProcedure::setText);
    }

    @Override
    public Map<String, ObOracle22xPackage> queryPackageMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.PACKAGE, () -> new ObOracle22xPackage((ObOracle22xSchema) schema), ObOracle22xPackage::setText);
    }

    @Override
    public Map<String, ObOracle22xPackageBody> queryPackageBodyMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.PACKAGE_BODY, () -> new ObOracle22xPackageBody((ObOracle22xSchema) schema), ObOracle22xPackageBody::setText);
    }

    @Override
    public Map<String, ObOracle22xType> queryTypeMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.TYPE, () -> new ObOracle22xType((ObOracle22xSchema) schema), ObOracle22xType::setText);
    }

    @Override
    public Map<String, ObOracle22xTypeBody> queryTypeBodyMapping(AbstractSchema schema) throws SQLException {
        return readSource(ObjectType.TYPE_BODY, () -> new ObOracle22xTypeBody((ObOracle22xSchema) schema), ObOracle22xTypeBody::setText);
    }
}
