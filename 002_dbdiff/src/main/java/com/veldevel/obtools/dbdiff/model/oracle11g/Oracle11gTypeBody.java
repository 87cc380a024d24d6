package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractTypeBody;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTypeBody;

import java.util.List;

/**
 * Oracle 11g type body. Its DDL is the stored body text, built by the shared type body base.
 */
public class Oracle11gTypeBody extends AbstractOracleTypeBody {

    public Oracle11gTypeBody(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTypeBody raw) {
        // Comparing against any other type throws.
        if (!(raw instanceof Oracle11gTypeBody)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
