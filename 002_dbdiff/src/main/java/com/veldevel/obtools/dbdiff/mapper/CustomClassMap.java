/*
 * Collects custom field-name mappings from one source class to one destination class;
 * MapperAnnotationScanner builds it and OrikaBeanMapper.Builder turns it into an Orika class map.
 */
package com.veldevel.obtools.dbdiff.mapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 定制字段映射关系
 */
public class CustomClassMap {

    /** 源类 */
    private Class<?> srcClass;

    /** 目标类 */
    private Class<?> dstClass;

    /**
     * 定制字段映射集合。<br>
     * Key：源字段名<br>
     * Value：目标字段名<br>
     */
    private final Map<String, String> fieldMap;

    public CustomClassMap() {
        this.fieldMap = new HashMap<>();
    }

    /**
     * A repeated source field name overwrites its earlier target, so each source field maps to one
     * destination field.
     */
    public void putField(String srcField, String dstField) {
        fieldMap.put(srcField, dstField);
    }

    public Class<?> getSrcClass() {
        return srcClass;
    }

    public void setSrcClass(Class<?> srcClass) {
        this.srcClass = srcClass;
    }

    public Class<?> getDstClass() {
        return dstClass;
    }

    public void setDstClass(Class<?> dstClass) {
        this.dstClass = dstClass;
    }

    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

}
