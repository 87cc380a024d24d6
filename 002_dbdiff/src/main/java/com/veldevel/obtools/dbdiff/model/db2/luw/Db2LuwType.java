/*
 * Represents a DB2 LUW user-defined type whose definition text is an empty StringBuilder passed
 * through the inherited terminate, named by getSimpleObjectName() and returned as a single TYPE
 * CreateObjectDefine; compareTo only checks that the other object is a Db2LuwType.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractType;

import java.util.List;

public class Db2LuwType extends AbstractType {
    public Db2LuwType(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Nothing is appended before terminate, so the statement text depends only on what
        // terminate produces for empty input.
        StringBuilder sb = new StringBuilder();
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TYPE, getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractType other) {
        // Another class, or null, throws UnmatchedObjectTypeException; a matching Db2LuwType gets
        // null back rather than a list.
        if (!(other instanceof Db2LuwType)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
