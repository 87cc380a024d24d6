/*
 * Gathers fixed strings and small integers: keywords, status words, partition and index kinds, and
 * one- or two-letter catalog codes for several database vendors. All members are static final, and
 * the private constructor blocks instances. Many single-letter codes repeat across groups with
 * different meanings; "D", for example, is GENERATED_BY_DEFAULT, DISTRIBUTED and
 * DB2ZOS_DATA_PARTITIONED. A code therefore means something only together with the column or group
 * it was read from. Letter case differs between groups, which matters wherever values are compared
 * with equals.
 */
package com.veldevel.obtools.dbdiff.constants;

import java.math.BigDecimal;

/**
 * SQL相关常量定义
 * 包含SQL生成和处理过程中使用到的各种常量、关键字等
 */
public final class SqlConst {


    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    /**
     * Three integer table kinds, 0, 1 and 2; being int constants, they compare with == and can
     * serve as switch labels.
     */
    public static final int POLAR_SINGLE_TABLE = 0;
    public static final int POLAR_BROADCAST_TABLE = 1;
    public static final int POLAR_PARTITION_TABLE = 2;
    /**
     * Size limits written as plain int counts: DEF_256B is 256, and DEF_64KB is 64 * 1024 = 65536.
     */
    public static final int DEF_256B = 256;
    public static final int DEF_64KB = 64 * 1024;
    
    /**
     * Private constructor; the class only holds static constants.
     */
    private SqlConst() {}
    
    /**
     * 基础分隔符
     */
    public static final String COMMA = ",";
    public static final String SEMICOLON = ";";
    
    /**
     * 表类型
     */
    public static final String CLUSTER_TYPE = "CLUS";
    
    public static final String ROW = "ROW";
    public static final String STATEMENT = "STATEMENT";
    
    /**
     * 字符集
     */
    public static final String UTF8="utf8";
    public static final String UTF8MB4="utf8mb4";
    public static final String UTF8MB4_GENERAL_CI="utf8mb4_general_ci";
    /**
     * Same text as JdbcType.UNKNOWN, so values from either class compare equal.
     */
    public static final String UNKNOWN="UNKNOWN";

    
    /**
     * 通用SQL关键字
     */
    public static final String NULL = "NULL";

    public static final String ASC = "ASC";
    public static final String DESC = "DESC";
    
    /**
     * 布尔值
     */
    public static final String YES = "YES";
    public static final String NO  = "NO";
    public static final String Y = "Y";
    public static final String N = "N";

    /**
     * Lower-case, matching what Boolean.toString produces, unlike the upper-case YES and NO above.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";
    
    /**
     * 字符使用类型
     */
    public static final String ASCII = "A";
    public static final String UNICODE = "U";
    public static final String BYTE_USED = "B";
    public static final String CHAR_USED = "C";
    
    /**
     * 压缩类型
     */
    public static final String ROW_COMPRESSION = "R";
    public static final String VALUE_COMPRESSION = "V";
    /**
     * Shares "B" with BYTE_USED, so the letter alone does not say which group it belongs to.
     */
    public static final String BOTH_COMPRESSION = "B";
    public static final String NONE = "NONE";
    
    /**
     * 启用禁用状态
     */
    public static final String ENABLE = "ENABLE";
    public static final String DISABLE = "DISABLE";
    public static final String ENABLED = "ENABLED";
    public static final String DISABLED = "DISABLED";
    
    /**
     * 验证状态
     */
    public static final String VALIDATE = "VALIDATE";
    public static final String INVALIDATE = "INVALIDATE";
    public static final String VALIDATED = "VALIDATED";
    public static final String INVALIDATED = "INVALIDATED";
    /**
     * Two words with a space, unlike the single-word VALIDATED and INVALIDATED.
     */
    public static final String NOT_VALIDATED = "NOT VALIDATED";

    
    /**
     * 系统约束名生成方式
     */
    public static final String INDIVIDUAL_USER = "U";
    public static final String USER_GENERATE = "USER NAME";
    public static final String RELY = "RELY";
    public static final String VALID = "VALID";
    
    /**
     * 数据类型修饰符
     */
    public static final String INTERVAL = "INTERVAL";
    public static final String TIME_ZONE = "TIME ZONE";
    public static final String LOCAL_TIME_ZONE = "LOCAL TIME ZONE";
    
    /**
     * 延迟状态
     */
    public static final String DEFERRED = "DEFERRED";
    public static final String IMMEDIATE = "IMMEDIATE";
    public static final String DEFERRABLE = "DEFERRABLE";
    /**
     * Lower-case unlike its neighbours, so a case-sensitive equals against upper-case text such as
     * "AUTO_INCREMENT" returns false.
     */
    public static final String PARTITIONED = "partitioned";
    public static final String AUTO_INCREMENT = "auto_increment";
    /**
     * A whole clause rather than a single keyword.
     */
    public static final String ON_UPDATE_TIMESTAMP = "ON UPDATE CURRENT_TIMESTAMP";
    public static final String NOT_DEFERRABLE = "NOT DEFERRABLE";
    
    /**
     * LOB相关常量
     */
    public static final String LOB = "LOB";
    
