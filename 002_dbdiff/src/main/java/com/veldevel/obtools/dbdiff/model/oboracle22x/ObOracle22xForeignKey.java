/*
 * Builds the DDL text for a foreign-key constraint and compares two foreign keys of this kind.
 * buildForeignKeyGrammar assembles the FOREIGN KEY clause and is shared by both paths. In a dump
 * operation buildGrammar returns that clause unchanged. Otherwise it logs the constraint through
 * ChangeUtils as discarded and returns an empty builder, offering a separate ALTER TABLE ... ADD
 * statement unless the constraint is disabled. compareTo looks at the foreign columns, the
 * referenced owner and table, and the referenced column names, and answers any difference with a
 * drop followed by a re-add.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle.AbstractObOracleConstraint;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ObOracle22xForeignKey extends AbstractObOracleConstraint {

    /**
     * Matched exactly and case-sensitively against getDeleteRule(); for any other value no
     * delete-rule text is appended to the clause.
     */
    private static final List<String> SUPPORTED_DELETE_RULES = Lists.newArrayList("C", "CASCADE", "N", "SET NULL");

    public ObOracle22xForeignKey(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        /*
         * CONSTRAINT {@CONSTRAINT-NAME} FOREIGN KEY(``col-list``) REFERENCES ``tb-name``(``col-list``)
         */
        StringBuilder sb = buildForeignKeyGrammar();
        String status = getStatus();
        String validated = getValidated();

        // Dump output keeps the bare clause without the status and validation options and logs
        // nothing.
        if (super.getSchema().isDumpOperation()) {
            return sb;
        }
        // For abandoning FK, we need 'ALTER TABLE TB-NAME ADD (THE_FK_GRAMMAR)'
        StringBuilder discard = new StringBuilder(sb);
        discard.append(safetyMapping(OPTION_MAPPING, status));
        discard.append(safetyMapping(OPTION_MAPPING, validated));
        // A disabled constraint is logged at info level with no replacement statement, so it is
        // dropped from the output entirely.
        if ("DISABLED".equalsIgnoreCase(status)) {
            ChangeUtils.info(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                    discard + " -> [NULL]");
            return new StringBuilder(0);
        }
        StringBuilder alter = new StringBuilder();
        alter.append("ALTER TABLE ").append(getSchemaObjectName());
        alter.append(" ADD ").append(sb);
        // The status and validation options go into the ALTER statement only when
        // DbType.OBORACLE_2270.isPriorFrom reports true for this schema's type.
        if (DbType.OBORACLE_2270.isPriorFrom(getDbType())) {
            alter.append(safetyMapping(OPTION_MAPPING, status));
            alter.append(safetyMapping(OPTION_MAPPING, validated));
        }
        // The warning carries the terminated ALTER statement to run separately, and the empty
        // return keeps the foreign key out of the inline table definition.
        ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                discard + " -> [NULL]", terminate(alter));
        return new StringBuilder(0);
    }

    private StringBuilder buildForeignKeyGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // A blank name gives an unnamed clause that starts directly with FOREIGN KEY.
        if (StringUtils.isNotBlank(getConstraintName())) {
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        sb.append("FOREIGN KEY").append(joinForeignConstraintColumns());
        sb.append(" REFERENCES ").append(getRefOwnerTableName());
        sb.append(joinRefConstraintColumns());
        if (SUPPORTED_DELETE_RULES.contains(getDeleteRule())) {
            sb.append(safetyMapping(DELETE_RULE_MAPPING, getDeleteRule()));
        }
        return sb;
    }


    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        if (!(other instanceof ObOracle22xForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        String objectName = getSimpleObjectName();

        List<ObjectDefine> objectDefines = new ArrayList<>();
        ObOracle22xForeignKey target = (ObOracle22xForeignKey) other;
        // Column lists are compared as the text joinForeignConstraintColumns renders, so a change
        // in column order counts as a difference.
        String srcForeignColumnString = joinForeignConstraintColumns().toString();
        String dstForeignColumnString = target.joinForeignConstraintColumns().toString();
        boolean isForeignColumnsDiff = StringUtils.notEquals(srcForeignColumnString, dstForeignColumnString);

        // String concatenation turns a null owner or table into the text "null", so two nulls
        // compare as equal.
        String srcRefOwnerTableName = getRefTableOwner() + "." + getRefTableName();
        String dstRefOwnerTableName = target.getRefTableOwner() + "." + target.getRefTableName();
        boolean isRefOwnerTableNameDiff = StringUtils.notEquals(srcRefOwnerTableName, dstRefOwnerTableName);
        // Referenced columns are compared by name in list order, so "A,B" and "B,A" count as
        // different.
        String srcRefColumnString =
                getReferencedColumns().stream().map(e -> e.getColumnName()).collect(Collectors.joining(","));
        String dstRefColumnString =
                target.getReferencedColumns().stream().map(e -> e.getColumnName()).collect(Collectors.joining(","));
        boolean isRefColumnsDiff = StringUtils.notEquals(srcRefColumnString, dstRefColumnString);

        // Any difference is handled by dropping the target constraint and adding the source one again
        try {
            if (isForeignColumnsDiff || isRefOwnerTableNameDiff || isRefColumnsDiff) {
                StringBuilder drop = new StringBuilder();
                drop.append("ALTER TABLE ").append(getSchemaObjectName());
                // The drop uses the target's constraint name on the source's table name, with
                // CASCADE.
                drop.append(" DROP CONSTRAINT ").append(wrap(target.getConstraintName())).append(" CASCADE").append(";");

                StringBuilder add = new StringBuilder();
                add.append("ALTER TABLE ").append(getSchemaObjectName());
                // The grammar is built before either define is added, so if it throws, no lone
                // drop is returned.
                add.append(" ADD ").append(buildForeignKeyGrammar()).append(";");
                objectDefines.add(new DropObjectDefine(ObjectType.CONSTRAINT, objectName, drop.toString()));
                objectDefines.add(new AlterObjectDefine(ObjectType.CONSTRAINT, objectName, add.toString()));
            }
            // The list is empty when all three checks match; differences in delete rule, status or
            // validation are not checked here.
            return objectDefines;
        } catch (UnsupportedGrammarException e) {
            // The unsupported-grammar failure is reported as a single define instead of being
            // thrown.
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.CONSTRAINT, objectName, e.getMessage()));
        }
    }
}
