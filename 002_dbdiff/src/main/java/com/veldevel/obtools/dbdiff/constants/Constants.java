/*
 * Holds fixed string values shared across the tool: JDBC driver class names, three key strings for
 * schema, table and column, and several sets of charset and collation names. Each set is a Guava
 * HashSet created empty at its declaration and filled by the static block that follows it. Java
 * runs these field initializers and blocks once, in source order, when the class is first
 * initialized. Lookups against the sets are exact, case-sensitive String matches, so "UTF8MB4" is
 * not found in a set that holds "utf8mb4". Sets of the same kind build on each other, as noted at
 * each one.
 */
package com.veldevel.obtools.dbdiff.constants;

import com.google.common.collect.Sets;

import java.util.Set;

public final class Constants {

  /**
   * Private so that no instance can be made; every member is static.
   */
  private Constants() {
  }

  /**
   * Fully qualified JDBC driver class names, one per database kind; they are plain strings here
   * and nothing in this class loads them.
   */
  public static final String PGSQL_DRIVER_CLASS = "org.postgresql.Driver";
  public static final String SYBASE_DRIVER_CLASS = "com.sybase.jdbc.SybDriver";
  public static final String MYSQL_DRIVER_CLASS = "com.mysql.cj.jdbc.Driver";
  public static final String ORACLE_DRIVER_CLASS = "oracle.jdbc.OracleDriver";
  public static final String DB2LUW_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
  /**
   * Holds the same class name as DB2LUW_DRIVER_CLASS, so the string alone does not tell these two
   * kinds apart.
   */
  public static final String DB2ZOS_DRIVER_CLASS = "com.ibm.db2.jcc.DB2Driver";
  public static final String DB2IBMI_DRIVER_CLASS = "com.ibm.as400.access.AS400JDBCDriver";
  public static final String OBMYSQL_DRIVER_CLASS = "com.alipay.oceanbase.jdbc.Driver";
  public static final String OBORACLE_DRIVER_CLASS = "com.alipay.oceanbase.obproxy.mysql.jdbc.Driver";
  public static final String MSSQL2000_DRIVER_CLASS = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
  public static final String MSSQL2005_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  public static final String SYBASE_JTDS_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
  public static final String SYBASE_JCONN_DRIVER_CLASS = "com.sybase.jdbc4.jdbc.SybDriver";


  /**
   * Three distinct key strings, one each for the schema, table and column level.
   */
  public static final String CASE_SCHEMA = "schemaCase";
  public static final String CASE_TABLE = "tableCase";
  public static final String CASE_COLUMN = "columnCase";

  /**
   * Another driver class name, declared apart from the group above.
   */
  public static final String LINDORM_WILDCOLUMN_DRIVER_CLASS = "com.aliyun.lindorm.table.client.Driver";



  /**
   * Smallest charset set, with two names; both also appear in every other charset set here.
   */
  public static final Set<String> PRI_V2230_SUPPORTED_CHARSETS = Sets.newHashSet();

  static {
    PRI_V2230_SUPPORTED_CHARSETS.add("binary");
    PRI_V2230_SUPPORTED_CHARSETS.add("utf8mb4");
  }


  /**
   * Three collations, each of which is also in every other collation set in this class.
   */
  public static final Set<String> PRI_V2230_SUPPORTED_COLLATIONS = Sets.newHashSet();

  static {
    PRI_V2230_SUPPORTED_COLLATIONS.add("binary");
    PRI_V2230_SUPPORTED_COLLATIONS.add("utf8mb4_bin");
    PRI_V2230_SUPPORTED_COLLATIONS.add("utf8mb4_general_ci");
  }


  /**
   * Five charsets; SUB_V4100_SUPPORTED_CHARSETS repeats these and adds latin1.
   */
  public static final Set<String> SUB_V2230_SUPPORTED_CHARSETS = Sets.newHashSet();

  static {
    SUB_V2230_SUPPORTED_CHARSETS.add("binary");
    SUB_V2230_SUPPORTED_CHARSETS.add("gbk");
    SUB_V2230_SUPPORTED_CHARSETS.add("utf8mb4");
    SUB_V2230_SUPPORTED_CHARSETS.add("utf16");
    SUB_V2230_SUPPORTED_CHARSETS.add("gb18030");
  }

