/*
 * Relative resource paths to per-dialect, per-version metadata XML files, grouped by database
 * family under meta/<family>/. Each constant names exactly one file, and no lookup or fallback
 * logic lives here, so choosing a constant for a detected type and version is left to callers.
 * When a new file is added, its path must match the resource location exactly, since these strings
 * are used as given. Like Statements, the class is final and has only a private constructor.
 */
package com.veldevel.obtools.dbdiff.constants;

public final class XmlFiles {

    /**
     * Private so the class is never instantiated; it serves only as a holder of constants.
     */
    private XmlFiles() {}

    public static final String DB2LUW_970 = "meta/db2/db2luw970.xml";
    public static final String DB2LUW_1010 = "meta/db2/db2luw1010.xml";
    public static final String DB2LUW_1050 = "meta/db2/db2luw1050.xml";
    public static final String DB2LUW_1110 = "meta/db2/db2luw1110.xml";
    public static final String DB2ZOS_1100 = "meta/db2/db2zos1100.xml";
    public static final String DB2IBMI = "meta/db2/db2ibmi.xml";

    public static final String PGSQL_8 = "meta/pgsql/pgsql8.xml";
    public static final String PGSQL_12 = "meta/pgsql/pgsql12.xml";


    public static final String MSSQL_2000 = "meta/mssql/mssql2000.xml";
    public static final String MSSQL_2005 = "meta/mssql/mssql2005.xml";

    public static final String ORACLE_8I = "meta/oracle/oracle8i.xml";
    public static final String ORACLE_9I = "meta/oracle/oracle9i.xml";
    public static final String ORACLE_10G = "meta/oracle/oracle10g.xml";
    public static final String ORACLE_11G = "meta/oracle/oracle11g.xml";
    public static final String ORACLE_12CR1 = "meta/oracle/oracle12c1.xml";
    public static final String ORACLE_12CR2 = "meta/oracle/oracle12c2.xml";
    /**
     * ORACLE_12C, ORACLE_12CR1 and ORACLE_12CR2 point to three distinct files, so each must be
     * chosen explicitly.
     */
    public static final String ORACLE_12C = "meta/oracle/oracle12c.xml";
    public static final String ORACLE_18C = "meta/oracle/oracle18c.xml";
    public static final String ORACLE_19C = "meta/oracle/oracle19c.xml";
    public static final String ORACLE_20C = "meta/oracle/oracle20c.xml";

    public static final String MYSQL_55 = "meta/mysql/mysql55.xml";
    public static final String MYSQL_56 = "meta/mysql/mysql56.xml";
    public static final String MYSQL_57 = "meta/mysql/mysql57.xml";
    public static final String MYSQL_80 = "meta/mysql/mysql80.xml";


    public static final String TIDB_4 = "meta/tidb/tidb4.xml";
    public static final String TIDB_541 = "meta/tidb/tidb541.xml";


    /**
     * The file name keeps dots in its version part, unlike the other entries, so this path cannot
     * be rebuilt from the constant name by the pattern the others follow.
     */
    public static final String MARIADB_10222 = "meta/mariadb/mariadb10.2.22.xml";

    public static final String OBMYSQL_14X = "meta/ob/obmysql14x.xml";
    public static final String OBMYSQL_21X = "meta/ob/obmysql21x.xml";
    public static final String OBMYSQL_22X = "meta/ob/obmysql22x.xml";
    public static final String OBMYSQL_2271 = "meta/ob/obmysql2271.xml";
    public static final String OBMYSQL_3230 = "meta/ob/obmysql3230.xml";
    public static final String OBMYSQL_3240 = "meta/ob/obmysql3240.xml";
    public static final String OBMYSQL_40x = "meta/ob/obmysql40x.xml";
    public static final String OBMYSQL_42x = "meta/ob/obmysql42x.xml";
    public static final String OBMYSQL_4102 = "meta/ob/obmysql4102.xml";


    public static final String OBORACLE_21X = "meta/ob/oboracle21x.xml";
    public static final String OBORACLE_22X = "meta/ob/oboracle22x.xml";
    public static final String OBORACLE_40X = "meta/ob/oboracle40x.xml";
    public static final String OBORACLE_2220 = "meta/ob/oboracle2220.xml";
    public static final String OBORACLE_2230 = "meta/ob/oboracle2230.xml";

    public static final String SYBASE_12X = "meta/sybase/sybase12x.xml";
    public static final String SYBASE_15X = "meta/sybase/sybase15x.xml";



}
