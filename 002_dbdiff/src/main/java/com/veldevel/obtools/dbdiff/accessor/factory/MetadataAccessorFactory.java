/*
 * Maps a Configure to product-specific objects in two ways. get builds a metadata accessor for the
 * configured DbType. emptyDatabase builds a database model that wraps a newly created schema and
 * creates no accessor. Both methods walk an if-else chain that compares the getType strings of
 * DbType constants with the configured one. They return from the first match and throw
 * UnsupportedProductException when nothing matches. Nothing is cached, so each call constructs new
 * objects. Several types share a branch, for example OBMYSQL_14 and OBMYSQL_CE_313.
 */
package com.veldevel.obtools.dbdiff.accessor.factory;

import com.veldevel.obtools.dbdiff.accessor.MetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.db2.Db2IbmiMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.db2.Db2LuwMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.db2.Db2ZosMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.lindorm.LindormHBaseMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.lindorm.LindormWildColumnMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.mysql.MySqlMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.obkv.ObKVMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.obmysql.ObMySqlMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.oboracle.ObOracleMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.oracle.OracleMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.pgsql.PostgresMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.polarx.PolarXMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.sybase.SybaseaseMetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedProductException;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.adbmysql.AdbMySqlDatabase;
import com.veldevel.obtools.dbdiff.model.adbmysql.AdbMySqlSchema;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiDatabase;
import com.veldevel.obtools.dbdiff.model.db2.ibmi.Db2IbmiSchema;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwDatabase;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwSchema;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosDatabase;
import com.veldevel.obtools.dbdiff.model.db2.zos.Db2ZosSchema;
import com.veldevel.obtools.dbdiff.model.drds.DrdsDatabase;
import com.veldevel.obtools.dbdiff.model.drds.DrdsSchema;
import com.veldevel.obtools.dbdiff.model.lindorm.hbase.LindormHbaseDatabase;
import com.veldevel.obtools.dbdiff.model.lindorm.hbase.LindormHbaseSchema;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Database;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;
import com.veldevel.obtools.dbdiff.model.obkv.ObKVDatabase;
import com.veldevel.obtools.dbdiff.model.obkv.ObKVSchema;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xDatabase;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql14xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xDatabase;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gDatabase;
import com.veldevel.obtools.dbdiff.model.oracle11g.Oracle11gSchema;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresDatabase;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresSchema;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXDatabase;
import com.veldevel.obtools.dbdiff.model.polarx.PolarXSchema;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseDatabase;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseSchema;

/**
 * A final class whose shown methods are all static.
 */
public final class MetadataAccessorFactory {

    public static MetadataAccessor get(Configure configure) {
        // Checked first, so a null configure fails with this message rather than later, when its
        // getters are called.
        if (configure == null) {
            throw new IllegalArgumentException("The configure is null");
        }
        DbType dbType = configure.getDbType();
        // Types are matched by their type string, not by enum identity. TIDB_4 is compared with
        // equals, so its letter case must match exactly, while the other three types in this group
        // ignore case. For example, a configured type string that equals MARIADB_101's apart from
        // letter case still selects MySqlMetadataAccessor.
        if (DbType.TIDB_4.getType().equals(dbType.getType())
                || DbType.MYSQL_56.getType().equalsIgnoreCase(dbType.getType())
                || DbType.MARIADB_101.getType().equalsIgnoreCase(dbType.getType())
                || DbType.TENCENTDB_MYSQL_56.getType().equalsIgnoreCase(dbType.getType())) {
            // Most branches return the result of init on a newly constructed accessor, so the
            // caller receives an initialised instance.
            return (new MySqlMetadataAccessor(configure)).init();
        } else if (DbType.PGSQL_10.getType().equalsIgnoreCase(dbType.getType())) {
            return (new PostgresMetadataAccessor(configure)).init();
        } else if (DbType.SYBASE_12.getType().equalsIgnoreCase(dbType.getType())) {
            return (new SybaseaseMetadataAccessor(configure)).init();
        } else if (DbType.ORACLE_11GR1.getType().equalsIgnoreCase(dbType.getType())) {
            return (new OracleMetadataAccessor(configure)).init();
        } else if (DbType.DB2LUW_1050.getType().equalsIgnoreCase(dbType.getType())) {
            return (new Db2LuwMetadataAccessor(configure)).init();
        } else if (DbType.DB2IBMI_61.getType().equalsIgnoreCase(dbType.getType())) {
            return (new Db2IbmiMetadataAccessor(configure)).init();
        } else if (DbType.DB2ZOS_1100.getType().equalsIgnoreCase(dbType.getType())) {
            return (new Db2ZosMetadataAccessor(configure)).init();
        } else if (DbType.OBMYSQL_14.getType().equalsIgnoreCase(dbType.getType())
                || DbType.OBMYSQL_CE_313.getType().equalsIgnoreCase(dbType.getType())) {
            return (new ObMySqlMetadataAccessor(configure)).init();
        } else if (DbType.OBORACLE_22.getType().equalsIgnoreCase(dbType.getType())) {
            return (new ObOracleMetadataAccessor(configure)).init();
        } else if (DbType.ADB_MYSQL_30.getType().equalsIgnoreCase(dbType.getType())) {
            return (new ObOracleMetadataAccessor(configure)).init();
        } else if (DbType.POLARX_10.getType().equalsIgnoreCase(dbType.getType())) {
            return (new PolarXMetadataAccessor(configure));
        } else if (DbType.LINDORM_HASE_2019.getType().equalsIgnoreCase(dbType.getType())) {
            return (new LindormHBaseMetadataAccessor(configure)).init();
        } else if (DbType.OBKV_31X.getType().equalsIgnoreCase(dbType.getType())) {
            return (new ObKVMetadataAccessor(configure)).init();
        } else if (DbType.LINDORM_WILDCOLUMN_2536.getType().equalsIgnoreCase(dbType.getType())) {
            return (new LindormWildColumnMetadataAccessor(configure)).init();
        }
        // Reached only when no branch matched. The message includes the string form of dbType.
        throw new UnsupportedProductException(
                "Invoke MetadataAccessorFactory.get(configure) failed. The product: " + dbType + " is unsupported");
    }

