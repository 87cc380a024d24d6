package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;

/**
 * A cursor of a schema. Cursors are no stand-alone schema objects, so, like their definition, their
 * drop holds no statement.
 */
public abstract class AbstractCursor extends AbstractOwnership implements IDefiner, IComparable<AbstractCursor> {

    public AbstractCursor(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        return new DropObjectDefine(ObjectType.CURSOR, getSimpleObjectName(), terminate(new StringBuilder()));
    }
}