  /**
   * Eleven collations; the name prefix of each, or the whole name for binary, is one of the five
   * charsets in SUB_V2230_SUPPORTED_CHARSETS.
   */
  public static final Set<String> SUB_V2230_SUPPORTED_COLLATIONS = Sets.newHashSet();

  static {
    SUB_V2230_SUPPORTED_COLLATIONS.add("utf8mb4_general_ci");
    SUB_V2230_SUPPORTED_COLLATIONS.add("utf8mb4_bin");
    SUB_V2230_SUPPORTED_COLLATIONS.add("binary");
    SUB_V2230_SUPPORTED_COLLATIONS.add("gbk_chinese_ci");
    SUB_V2230_SUPPORTED_COLLATIONS.add("gbk_bin");
    SUB_V2230_SUPPORTED_COLLATIONS.add("utf16_general_ci");
    SUB_V2230_SUPPORTED_COLLATIONS.add("utf16_bin");
    SUB_V2230_SUPPORTED_COLLATIONS.add("utf8mb4_unicode_ci");
    SUB_V2230_SUPPORTED_COLLATIONS.add("utf16_unicode_ci");
    SUB_V2230_SUPPORTED_COLLATIONS.add("gb18030_chinese_ci");
    SUB_V2230_SUPPORTED_COLLATIONS.add("gb18030_bin");
  }


  /**
   * Nine collations: the same as SUB_V2230_SUPPORTED_COLLATIONS without utf8mb4_unicode_ci and
   * utf16_unicode_ci, so a check against this set rejects those two.
   */
  public static final Set<String> SUB_CEV4000_SUPPORTED_COLLATIONS = Sets.newHashSet();

  static {
    SUB_CEV4000_SUPPORTED_COLLATIONS.add("utf8mb4_general_ci");
    SUB_CEV4000_SUPPORTED_COLLATIONS.add("utf8mb4_bin");
    SUB_CEV4000_SUPPORTED_COLLATIONS.add("binary");
    SUB_CEV4000_SUPPORTED_COLLATIONS.add("gbk_chinese_ci");
    SUB_CEV4000_SUPPORTED_COLLATIONS.add("gbk_bin");
    SUB_CEV4000_SUPPORTED_COLLATIONS.add("utf16_general_ci");
    SUB_CEV4000_SUPPORTED_COLLATIONS.add("utf16_bin");
    SUB_CEV4000_SUPPORTED_COLLATIONS.add("gb18030_chinese_ci");
    SUB_CEV4000_SUPPORTED_COLLATIONS.add("gb18030_bin");
  }

  /**
   * Six charsets, the five of SUB_V2230_SUPPORTED_CHARSETS plus latin1.
   */
  public static final Set<String> SUB_V4100_SUPPORTED_CHARSETS = Sets.newHashSet();

  static {
    SUB_V4100_SUPPORTED_CHARSETS.add("binary");
    SUB_V4100_SUPPORTED_CHARSETS.add("utf8mb4");
    SUB_V4100_SUPPORTED_CHARSETS.add("gbk");
    SUB_V4100_SUPPORTED_CHARSETS.add("utf16");
    SUB_V4100_SUPPORTED_CHARSETS.add("gb18030");
    SUB_V4100_SUPPORTED_CHARSETS.add("latin1");
  }

  /**
   * Seven charsets: SUB_V4100_SUPPORTED_CHARSETS plus gb18030_2022, which counts as a separate
   * name from gb18030 because matching is by exact string.
   */
  public static final Set<String> SUB_V4200_SUPPORTED_CHARSETS = Sets.newHashSet();

  static {
    SUB_V4200_SUPPORTED_CHARSETS.add("binary");
    SUB_V4200_SUPPORTED_CHARSETS.add("utf8mb4");
    SUB_V4200_SUPPORTED_CHARSETS.add("gbk");
    SUB_V4200_SUPPORTED_CHARSETS.add("utf16");
    SUB_V4200_SUPPORTED_CHARSETS.add("gb18030");
    SUB_V4200_SUPPORTED_CHARSETS.add("latin1");
    SUB_V4200_SUPPORTED_CHARSETS.add("gb18030_2022");
  }

  /**
   * Twenty collations: the thirteen of SUB_V4100_SUPPORTED_COLLATIONS plus seven gb18030_2022
   * ones. That set is declared further down, but each set is filled only by its own block, so the
   * order of the declarations does not matter.
   */
  public static final Set<String> SUB_V4200_SUPPORTED_COLLATIONS = Sets.newHashSet();

