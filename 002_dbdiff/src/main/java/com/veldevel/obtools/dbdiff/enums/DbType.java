/*
 * Enumerates supported database types as pairs of a type string and a version string, and resolves
 * caller-supplied type and version text to one of these constants. The static block builds the
 * tables valueOf reads: every constant by its identifier, a JDBC driver class name per type, three
 * floor-lookup tables of full release strings for the OBMYSQL, OBORACLE and OBMYSQL_CE types, and
 * groups of types regarded as the same. Each constant carries a mutable realVersion, set from its
 * declared version at construction and replaced with the caller's trimmed version on each valueOf
 * that returns it, so every holder of that constant sees the last value. The isPrior, isSame and
 * isSubsequent families compare realVersion values and require both constants to have the same
 * type string.
 */
package com.veldevel.obtools.dbdiff.enums;

import com.veldevel.obtools.common.collect.Sets;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.exception.UnsupportedProductException;
import com.veldevel.obtools.dbdiff.utils.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 数据库类型和版本枚举。
 *
 */
public enum DbType implements Cloneable {
    TIDB_4("TIDB", "4"),
    TIDB_5("TIDB", "5"),
    TIDB_531("TIDB", "5.3.1"),
    TIDB_541("TIDB", "5.4.1"),
    PGSQL_8("PGSQL", "8"),
    PGSQL_9("PGSQL", "9"),
    PGSQL_10("PGSQL", "10"),
    PGSQL_11("PGSQL", "11"),
    PGSQL_12("PGSQL", "12"),
    PGSQL_13("PGSQL", "13"),
    PGSQL_14("PGSQL", "14"),
    PGSQL_15("PGSQL", "15"),
    MYSQL_55("MYSQL", "5.5"),
    MYSQL_56("MYSQL", "5.6"),
    MYSQL_57("MYSQL", "5.7"),
    MYSQL_5707("MYSQL", "5.7.7"),
    MYSQL_5740("MYSQL","5.7.40"),
    MYSQL_80("MYSQL", "8.0"),
    MYSQL_8013("MYSQL", "8.0.13"),
    MYSQL_8016("MYSQL", "8.0.16"),
    MYSQL_8017("MYSQL", "8.0.17"),
    TENCENTDB_MYSQL_56("TENCENTDB_MYSQL", "5.6"),
    TENCENTDB_MYSQL_57("TENCENTDB_MYSQL", "5.7"),
    TENCENTDB_MYSQL_80("TENCENTDB_MYSQL", "8.0"),
    MARIADB_101("MARIADB", "10.1"),
    MARIADB_102("MARIADB", "10.2"),
    MARIADB_103("MARIADB", "10.3"),
    MARIADB_104("MARIADB", "10.4"),
    MARIADB_105("MARIADB", "10.5"),
    MARIADB_107("MARIADB", "10.7"),
    MARIADB_10222("MARIADB", "10.2.22"),
    SYBASE_12("SYBASE", "12.x"),
    SYBASE_15("SYBASE", "15.x"),
    ORACLE_8I("ORACLE", "8"),
    ORACLE_9I("ORACLE", "9"),
    ORACLE_10G("ORACLE", "10"),
    @Deprecated
    ORACLE_11G("ORACLE", "11g"),
    ORACLE_11GR1("ORACLE", "11.1"),
    ORACLE_11GR2("ORACLE", "11.2"),
    @Deprecated
    ORACLE_12C("ORACLE", "12c"),
    ORACLE_12CR1("ORACLE", "12.1"),
    ORACLE_12CR2("ORACLE", "12.2"),
    ORACLE_18C("ORACLE", "18"),
    ORACLE_19C("ORACLE", "19"),
    ORACLE_21C("ORACLE", "21"),
    DB2IBMI_61("DB2IBMI", "6.1"),
    DB2IBMI_71("DB2IBMI", "7.1"),
    DB2IBMI_72("DB2IBMI", "7.2"),
    DB2IBMI_73("DB2IBMI", "7.3"),
    DB2IBMI_74("DB2IBMI", "7.4"),
    DB2ZOS_1000("DB2ZOS", "10.0.0"),
    DB2ZOS_1100("DB2ZOS", "11.0.0"),
    DB2ZOS_1200("DB2ZOS", "12.0.0"),
    DB2LUW_820("DB2LUW", "8.2.0"),
    DB2LUW_910("DB2LUW", "9.1.0"),
    DB2LUW_970("DB2LUW", "9.7.0"),
    DB2LUW_1010("DB2LUW", "10.1.0"),
    DB2LUW_1050("DB2LUW", "10.5.0"),
    DB2LUW_1110("DB2LUW", "11.1"),
    DB2LUW_1150("DB2LUW", "11.5"),
    ADB_MYSQL_20("ADB_MYSQL", "2.0"),
    ADB_MYSQL_30("ADB_MYSQL", "3.0"),
    /**
     * OBMYSQL mixes family entries ending in ".x", reached through valueOf's last fallback as
     * identifiers such as "OBMYSQL_3.x", with exact releases reached by exact, prefix or floor
     * lookup.
     */
    OBMYSQL_14("OBMYSQL", "1.4.x"),
    OBMYSQL_21("OBMYSQL", "2.1.x"),
    OBMYSQL_22("OBMYSQL", "2.2.x"),
    OBMYSQL_3X("OBMYSQL", "3.x"),
    OBMYSQL_200("OBMYSQL", "2.0.0"),
    OBMYSQL_211("OBMYSQL", "2.1.1"),
    OBMYSQL_2210("OBMYSQL", "2.2.10"),
    OBMYSQL_2230("OBMYSQL", "2.2.30"),
    OBMYSQL_2250("OBMYSQL", "2.2.50"),
    OBMYSQL_2271("OBMYSQL", "2.2.71"),
    OBMYSQL_322("OBMYSQL", "3.2.2"),
    OBMYSQL_323("OBMYSQL", "3.2.3"),
    OBMYSQL_324("OBMYSQL", "3.2.4"),
    OBMYSQL_40("OBMYSQL", "4.0"),
    OBMYSQL_410("OBMYSQL", "4.1"),
    OBMYSQL_4102("OBMYSQL", "4.1.0.2"),
    OBMYSQL_420("OBMYSQL", "4.2"),
    OBMYSQL_CE_310("OBMYSQL_CE", "3.1.0"),
    OBMYSQL_CE_311("OBMYSQL_CE", "3.1.1"),
    OBMYSQL_CE_312("OBMYSQL_CE", "3.1.2"),
    OBMYSQL_CE_313("OBMYSQL_CE", "3.1.3"),
    OBMYSQL_CE_314("OBMYSQL_CE", "3.1.4"),

