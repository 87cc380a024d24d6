/*
 * Base for event models: the drop statement is "drop event if exists" plus the schema-qualified
 * name, passed through terminate and wrapped as an EVENT DropObjectDefine keyed by the simple
 * name.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;

public abstract class AbstractEvent extends AbstractOwnership implements IDefiner, IComparable<AbstractEvent> {

    public AbstractEvent(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        // With "if exists", the drop does nothing when the event is absent.
        sb.append("drop event if exists ").append(getSchemaObjectName());
        return new DropObjectDefine(ObjectType.EVENT, getSimpleObjectName(), terminate(sb));
    }

}
