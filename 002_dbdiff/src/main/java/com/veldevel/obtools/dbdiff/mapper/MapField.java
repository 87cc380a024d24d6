/*
 * Marks a field as mapping to a named field of a target class; being repeatable through Mappings,
 * one field can feed several target classes.
 */
package com.veldevel.obtools.dbdiff.mapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Mappings.class)
public @interface MapField {
    /**
     * 定义要与源字段映射的目标模型
     */
    Class<?> targetClass();

    /**
     * 目标模型的目标字段。
     */
    String targetField();
}
