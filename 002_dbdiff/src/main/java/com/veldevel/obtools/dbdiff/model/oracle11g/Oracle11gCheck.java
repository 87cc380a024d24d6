/*
 * Renders an Oracle CHECK constraint for a table but never returns it inline. buildGrammar
 * assembles the clause from the search condition, the naming flag and the option columns, reports
 * it through ChangeUtils as a DISCARD warning, and returns an empty builder on every path. Only a
 * status other than DISABLED also hands ChangeUtils an ALTER TABLE statement that re-adds the
 * constraint. The MapField annotation maps searchCondition onto ObMySql32xCheck.checkClause.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql32xCheck;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleConstraint;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.List;

public class Oracle11gCheck extends AbstractOracleConstraint {

    @MapField(targetClass = ObMySql32xCheck.class, targetField = "checkClause")
    private String searchCondition;

    public Oracle11gCheck(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        String searchCondition = getSearchCondition();
        // A blank condition leaves nothing to put inside CHECK, so the constraint is dropped with
        // a warning before any other getter is read.
        if (StringUtils.isBlank(searchCondition)) {
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                             "The CHECK constraint is discarded as SEARCH_CONDITION is NULL");
            return sb;
        }
        // 约束名称
        if ("USER NAME".equals(getGenerated())) {
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        // 强制校验
        sb.append("CHECK").append(enclose(getSearchCondition()));
        sb.append(safetyMapping(OPTION_MAPPING, getDeferrable()));
        sb.append(safetyMapping(OPTION_MAPPING, getDeferred()));
        sb.append(safetyMapping(OPTION_MAPPING, getRely()));
        // 校验或者失效
        String status = getStatus();
        String validated = getValidated();
        // discard copies the clause so far and adds status and validated. It is the text quoted in
        // both later messages, followed by ' -> [NULL]' to show that it is dropped.
        StringBuilder discard = new StringBuilder(sb);
        discard.append(safetyMapping(OPTION_MAPPING, status));
        discard.append(safetyMapping(OPTION_MAPPING, validated));
        // equalsIgnoreCase also matches lower-case disabled. A disabled check is only logged, with
        // no ALTER statement offered.
        if ("DISABLED".equalsIgnoreCase(status)) {
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                             discard + " -> [NULL]");
            return new StringBuilder(0);
        }
        // For any other status the clause becomes ALTER TABLE <schemaObjectName> ADD
        // <clause><status><validated>. That text goes to warn as the extra argument, and the
        // method still returns an empty builder.
        StringBuilder alter = new StringBuilder();
        alter.append("ALTER TABLE ").append(getSchemaObjectName());
        alter.append(" ADD ").append(sb);
        alter.append(safetyMapping(OPTION_MAPPING, status));
        alter.append(safetyMapping(OPTION_MAPPING, validated));
        ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                         discard + " -> [NULL]", alter.toString());
        return new StringBuilder(0);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint raw) {
        // Any argument that is not an Oracle11gCheck, null included, raises
        // UnmatchedObjectTypeException.
        if (!(raw instanceof Oracle11gCheck)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    /*********************************************
     * getter and setter
     *********************************************/

    @Override
    public String getSearchCondition() {
        return searchCondition;
    }

    @Override
    public void setSearchCondition(String searchCondition) {
        this.searchCondition = searchCondition;
    }
}
