package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractSequence;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleSequence;

import java.util.List;

/**
 * Oracle 11g sequence model. CREATE SEQUENCE comes from the shared Oracle sequence base.
 */
public class Oracle11gSequence extends AbstractOracleSequence {

    public Oracle11gSequence(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractSequence raw) {
        // Comparing against any other type throws.
        if (!(raw instanceof Oracle11gSequence)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
