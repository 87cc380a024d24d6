/*
 * Renders MySQL 5.6 table partitioning; the shared MySQL partition base builds the clause, and
 * this class adds only the per-partition COMMENT and TABLESPACE options.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;

import java.util.List;

public class MySql56TablePartition extends AbstractMySqlTablePartition {

    public MySql56TablePartition(MySql56Schema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        return super.buildGrammar();
    }

    @Override
    protected void appendOptions(StringBuilder sb, AbstractMySqlTablePartition.MySqlPartitionItem item) {
        // Single quotes in the comment are doubled, so a comment of it's is written as
        // COMMENT='it''s'; a blank comment adds nothing.
        String partitionComment = item.getPartitionComment();
        if (StringUtils.isNotBlank(partitionComment)) {
            // partition options : comment
            sb.append(" COMMENT='")
                .append(partitionComment.replace("'", "''"))
                .append("'");
        }
        // A blank tablespace name is skipped; otherwise the name is written inside single quotes.
        String tablespaceName = item.getTablespaceName();
        if (StringUtils.isNotBlank(tablespaceName)) {
            // partition options : tablespace
            sb.append(" TABLESPACE='")
                .append(tablespaceName)
                .append("'");
        }
    }


    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition other) {
        if (!(other instanceof MySql56TablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    @Override
    public boolean isCompositePartitioned() {
        // Composite means a non-blank subpartition method is set: HASH gives true, while an empty
        // or whitespace-only method gives false.
        return StringUtils.isNotBlank(getSubPartitionMethod());
    }

}