  static {
    SUB_V4200_SUPPORTED_COLLATIONS.add("utf8mb4_general_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("utf8mb4_bin");
    SUB_V4200_SUPPORTED_COLLATIONS.add("binary");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gbk_chinese_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gbk_bin");
    SUB_V4200_SUPPORTED_COLLATIONS.add("utf16_general_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("utf16_bin");
    SUB_V4200_SUPPORTED_COLLATIONS.add("utf8mb4_unicode_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("utf16_unicode_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gb18030_chinese_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gb18030_bin");
    SUB_V4200_SUPPORTED_COLLATIONS.add("latin1_swedish_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("latin1_bin");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gb18030_2022_bin");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gb18030_2022_chinese_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gb18030_2022_chinese_cs");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gb18030_2022_radical_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gb18030_2022_radical_cs");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gb18030_2022_stroke_ci");
    SUB_V4200_SUPPORTED_COLLATIONS.add("gb18030_2022_stroke_cs");
  }


  /**
   * Thirteen collations: SUB_V2230_SUPPORTED_COLLATIONS plus latin1_swedish_ci and latin1_bin.
   */
  public static final Set<String> SUB_V4100_SUPPORTED_COLLATIONS = Sets.newHashSet();

  static {
    SUB_V4100_SUPPORTED_COLLATIONS.add("utf8mb4_general_ci");
    SUB_V4100_SUPPORTED_COLLATIONS.add("utf8mb4_bin");
    SUB_V4100_SUPPORTED_COLLATIONS.add("binary");
    SUB_V4100_SUPPORTED_COLLATIONS.add("gbk_chinese_ci");
    SUB_V4100_SUPPORTED_COLLATIONS.add("gbk_bin");
    SUB_V4100_SUPPORTED_COLLATIONS.add("utf16_general_ci");
    SUB_V4100_SUPPORTED_COLLATIONS.add("utf16_bin");
    SUB_V4100_SUPPORTED_COLLATIONS.add("utf8mb4_unicode_ci");
    SUB_V4100_SUPPORTED_COLLATIONS.add("utf16_unicode_ci");
    SUB_V4100_SUPPORTED_COLLATIONS.add("gb18030_chinese_ci");
    SUB_V4100_SUPPORTED_COLLATIONS.add("gb18030_bin");
    SUB_V4100_SUPPORTED_COLLATIONS.add("latin1_swedish_ci");
    SUB_V4100_SUPPORTED_COLLATIONS.add("latin1_bin");
  }


  /**
   * Eleven collations: SUB_CEV4000_SUPPORTED_COLLATIONS plus the two latin1 ones, so like that set
   * it has neither unicode_ci collation.
   */
  public static final Set<String> SUB_CEV4100_SUPPORTED_COLLATIONS = Sets.newHashSet();

  static {
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("utf8mb4_general_ci");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("utf8mb4_bin");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("binary");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("gbk_chinese_ci");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("gbk_bin");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("utf16_general_ci");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("utf16_bin");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("gb18030_chinese_ci");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("gb18030_bin");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("latin1_swedish_ci");
    SUB_CEV4100_SUPPORTED_COLLATIONS.add("latin1_bin");
  }


  /**
   * Eighteen collations: SUB_CEV4100_SUPPORTED_COLLATIONS plus the same seven gb18030_2022
   * collations added in SUB_V4200_SUPPORTED_COLLATIONS; it differs from that set only by the two
   * unicode_ci entries.
   */
  public static final Set<String> SUB_CEV4200_SUPPORTED_COLLATIONS = Sets.newHashSet();

  static {
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("utf8mb4_general_ci");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("utf8mb4_bin");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("binary");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gbk_chinese_ci");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gbk_bin");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("utf16_general_ci");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("utf16_bin");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gb18030_chinese_ci");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gb18030_bin");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("latin1_swedish_ci");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("latin1_bin");

    // The seven gb18030_2022 collations; their charset appears only in
    // SUB_V4200_SUPPORTED_CHARSETS.
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gb18030_2022_bin");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gb18030_2022_chinese_ci");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gb18030_2022_chinese_cs");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gb18030_2022_radical_ci");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gb18030_2022_radical_cs");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gb18030_2022_stroke_ci");
    SUB_CEV4200_SUPPORTED_COLLATIONS.add("gb18030_2022_stroke_cs");

  }
}
