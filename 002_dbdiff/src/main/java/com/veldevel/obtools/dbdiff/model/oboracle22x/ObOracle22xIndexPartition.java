/*
 * Index partition type for the OBORACLE 2.2.x model. Building the partition clause is left
 * entirely to the Oracle base class, and comparing only checks the argument's class.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndexPartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndexPartition;

import java.util.List;

/**
 * 索引分区类
 */
public class ObOracle22xIndexPartition extends AbstractOracleIndexPartition {

    public ObOracle22xIndexPartition(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return super.buildGrammar();
    }

    /**
     * Throws UnmatchedObjectTypeException for any other partition class, and otherwise returns
     * null rather than a list. ObOracle22xIndex.compareIndexPartition works out partition
     * differences by reading the partition fields directly.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractIndexPartition other) {
        if (!(other instanceof ObOracle22xIndexPartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

}
