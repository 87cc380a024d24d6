/*
 * A MySQL-family dependency tied to an ObMySql14xSchema, with all behavior inherited.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlDependency;

public class ObMySql14xDependency extends AbstractMySqlDependency {

    public ObMySql14xDependency(ObMySql14xSchema schema) {
        super(schema);
    }
}
