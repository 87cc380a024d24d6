/*
 * Models an Oracle cursor for the 11g schema. buildDefinition wraps it as a single CURSOR create
 * definition under its simple object name, and compareTo only checks the argument's class.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractCursor;

import java.util.List;

public class Oracle11gCursor extends AbstractCursor {

    public Oracle11gCursor(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Nothing is appended to sb, so the definition text passed to CreateObjectDefine is empty.
        StringBuilder sb = new StringBuilder();
        return Lists.newArrayList(new ObjectDefine[]{new CreateObjectDefine(ObjectType.CURSOR, getSimpleObjectName(),
                sb.toString())});
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractCursor raw) {
        // Any argument that is not an Oracle11gCursor, null included, raises
        // UnmatchedObjectTypeException.
        if (!(raw instanceof Oracle11gCursor)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
