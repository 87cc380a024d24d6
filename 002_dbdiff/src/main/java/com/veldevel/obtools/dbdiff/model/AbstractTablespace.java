package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;

public abstract class AbstractTablespace extends AbstractOwnership implements IDefiner, IComparable<AbstractTablespace> {
    public AbstractTablespace(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLESPACE ").append(wrap(getObjectName()));
        // Tagged TABLESPACE with the simple name. The statement names the tablespace alone, as
        // CREATE TABLESPACE does, since tablespaces are not schema objects.
        return new DropObjectDefine(ObjectType.TABLESPACE, getSimpleObjectName(), terminate(sb));
    }

}
