/*
 * Represents an ObMySql14x stored function and decides whether it has to be recreated to match
 * another one. compareTo compares the two routines with equals. When they differ, it returns one
 * DropObjectDefine that carries a DROP FUNCTION for the target together with this function's own
 * definition from buildDefinition. When they are equal, it returns an empty list.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlFunction;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlRoutine;

import java.util.List;

public class ObMySql14xFunction extends AbstractMySqlFunction {


    public ObMySql14xFunction(AbstractSchema schema, AbstractMySqlRoutine routine) {
        super(schema, routine);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractFunction other) {

        if (!(other instanceof ObMySql14xFunction)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        final ObMySql14xFunction target = (ObMySql14xFunction)other;
        List<ObjectDefine> objectDefines = Lists.newArrayList();

        // Any difference that the routine's equals detects leads to a drop-and-recreate; this
        // method emits no in-place alteration.
        if (!this.getRoutine().equals(target.getRoutine())) {
            StringBuilder sb = new StringBuilder();
            sb.append("DROP FUNCTION ").append(target.getSchemaObjectName());

            try {
                // buildDefinition runs before the drop define is built, so if it fails, an
                // unsupported entry is recorded instead and no drop is emitted without its
                // replacement.
                objectDefines.add(new DropObjectDefine(ObjectType.FUNCTION, getSimpleObjectName(), terminate(sb), this.buildDefinition()));
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.FUNCTION, getSimpleObjectName(), e.getMessage()));
            }
        }

        return objectDefines;
    }
}
