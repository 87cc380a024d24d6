/*
 * Models a job object of an Oracle 11g schema. buildDefinition returns one JOB CreateObjectDefine
 * keyed by the simple object name, and compareTo accepts only another Oracle11gJob.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractJob;

import java.util.List;

public class Oracle11gJob extends AbstractJob {

    public Oracle11gJob(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();

        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.JOB, this.getSimpleObjectName(), sb.toString()));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractJob source) {
        // A source of any other model class, including a job from another dialect, raises
        // UnmatchedObjectTypeException instead of being compared.
        if (!(source instanceof Oracle11gJob)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}
