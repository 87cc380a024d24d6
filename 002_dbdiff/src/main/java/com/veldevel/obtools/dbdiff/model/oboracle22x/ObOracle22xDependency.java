/*
 * Dependency record bound to this dialect's schema, adding only a typed constructor.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleDependency;

/**
 * 基础关联关系 - 数据库对象引用关系与被引用关系
 */
public class ObOracle22xDependency extends AbstractOracleDependency {

    public ObOracle22xDependency(ObOracle22xSchema schema) {
        super(schema);
    }

}
