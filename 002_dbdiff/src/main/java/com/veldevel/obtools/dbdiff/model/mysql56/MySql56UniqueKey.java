/*
 * Writes one MySQL unique key as a named constraint clause for use inside CREATE TABLE.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;

import java.util.List;

public class MySql56UniqueKey extends AbstractMySqlConstraint {

    public MySql56UniqueKey(MySql56Schema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The output shape is CONSTRAINT, the name, UNIQUE KEY and the joined columns, then an
        // optional mapped index type and an optional comment.
        sb.append("CONSTRAINT ").append(wrapAndEscape(getConstraintName()));
        sb.append(" UNIQUE KEY").append(joinConstraintColumns());


        // The index type is passed through safetyMapping with the index type mapping table rather
        // than copied as given.
        sb.append(safetyMapping(getIndexTypeMapping(), getIndexType()));
        String indexComment = getIndexComment();
        if (StringUtils.isNotBlank(indexComment)) {
            // The comment sits inside double quotes, so it is escaped with the column helper for
            // double-quoted text; blank comments are left out.
            sb.append(" COMMENT \"")
                .append(AbstractMySqlColumn.escapeDoubleQuoted(indexComment))
                .append("\"");
        }

        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        if (!(other instanceof MySql56UniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

}
