/*
 * Builds the CREATE PROCEDURE statement for a MySQL stored procedure from the routine metadata it
 * wraps. It writes the schema-qualified name, the parameter list and the routine body in that
 * order and returns them as one create definition.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractMySqlProcedure extends AbstractProcedure {

    private final AbstractMySqlRoutine routine;

    public AbstractMySqlProcedure(AbstractSchema schema, AbstractMySqlRoutine routine) {
        super(schema);
        this.routine = routine;
        setObjectName(routine.getRoutineName());
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder(256);
        // Reloads the name from the routine before each build, so the header matches the wrapped
        // routine.
        setObjectName(routine.getRoutineName());
        sb.append("CREATE").append(" PROCEDURE ").append(getSchemaObjectName());
        sb.append(" ").append("(").append(buildParamList()).append(")").append(" ");
        // There is no RETURNS part here; the body follows on a new line directly after the
        // parameter list.
        sb.append("\n").append(routine.getRoutineDefinition());
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.PROCEDURE, getSimpleObjectName(), sb.toString()));
    }

    /**
     * Each parameter is its mode, wrapped name and type separated by spaces, for example IN, id
     * and INT, and parameters are separated by ", ".
     */
    public String buildParamList() {
        return getRoutine().getParameters().stream()
                .map(e -> e.getParameterMode() + " " + wrap(e.getParameterName()) + " " + e.getDtdIdentifier())
                .collect(Collectors.joining(", "));
    }

    @Override
    public String getQuotaCharacter() {
        return "`";
    }

    public AbstractMySqlRoutine getRoutine() {
        return routine;
    }

}
