/*
 * Carries a DB2 LUW dependency record for a schema, adding to the inherited DB2 dependency fields
 * a base module name kept as a plain, possibly null string.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Dependency;

/**
 * DB2 LUW 依赖对象
 */
public class Db2LuwDependency extends AbstractDb2Dependency {

    private String baseModuleName;// 非Db2默认的属性

    public Db2LuwDependency(Db2LuwSchema schema) {
        super(schema);
    }

    public String getBaseModuleName() {
        return baseModuleName;
    }

    public void setBaseModuleName(String baseModuleName) {
        this.baseModuleName = baseModuleName;
    }

}
