package com.veldevel.obtools.dbdiff.mapper;

import com.veldevel.obtools.dbdiff.enums.DbType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解在转换器实现类上，用于自动注册转换器
 */

@Inherited // 父类的注解可以被子类继承
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Conversion {

    /** 获取源数据库类型 */
    DbType sourceDbType();

    /** 获取目标数据库类型 */
    DbType targetDbType();
}
