/*
 * Renders a foreign key constraint for AnalyticDB MySQL only so it can be reported. AdbMySqlTable
 * passes this text into a discard warning instead of its CREATE TABLE statement.
 */
package com.veldevel.obtools.dbdiff.model.adbmysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.List;

public class AdbMySqlForeignKey extends AbstractMySqlConstraint {

    public AdbMySqlForeignKey(AdbMySqlSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // The discard warning is logged on every call, before any text is built, under the TABLE
        // type and this key's simple object name.
        ChangeUtils.warn(ObjectType.TABLE, getSimpleObjectName(), ChangeInfo.ChangeType.DISCARD,
                "Foreign key is invalid in AnalyticDB MySQL.");
        StringBuilder sb = new StringBuilder(256);
        sb.append("constraint ").append(wrap(getConstraintName()));
        sb.append(" foreign key").append(joinForeignConstraintColumns());
        sb.append(" references ").append(getRefOwnerTableName());
        sb.append(joinRefConstraintColumns());
        String matchOption = getMatchOption();
        // A blank option or NONE adds no match clause; for example, FULL gives " match FULL".
        if (StringUtils.isNotBlank(matchOption) && !"NONE".equals(matchOption)) {
            sb.append(" match ").append(matchOption);
        }
        // safetyMapping turns the stored delete and update rules into clause text through the two
        // mapping tables, with the delete rule first.
        sb.append(safetyMapping(DELETE_RULE_MAPPING, getDeleteRule()))
                .append(safetyMapping(UPDATE_RULE_MAPPING, getUpdateRule()));
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // Only another AdbMySqlForeignKey is accepted; other types throw.
        if (!(other instanceof AdbMySqlForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
