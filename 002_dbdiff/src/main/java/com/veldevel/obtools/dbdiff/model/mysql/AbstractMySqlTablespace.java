/*
 * MySQL flavour of the tablespace model; its only addition to the base is returning a backtick as
 * the quote character.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;

public abstract class AbstractMySqlTablespace extends AbstractTablespace {

    public AbstractMySqlTablespace(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public String getQuotaCharacter() {
        return "`";
    }
}