    /**
     * 压缩状态
     */
    public static final String COMPRESS_OFF = "O";
    public static final String COMPRESS_DEFAULT = "S";
    
    /**
     * 分区类型
     */
    // Key分区
    public static final String KEY_PARTITION = "KEY";
    public static final String LINEAR_KEY_PARTITION = "LINEAR KEY";

    // Hash分区
    public static final String HASH_PARTITION = "HASH";
    public static final String LINEAR_HASH_PARTITION = "LINEAR HASH";

    // List分区
    public static final String LIST_PARTITION = "LIST";
    public static final String LIST_COLUMNS_PARTITION = "LIST COLUMNS";
    /**
     * Underscore spelling of LIST COLUMNS, kept beside the spaced form so that each spelling has a
     * constant; RANGE COLUMNS has the same pairing.
     */
    public static final String LIST_COLUMNS_PARTITION_WITH_UNDERLINE = "LIST_COLUMNS";

    // Range分区
    public static final String RANGE_PARTITION = "RANGE";
    public static final String RANGE_COLUMNS_PARTITION = "RANGE COLUMNS";
    public static final String RANGE_COLUMNS_PARTITION_WITH_UNDERLINE = "RANGE_COLUMNS";

    // 其他分区
    public static final String SYSTEM_PARTITION = "SYSTEM";
    public static final String REFERENCE_PARTITION = "REFERENCE";
    public static final String ROUNDROBIN_PARTITION = "ROUNDROBIN";

    // POLAR分区
    public static final String UNI_HASH_PARTITION = "UNI_HASH";
    public static final String RANGE_HASH_PARTITION = "RANGE_HASH";
    public static final String RIGHT_SHIFT_PARTITION = "RIGHT_SHIFT";
    public static final String MM_PARTITION = "MM";
    public static final String WEEK_PARTITION = "WEEK";
    public static final String MMDD_PARTITION = "MMDD";
    public static final String YYYYDD_PARTITION = "YYYYDD";
    public static final String YYYYDD_OPT_PARTITION = "YYYYDD_OPT";
    public static final String YYYYMM_PARTITION = "YYYYMM";
    public static final String YYYYMM_OPT_PARTITION = "YYYYMM_OPT";
    public static final String YYYYWEEK_PARTITION = "YYYYWEEK";
    public static final String YYYYWEEK_OPT_PARTITION = "YYYYWEEK_OPT";

    /**
     * 索引类型
     */
    public static final String COMMENT_SUFFIX = "_COMMENT";

    public static final String IOT_TOP = "IOT - TOP";
    public static final String LOCAL="LOCAL";
    public static final String GLOBAL="GLOBAL";
    public static final String LOCAL_UNIQUE="LOCAL UNIQUE";
    public static final String GLOBAL_UNIQUE="GLOBAL UNIQUE";
    public static final String BITMAP = "BITMAP";
    public static final String DOMAIN = "DOMAIN";
    public static final String CLUSTER = "CLUSTER";
    public static final String UNIQUE = "UNIQUE";
    /**
     * Same text as HASH_PARTITION, so a hash index and a hash partition cannot be told apart by
     * value.
     */
    public static final String HASH_INDEX = "HASH";
    public static final String SPATIAL_INDEX = "SPATIAL";
    public static final String BTREE_INDEX = "BTREE";
    /**
     * Contains a slash but is one string, not two alternatives.
     */
    public static final String REVERSE_INDEX = "NORMAL/REV";
    public static final String FULLTEXT_INDEX = "FULLTEXT";
    public static final String GIST_INDEX = "GIST";
    
    /**
     * 其他常量
     */
    public static final String IS_NOT_NULL = "IS NOT NULL";
    public static final String VISIBLE = "VISIBLE";
    public static final String INVISIBLE = "INVISIBLE";
    public static final String UNUSABLE="UNUSABLE";
    
    /**
     * 缓存相关
     */
    public static final Integer ZERO_CACHE = 0;
    public static final String ZERO_STRING = "0";
    
    /**
     * DB2数据库特有常量
     */
    // 生成类型
    public static final String GENERATED_ALWAYS = "A";
    public static final String GENERATED_BY_DEFAULT = "D";
    public static final String DISTRIBUTED = "D";

    public static final String IMPLICITLY_HIDDEN = "I";
    public static final String SYSMANAGED_HIDDEN = "S";

    public static final String DB2_TAB_TYPE = "T";
    public static final String DB2_CHECK_TYPE = "K";
    public static final String DB2_REF_TYPE = "F";


    /**
     * 约束类型
     */
    public static final String CHK_TYPE = "C";
    public static final String REF_TYPE = "R";
    public static final String UNQ_TYPE = "U";
    /**
     * Typed as Object though they hold strings, so none of them can be assigned to a String
     * without a cast; equals still compares by content, e.g. "P".equals(PRI_TYPE) is true.
     */
    public static final Object PRI_TYPE = "P";
    public static final Object CHECK_TYPE = "CHECK";
    public static final Object PRIMARY_KEY_TYPE = "PRIMARY KEY";
    public static final Object UNIQUE_KEY_TYPE = "UNIQUE";
    public static final Object FOREIGN_KEY_TYPE = "FOREIGN KEY";

    
    // 检查类型
    public static final String LOCAL_CHECK = "L";
    public static final String CASCADED_CHECK = "C";

