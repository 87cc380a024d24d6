/*
 * A DRDS partition attached to an index, rendering exactly like the table partition while only
 * accepting other index partitions for comparison.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;

import java.util.List;

public class DrdsIndexPartition extends AbstractDrdsPartition {

    public DrdsIndexPartition(DrdsSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return super.buildGrammar();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition other) {
        // Narrower than the parent check: a DRDS table partition that is not an index partition is
        // rejected with UnmatchedObjectTypeException.
        if (!(other instanceof DrdsIndexPartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
