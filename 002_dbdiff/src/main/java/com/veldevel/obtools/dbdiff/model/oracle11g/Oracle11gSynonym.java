package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractSynonym;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleSynonym;

import java.util.List;

/**
 * Oracle 11g synonym model. CREATE SYNONYM comes from the shared Oracle synonym base.
 */
public class Oracle11gSynonym extends AbstractOracleSynonym {

    public Oracle11gSynonym(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractSynonym raw) {
        // Comparing against any other type throws.
        if (!(raw instanceof Oracle11gSynonym)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
