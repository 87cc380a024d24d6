/*
 * String keys, one per kind of catalog lookup: schemas, tables and their columns, keys and
 * indexes, routines, Oracle-style objects, partitions, table groups and spatial columns. Each
 * value is a plain string rather than an enum, so callers pass it wherever a statement id is
 * expected. Apart from the case noted below, each value is the lowerCamel form of its constant's
 * name, so it can be found from the constant. The class is final with a private constructor and
 * holds constants only.
 */
package com.veldevel.obtools.dbdiff.constants;

public final class Statements {

    /**
     * Private so the class is never instantiated; members are only read statically.
     */
    private Statements() {}

    // 模式
    public static final String GET_SCHEMA = "getSchema";
    // 模式依赖
    public static final String GET_DEPENDENCIES = "getDependencies";
    // 表空间
    public static final String GET_TABLESPACES = "getTablespaces";


    // 表
    public static final String GET_TABLES = "getTables";
    // 表字段
    public static final String GET_COLUMNS = "getColumns";
    // 表字段的额外信息
    public static final String GET_COLUMN_EXTRAS = "getColumnExtras";
    // 计算列
    public static final String GET_COMPUTE_COLUMNS = "getComputeColumns";
    // 表主键
    public static final String GET_PRIMARY_KEY = "getPrimaryKey";
    // 表唯一键
    public static final String GET_UNIQUE_KEY = "getUniqueKey";
    // 表外键
    public static final String GET_FOREIGN_KEYS = "getForeignKeys";
    // 表索引
    public static final String GET_INDEXES = "getIndexes";
    /**
     * Separate key from GET_INDEXES, so the two select different entries even though both belong
     * to the index group.
     */
    public static final String GET_INDEX_EXPR = "getIndexExpr";

    // 表检查约束
    public static final String GET_CHECKS = "getChecks";
    // 表视图
    public static final String GET_VIEWS = "getViews";
    // 表触发器
    public static final String GET_TRIGGERS = "getTriggers";
    // 表事件
    public static final String GET_EVENTS = "getEvents";


    // 例程信息
    public static final String GET_ROUTINES = "getRoutines";
    // 例程源码
    public static final String GET_SOURCE = "getSource";
    // 函数
    public static final String GET_FUNCTIONS = "getFunctions";
    // 存储过程
    public static final String GET_PROCEDURES = "getProcedures";
    // 游标
    public static final String GET_CURSORS = "getCursors";


    // 同义词
    public static final String GET_SYNONYMS = "getSynonyms";
    // 物化视图
    public static final String GET_MVIEWS = "getMviews";
    // oracle序列
    public static final String GET_SEQUENCES = "getSequences";
    // oracle数据库链接
    public static final String GET_DBLINKS = "getDbLinks";
    /**
     * Packages and package bodies use two keys, matching the split used for GET_TYPES and
     * GET_TYPE_BODIES.
     */
    public static final String GET_PACKAGES = "getPackages";
    public static final String GET_PACKAGE_BODIES = "getPackageBodies";
    // 类型
    public static final String GET_TYPES = "getTypes";
    // 类型体
    public static final String GET_TYPE_BODIES = "getTypeBodies";
    // 计划任务
    public static final String GET_JOBS = "getJobs";

    /**
     * Singular key, distinct from GET_TAB_PARTITIONS below; the two must not be swapped.
     */
    public static final String GET_PART_TABLE = "getPartTable";
    // 分区
    public static final String GET_TAB_PARTITIONS = "getTabPartitions";
    // 子分区
    public static final String GET_TAB_SUBPARTITIONS = "getTabSubPartitions";
    // 子分区模版
    public static final String GET_TAB_SUBPART_TEMPLATES = "getTabSubPartTemplates";
    // 表分区键字段
    public static final String GET_TAB_PART_KEY_COLUMNS = "getTabPartKeyColumns";
    // 表子分区键字段
    public static final String GET_TAB_SUBPART_KEY_COLUMNS = "getTabSubPartKeyColumns";
    // 分区索引
    public static final String GET_PART_INDEXES = "getPartIndexes";
    // 索引分区
    public static final String GET_IND_PARTITIONS = "getIndPartitions";
    // 索引类型
    public static final String GET_IND_TYPES = "getIndTypes";
    /**
     * The value is getFuncIndexColumns, which is not the lowerCamel form of this constant's name,
     * so search by the string value rather than by the constant when tracing its use.
     */
    public static final String GET_FUNC_INDEX_INDEXES = "getFuncIndexColumns";
    // 索引子分区
    public static final String GET_IND_SUBPARTITIONS = "getIndSubPartitions";
    // 索引分区键
    public static final String GET_IND_PART_KEY_COLUMNS = "getIndPartKeyColumns";
    // 索引子分区键
    public static final String GET_IND_SUBPART_KEY_COLUMNS = "getIndSubPartKeyColumns";


    // 单个表组
    public static final String GET_TABLE_GROUP = "getTableGroup";

    // 表组
    public static final String GET_TABLE_GROUPS = "getTableGroups";

    //表组分区
    public static final String GET_TABGROUP_PARTITIONS = "getTabGroupPartitions";

    //表组子分区
    public static final String GET_TABGROUP_SUBPARTITIONS = "getTabGroupSubPartitions";

    // 子分区模版
    public static final String GET_TABGROUP_SUBPART_TEMPLATES = "getTabGroupSubPartTemplates";

    //复杂类型
    public static final String GET_COLUMN_EXTENDED_TYPE_INFO = "getColumnExtendedTypeInfo";

    //完整列默认值
    public static final String GET_COLUMN_FULL_DEFAULT = "getColumnFullDefault";

    //GEOMETRY SRID 和 TYPE
    public static final String GET_GEOMETRY_COLUMNS = "getGeometryColumns";
    //GEOGRAPHY SRID 和 TYPE
    public static final String GET_GEOGRAPHY_COLUMNS = "getGeographyColumns";

}
