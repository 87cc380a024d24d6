/*
 * Compares two MySQL stored functions. When they differ, it emits one entry that drops the
 * target's function and recreates it from this side's definition.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlFunction;

import java.util.List;

public class MySql56Function extends AbstractMySqlFunction {

    public MySql56Function(MySql56Schema schema, MySql56Routine routine) {
        super(schema, routine);
    }

    /**
     * A routine that differs in any attribute is dropped on the target and created again from this
     * side; equal routines give an empty list.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractFunction other) {
        if (!(other instanceof MySql56Function)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        MySql56Function target = (MySql56Function) other;
        List<ObjectDefine> objectDefines = Lists.newArrayList();
        // Sameness rests entirely on the routines' equals, so a change is whatever MySql56Routine
        // treats as unequal. Equal routines give an empty list, not null.
        if (!getRoutine().equals(target.getRoutine())) {
            StringBuilder sb = new StringBuilder();
            // The drop names the target's function, because that is the copy being replaced; the
            // new text comes from this side's buildDefinition.
            sb.append("DROP FUNCTION ").append(target.getSchemaObjectName());
            try {
                objectDefines.add(new DropObjectDefine(ObjectType.FUNCTION, getSimpleObjectName(), terminate(sb),
                        buildDefinition()));
            } catch (UnsupportedGrammarException e) {
                // If this side cannot be rendered, the result is an UnsupportedObjectDefine with
                // the exception message instead of a drop without a create.
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.FUNCTION, getSimpleObjectName(), e.getMessage()));
            }
        }
        return objectDefines;
    }
}
