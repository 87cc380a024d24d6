/*
 * Base for DB2 functions that can hold a link to an AbstractRoutine through plain accessors; the
 * link is null until set.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.AbstractRoutine;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

public abstract class AbstractDb2Function extends AbstractFunction {
    private AbstractRoutine routine;

    public AbstractDb2Function(AbstractSchema schema) {
        super(schema);
    }

    public AbstractRoutine getRoutine() {
        return routine;
    }

    public void setRoutine(AbstractRoutine routine) {
        this.routine = routine;
    }
}
