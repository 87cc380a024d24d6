/*
 * Renders an OBKV column family's primary key clause on the MySQL constraint base. The clause
 * carries the key columns in their stored order, and comparison against a constraint of any other
 * type is rejected.
 */
package com.veldevel.obtools.dbdiff.model.obkv;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;

import java.util.Iterator;
import java.util.List;

public class ObKVPrimary extends AbstractMySqlConstraint {

    public ObKVPrimary(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // The result begins with "primary key ". A non-blank constraint name follows as-is,
        // neither quoted nor escaped. The escaped column list then comes last, joined by ", " and
        // passed to enclose. For example, with name pk and columns K and Q, the list is the
        // wrapped K, ", ", then the wrapped Q. An empty column list still calls enclose on an
        // empty builder.
        StringBuilder sb = new StringBuilder();
        sb.append("primary key ");
        if (StringUtils.isNotBlank(getConstraintName())) {
            sb.append(getConstraintName()).append(" ");
        }
        StringBuilder columnStr = new StringBuilder();
        Iterator<KeyColumn> iter = getConstraintColumns().iterator();
        while (iter.hasNext()) {
            KeyColumn column = iter.next();
            columnStr.append(wrapAndEscape(column.getColumnName()));
            if (iter.hasNext()) {
                columnStr.append(",").append(" ");
            }
        }
        sb.append(enclose(columnStr));
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint defineObject) {
        // Only another ObKVPrimary may be compared, so a key from another model fails instead of
        // producing a cross-dialect diff.
        if (!(defineObject instanceof ObKVPrimary)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
