package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTrigger;

import java.util.List;

/**
 * Oracle 11g trigger model. Its DDL is the stored trigger text, built by the shared trigger base.
 */
public class Oracle11gTrigger extends AbstractOracleTrigger {

    public Oracle11gTrigger(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTrigger raw) {
        // Comparing against any other type throws.
        if (!(raw instanceof Oracle11gTrigger)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