    /**
     * Builds the model directly from the configuration values, without creating an accessor.
     */
    public static AbstractDatabase emptyDatabase(final Configure configure) {
        if (configure == null) {
            throw new IllegalArgumentException(
                    "MetadataAccessorFactory.emptyDatabase failed. The configure is null");
        }
        // Of these values, mode is used only in the POLARX_10 branch, while global, dbType and
        // schemaName are passed to every schema constructor.
        Global global = configure.getGlobal();
        DbType dbType = configure.getDbType();
        String mode = configure.getDbTypeMode();
        String schemaName = configure.getSchemaName();
        // A null DbType is rejected here with IllegalArgumentException, before any getType call is
        // made on it.
        if (dbType == null) {
            throw new IllegalArgumentException(
                    "MetadataAccessorFactory.emptyDatabase failed. The DbType is null");
        }
        // Every comparison in this method uses equals, so the configured type string must match
        // the constant's string in letter case too, whereas get ignores case for most types.
        if (DbType.DB2LUW_1050.getType().equals(dbType.getType())) {
            // Each supported branch pairs a product-specific Database with its matching Schema,
            // and both are built from the same global, dbType and schemaName.
            return new Db2LuwDatabase(new Db2LuwSchema(global, dbType, schemaName));
        } else if (DbType.DB2ZOS_1100.getType().equals(dbType.getType())) {
            return new Db2ZosDatabase(new Db2ZosSchema(global, dbType, schemaName));
        } else if (DbType.DB2IBMI_61.getType().equals(dbType.getType())) {
            return new Db2IbmiDatabase(new Db2IbmiSchema(global, dbType, schemaName));
        } else if (DbType.TIDB_4.getType().equals(dbType.getType()) || DbType.MYSQL_56.getType().equals(dbType
                .getType()) || DbType.MARIADB_101.getType().equals(dbType.getType())) {
            return new MySql56Database(new MySql56Schema(global, dbType, schemaName));
        } else if (DbType.PGSQL_10.getType().equals(dbType.getType())) {
            return new PostgresDatabase(new PostgresSchema(global, dbType, schemaName));
        } else if (DbType.ORACLE_11GR1.getType().equals(dbType.getType())) {
            return new Oracle11gDatabase(new Oracle11gSchema(global, dbType, schemaName));
        } else if (DbType.OBMYSQL_14.getType().equals(dbType.getType())
                || DbType.OBMYSQL_CE_313.getType().equals(dbType.getType())) {
            // OBMYSQL_14 and OBMYSQL_CE_313 share one model here, just as they share one accessor
            // in get.
            return new ObMySql14xDatabase(new ObMySql14xSchema(global, dbType, schemaName));
        } else if (DbType.OBORACLE_22.getType().equals(dbType.getType())) {
            return new ObOracle22xDatabase(new ObOracle22xSchema(global, dbType, schemaName));
        } else if (DbType.SYBASE_12.getType().equals(dbType.getType())) {
            return new SybaseaseDatabase(new SybaseaseSchema(global, dbType, schemaName));
        } else if (DbType.ADB_MYSQL_30.getType().equals(dbType.getType())) {
            return new AdbMySqlDatabase(new AdbMySqlSchema(global, dbType, schemaName));
        } else if (DbType.LINDORM_HASE_2019.getType().equals(dbType.getType())) {
            return new LindormHbaseDatabase(new LindormHbaseSchema(global, dbType, schemaName));
        } else if (DbType.OBKV_31X.getType().equals(dbType.getType())) {
            return new ObKVDatabase(new ObKVSchema(global, dbType, schemaName));
        } else if (DbType.POLARX_10.getType().equals(dbType.getType())) {
            // Here the model also depends on the mode string: "DRDS" gives a DrdsDatabase and
            // "AUTO" gives a PolarXDatabase. Calling equals on the literal also accepts a null
            // mode. Any other mode, for example null or "drds" in lower case, leaves both tests
            // false and falls through to the exception below.
            if ("DRDS".equals(mode)) {
                return new DrdsDatabase(new DrdsSchema(global, dbType, schemaName));
            } else if ("AUTO".equals(mode)) {
                return new PolarXDatabase(new PolarXSchema(global, dbType, schemaName));
            }
        }
        // The message names both the product and the mode, which tells a POLARX_10 configuration
        // with an unrecognised mode apart from an unsupported product.
        throw new UnsupportedProductException(
                "Invoke MetadataAccessorFactory.emptyDatabase(Configure configure) "
                        + "failed. The product: " + dbType + " [MODE] " + mode + " is unsupported");
    }
}
