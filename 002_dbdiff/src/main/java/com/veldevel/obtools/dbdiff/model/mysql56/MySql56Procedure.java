/*
 * Compares two MySQL stored procedures through their routine data and produces a drop-and-recreate
 * entry when they diverge. Any other procedure type is rejected with UnmatchedObjectTypeException.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlProcedure;

import java.util.List;

public class MySql56Procedure extends AbstractMySqlProcedure {

    public MySql56Procedure(MySql56Schema schema, MySql56Routine routine) {
        super(schema, routine);
    }

    /**
     * A routine that differs in any attribute is dropped on the target and created again from this
     * side; equal routines give an empty list.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractProcedure other) {
        if (!(other instanceof MySql56Procedure)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        MySql56Procedure target = (MySql56Procedure) other;
        List<ObjectDefine> objectDefines = Lists.newArrayList();
        // The decision rests on the routines' equals alone, so the comparison sees only what
        // MySql56Routine compares.
        if (!getRoutine().equals(target.getRoutine())) {
            StringBuilder sb = new StringBuilder();
            // DROP PROCEDURE is built from the target's getSchemaObjectName and passed through
            // terminate, while the create statements come from this side.
            sb.append("DROP PROCEDURE ").append(target.getSchemaObjectName());
            try {
                objectDefines.add(new DropObjectDefine(ObjectType.PROCEDURE, getSimpleObjectName(), terminate(sb),
                        buildDefinition()));
            } catch (UnsupportedGrammarException e) {
                // If buildDefinition throws, its message goes into an UnsupportedObjectDefine and
                // the drop is left out, so the result never holds a drop without its create.
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.PROCEDURE, getSimpleObjectName(), e.getMessage()));
            }
        }
        return objectDefines;
    }
}
