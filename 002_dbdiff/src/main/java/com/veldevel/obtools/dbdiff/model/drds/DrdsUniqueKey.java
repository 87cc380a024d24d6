/*
 * Builds the DRDS unique-key clause from the constraint name, its columns, a mapped index type and
 * an optional comment, and rejects comparison against any other constraint type.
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

public class DrdsUniqueKey extends AbstractMySqlConstraint {


    public DrdsUniqueKey(DrdsSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CONSTRAINT ").append(wrapAndEscape(getConstraintName()));
        sb.append(" UNIQUE KEY").append(joinConstraintColumns());

        // No separator is added between the joined column list and this value, so any spacing
        // before the index type has to come from the mapped value itself.
        sb.append(safetyMapping(getIndexTypeMapping(), getIndexType()));

        String indexComment = getIndexComment();
        // A null or blank comment adds nothing; otherwise the text is escaped for a double-quoted
        // literal because it sits between " characters, so a comment abc becomes COMMENT "abc".
        if (StringUtils.isNotBlank(indexComment)) {
            sb.append(" COMMENT \"").append(AbstractMySqlColumn.escapeDoubleQuoted(indexComment)).append("\"");
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint abstractConstraint) {
        if (!(abstractConstraint instanceof DrdsUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
