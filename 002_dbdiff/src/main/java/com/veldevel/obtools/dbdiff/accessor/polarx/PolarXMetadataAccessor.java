/*
 * Picks, once at construction, a metadata accessor for a PolarX database that suits the database's
 * mode, then forwards each metadata query to it. The mode is decided first: the POLARX_10 type
 * counts as drds without a query, and otherwise `show create database` is run for the configured
 * schema and the MODE clause of its DDL is read. Detection uses the `jdbcTemplate` and schema name
 * inherited from the base class, so it must run after `super(configure)`. The chosen delegate is
 * initialised before the constructor returns. The only logic added on top of plain forwarding is
 * that dependency queries are skipped when the global settings turn dependency computation off.
 */
package com.veldevel.obtools.dbdiff.accessor.polarx;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedProductException;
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

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolarXMetadataAccessor extends AbstractMetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(PolarXMetadataAccessor.class);
    private static final String SHOW_CREATE_DATABASE = "show create database ?";
    /**
     * Captures the mode value from the DDL; the pattern has no flags, so only the lowercase forms
     * `auto` and `drds` match, and an upper-case value would fail to match.
     */
    private static final String MODE_REGEX = "MODE = '(auto|drds)'";
    /**
     * The delegate, set once in the constructor to either the drds or the auto accessor; every
     * query override below forwards to it.
     */
    private final AbstractMetadataAccessor accessor;

    public PolarXMetadataAccessor(Configure configure) {
        super(configure);
        // Detection happens here, after the base constructor has run, because it needs the
        // inherited `jdbcTemplate` and `getSchemaName()`.
        boolean isDrdsMode = isDrdsMode();
        log.info("polar-x is drds mode ? " + isDrdsMode);
        if (isDrdsMode) {
            this.accessor = new PolarXDrdsMetadataAccessor(configure);
        } else {
            this.accessor = new PolarXAutoMetadataAccessor(configure);
        }
        // The delegate is initialised here, so callers never see an uninitialised accessor through
        // this wrapper.
        this.accessor.init();
    }

    /**
     * Query metadata: Schema / Tables / Views / ...
     */
    @Override
    public AbstractDatabase queryMetadata() throws Exception {
        return accessor.queryMetadata();
    }

    @Override
    public AbstractSchema querySchema() throws SQLException {
        return accessor.querySchema();
    }

    @SneakyThrows
    private boolean isDrdsMode() {
        // POLARX_10 always takes the drds path, so no database query is made for it.
        if (DbType.POLARX_10.equals(getDbType())) {
            return true;
        }
        // The schema name is the single bind value for the `?` in SHOW_CREATE_DATABASE.
        Object[] args = new Object[] {getSchemaName()};
        return jdbcTemplate.query(SHOW_CREATE_DATABASE, args, rs -> {
            String mode = null;
            if (rs.next()) {
                // Only the first row's `CREATE DATABASE` column is read. For example, DDL
                // containing `MODE = 'auto'` gives group(1) = "auto", so the method returns false
                // and the auto accessor is built.
                String ddl = rs.getString("CREATE DATABASE");
                Matcher matcher = Pattern.compile(MODE_REGEX).matcher(ddl);
                // DDL without a MODE clause fails at once, and the full DDL is put in the message.
                if (!matcher.find()) {
                    throw new UnsupportedProductException(
                            "Failed to parse mode of polar-x. create database ddl: " + ddl);
                }
                mode = matcher.group(1);
                if ("drds".equalsIgnoreCase(mode)) {
                    return true;
                }
                if ("auto".equalsIgnoreCase(mode)) {
                    return false;
                }
            }
            // Any match yields `auto` or `drds`, so this throw is reached only when the statement
            // returns no row; the message then shows the mode as null.
            throw new UnsupportedProductException("The polar-x mode: " + mode + " is unsupported");
        });
    }

    /**
     * Query tablespace information.
     */
    @Override
    public Map<String, ? extends AbstractTablespace> queryTablespaceMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryTablespaceMapping(schema);
    }

    /**
     * query compute dependencies
     */
    @Override
    public Collection<? extends AbstractDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        // When dependency computation is off, an empty list is returned and the delegate is not
        // queried at all.
        if (!getGlobal().isComputeDependencies()) {
            //如果不比较Dependency则不查询依赖信息
            return Lists.newArrayList();
        }
        return accessor.queryDependencies(schema);
    }

    @Override
    public Map<String, ? extends AbstractTableGroup> queryTableGroupMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryTableGroupMapping(schema);
    }


    /**
     * Query complete logical information of tables.
     * <p>
     * The "logical information" is metadata seen by user send queries to database.
     * </p>
     */
    @Override
    public Map<String, ? extends AbstractTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryTableMapping(schema);
    }


    @Override
    public Map<String, ? extends AbstractColumn> queryColumnMapping(AbstractTable table) throws SQLException {
        return accessor.queryColumnMapping(table);
    }


    @Override
    public AbstractTablePartition queryTablePartition(AbstractTable table) throws SQLException {
        return accessor.queryTablePartition(table);
    }


    @Override
    public AbstractConstraint queryPrimaryKey(AbstractTable table) throws SQLException {
        return accessor.queryPrimaryKey(table);
    }


    @Override
    public Map<String, ? extends AbstractConstraint> queryForeignMapping(AbstractTable table)
            throws SQLException {
        return accessor.queryForeignMapping(table);
    }

    @Override
    public Map<String, ? extends AbstractConstraint> queryUniqueMapping(AbstractTable table) throws SQLException {
        return accessor.queryUniqueMapping(table);
    }


    @Override
    public Map<String, ? extends AbstractIndex> queryIndexMapping(AbstractTable table) throws SQLException {
        return accessor.queryIndexMapping(table);
    }


    @Override
    public Map<String, ? extends AbstractFunction> queryFunctionMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryFunctionMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractProcedure> queryProcedureMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryProcedureMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractTrigger> queryTriggerMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryTriggerMapping(schema);
    }


    @Override
    public Map<String, ? extends AbstractView> queryViewMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryViewMapping(schema);
    }


    @Override
    public Map<String, ? extends AbstractSequence> querySequenceMapping(AbstractSchema schema) throws SQLException {
        return accessor.querySequenceMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractSynonym> querySynonymMapping(AbstractSchema schema) throws SQLException {
        return accessor.querySynonymMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractDatabaseLink> queryDbLinkMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryDbLinkMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractEvent> queryEventMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryEventMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractType> queryTypeMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryTypeMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractTypeBody> queryTypeBodyMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryTypeBodyMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractPackage> queryPackageMapping(AbstractSchema schema) throws SQLException {
        return accessor.queryPackageMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractPackageBody> queryPackageBodyMapping(AbstractSchema schema)
            throws SQLException {
        return accessor.queryPackageBodyMapping(schema);
    }

    @Override
    public Map<String, ? extends AbstractMaterializedView> queryMaterializedViewMapping(AbstractSchema schema)
            throws SQLException {
        return accessor.queryMaterializedViewMapping(schema);
    }

}