    OBMYSQL_CE_40("OBMYSQL_CE", "4.0"),
    OBMYSQL_CE_41("OBMYSQL_CE", "4.1"),
    OBMYSQL_CE_42("OBMYSQL_CE", "4.2"),
    OBORACLE_21("OBORACLE", "2.1.x"),
    OBORACLE_22("OBORACLE", "2.2.x"),
    OBORACLE_3X("OBORACLE", "3.x"),
    OBORACLE_2220("OBORACLE", "2.2.20"),
    OBORACLE_2230("OBORACLE", "2.2.30"),
    OBORACLE_2250("OBORACLE", "2.2.50"),
    OBORACLE_2270("OBORACLE", "2.2.70"),
    OBORACLE_2271("OBORACLE", "2.2.71"),
    OBORACLE_2272("OBORACLE", "2.2.72"),
    OBORACLE_2273("OBORACLE", "2.2.73"),
    OBORACLE_310("OBORACLE", "3.1.0"),
    OBORACLE_312("OBORACLE", "3.1.2"),
    OBORACLE_320("OBORACLE", "3.2.0"),
    OBORACLE_322("OBORACLE", "3.2.2"),
    OBORACLE_323("OBORACLE", "3.2.3"),
    OBORACLE_40("OBORACLE", "4.0"),
    OBORACLE_410("OBORACLE", "4.1.0"),
    OBORACLE_420("OBORACLE", "4.2.0"),
    POLARX_10("POLARX", "1.0"),
    POLARX_20("POLARX", "2.0"),
    LINDORM_HASE_2019("LINDORM_HBASE", "2.0.19"),
    LINDORM_WILDCOLUMN_2536("LINDORM_WILDCOLUMN", "2.5.3.6"),

