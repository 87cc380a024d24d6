/*
 * Renders a DRDS primary key as the inline PRIMARY KEY clause of a CREATE TABLE body, with
 * optional constraint name, index type and comment, and rejects comparison with other constraint
 * kinds.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;

import java.util.List;

public class DrdsPrimaryKey extends AbstractMySqlConstraint {

    public DrdsPrimaryKey(DrdsSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        String constraintName = getConstraintName();
        // A name is written only when it is non-blank and not PRIMARY in any letter case, so the
        // default primary key name is never emitted as a constraint name.
        if (StringUtils.isNotBlank(constraintName) && !"PRIMARY".equalsIgnoreCase(constraintName)) {
            sb.append("constraint ").append(wrap(constraintName)).append(" ");
        }
        // The wrapped key columns follow directly, with no space before the list.
        sb.append("PRIMARY KEY").append(joinConstraintColumns());
        // Appends the index type as translated through getIndexTypeMapping by safetyMapping.
        sb.append(safetyMapping(getIndexTypeMapping(), getIndexType()));
        String indexComment = getIndexComment();
        if (StringUtils.isNotBlank(indexComment)) {
            // Unlike the index classes, the keyword here is lowercase; the text is double-quoted
            // after escapeDoubleQuoted.
            sb.append(" comment \"").append(AbstractMySqlColumn.escapeDoubleQuoted(indexComment)).append("\"");
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // Comparing with a constraint that is not a DRDS primary key raises
        // UnmatchedObjectTypeException.
        if (!(other instanceof DrdsPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
