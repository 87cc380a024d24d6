/*
 * Container for repeated MapField annotations on one field; the compiler wraps them here and
 * getAnnotationsByType unwraps them.
 */
package com.veldevel.obtools.dbdiff.mapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本注解标注在 {@link  ElementType#FIELD} 上，对 {@link MapField} 注解的包装
 */
@Inherited
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Mappings {
    MapField[] value();
}
