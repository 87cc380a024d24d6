/*
 * Represents a DB2 LUW job in the diff model. buildDefinition passes an empty StringBuilder
 * through terminate and wraps it in a single CreateObjectDefine of type JOB under the simple
 * object name. compareTo only verifies that the other job has the same class.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractJob;

import java.util.List;

public class Db2LuwJob extends AbstractJob {
    public Db2LuwJob(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Nothing is appended, so the definition text is whatever terminate makes of an empty
        // builder.
        StringBuilder sb = new StringBuilder();

        return Lists.newArrayList(
            new CreateObjectDefine(ObjectType.JOB, getSimpleObjectName(), terminate(sb))
        );
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractJob other) {
        // Null also fails instanceof and raises UnmatchedObjectTypeException, as does any other
        // AbstractJob subclass.
        if (!(other instanceof Db2LuwJob)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}
