/*
 * Renders a PolarX unique key as a CONSTRAINT name UNIQUE KEY clause inside the column list of
 * PolarXTable's CREATE TABLE statement. The clause holds the key columns, the mapped index type
 * and an escaped comment, and the class also keeps a mutable list of covering columns.
 */
package com.veldevel.obtools.dbdiff.model.polarx;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;

import java.util.ArrayList;
import java.util.List;

public class PolarXUniqueKey extends AbstractMySqlConstraint {
    /**
     * getCoveringColumns returns this live list, so callers add entries to it directly.
     */
    private final List<KeyColumn> coveringColumns = new ArrayList<>();

    public PolarXUniqueKey(PolarXSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint that) {
        if (!(that instanceof PolarXUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // Unlike the primary key, the constraint name is always written, wrapped and escaped,
        // whatever its value.
        sb.append("CONSTRAINT ").append(wrapAndEscape(getConstraintName()));
        sb.append(" UNIQUE KEY").append(joinConstraintColumns());
        sb.append(safetyMapping(getIndexTypeMapping(), getIndexType()));
        String indexComment = getIndexComment();
        if (StringUtils.isNotBlank(indexComment)) {
            // Uses upper-case COMMENT with the escaped value in double quotes, so a comment of x
            // appears as COMMENT followed by x in quotes.
            sb.append(" COMMENT \"").append(AbstractMySqlColumn.escapeDoubleQuoted(indexComment)).append("\"");
        }
        return sb;
    }

    public List<KeyColumn> getCoveringColumns() {
        return coveringColumns;
    }
}
