package com.veldevel.obtools.dbdiff.model;

import com.veldevel.obtools.dbdiff.comparator.IComparable;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;

/**
 * Abstract Job <br> 任务抽象类
 *
 */
public abstract class AbstractJob extends AbstractOwnership implements IDefiner, IComparable<AbstractJob> {
    /**
     * schema constructor
     *
     * @param schema owning schema
     */
    public AbstractJob(AbstractSchema schema) {
        super(schema);
    }

    /**
     * Returns null, so any caller that collects drop definitions must accept a null result for
     * jobs.
     */
    @Override
    public DropObjectDefine buildDropDefinition() {
        // no drop statement is generated for jobs
        return null;
    }


}
