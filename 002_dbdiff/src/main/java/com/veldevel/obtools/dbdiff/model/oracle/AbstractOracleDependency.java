/*
 * Oracle dependency record, a concrete class, that adds a referenced link name and a dependency
 * type to AbstractDependency's data.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractDependency;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * 依赖对象
 *
 */
public class AbstractOracleDependency extends AbstractDependency {

    /**
     * 引用的链接名
     */
    private String refLinkName;

    /**
     * 依赖类型
     */
    private String depType;
    
    public AbstractOracleDependency(AbstractSchema schema) {
        super(schema);
    }
    
    /**
     * Both extra fields are plain strings, set and returned unchanged; nothing in this class
     * validates or reads them.
     */
    public String getRefLinkName() {
        return refLinkName;
    }
    
    public void setRefLinkName(String refLinkName) {
        this.refLinkName = refLinkName;
    }

    public String getDepType() {
        return depType;
    }
    
    public void setDepType(String depType) {
        this.depType = depType;
    }
    
}