    OBKV_22X("OBKV", "2.2.x"),
    OBKV_31X("OBKV", "3.1.x"),
    OBKV_32X("OBKV", "3.2.x"),
    OBKV_4X("OBKV", "4.x"),



    ;
    /**
     * Used by valueOf to report which floor key a version was mapped to.
     */
    private static final Logger log = LoggerFactory.getLogger(DbType.class);
    public static final String DRDS_MODE = "DRDS";
    public static final String AUTO_MODE = "AUTO";
    private static final String REGEX_STRING = "[1-9]{1}\\.[0-9]{1,2}\\.(.)+";
    /**
     * Keyed by identifier, such as "MYSQL_5.7"; valueOf scans its values, and its last fallback
     * looks up built identifiers such as "OBORACLE_2.1.x" here.
     */
    private static final Map<String, DbType> DBTYPEMAP = new HashMap<>();
    /**
     * Keyed by type string; getDriverClassName returns null for types with no entry, such as TIDB
     * or MARIADB.
     */
    private static final Map<String, String> DRIVER_CLASS_MAP = new HashMap<>();

    private static final TreeMap<String, DbType> OBMYSQL_VERSIONS_MAP = new TreeMap<>(DbType::compareVersionSegments);
    private static final TreeMap<String, DbType> OBMYSQL_CE_VERSIONS_MAP = new TreeMap<>();
    private static final TreeMap<String, DbType> OBORACLE_VERSIONS_MAP = new TreeMap<>();
    /**
     * 等同类型分组
     */
    private static final Map<String, Set<String>> REGEAD_AS_SAME_TYPE_MAP = new HashMap<>();

