/*
 * Builds the CREATE FUNCTION statement for a MySQL stored function from the routine metadata it
 * wraps. The routine given at construction supplies the name, the parameter list, the return type
 * and the body. buildDefinition writes these in that order and returns them as a single create
 * definition.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractMySqlFunction extends AbstractFunction {

    private final AbstractMySqlRoutine routine;

    public AbstractMySqlFunction(AbstractSchema schema, AbstractMySqlRoutine routine) {
        super(schema);
        this.routine = routine;
        setObjectName(routine.getRoutineName());
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder(256);
        // The name is reloaded from the routine on every build, so the statement header follows
        // the wrapped routine even if the object name was changed after construction.
        setObjectName(routine.getRoutineName());
        sb.append("CREATE").append(" FUNCTION ").append(getSchemaObjectName());
        sb.append(" ").append("(").append(buildParamList()).append(")");
        sb.append(" RETURNS ").append(routine.getDtdIdentifier());
        sb.append("\n").append(routine.getRoutineDefinition());
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.FUNCTION, getSimpleObjectName(), terminate(sb)));
    }

    /**
     * Each parameter becomes its wrapped name, a space and its type, and parameters are joined
     * with ", "; for example parameters a INT and b VARCHAR(10) give two such pairs separated by a
     * comma.
     */
    public String buildParamList() {
        return getRoutine().getParameters().stream()
                .map(e -> wrap(e.getParameterName()) + " " + e.getDtdIdentifier())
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
