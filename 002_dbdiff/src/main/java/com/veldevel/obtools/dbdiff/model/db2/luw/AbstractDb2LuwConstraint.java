/*
 * Abstract DB2 LUW constraint that adds LUW catalog attributes (query optimisation flag, definer,
 * period name and policy, remarks) with Lombok accessors on top of AbstractDb2Constraint, bound to
 * a Db2LuwSchema.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Constraint;
import lombok.Getter;
import lombok.Setter;

/**
 * DB2 LUW约束
 */
@Setter
@Getter
public abstract class AbstractDb2LuwConstraint extends AbstractDb2Constraint {


    /**
     * 查询优化
     */
    private String enableQueryOpt;

    /**
     * 定义者
     */
    private String definer;

    /**
     * 期间名称
     */
    private String periodName;

    /**
     * 期间策略
     */
    private String periodPolicy;

    /**
     * 注释
     */
    private String remarks;


    public AbstractDb2LuwConstraint(Db2LuwSchema schema) {
        super(schema);
    }


}
