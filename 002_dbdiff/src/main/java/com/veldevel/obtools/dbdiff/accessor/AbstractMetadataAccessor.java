/*
 * Supplies the common base for product-specific metadata accessors. The constructor captures the
 * schema, database type, included object types and both dependency-check flags from a Configure,
 * and builds a JdbcTemplate over its data source. Every query method throws
 * UnsupportedOperationException until a subclass overrides it. Callers call init before any mapped
 * SQL is used; init picks the ordered XML mapping files for the exact product and version and
 * parses them into the SqlMapper that getSqlMapper returns. Subclasses rewrite mapped SQL through
 * bindings, test object types with isChecked, and validate the assembled dependency list with
 * checkReference.
 */
package com.veldevel.obtools.dbdiff.accessor;

import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.CyclicReferenceException;
import com.veldevel.obtools.dbdiff.exception.IncompleteMetadataException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedProductException;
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
import com.veldevel.obtools.dbdiff.model.relation.ObjectRelationGraph;
import com.veldevel.obtools.dbdiff.utils.Monitor;
import com.veldevel.obtools.dbdiff.xmlparser.SqlMapper;
import com.veldevel.obtools.dbdiff.xmlparser.XmlParser;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 元数据访问的接口的抽象实现.
 *
 */
public abstract class AbstractMetadataAccessor implements MetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(AbstractMetadataAccessor.class);

    /**
     * Maps each database type to the ordered list of XML mapping resource paths handed to
     * XmlParser by init. Several versions share one file, and newer versions carry the older files
     * ahead of their own. listXmlFiles consults it only when no product-specific branch has
     * already returned a list.
     */
    static final Map<DbType, String[]> XML_MAP;

    /**
     * Placeholder token that bindings replaces inside mapped SQL with the configured filter
     * condition for one object type.
     */
    private static final String FILTER_STRING = "#filter#";

    /** 全局变量 */
    protected final Global global;
    /** 数据库类型 */
    protected final DbType dbType;
    /** 待处理Schema */
    protected final String schemaName;

    /** 配置信息 */
    protected final Configure configure;

    /** JDBC模板 */
    protected final JdbcTemplate jdbcTemplate;

    /** 待检查的包括的对象类型 */
    private final Set<String> includeObjectTypes;

    /** 忽略循环依赖 */
    private final boolean ignoreCycleReference;

    /** 忽略Check依赖（检查依赖的对象类型是否在待比较的对象类型列表中） */
    private final boolean ignoreCheckReference;

    /** 加载配置 */
    protected SqlMapper sqlMapper;

    static {

        // Filled only here, during class initialization; after that the code in this class only
        // reads it, through listXmlFiles.
        XML_MAP = new HashMap<DbType, String[]>();
        // TiDB entries are reached only when neither TiDB version check in listXmlFiles matches,
        // because that branch otherwise returns its own list first.
        XML_MAP.put(DbType.TIDB_4, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml"});
        XML_MAP.put(DbType.TIDB_5, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml"});

        // PostgreSQL 8 through 11 all resolve to the single pgsql8 file.
        XML_MAP.put(DbType.PGSQL_8, new String[]{"meta/pgsql/pgsql8.xml"});
        XML_MAP.put(DbType.PGSQL_9, new String[]{"meta/pgsql/pgsql8.xml"});
        XML_MAP.put(DbType.PGSQL_10, new String[]{"meta/pgsql/pgsql8.xml"});
        XML_MAP.put(DbType.PGSQL_11, new String[]{"meta/pgsql/pgsql8.xml"});
        // From PostgreSQL 12 onward the pgsql12 file is added after the shared pgsql8 base.
        XML_MAP.put(DbType.PGSQL_12, new String[]{"meta/pgsql/pgsql8.xml", "meta/pgsql/pgsql12.xml"});
        XML_MAP.put(DbType.PGSQL_13, new String[]{"meta/pgsql/pgsql8.xml", "meta/pgsql/pgsql12.xml"});
        XML_MAP.put(DbType.PGSQL_14, new String[]{"meta/pgsql/pgsql8.xml", "meta/pgsql/pgsql12.xml"});
        XML_MAP.put(DbType.PGSQL_15, new String[]{"meta/pgsql/pgsql8.xml", "meta/pgsql/pgsql12.xml"});

        // MySQL 5.5 is the only MySQL entry whose list does not start with the mysql56 file.
        XML_MAP.put(DbType.MYSQL_55, new String[]{"meta/mysql/mysql55.xml"});
        XML_MAP.put(DbType.MYSQL_56, new String[]{"meta/mysql/mysql56.xml"});
        // From 5.7 the lists accumulate: for example MYSQL_80 gets mysql56, then mysql57, then
        // mysql80, in that order.
        XML_MAP.put(DbType.MYSQL_57, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml"});
        XML_MAP.put(DbType.MYSQL_5740, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml"});
        XML_MAP.put(DbType.MYSQL_80, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml",
                "meta/mysql/mysql80.xml"});
        XML_MAP.put(DbType.MYSQL_8013, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml",
                "meta/mysql/mysql80.xml"});
        XML_MAP.put(DbType.MYSQL_8016, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml",
                "meta/mysql/mysql80.xml"});
        XML_MAP.put(DbType.TENCENTDB_MYSQL_56, new String[]{"meta/mysql/mysql56.xml"});
        XML_MAP.put(DbType.TENCENTDB_MYSQL_57, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml"});
        XML_MAP.put(DbType.TENCENTDB_MYSQL_80, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml",
                "meta/mysql/mysql80.xml"});

        // Sybase 15 reuses the 12.x file and appends its own 15.x file.
        XML_MAP.put(DbType.SYBASE_12, new String[]{"meta/sybase/sybase12x.xml"});
        XML_MAP.put(DbType.SYBASE_15, new String[]{"meta/sybase/sybase12x.xml", "meta/sybase/sybase15x.xml"});

        // Both DB2 for IBM i versions share one file.
        XML_MAP.put(DbType.DB2IBMI_61, new String[]{"meta/db2/db2ibmi.xml"});
        XML_MAP.put(DbType.DB2IBMI_71, new String[]{"meta/db2/db2ibmi.xml"});

        XML_MAP.put(DbType.DB2ZOS_1100, new String[]{"meta/db2/db2zos1100.xml"});

        XML_MAP.put(DbType.DB2LUW_970, new String[]{"meta/db2/db2luw970.xml"});
        // DB2 LUW 10.1 adds the 1010 file, while 10.5, 11.1 and 11.5 all add the 1050 file
        // instead, each on top of the 970 base.
        XML_MAP.put(DbType.DB2LUW_1010, new String[]{"meta/db2/db2luw970.xml", "meta/db2/db2luw1010.xml"});
        XML_MAP.put(DbType.DB2LUW_1050, new String[]{"meta/db2/db2luw970.xml", "meta/db2/db2luw1050.xml"});
        XML_MAP.put(DbType.DB2LUW_1110, new String[]{"meta/db2/db2luw970.xml", "meta/db2/db2luw1050.xml"});
        XML_MAP.put(DbType.DB2LUW_1150, new String[]{"meta/db2/db2luw970.xml", "meta/db2/db2luw1050.xml"});
        // Oracle 9i is the only Oracle entry that does not begin with the oracle10g file.
        XML_MAP.put(DbType.ORACLE_9I, new String[]{"meta/oracle/oracle9i.xml"});
        XML_MAP.put(DbType.ORACLE_10G, new String[]{"meta/oracle/oracle10g.xml"});
        XML_MAP.put(DbType.ORACLE_11G, new String[]{"meta/oracle/oracle10g.xml", "meta/oracle/oracle11g.xml"});
        XML_MAP.put(DbType.ORACLE_11GR1, new String[]{"meta/oracle/oracle10g.xml", "meta/oracle/oracle11g.xml"});
        XML_MAP.put(DbType.ORACLE_11GR2, new String[]{"meta/oracle/oracle10g.xml", "meta/oracle/oracle11g.xml"});
        XML_MAP.put(DbType.ORACLE_12C, new String[]{"meta/oracle/oracle10g.xml", "meta/oracle/oracle11g.xml",
                "meta/oracle/oracle12c.xml", "meta/oracle/oracle12c1.xml"});
        XML_MAP.put(DbType.ORACLE_12CR1,
                new String[]{"meta/oracle/oracle10g.xml", "meta/oracle/oracle11g.xml", "meta/oracle/oracle12c1.xml"});
        XML_MAP.put(DbType.ORACLE_12CR2, new String[]{"meta/oracle/oracle10g.xml", "meta/oracle/oracle11g.xml",
                "meta/oracle/oracle12c1.xml", "meta/oracle/oracle12c2.xml"});
        XML_MAP.put(DbType.ORACLE_18C, new String[]{"meta/oracle/oracle10g.xml", "meta/oracle/oracle11g.xml",
                "meta/oracle/oracle12c1.xml", "meta/oracle/oracle12c2.xml", "meta/oracle/oracle18c.xml"});
        // Oracle 19c has the longest list here, six files applied in version order.
        XML_MAP.put(DbType.ORACLE_19C, new String[]{"meta/oracle/oracle10g.xml", "meta/oracle/oracle11g.xml",
                "meta/oracle/oracle12c1.xml", "meta/oracle/oracle12c2.xml", "meta/oracle/oracle18c.xml",
                "meta/oracle/oracle19c.xml"});

        // PolarX types resolve to the same two MySQL files as MySQL 5.7.
        XML_MAP.put(DbType.POLARX_10, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml"});
        XML_MAP.put(DbType.POLARX_20, new String[]{"meta/mysql/mysql56.xml", "meta/mysql/mysql57.xml"});
    }

    /**
     * 构造函数
     */
    public AbstractMetadataAccessor(Configure configure) {
        // Values are copied into final fields once, so each accessor keeps the schema, type and
        // flags it was built with.
        this.configure = configure;
        this.global = configure.getGlobal();
        this.dbType = configure.getDbType();
        this.schemaName = configure.getSchemaName();
        this.includeObjectTypes = configure.getIncludeObjectTypes();
        this.ignoreCycleReference = configure.isIgnoreCycleReference();
        this.ignoreCheckReference = configure.isIgnoreCheckReference();
        // Each accessor owns its own JdbcTemplate over the configured data source; getJdbcTemplate
        // returns this same instance every time.
        this.jdbcTemplate = new JdbcTemplate(configure.getDataSource());
    }

    /**
     * Schema对象中获取Schema
     */
    @Override
    public AbstractSchema querySchema() throws SQLException {
        // Default for products that cannot read this object; a subclass overrides only what its
        // database supports, and callers get UnsupportedOperationException for the rest.
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取表空间对象Map映射 name => Tablespace
     */
    @Override
    public Map<String, ? extends AbstractTablespace> queryTablespaceMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取依赖关系对象
     */
    @Override
    public Collection<? extends AbstractDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取表分组对象Map映射 name => TableGroup
     */
    @Override
    public Map<String, ? extends AbstractTableGroup> queryTableGroupMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取表对象Map映射 name => Table （Table下列的Column/Constraint/Index等数据将在后面的子方法中组装）
     */
    @Override
    public Map<String, ? extends AbstractTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        // The returned tables carry no columns, constraints or indexes yet; the per-table methods
        // below take a single table and supply those parts.
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取表字段对象Map映射 name => Column
     */
    @Override
    public Map<String, ? extends AbstractColumn> queryColumnMapping(AbstractTable table) throws SQLException {
        // Like every per-table query here, the default throws until a subclass overrides it.
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取表分区对象
     */
    @Override
    public AbstractTablePartition queryTablePartition(AbstractTable table) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取主键对象（仅限1个）
     */
    @Override
    public AbstractConstraint queryPrimaryKey(AbstractTable table) throws SQLException {
        // Returns a single constraint, not a map, because a table has at most one primary key.
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取表外键Map映射 name => Constraint
     */
    @Override
    public Map<String, ? extends AbstractConstraint> queryForeignMapping(AbstractTable table) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取表唯一键Map映射 name => Constraint
     */
    @Override
    public Map<String, ? extends AbstractConstraint> queryUniqueMapping(AbstractTable table) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取表索引Map映射 name => Index
     */
    @Override
    public Map<String, ? extends AbstractIndex> queryIndexMapping(AbstractTable table) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取函数对象Map映射 name => Function
     */
    @Override
    public Map<String, ? extends AbstractFunction> queryFunctionMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取存储过程对象Map映射 name => Procedure
     */
    @Override
    public Map<String, ? extends AbstractProcedure> queryProcedureMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取触发器对象Map映射 name => Trigger
     */
    @Override
    public Map<String, ? extends AbstractTrigger> queryTriggerMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取视图对象Map映射 name => View
     */
    @Override
    public Map<String, ? extends AbstractView> queryViewMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取序列对象Map映射 name => Sequence
     */
    @Override
    public Map<String, ? extends AbstractSequence> querySequenceMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取同义词对象Map映射 name => Synonym
     */
    @Override
    public Map<String, ? extends AbstractSynonym> querySynonymMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取DbLink对象Map映射 name => DbLink
     */
    @Override
    public Map<String, ? extends AbstractDatabaseLink> queryDbLinkMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取事件对象Map映射 name => Event
     */
    @Override
    public Map<String, ? extends AbstractEvent> queryEventMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取规范对象Map映射 name => Type
     */
    @Override
    public Map<String, ? extends AbstractType> queryTypeMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取规范实体对象Map映射 name => TypeBody
     */
    @Override
    public Map<String, ? extends AbstractTypeBody> queryTypeBodyMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取包对象Map映射 name => Package
     */
    @Override
    public Map<String, ? extends AbstractPackage> queryPackageMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取包实体对象Map映射 name => PackageBody
     */
    @Override
    public Map<String, ? extends AbstractPackageBody> queryPackageBodyMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 获取物化视图对象Map映射 name => MaterializedView
     */
    @Override
    public Map<String, ? extends AbstractMaterializedView> queryMaterializedViewMapping(AbstractSchema schema) throws SQLException {
        throw new UnsupportedOperationException("Not Implement");
    }

    /**
     * 加载xml映射
     */
    @Override
    public MetadataAccessor init() {
        // Resolved outside the try block, so a null type or an unsupported product propagates as
        // IllegalArgumentException or UnsupportedProductException rather than being wrapped.
        String[] xmlFiles = listXmlFiles();
        // Comma-joined file list reused in both the success log and the failure message.
        String message = String.join(", ", xmlFiles);
        try {
            // sqlMapper is assigned only after parsing succeeds; if parsing fails on the first
            // call it stays null, and getSqlMapper keeps returning null.
            sqlMapper = new XmlParser(xmlFiles).parse();
            log.info("Load {} successed", message);
        } catch (Exception e) {
            // Any parse failure, checked or not, becomes an IllegalStateException whose message
            // names every file that was being loaded.
            throw new IllegalStateException("Load " + message + " failed", e);
        }
        // Returns the accessor itself, so construction and init can be chained.
        return this;
    }

    /**
     * 自动列出特定版本元数据加载xml文件的路径
     */
    protected String[] listXmlFiles() {
        // Read through the getter rather than the field, so a subclass that overrides getDbType
        // changes which files are chosen.
        DbType dbType = getDbType();
        if (dbType == null) {
            throw new IllegalArgumentException("Invoke listXmlFiles failed. DbType is null");
        }

        // Product families are matched by comparing getType values, so any OceanBase MySQL version
        // lands here. Inside, thresholds are tested from newest to oldest and the first match
        // returns.
        if (DbType.OBMYSQL_14.getType().equals(dbType.getType())) {
            // For 4.2 and later, all six OceanBase MySQL files are loaded on top of mysql56 and
            // mysql57.
            if (dbType.isSubsequentFrom(DbType.OBMYSQL_420)) {
                log.info("ObMySql({}) is older than 4.2 ? false", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/mysql/mysql57.xml",
                        "meta/ob/obmysql22x.xml",
                        "meta/ob/obmysql2271.xml",
                        "meta/ob/obmysql3230.xml",
                        "meta/ob/obmysql40x.xml",
                        "meta/ob/obmysql4102.xml",
                        "meta/ob/obmysql42x.xml"
                };
            } else if (dbType.isSubsequentFrom(DbType.OBMYSQL_4102)) {
                log.info("ObMySql({}) is older than 4.1.0.2 ? false", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/mysql/mysql57.xml",
                        "meta/ob/obmysql22x.xml",
                        "meta/ob/obmysql2271.xml",
                        "meta/ob/obmysql3230.xml",
                        "meta/ob/obmysql40x.xml",
                        "meta/ob/obmysql4102.xml"
                };
            } else if (dbType.isSubsequentFrom(DbType.OBMYSQL_40)) {
                log.info("ObMySql({}) is older than 4.0 ? false", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/mysql/mysql57.xml",
                        "meta/ob/obmysql22x.xml",
                        "meta/ob/obmysql2271.xml",
                        "meta/ob/obmysql3230.xml",
                        "meta/ob/obmysql40x.xml"
                };
            } else if (dbType.isSubsequentFrom(DbType.OBMYSQL_324)) {
                log.info("ObMySql({}) is older than 3.2.3 ? false", dbType.getRealVersion());
                // Below 4.0 the lists swap mysql57 for obmysql14x; for example a 3.2.4 or later
                // version gets six files ending in obmysql3240.
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/ob/obmysql14x.xml",
                        "meta/ob/obmysql22x.xml",
                        "meta/ob/obmysql2271.xml",
                        "meta/ob/obmysql3230.xml",
                        "meta/ob/obmysql3240.xml"
                };
            } else if (dbType.isSubsequentFrom(DbType.OBMYSQL_323)) {
                log.info("ObMySql({}) is older than 3.2.3 ? false", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/ob/obmysql14x.xml",
                        "meta/ob/obmysql22x.xml",
                        "meta/ob/obmysql2271.xml",
                        "meta/ob/obmysql3230.xml"
                };
            } else if (dbType.isSubsequentFrom(DbType.OBMYSQL_2271)) {
                log.info("ObMySql({}) is older than 2.2.71 ? false", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/ob/obmysql14x.xml",
                        "meta/ob/obmysql22x.xml",
                        "meta/ob/obmysql2271.xml"
                };
            } else if (dbType.isSubsequentFrom(DbType.OBMYSQL_22)) {
                log.info("ObMySql({}) is older than 2.2.x ? false", dbType.getRealVersion());
                // Versions from 2.2 up to before 2.2.71 stop at the obmysql22x file.
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/ob/obmysql14x.xml",
                        "meta/ob/obmysql22x.xml"
                };
            } else if (dbType.isSubsequentFrom(DbType.OBMYSQL_21)) {
                log.info("ObMySql({}) is older than 2.1.x ? false", dbType.getRealVersion());
                // The 2.1 line uses obmysql21x in place of obmysql22x.
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/ob/obmysql14x.xml",
                        "meta/ob/obmysql21x.xml"
                };
            } else {
                // Any version below every tested threshold falls back to mysql56 plus obmysql14x.
                log.info("ObMySql({}) is older than 2.1.x ? true", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/ob/obmysql14x.xml"
                };
            }
        } else if (DbType.OBORACLE_22.getType().equals(dbType.getType())) {
            // OceanBase Oracle checks are written with the constant as receiver and the actual
            // type as argument, and they run from the oldest threshold upward. The first branch
            // therefore catches versions below 2.2.0.
            if (DbType.OBORACLE_22.isSubsequent(dbType)) {
                log.info("ObOracle({}) is older than 2.2.0 ? true", dbType.getRealVersion());
                return new String[]{
                        "meta/oracle/oracle10g.xml",
                        "meta/oracle/oracle11g.xml",
                        "meta/ob/oboracle21x.xml"
                };
            } else if (DbType.OBORACLE_2230.isSubsequent(dbType)) {
                // Versions caught here, after the 2.2.0 check failed, add oboracle22x and
                // oboracle2220 to the two Oracle base files.
                log.info("ObOracle({}) is older than 2.2.30 ? true", dbType.getRealVersion());
                return new String[]{
                        "meta/oracle/oracle10g.xml",
                        "meta/oracle/oracle11g.xml",
                        "meta/ob/oboracle22x.xml",
                        "meta/ob/oboracle2220.xml"
                };
            } else if (DbType.OBORACLE_2250.isSubsequentFrom(dbType)) {
                log.info("ObOracle({}) is older than 2.2.50 ? true", dbType.getRealVersion());
                return new String[]{
                        "meta/oracle/oracle10g.xml",
                        "meta/oracle/oracle11g.xml",
                        "meta/ob/oboracle22x.xml",
                        "meta/ob/oboracle2220.xml",
                        "meta/ob/oboracle2230.xml"
                };
            } else if (DbType.OBORACLE_40.isSubsequent(dbType)) {
                log.info("ObOracle({}) is older than 4.0 ? true", dbType.getRealVersion());
                return new String[]{
                        "meta/oracle/oracle10g.xml",
                        "meta/oracle/oracle11g.xml",
                        "meta/ob/oboracle22x.xml"
                };
            } else {
                // Everything not caught above adds the oboracle40x file after oboracle22x.
                log.info("ObOracle({}) is older than 4.0 ? false", dbType.getRealVersion());
                return new String[]{
                        "meta/oracle/oracle10g.xml",
                        "meta/oracle/oracle11g.xml",
                        "meta/ob/oboracle22x.xml",
                        "meta/ob/oboracle40x.xml"
                };
            }
        } else if (DbType.MARIADB_101.getType().equals(dbType.getType())) {
            // MariaDB builds before 10.2.22 load only the two MySQL files; later builds append the
            // mariadb 10.2.22 file.
            if (dbType.isPrior(DbType.MARIADB_10222)) {
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/mysql/mysql57.xml"
                };
            } else {
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/mysql/mysql57.xml",
                        "meta/mariadb/mariadb10.2.22.xml"
                };
            }
        } else if (DbType.OBMYSQL_CE_310.getType().equals(dbType.getType())) {
            // OceanBase MySQL community edition is tested from 4.2 down to 3.1.0, newest first.
            if (dbType.isSubsequentFrom(DbType.OBMYSQL_CE_42)) {
                log.info("ObMySql({}) is older than 4.2 ? false", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/mysql/mysql57.xml",
                        "meta/ob/obmysql22x.xml",
                        "meta/ob/obmysql2271.xml",
                        "meta/ob/obmysql3230.xml",
                        "meta/ob/obmysql40x.xml",
                        "meta/ob/obmysql42x.xml"
                };
            } else if (dbType.isSubsequentFrom(DbType.OBMYSQL_CE_40)) {
                log.info("ObMySql({}) is older than 4.0 ? false", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/mysql/mysql57.xml",
                        "meta/ob/obmysql22x.xml",
                        "meta/ob/obmysql2271.xml",
                        "meta/ob/obmysql3230.xml",
                        "meta/ob/obmysql40x.xml"
                };
            } else if (dbType.isSubsequentFrom(DbType.OBMYSQL_CE_310)) {
                // If none of the three community-edition checks matches, this branch returns
                // nothing and control falls through to the XML_MAP lookup below.
                log.info("ObMySql_CE({}) is older than 3.1.3 ? false", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/ob/obmysql14x.xml",
                        "meta/ob/obmysql22x.xml",
                        "meta/ob/obmysql2271.xml"
                };
            }
        } else if (DbType.TIDB_4.getType().equals(dbType.getType())) {
            // TiDB versions before v5 get the tidb4 file, and versions before 5.4.1 get tidb541.
            // Any other TiDB version falls through to XML_MAP, where only TIDB_4 and TIDB_5 have
            // keys.
            if (dbType.isPriorFrom(DbType.TIDB_5)) {
                log.info("TIDB({}) is older than v5 ? true", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/mysql/mysql57.xml",
                        "meta/tidb/tidb4.xml"
                };
            } else if (dbType.isPriorFrom(DbType.TIDB_541)) {
                log.info("TIDB({}) is older than v5.4.1 ? true", dbType.getRealVersion());
                return new String[]{
                        "meta/mysql/mysql56.xml",
                        "meta/mysql/mysql57.xml",
                        "meta/tidb/tidb541.xml"
                };
            }
        }

        // Lookup is by the exact DbType constant, so a version with no entry and no branch above
        // is rejected.
        String[] xmlFiles = XML_MAP.get(dbType);
        if (xmlFiles == null) {
            // Raised for any type that no family branch handled and that XML_MAP lacks.
            throw new UnsupportedProductException("Invoke.listXmlFiles failed. The product: " + dbType + " is unsupported");
        }

        return xmlFiles;
    }

    /**
     * Applies the configured filter for one object type to mapped SQL. SQL without the placeholder
     * is returned unchanged, and a null sql throws NullPointerException from contains.
     */
    protected String bindings(ObjectType objectType, String sql) {
        if (sql.contains(FILTER_STRING)) {
            // String.replace substitutes every occurrence, so a query holding the placeholder
            // twice gets the filter text in both places.
            return sql.replace(FILTER_STRING, getConfigure().getFilterString(objectType));
        }

        return sql;
    }

    /**
     * Delegates to Configure for the filter values of this object type, reading them at call time
     * rather than from a field.
     */
    protected Set<String> getFilterValue(ObjectType objectType) {
        return getConfigure().getFilterValue(objectType);
    }

    /**
     * 是否包含了特定的对象类型进行比较
     */
    protected boolean isChecked(final ObjectType objectType) {
        // Matching is by the type's name string against the included set; a null type always
        // counts as not checked.
        return objectType != null && getIncludeObjectTypes().contains(objectType.getName());
    }


    /**
     * 检查依赖关系, 抛出异常
     *
     * @throws IncompleteMetadataException
     */
    protected void checkReference(AbstractDatabase database) {
        // Walks every dependency once. It adds each edge to a graph for cycle detection, and for
        // objects whose type is included it requires the referenced type to be included too.
        List<? extends AbstractDependency> dependencies = database.acquireDependencies();
        // 构建依赖关系图, 后续进行循环引用检测
        ObjectRelationGraph graph = new ObjectRelationGraph(dependencies.size());
        // Each edge is added before the include checks, so the cycle test covers every dependency,
        // including those whose object type is excluded.
        try {
            for (AbstractDependency dep : dependencies) {
                // 添加待检测的依赖
                graph.add(dep.buildPredecessor(), dep.buildSuccessor());

                String objType = dep.getObjType();
                // If valueOfName yields null for an unrecognized type string, isChecked returns
                // false and the dependency is only used for the cycle test.
                if (!isChecked(ObjectType.valueOfName(objType))) {
                    // 不在检测对象类型内, 跳过依赖一致性检测
                    continue;
                }

                String refObjType = dep.getRefObjType();
                // Example: a VIEW depending on a TABLE, with VIEW included and TABLE excluded,
                // reaches this check and fails it.
                if (!isChecked(ObjectType.valueOfName(refObjType))) {
                    // The dependent object is reported under this accessor's schema name, while
                    // the referenced object keeps its own owner from the dependency row.
                    final String message = "The [" + refObjType + "] " +
                            dep.getRefObjOwner() + "." + dep.getRefObjName() +
                            " is referenced by the [" + objType + "] " + getSchemaName() + "." + dep.getObjName() +
                            ", but the reference object type: " + refObjType + " is not included.";

                    // With the ignore flag set, each missing-type reference is logged and the loop
                    // goes on, so every such reference is reported rather than only the first.
                    if (isIgnoreCheckReference()) {
                        // 忽略依赖对象不在范围内的依赖检查, 继续执行其他依赖的检测
                        log.warn(message);
                        continue;
                    }

                    // Without the flag, the first missing-type reference stops the check, and the
                    // cycle test below does not run.
                    throw new IncompleteMetadataException(message);
                }
            }

            // 循环引用检测
            if (graph.hasCycle()) {
                // Reached only after every dependency passed or was ignored; the message spells
                // out the cycle path found by the graph.
                final String message = "Found cycle reference: " + graph.cyclePathStr();
                if (!isIgnoreCycleReference()) {
                    // A cycle aborts unless cycles are ignored, in which case it is only logged as
                    // a warning and the method returns normally.
                    throw new CyclicReferenceException(message);
                }

                // 忽略循环依赖, 仅输出日志
                log.warn(message);
            }
        } finally {
            graph = null;
        }
    }

    protected Monitor monitor() {
        // Fetches the monitor from the shared Global on each call instead of caching it in this
        // accessor.
        return this.global.getMonitor();
    }

    /**
     * 全局对象
     */
    @Override
    public Global getGlobal() {
        return this.global;
    }

    /**
     * 数据库类型
     */
    @Override
    public DbType getDbType() {
        return dbType;
    }

    /**
     * 待处理Schema
     */
    @Override
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * 配置
     */
    @Override
    public Configure getConfigure() {
        return configure;
    }

    /**
     * JDBC模板
     */
    @Override
    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * 待检查的包括的对象类型
     */
    @Override
    public Set<String> getIncludeObjectTypes() {
        // Returns the set reference stored at construction; this class makes no copy of it.
        return includeObjectTypes;
    }

    /**
     * 忽略循环依赖
     */
    @Override
    public boolean isIgnoreCycleReference() {
        return ignoreCycleReference;
    }

    /**
     * 忽略Check依赖（检查依赖的对象类型是否在待比较的对象类型列表中）
     */
    @Override
    public boolean isIgnoreCheckReference() {
        return ignoreCheckReference;
    }

    /**
     * 加载配置
     */
    @Override
    public SqlMapper getSqlMapper() {
        // Null until init has completed successfully.
        return sqlMapper;
    }

}
