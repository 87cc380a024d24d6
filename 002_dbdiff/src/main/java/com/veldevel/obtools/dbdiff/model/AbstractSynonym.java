/*
 * Models a synonym owned by a schema that points at a table named by owner and name, and builds
 * the statement that removes it. The drop text is qualified through getSchemaObjectName, while the
 * result is keyed by getSimpleObjectName. The target owner and table are plain values, set by
 * whatever loads the synonym and never read by the drop.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;

/**
 * A synonym (or alias) naming a table of some owner.
 */
public abstract class AbstractSynonym extends AbstractOwnership implements IDefiner, IComparable<AbstractSynonym> {
    /**
     * Owner of the table the synonym names; stored as given and not part of the drop statement.
     */
    private String tableOwner;
    private String tableName;

    public AbstractSynonym(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP SYNONYM ").append(getSchemaObjectName());
        // The finished text passes through terminate before it is wrapped, and the result is
        // reported under the unqualified name.
        return new DropObjectDefine(ObjectType.SYNONYM, getSimpleObjectName(), terminate(sb));
    }

    public String getTableOwner() {
        return tableOwner;
    }

    public void setTableOwner(String tableOwner) {
        this.tableOwner = tableOwner;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
