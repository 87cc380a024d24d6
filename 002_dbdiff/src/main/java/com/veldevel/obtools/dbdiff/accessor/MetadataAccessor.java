/*
 * Contract for reading one schema's metadata from a database product. queryMetadata yields a whole
 * AbstractDatabase, and querySchema yields an AbstractSchema, which is the argument type of the
 * schema-level queries. The table-level queries take an AbstractTable and return its columns,
 * partitioning, keys and indexes. Most named object kinds come back as maps keyed by String, while
 * the partition and the primary key come back as single objects. The getters expose the Configure,
 * Global, DbType, schema name, JdbcTemplate, SqlMapper, the included object types and two ignore
 * flags.
 */
package com.veldevel.obtools.dbdiff.accessor;

import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.jdbc.template.JdbcTemplate;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractDatabaseLink;
import com.veldevel.obtools.dbdiff.model.AbstractDependency;
import com.veldevel.obtools.dbdiff.model.AbstractEvent;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.AbstractMaterializedView;
import com.veldevel.obtools.dbdiff.model.AbstractPackage;
import com.veldevel.obtools.dbdiff.model.AbstractPackageBody;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractSequence;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.AbstractTableGroup;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.AbstractType;
import com.veldevel.obtools.dbdiff.model.AbstractTypeBody;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.xmlparser.SqlMapper;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface MetadataAccessor {

    /**
     * Declared to throw Exception, which is wider than the SQLException of every other query here,
     * so callers must handle any checked exception. Implementations may narrow the return type to
     * a product-specific database.
     */
    AbstractDatabase queryMetadata() throws Exception;

    AbstractSchema querySchema() throws SQLException;

    /**
     * The ? extends wildcard lets each implementation return maps of its own subtypes. Callers can
     * read values as AbstractTablespace but cannot put non-null entries into such a map.
     */
    Map<String, ? extends AbstractTablespace> queryTablespaceMapping(AbstractSchema schema) throws SQLException;

    Collection<? extends AbstractDependency> queryDependencies(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractTableGroup> queryTableGroupMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractTable> queryTableMapping(AbstractSchema schema) throws SQLException;

    /**
     * The table-level queries from here through queryIndexMapping take a single table, so
     * collecting the columns, keys and indexes of a whole schema takes one call per table.
     */
    Map<String, ? extends AbstractColumn> queryColumnMapping(AbstractTable table) throws SQLException;

    AbstractTablePartition queryTablePartition(AbstractTable table) throws SQLException;

    /**
     * Returns a single constraint rather than a map, unlike the foreign and unique queries that
     * follow.
     */
    AbstractConstraint queryPrimaryKey(AbstractTable table) throws SQLException;

    Map<String, ? extends AbstractConstraint> queryForeignMapping(AbstractTable table) throws SQLException;

    Map<String, ? extends AbstractConstraint> queryUniqueMapping(AbstractTable table) throws SQLException;

    Map<String, ? extends AbstractIndex> queryIndexMapping(AbstractTable table) throws SQLException;

    Map<String, ? extends AbstractFunction> queryFunctionMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractProcedure> queryProcedureMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractTrigger> queryTriggerMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractView> queryViewMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractSequence> querySequenceMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractSynonym> querySynonymMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractDatabaseLink> queryDbLinkMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractEvent> queryEventMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractType> queryTypeMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractTypeBody> queryTypeBodyMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractPackage> queryPackageMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractPackageBody> queryPackageBodyMapping(AbstractSchema schema) throws SQLException;

    Map<String, ? extends AbstractMaterializedView> queryMaterializedViewMapping(AbstractSchema schema) throws SQLException;

    /**
     * Returns a MetadataAccessor rather than void, so a newly constructed accessor can be
     * initialised and returned in one expression, as the factory does.
     */
    MetadataAccessor init();

    Global getGlobal();

    DbType getDbType();

    String getSchemaName();

    Configure getConfigure();

    JdbcTemplate getJdbcTemplate();

    /**
     * Returned as a Set, so each object type string appears at most once.
     */
    Set<String> getIncludeObjectTypes();

    boolean isIgnoreCycleReference();

    boolean isIgnoreCheckReference();

    SqlMapper getSqlMapper();
}
