/*
 * Runtime field marker with no members, found by reflection only on the field that declares it.
 */
package com.veldevel.obtools.dbdiff.mapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Sharable {

}
