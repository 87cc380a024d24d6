package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndexPartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleIndexPartition;

import java.util.List;

/**
 * Oracle 11g index partition. Its grammar comes entirely from the shared Oracle index-partition
 * base.
 */
public class Oracle11gIndexPartition extends AbstractOracleIndexPartition {

    public Oracle11gIndexPartition(Oracle11gSchema schema) {
        super(schema);
    }

    /**
     * <pre>
     * CREATE INDEX tablename (column1, column2, …)
     * LOCAL	/* 和主表的分区个性匹配 * /
     *   (PARTITION partition_name_1 TABLESPACE tablesapce_name1,
     *   PARTITION partition_name_2 TABLESPACE tablesapce_name3 ......);
     *
     * CREATE INDEX indexname ON tablename (column1,column2,...)
     * GLOBAL PARTITION BY RANGE	/* 默认为Range Partition * /
     *   (column1, column2, …)	/* 此处分区字段不必同表分区字段一致 * /
     * (PARTITION p1 VALUES LESS THAN (100) TABLESPACE tbs1,	/* 分区必须升序，必须指定最大值 * /
     *  PARTITION p2 VALUES LESS THAN (MAXVALUE) TABLESPACE tbs2); /* 分区名不必默认给出 * /
     * </pre>
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // Delegates unchanged. Oracle11gIndex appends this result right after the column list and
        // before the index options.
        return super.buildGrammar();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndexPartition source) {
        // Only another Oracle11gIndexPartition is accepted. Anything else throws
        // UnmatchedObjectTypeException; a match returns null.
        if (!(source instanceof Oracle11gIndexPartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}
