/*
 * Models a stored procedure for this database type and decides whether a target procedure must be
 * recreated to match it. compareTo accepts only another instance of this class and compares the
 * two wrapped routines with equals. When they differ, it emits one drop entry that also carries
 * the creation text rebuilt from this procedure. An empty list means no change is needed.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlProcedure;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlRoutine;

import java.util.List;

public class ObMySql14xProcedure extends AbstractMySqlProcedure {

    public ObMySql14xProcedure(AbstractSchema schema, AbstractMySqlRoutine routine) {
        super(schema, routine);
    }

    /**
     * Delegates to the parent builder; compareTo uses it to get the creation text that goes with
     * the drop.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return super.buildDefinition();
    }

    /**
     * 比较过程定义是否需要重新创建
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractProcedure other) {
        // Any other procedure class is rejected, and so is null, because instanceof is false for
        // null.
        if (!(other instanceof ObMySql14xProcedure)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        ObMySql14xProcedure target = (ObMySql14xProcedure) other;

        List<ObjectDefine> objectDefines = Lists.newArrayList();
        // The routine's equals alone decides whether the procedure is recreated.
        if (!getRoutine().equals(target.getRoutine())) {
            // 重新创建: 先删除后创建
            StringBuilder sb = new StringBuilder();
            // The DROP names the target's schema-qualified procedure, while the definition passed
            // alongside it is built from this source procedure.
            sb.append("DROP PROCEDURE ").append(target.getSchemaObjectName());
            try {
                objectDefines.add(new DropObjectDefine(ObjectType.PROCEDURE, getSimpleObjectName(), terminate(sb), buildDefinition()));
            } catch (UnsupportedGrammarException e) {
                // If this procedure's definition cannot be rendered, an unsupported entry carrying
                // the exception message takes the drop entry's place, so the comparison still
                // returns a result.
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.PROCEDURE, getSimpleObjectName(), e.getMessage()));
            }
        }
        return objectDefines;
    } // compareTo

}
