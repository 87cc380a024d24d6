/*
 * A DRDS foreign key built from a MySQL 5.6 schema, with all behaviour inherited from the MySQL
 * 5.6 key.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.veldevel.obtools.dbdiff.model.mysql56.MySql56ForeignKey;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;

public class DrdsForeignKey extends MySql56ForeignKey {

    public DrdsForeignKey(MySql56Schema schema) {
        super(schema);
    }

}
