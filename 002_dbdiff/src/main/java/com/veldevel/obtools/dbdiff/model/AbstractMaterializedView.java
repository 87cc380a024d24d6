/*
 * Materialized view model whose only behaviour shown here is producing its drop statement.
 */
package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;

/**
 * 物化视图的抽象
 *
 */
public abstract class AbstractMaterializedView extends AbstractOwnership implements IDefiner, IComparable<AbstractMaterializedView> {
    /**
     * schema constructor
     *
     * @param schema owning schema
     */
    public AbstractMaterializedView(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder(256);
        // The object is quoted and schema-qualified for the SQL, while the DropObjectDefine label
        // uses the unquoted simple name.
        sb.append("drop materialized view ").append(this.getSchemaObjectName());
        return new DropObjectDefine(ObjectType.MVIEW, this.getSimpleObjectName(), this.terminate(sb));
    }
}
