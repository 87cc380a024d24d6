package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlDependency;

/**
 * Adds nothing to its parent beyond requiring a MySql56Schema.
 */
public class MySql56Dependency extends AbstractMySqlDependency {

    public MySql56Dependency(MySql56Schema schema) {
        super(schema);
    }
}
