/*
 * Represents a DB2 LUW cursor. buildDefinition yields a single CURSOR create definition named by
 * the simple object name, and compareTo accepts only another Db2LuwCursor.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractCursor;

import java.util.List;

/**
 * DB2 LUW游标
 */
public class Db2LuwCursor extends AbstractCursor {

    public Db2LuwCursor(Db2LuwSchema schema) {
        super(schema);
    }



    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The definition body is whatever terminate returns for an empty builder, wrapped in a
        // one-element list.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.CURSOR, this.getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractCursor other) {
        // Null or a cursor of another type raises UnmatchedObjectTypeException.
        if (!(other instanceof Db2LuwCursor)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
