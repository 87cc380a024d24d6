/*
 * Models a DB2 LUW type body inside a schema and produces its create script. buildDefinition wraps
 * the terminated builder text in a single TYPE_BODY CreateObjectDefine keyed by the simple object
 * name. compareTo accepts only another Db2LuwTypeBody and throws UnmatchedObjectTypeException for
 * any other AbstractTypeBody subtype.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTypeBody;

import java.util.List;

public class Db2LuwTypeBody extends AbstractTypeBody {

    public Db2LuwTypeBody(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // TODO 生成 定义 SQL
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TYPE_BODY,
            getSimpleObjectName(), this.terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTypeBody that) {
        if (!(that instanceof Db2LuwTypeBody)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO 实现比较逻辑
        return null;
    }

}
