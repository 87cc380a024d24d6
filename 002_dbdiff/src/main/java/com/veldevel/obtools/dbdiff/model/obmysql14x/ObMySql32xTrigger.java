/*
 * Models a trigger for an ObMySql14xSchema. buildDefinition refuses the db types matched by the
 * OBMYSQL_322 test and otherwise uses the parent's definition. compareTo diffs this trigger, the
 * source, against a target of the same class. On any difference it emits a drop of the target,
 * with this trigger's own definition as the follow-up.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTrigger;

import java.util.ArrayList;
import java.util.List;

public class ObMySql32xTrigger extends AbstractMySqlTrigger {

    public ObMySql32xTrigger(ObMySql14xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // The refusal needs both tests: the type equals OBMYSQL_322's, and
        // OBMYSQL_322.isSubsequent accepts this db type.
        if (DbType.OBMYSQL_322.getType().equals(this.getDbType().getType()) && DbType.OBMYSQL_322.isSubsequent(this.getDbType())) {
            throw new UnsupportedGrammarException(getSchemaObjectName(),
                    "TRIGGER is supported until obmysql v3.2.2 later");
        }
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTrigger abstractTrigger) {
        if (!(abstractTrigger instanceof ObMySql32xTrigger)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        ObMySql32xTrigger target = (ObMySql32xTrigger) abstractTrigger;
        List<ObjectDefine> objectDefines = new ArrayList<>();

        // Timing, event, table and body are compared, but the name is not. This trigger's four
        // values must be non-null, since equals is called on them.
        if (!this.getActionTiming().equals(target.getActionTiming()) ||
                !this.getEventManipulation().equals(target.getEventManipulation()) ||
                !this.getEventObjectTable().equals(target.getEventObjectTable()) ||
                !this.getActionStatement().equals(target.getActionStatement())) {
            StringBuilder sb = new StringBuilder();
            sb.append("DROP TRIGGER ").append(target.getSchemaObjectName());
            // If this trigger's definition cannot be built, the difference becomes one unsupported
            // entry carrying the exception message, and no drop is listed.
            try {
                objectDefines.add(new DropObjectDefine(ObjectType.TRIGGER, this.getSimpleObjectName(),
                        terminate(sb), this.buildDefinition()));
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TRIGGER, this.getSimpleObjectName(), e.getMessage()));
            }
        }

        return objectDefines;
    }

}
