/*
 * MySQL flavour of the dependency model; it differs from its base only by returning a backtick as
 * the quote character.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.veldevel.obtools.dbdiff.model.AbstractDependency;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public class AbstractMySqlDependency extends AbstractDependency {

    public AbstractMySqlDependency(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public String getQuotaCharacter() {
        return "`";
    }
}
