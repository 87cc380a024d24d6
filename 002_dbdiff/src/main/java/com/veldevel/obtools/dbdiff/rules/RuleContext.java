/*
 * Carries the source and target databases for rules; only the two-argument constructor sets them,
 * so the no-argument one leaves both getters returning null.
 */
package com.veldevel.obtools.dbdiff.rules;

import com.veldevel.obtools.dbdiff.model.AbstractDatabase;

public class RuleContext {
    private AbstractDatabase sourceDB;
    private AbstractDatabase targetDB;
    public RuleContext(AbstractDatabase sourceDB, AbstractDatabase targetDB) {
        this.sourceDB = sourceDB;
        this.targetDB = targetDB;
    }

    public RuleContext() {
    }


    public AbstractDatabase getSourceDB() {
        return sourceDB;
    }

    public AbstractDatabase getTargetDB() {
        return targetDB;
    }
}
