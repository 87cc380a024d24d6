/*
 * Base for database link models: subclasses supply the definition and the comparison, while
 * buildDropDefinition here returns null, so no drop statement is produced for a link.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;

/**
 * 数据库链接
 */
public abstract class AbstractDatabaseLink extends AbstractOwnership implements IDefiner, IComparable<AbstractDatabaseLink> {

    public AbstractDatabaseLink(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        return null;
    }

}
