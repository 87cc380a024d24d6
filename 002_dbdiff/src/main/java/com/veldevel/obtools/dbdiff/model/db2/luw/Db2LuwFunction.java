/*
 * Models a DB2 LUW function whose create statement is rebuilt from its stored source text;
 * compareTo only checks that the other function is of the same class.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;

import java.util.List;

/**
 * DB2 LUW 函数定义
 */
public class Db2LuwFunction extends AbstractFunction {

    public Db2LuwFunction(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // CREATE OR REPLACE lets the statement redefine an existing function; for text beginning
        // FUNCTION F1 the result begins CREATE OR REPLACE FUNCTION F1.
        sb.append("CREATE OR REPLACE ");
        sb.append(getText());// text值中包含了function的名称部分信息

        return Lists.newArrayList(new CreateObjectDefine(ObjectType.FUNCTION, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractFunction other) {
        // Null fails instanceof too, so it throws.
        if (!(other instanceof Db2LuwFunction)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
