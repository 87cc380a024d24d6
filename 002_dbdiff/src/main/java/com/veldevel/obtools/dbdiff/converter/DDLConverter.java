/*
 * Contract for turning one SQL statement of a given object type into a list of object definitions,
 * or signalling a conversion or grammar failure.
 */
package com.veldevel.obtools.dbdiff.converter;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;
import com.veldevel.obtools.dbdiff.exception.ConvertFailException;

import java.util.List;

public interface DDLConverter {

    List<ObjectDefine> convert(String sql, ObjectType objectType)
            throws ConvertFailException, AntlrGrammarException;

}
