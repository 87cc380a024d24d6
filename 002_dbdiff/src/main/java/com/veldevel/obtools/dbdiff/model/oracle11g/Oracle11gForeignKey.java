/*
 * Renders an Oracle FOREIGN KEY constraint and returns an empty builder on every path.
 * buildGrammar builds the clause from the constrained columns, the referenced owner table and
 * columns, the delete rule and the option flags, then reports it through ChangeUtils. A DISABLED
 * key is logged at info level and dropped. Any other status is logged as a DISCARD warning that
 * carries an ALTER TABLE ADD statement re-creating the key.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleConstraint;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.List;

public class Oracle11gForeignKey extends AbstractOracleConstraint {

    public Oracle11gForeignKey(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // 约束名称
        if ("USER NAME".equals(getGenerated())) {
            // As for checks, the name is written only when GENERATED is exactly USER NAME.
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        // 外键约束
        sb.append("FOREIGN KEY").append(joinForeignConstraintColumns());
        sb.append(" REFERENCES ").append(getRefOwnerTableName());
        // 参照字段
        sb.append(joinRefConstraintColumns());
        // 报错、级联删除、参照字段设为NULL
        sb.append(safetyMapping(DELETE_RULE_MAPPING, getDeleteRule()));
        // 延迟校验
        sb.append(safetyMapping(OPTION_MAPPING, getDeferrable()));
        sb.append(safetyMapping(OPTION_MAPPING, getDeferred()));
        sb.append(safetyMapping(OPTION_MAPPING, getRely()));
        // 校验或者失效
        String status = getStatus();
        String validated = getValidated();
        // discard is a copy of sb, so status and validated never enter sb itself; the ALTER text
        // appends them again after the clause.
        StringBuilder discard = new StringBuilder(sb);
        discard.append(safetyMapping(OPTION_MAPPING, status));
        discard.append(safetyMapping(OPTION_MAPPING, validated));
        // A disabled foreign key goes to ChangeUtils.info rather than warn, unlike a disabled
        // check, and no ALTER statement is offered.
        if ("DISABLED".equalsIgnoreCase(status)) {
            ChangeUtils.info(ObjectType.TABLE, getSchemaObjectName(),
                             ChangeInfo.ChangeType.DISCARD, discard + " -> [NULL]");
            return new StringBuilder(0);
        }
        // The statement takes the form ALTER TABLE <schemaObjectName> ADD, optional CONSTRAINT
        // name, FOREIGN KEY columns, REFERENCES owner table and columns, the rule and option
        // words, then status and validated.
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
        // Any argument that is not an Oracle11gForeignKey, null included, raises
        // UnmatchedObjectTypeException.
        if (!(raw instanceof Oracle11gForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
