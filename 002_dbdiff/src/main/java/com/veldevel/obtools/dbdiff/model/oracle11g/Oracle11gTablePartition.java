package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;

import java.util.List;

/**
 * Oracle 11g table partition. The clause comes from the shared Oracle partition base; only types
 * the partition templates cannot express are rejected here.
 */
public class Oracle11gTablePartition extends AbstractOracleTablePartition {

    public Oracle11gTablePartition(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        String partitionType = getPartTypeMapping().get(getPartitioningType());
        // REFERENCE partitions need the parent's foreign key, which the clause does not carry.
        if (StringUtils.isBlank(partitionType) || "REFERENCE".equals(partitionType)) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(), "The table partition type: "
                    + getPartitioningType() + " is unsupported");
        }
        if (isComposite()) {
            return buildCompositePartitionGrammar(partitionType);
        }
        return buildNonCompositePartitionGrammar(partitionType);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition raw) {
        // Comparing against any other partition type throws.
        if (!(raw instanceof Oracle11gTablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