    static {
        // Every constant is registered, deprecated ones included, so valueOf can return any of
        // them.
        for (DbType dbType : values()) {
            DBTYPEMAP.put(dbType.getIdentifier(), dbType);
        }
        DRIVER_CLASS_MAP.put("MYSQL", "com.mysql.cj.jdbc.Driver");
        DRIVER_CLASS_MAP.put("PGSQL", "org.postgresql.Driver");
        DRIVER_CLASS_MAP.put("ORACLE", "oracle.jdbc.OracleDriver");
        DRIVER_CLASS_MAP.put("DB2ZOS", "com.ibm.db2.jcc.DB2Driver");
        DRIVER_CLASS_MAP.put("DB2LUW", "com.ibm.db2.jcc.DB2Driver");
        DRIVER_CLASS_MAP.put("DB2IBMI", "com.ibm.as400.access.AS400JDBCDriver");
        DRIVER_CLASS_MAP.put("OBMYSQL", "com.alipay.oceanbase.jdbc.Driver");
        DRIVER_CLASS_MAP.put("OBMYSQL_CE", "com.alipay.oceanbase.jdbc.Driver");
        DRIVER_CLASS_MAP.put("OBORACLE", "com.alipay.oceanbase.obproxy.mysql.jdbc.Driver");
        DRIVER_CLASS_MAP.put("MSSQL2000", "com.microsoft.jdbc.sqlserver.SQLServerDriver");
        DRIVER_CLASS_MAP.put("MSSQL2005", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
        DRIVER_CLASS_MAP.put("SYBASE", "com.sybase.jdbc4.jdbc.SybDriver");
        DRIVER_CLASS_MAP.put("LINDORM_WILDCOLUMN", "com.aliyun.lindorm.table.client.Driver");

        OBMYSQL_VERSIONS_MAP.put("2.0.0", OBMYSQL_200);
        OBMYSQL_VERSIONS_MAP.put("2.1.0", OBMYSQL_21);
        OBMYSQL_VERSIONS_MAP.put("2.1.1", OBMYSQL_211);
        OBMYSQL_VERSIONS_MAP.put("2.2.10", OBMYSQL_2210);
        OBMYSQL_VERSIONS_MAP.put("2.2.30", OBMYSQL_2230);
        OBMYSQL_VERSIONS_MAP.put("2.2.50", OBMYSQL_2250);
        OBMYSQL_VERSIONS_MAP.put("2.2.71", OBMYSQL_2271);
        OBMYSQL_VERSIONS_MAP.put("3.2.2", OBMYSQL_322);
        OBMYSQL_VERSIONS_MAP.put("3.2.3.0", OBMYSQL_323);
        OBMYSQL_VERSIONS_MAP.put("3.2.4.0", OBMYSQL_324);
        OBMYSQL_VERSIONS_MAP.put("4.0.0.0", OBMYSQL_40);
        OBMYSQL_VERSIONS_MAP.put("4.1.0.0", OBMYSQL_410);
        OBMYSQL_VERSIONS_MAP.put("4.1.0.2", OBMYSQL_4102);
        OBMYSQL_VERSIONS_MAP.put("4.2.0.0", OBMYSQL_420);

        OBORACLE_VERSIONS_MAP.put("2.2.20", OBORACLE_2220);
        OBORACLE_VERSIONS_MAP.put("2.2.30", OBORACLE_2230);
        OBORACLE_VERSIONS_MAP.put("2.2.50", OBORACLE_2250);
        OBORACLE_VERSIONS_MAP.put("2.2.70", OBORACLE_2270);
        OBORACLE_VERSIONS_MAP.put("2.2.71", OBORACLE_2271);
        OBORACLE_VERSIONS_MAP.put("2.2.72", OBORACLE_2272);
        OBORACLE_VERSIONS_MAP.put("3.1.0", OBORACLE_310);
        OBORACLE_VERSIONS_MAP.put("3.1.2", OBORACLE_312);
        OBORACLE_VERSIONS_MAP.put("3.2.0", OBORACLE_320);
        OBORACLE_VERSIONS_MAP.put("3.2.2", OBORACLE_322);
        OBORACLE_VERSIONS_MAP.put("3.2.3", OBORACLE_323);
        OBORACLE_VERSIONS_MAP.put("4.0.0.0", OBORACLE_40);
        OBORACLE_VERSIONS_MAP.put("4.1.0.0", OBORACLE_410);
        OBORACLE_VERSIONS_MAP.put("4.2.0.0", OBORACLE_420);

        // Only five of the OBMYSQL_CE constants have keys here, so floor lookups for this type
        // land on one of them: "3.1.9" sorts between "3.1.3" and "4.0" and gives OBMYSQL_CE_313.
        OBMYSQL_CE_VERSIONS_MAP.put("3.1.0", OBMYSQL_CE_310);
        OBMYSQL_CE_VERSIONS_MAP.put("3.1.3", OBMYSQL_CE_313);
        OBMYSQL_CE_VERSIONS_MAP.put("4.0", OBMYSQL_CE_40);
        OBMYSQL_CE_VERSIONS_MAP.put("4.1", OBMYSQL_CE_41);
        OBMYSQL_CE_VERSIONS_MAP.put("4.2", OBMYSQL_CE_42);

        // Each type in a group maps to the same set, so any member finds the whole group: MYSQL,
        // TIDB and MARIADB form one group, OBMYSQL and OBMYSQL_CE another.
        List<Set<String>> sameTypeGroups = new ArrayList<>();
        sameTypeGroups.add(Sets.newHashSet(MYSQL_56.getType(), TIDB_4.getType(), MARIADB_101.getType()));
        sameTypeGroups.add(Sets.newHashSet(OBMYSQL_14.getType(), OBMYSQL_CE_310.getType()));
        for (Set<String> group : sameTypeGroups) {
            for (String type : group) {
                REGEAD_AS_SAME_TYPE_MAP.put(type, group);
            }
        }
    }

    /**
     * Product type shared by all versions of it; checkNonDiff and the isXxxType helpers compare it
     * exactly.
     */
    private final String type;
    private final String version;
    /**
     * Starts as the declared version and is replaced by valueOf or setRealVersion; the comparison
     * methods read this, not version.
     */
    private Version realVersion;

    DbType(String type, String version) {
        this.type = type;
        this.version = version;
        this.realVersion = new Version(version);
    }

    /**
     * Resolves a type and version to a constant, trying in order: exact match, longest enum
     * version that is a textual prefix, an OceanBase floor lookup, then an OceanBase ".x" family.
     * The type is upper-cased with the root locale. Blank arguments throw
     * IllegalArgumentException, and no match throws UnsupportedProductException.
     */
    public static DbType valueOf(String type, String version) {
        if (StringUtils.isBlank(type)) {
            throw new IllegalArgumentException("The type is null");
        }
        if (StringUtils.isBlank(version)) {
            throw new IllegalArgumentException("The version is null");
        }
        // This trimmed text is what gets stored on the result; the matching steps below use
        // version exactly as passed.
        String realVersion = version.trim();
        String upperType = type.toUpperCase(Locale.ROOT).trim();
        // 精确匹配
        Optional<DbType> optional = DBTYPEMAP.values().stream()
            .filter(t -> upperType.equals(t.getType()) && version.equals(t.getVersion()))
            .findFirst();
        DbType dbType = optional.orElse(null);
        if (dbType == null) {
            // 取小于等于此版本且最大的版本
            TreeMap<String, DbType> enableMap = new TreeMap<>();
            for (DbType t : DBTYPEMAP.values()) {
                // 给定的版本以枚举版本为前缀
                if (upperType.equals(t.getType()) && version.startsWith(t.getVersion())) {
                    enableMap.put(t.getVersion(), t);
                }
            }
            dbType = enableMap.floorKey(version) == null ? null : enableMap.get(enableMap.floorKey(version));
        }
        // Reached only if both earlier steps failed. MYSQL and ORACLE are treated as OBMYSQL and
        // OBORACLE here, so a plain MYSQL version with no prefix match is looked up in the
        // OceanBase table; for them a floor of another major version is no match.
        if (dbType == null && (version.matches(REGEX_STRING)) && Sets
            .newHashSet("MYSQL", "ORACLE", "OBMYSQL", "OBORACLE", "OBMYSQL_CE").contains(upperType)) {
            // MYSQL becomes OBMYSQL and ORACLE becomes OBORACLE; the three OB types keep their
            // name, so at most one of the blocks below matches.
            String newType = upperType.startsWith("OB") ? upperType : "OB" + upperType;
            if (OBMYSQL_14.getType().equalsIgnoreCase(newType)) {
                String floorKey = OBMYSQL_VERSIONS_MAP.floorKey(version);
                if (floorKey != null) {
                    dbType = OBMYSQL_VERSIONS_MAP.get(floorKey);
                    log.info("Return the latest compatible version: " + version + " -> " + floorKey);
                }
            }
            if (OBORACLE_22.getType().equalsIgnoreCase(newType)) {
                // Plain string order: for ORACLE "3.2.5" the floor is "3.2.3", giving
                // OBORACLE_323.
                String floorKey = OBORACLE_VERSIONS_MAP.floorKey(version);
                if (floorKey != null) {
                    dbType = OBORACLE_VERSIONS_MAP.get(floorKey);
                    log.info("Return the latest compatible version: " + version + " -> " + floorKey);
                }
            }
            if (OBMYSQL_CE_313.getType().equalsIgnoreCase(newType)) {
                String floorKey = OBMYSQL_CE_VERSIONS_MAP.floorKey(version);
                if (floorKey != null) {
                    dbType = OBMYSQL_CE_VERSIONS_MAP.get(floorKey);
                    log.info("Return the latest compatible version: " + version + " -> " + floorKey);
                }
            }
            if (dbType != null && !upperType.equals(newType)
                && version.charAt(0) != dbType.getVersion().charAt(0)) {
                // A native release such as MySQL 5.1 or 8.1 is no OceanBase release.
                dbType = null;
            }
            if (dbType == null) {
                // The pattern guarantees at least two dots, so this swaps the last segment for
                // "x": ORACLE "2.1.5" has no floor in the table and becomes key "OBORACLE_2.1.x",
                // giving OBORACLE_21, while MYSQL "5.1.73" gives "OBMYSQL_5.1.x", which is absent,
                // and ends in the exception below.
                String newVersion = version.substring(0, version.lastIndexOf('.') + 1) + "x";
                dbType = DBTYPEMAP.get(newType + "_" + newVersion);
            }
        }
        if (dbType == null) {
            throw new UnsupportedProductException(
                "Invoke DbType.valueOf failed. The product: " + upperType + "_" + version + " is unsupported");
        }
        // The constant is shared, so this replaces the realVersion seen by every other holder of
        // it.
        dbType.setRealVersion(new Version(realVersion));
        return dbType;
    }

    /**
     * 版本是否早于 dbType 的版本
     *
     * @param dbType 同类型的 dbType
     * @return true：早于
     */
    public boolean isPrior(DbType dbType) {
        // Compares this realVersion with dbType's; the type strings must be equal, so MYSQL
        // against OBMYSQL throws IllegalArgumentException even though isMySqlType holds for both.
        checkNonDiff(dbType);
        return isPrior(dbType, dbType.getRealVersion());
    }

    /**
     * 版本是否早于或等于 dbType 的版本
     *
     * @param dbType 同类型的 dbType
     * @return true：早于或等于
     */
    public boolean isPriorFrom(DbType dbType) {
        // Both calls check the types, so a different type throws rather than returning false.
        return isSame(dbType) || isPrior(dbType);
    }

    /**
     * dbType only supplies the type check; the comparison uses the given version, via
     * Version.isOlderThan.
     */
    public boolean isPrior(DbType dbType, Version version) {
        checkNonDiff(dbType);
        return getRealVersion().isOlderThan(version);
    }

    public boolean isSame(DbType dbType) {
        checkNonDiff(dbType);
        return isSame(dbType, dbType.getRealVersion());
    }

    /**
     * Equality is decided by Version.equals on this constant's realVersion.
     */
    public boolean isSame(DbType dbType, Version version) {
        checkNonDiff(dbType);
        return getRealVersion().equals(version);
    }

    public boolean isSubsequent(DbType dbType) {
        checkNonDiff(dbType);
        return isSubsequent(dbType, dbType.getRealVersion());
    }

    public boolean isSubsequentFrom(DbType dbType) {
        // Same-or-newer counterpart of isPriorFrom, with the same type rule.
        return isSame(dbType)||isSubsequent(dbType);
    }

    public boolean isSubsequent(DbType dbType, Version version) {
        checkNonDiff(dbType);
        return getRealVersion().isNewerThan(version);
    }

    public String getIdentifier() {
        // Same text as the DBTYPEMAP keys, for example "OBORACLE_3.x", built from the declared
        // version, not realVersion.
        return getType() + "_" + getVersion();
    }

    public String getDriverClassName() {
        return DRIVER_CLASS_MAP.get(getType());
    }

    @Override
    public String toString() {
        // Puts the matched entry beside the version actually resolved, so MYSQL_57 resolved from
        // "5.7.25" shows both.
        return getIdentifier() + "(" + getRealVersion() + ")";
    }

    public boolean isDb2Type() {
        // These helpers compare the exact type string with that of one sample constant; any
        // constant of that type would give the same answer.
        return DB2LUW_1010.getType().equals(getType());
    }

    public boolean isPgSqlType() {
        return PGSQL_10.getType().equals(getType());
    }

    public boolean isLindormWildColumnType() {
        return LINDORM_WILDCOLUMN_2536.getType().equals(getType());
    }

    public boolean isNativeMySqlType() {
        return MYSQL_56.getType().equals(getType());
    }

    public boolean isMySqlType() {
        // True for MYSQL, OBMYSQL and OBMYSQL_CE, but not for TIDB, MARIADB, TENCENTDB_MYSQL or
        // ADB_MYSQL; isNativeMySqlType covers MYSQL alone.
        return MYSQL_56.getType().equals(getType()) || OBMYSQL_21.getType().equals(getType())
            || OBMYSQL_CE_313.getType().equals(getType());
    }

    public boolean isMariaDbType() {
        return MARIADB_101.getType().equals(getType());
    }

    public boolean isOracleType() {
        // True for ORACLE and OBORACLE.
        return ORACLE_11GR1.getType().equals(getType()) || OBORACLE_22.getType().equals(getType());
    }

    public boolean isOceanbaseType() {
        // Covers OBMYSQL, OBORACLE and OBMYSQL_CE; OBKV is not included.
        return OBMYSQL_14.getType().equals(getType()) || OBORACLE_22.getType().equals(getType())
            || OBMYSQL_CE_313.getType().equals(getType());
    }

    public boolean isHBaseType() {
        return LINDORM_HASE_2019.getType().equals(getType());
    }

    public boolean isObMySqlType() {
        return OBMYSQL_21.getType().equals(getType()) || OBMYSQL_CE_313.getType().equals(getType());
    }

    public boolean isObMysqlCEType() {
        return OBMYSQL_CE_313.getType().equals(getType());
    }

    /**
     * 是否视为相同的类型 <br/>
     * tidb -- mysql -- mariadb 视为相同类型 <br/>
     * obmysql -- obmysql_ce
     *
     * @param dbType 目标 dbType
     * @return true：相同类型
     */
    public boolean isRegardAsSameType(DbType dbType) {
        // A grouped type accepts any type in its group, so TIDB against MARIADB or OBMYSQL against
        // OBMYSQL_CE is true; other types need an equal name ignoring case.
        if (REGEAD_AS_SAME_TYPE_MAP.containsKey(getType())) {
            return REGEAD_AS_SAME_TYPE_MAP.get(getType()).contains(dbType.getType());
        }
        return this.getType().equalsIgnoreCase(dbType.getType());
    }

    private void checkNonDiff(DbType dbType) {
        // Guards every version comparison: null or a different type string throws
        // IllegalArgumentException instead of comparing versions across types.
        if (dbType == null) {
            throw new IllegalArgumentException("The dbtype is null");
        }
        if (!this.getType().equals(dbType.getType())) {
            throw new IllegalArgumentException("The version cannot be compared as dbtype is different");
        }
    }

    /**
     * Compares dot-separated segments left to right, numerically when both are all digits and as
     * strings otherwise, so "x" sorts after "1"; when one list runs out first, the shorter one is
     * smaller.
     */
    private static int compareVersionSegments(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].matches("\\d+") && y[i].matches("\\d+")
                ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i])) : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.length, y.length);
    }


    public boolean isPriorObMysql40() {
        // The type guard makes other types return false instead of throwing in checkNonDiff; the
        // threshold is OBMYSQL_40's current realVersion, which a valueOf resolving to that
        // constant replaces.
        return getType().equals(OBMYSQL_40.getType()) && isPrior(OBMYSQL_40) ||
            getType().equals(OBMYSQL_CE_40.getType()) && isPrior(OBMYSQL_CE_40);
    }

    public boolean isPriorObMysql42() {
        return getType().equals(OBMYSQL_420.getType()) && isPrior(OBMYSQL_420) ||
            getType().equals(OBMYSQL_CE_42.getType()) && isPrior(OBMYSQL_CE_42);
    }

    public boolean isSubsequentFromObMysql42() {
        // True for OBMYSQL or OBMYSQL_CE at or after the matching 4.2 constant's realVersion.
        return getType().equals(OBMYSQL_420.getType()) && isSubsequentFrom(OBMYSQL_420) ||
            getType().equals(OBMYSQL_CE_42.getType()) && isSubsequentFrom(OBMYSQL_CE_42);
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Changes state on the shared constant, visible to every holder and to the threshold checks
     * above.
     */
    public void setRealVersion(Version realVersion) {
        this.realVersion = realVersion;
    }

    public Version getRealVersion() {
        return realVersion;
    }

}