    // 压缩类型
    public static final String STATIC_COMP = "S";
    public static final String ADAPTIVE_COMP = "A";

    // 隐藏状态
    public static final String NOT_HIDDEN = "N";
    public static final String PARTIALLY_HIDDEN = "P";

    // 行ID生成
    public static final String GENERATED_ALWAYS_ROWID = "A";
    public static final String GENERATED_BY_DEFAULT_ROWID = "D";

    public static final String GENERATED_ALWAYS_FOR_EACH_ROW_ON_UPDATE = "E";
    public static final String GENERATED_BY_DEFAULT_FOR_EACH_ROW_ON_UPDATE = "F";

    // 标识列生成
    public static final String GENERATED_ALWAYS_IDENTITY = "I";
    public static final String GENERATED_BY_DEFAULT_IDENTITY = "J";

    
    /**
     * 排序类型
     */
    public static final String BY_DIMENSIONS = "Y";
    public static final String BY_INSERT_TIME = "T";

    //分区类型
    public static final String RANDOM ="R";
    public static final String INCLUDE = "I";
    public static final String VIRTUAL = "S";


    /**
     * 存储类型
     */
    public static final String PERMANENT = "PERMANENT";
    public static final String UNDO = "UNDO";
    /**
     * Shares "R" with ROW_COMPRESSION, REF_TYPE, RANDOM and DB2ZOS_PARTITION_BY_RANGE.
     */
    public static final String DROP_RULE = "R";

    
    public static final String TEMPORARY = "TEMPORARY";
    /**
     * The dollar sign is part of the text.
     */
    public static final String SESSION_DURATION = "SYS$SESSION";
    public static final String TRANSACTION_DURATION = "SYS$TRANSACTION";
    
    /**
     * DB2 LUW相关
     */
    public static final String DB2LUW_UNIQUE = "U";
    
    /**
     * DB2 ZOS相关
     */
    // VARRAY类型
    public static final String DB2ZOS_ORIDNALRY_ARR_TYPE = "A";
    public static final String DB2ZOS_ASSOCIATIVE_ARR_TYPE = "L";
    // 其他类型
    public static final String DB2ZOS_DISTINCT_TYPE = "T";
    // 索引唯一性
    public static final String DB2ZOS_UNIQUE = "U";
    public static final String DB2ZOS_UNIQUE_WHERE_NOT_NULL = "N";
    // 函数类型
    public static final String DB2ZOS_USERDEF_FUNCTION = "F";
    // 表空间类型
    public static final String DB2ZOS_LOB_TABLESPACE = "O";
    public static final String DB2ZOS_PARTITION_BY_GROWTH = "G";
    public static final String DB2ZOS_PARTITION_BY_RANGE = "R";
    public static final String DB2ZOS_DATA_PARTITIONED = "D";
    public static final String DB2ZOS_INDEX_PARTITIONED = "P";
    // 存储过程类型
    public static final String DB2ZOS_STORED_PROCEDURE = "P";
    // 数据库类型
    public static final String DB2ZOS_WORKFILE_DATABASE = "W";

    /**
     * MYSQL相关
     */
    public static final String MYSQL80_DEFAULT_GENERATED = "DEFAULT_GENERATED";
    public static final String STORED_GENERATED = "STORED GENERATED";
    public static final String VIRTUAL_GENERATED = "VIRTUAL GENERATED";

    /**
     * polarX相关
     */
    public static final int POLAR_X_NON_UNIQUE = 1;
    public static final int POLAR_X_UNIQUE = 0;
    /**
     * Direction letters; GENERATED_ALWAYS and ADAPTIVE_COMP also use "A".
     */
    public static final String POLAR_X_ASC = "A";
    public static final String POLAR_X_DESC = "D";


    public static final String COVERING = "COVERING";

    /**
     * 默认值
     */
    public static final String CURRENT_TIMESTAMP = "CURRENT_TIMESTAMP";

    public static final String CONSTRAINT = "CONSTRAINT";

    public static final String KEY = "KEY";

    public static final String INDEX = "INDEX";

    public static final String UPDATE = "UPDATE";

    public static final String DELETE = "DELETE";

    public static final String UNSIGNED = "UNSIGNED";

    public static final String ZEROFILL = "ZEROFILL";

    public static final String BINARY = "BINARY";

    public static final String MAXVALUE = "MAXVALUE";

    /**
     * The type name with its length fixed in the text.
     */
    public static final String VARCHAR50 = "VARCHAR(50)";

    /**
     * BigDecimal.valueOf goes through Double.toString, so the value is exactly 0.30103 with scale
     * 5, not the longer binary expansion that new BigDecimal(double) would keep; multiplying by
     * BigDecimal.valueOf(10) gives 3.01030.
     */
    public static final BigDecimal FLOAT_TO_NUMBER_FACTOR = BigDecimal.valueOf(0.30103);

}
