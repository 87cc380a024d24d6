package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.model.AbstractType;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleType;

import java.util.List;

/**
 * Oracle 11g type specification. Its DDL is the stored type text, built by the shared type base.
 */
public class Oracle11gType extends AbstractOracleType {

    public Oracle11gType(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractType raw) {
        // Comparing against any other type throws.
        if (!(raw instanceof Oracle11gType)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
