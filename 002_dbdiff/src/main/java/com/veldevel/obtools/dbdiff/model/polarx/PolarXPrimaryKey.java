/*
 * Renders the PRIMARY KEY clause that PolarXTable places inside the column list of its CREATE
 * TABLE statement. The clause holds an optional constraint name, the key columns, a mapped index
 * type and an escaped comment.
 */
package com.veldevel.obtools.dbdiff.model.polarx;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;

import java.util.List;

public class PolarXPrimaryKey extends AbstractMySqlConstraint {

    public PolarXPrimaryKey(PolarXSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint that) {
        if (!(that instanceof PolarXPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        String constraintName = getConstraintName();
        // A name of PRIMARY, in any letter case, is left out because it is the default name of a
        // MySQL primary key. Any other non-blank name becomes a prefix, so pk_id gives constraint
        // followed by the wrapped pk_id.
        if (StringUtils.isNotBlank(constraintName) && !"PRIMARY".equalsIgnoreCase(constraintName)) {
            sb.append("constraint ").append(wrap(constraintName)).append(" ");
        }
        sb.append("PRIMARY KEY").append(joinConstraintColumns());
        // safetyMapping looks the index type up in the index type mapping, and its result follows
        // the column list directly.
        sb.append(safetyMapping(getIndexTypeMapping(), getIndexType()));
        String indexComment = getIndexComment();
        if (StringUtils.isNotBlank(indexComment)) {
            sb.append(" comment \"").append(AbstractMySqlColumn.escapeDoubleQuoted(indexComment)).append("\"");
        }
        return sb;
    }
}
