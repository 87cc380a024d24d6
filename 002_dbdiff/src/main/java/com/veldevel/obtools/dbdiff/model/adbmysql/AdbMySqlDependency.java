/*
 * Dependency entry for an AnalyticDB MySQL schema, adding nothing to the MySQL base behaviour.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlDependency;

public class AdbMySqlDependency extends AbstractMySqlDependency {

    public AdbMySqlDependency(AdbMySqlSchema schema) {
        super(schema);
    }

}
