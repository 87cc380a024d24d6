/*
 * Holds one scanned converter declaration: the implementing class plus the source and target
 * database types read from its Conversion annotation, which the builder compares with the
 * requested types before instantiating the class.
 */
package com.veldevel.obtools.dbdiff.mapper;

import com.veldevel.obtools.dbdiff.enums.DbType;

public class ConversionDeclared {

    /** 转换器实现类 */
    private Class<?> clazz;

    private DbType sourceDbType;

    private DbType targetDbType;

    public ConversionDeclared(Class<?> clazz, DbType sourceDbType, DbType targetDbType) {
        this.clazz = clazz;
        this.sourceDbType = sourceDbType;
        this.targetDbType = targetDbType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("@Conversion(");
        sb.append("sourceDbType=").append(sourceDbType);
        sb.append(", ");
        sb.append("targetDbType=").append(targetDbType);
        sb.append(")\n");
        // The output spans two lines: the annotation form, such as "@Conversion(sourceDbType=A,
        // targetDbType=B)", and then the fully qualified class name, so clazz must be non-null
        // here.
        return sb.append(clazz.getName()).toString();
    }


    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public DbType getSourceDbType() {
        return sourceDbType;
    }

    public void setSourceDbType(DbType sourceDbType) {
        this.sourceDbType = sourceDbType;
    }

    public DbType getTargetDbType() {
        return targetDbType;
    }

    public void setTargetDbType(DbType targetDbType) {
        this.targetDbType = targetDbType;
    }
}
