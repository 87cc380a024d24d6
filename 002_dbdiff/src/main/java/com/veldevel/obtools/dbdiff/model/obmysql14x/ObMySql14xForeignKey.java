/*
 * Models an ObMySql14x foreign-key constraint, renders its clause and diffs it against a
 * counterpart. buildGrammar writes the constraint name, the local columns, the referenced owner
 * table and its columns, then the delete and update rules. compareTo checks three things: the
 * local columns, the referenced owner.table and the referenced column names. If any of them
 * differ, it emits a drop of the target's key followed by an add of this key's clause; otherwise
 * it returns an empty list.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.obmysql.AbstractObMySqlConstraint;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ObMySql14xForeignKey extends AbstractObMySqlConstraint {

    public ObMySql14xForeignKey(ObMySql14xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {

        StringBuilder sb = new StringBuilder();
        sb.append("constraint ").append(wrapAndEscape(getConstraintName()));
        sb.append(" foreign key").append(joinForeignConstraintColumns());
        sb.append(" references ").append(getRefOwnerTableName());
        sb.append(joinRefConstraintColumns());
        // The mapped rule text is appended right after the referenced columns, so any separating
        // space has to come from the mapped value itself.
        sb.append(this.safetyMapping(DELETE_RULE_MAPPING, this.getDeleteRule()));
        return sb.append(this.safetyMapping(UPDATE_RULE_MAPPING, this.getUpdateRule()));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {

        if (!(other instanceof ObMySql14xForeignKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        final String objectName = getSimpleObjectName();
        final List<ObjectDefine> objectDefines = new ArrayList<>();
        final ObMySql14xForeignKey target = (ObMySql14xForeignKey)other;

        String srcForeignColumnString = this.joinForeignConstraintColumns().toString();
        String dstForeignColumnString = target.joinForeignConstraintColumns().toString();
        // The rendered column lists are compared as text, so a change in column order alone counts
        // as a difference.
        boolean isForeignColumnsDiff = StringUtils.notEquals(srcForeignColumnString, dstForeignColumnString);

        // Owner and table are joined with a dot, so a same-named table under another owner still
        // counts as different.
        String srcRefOwnerTableName = this.getRefTableOwner() + "." + this.getRefTableName();
        String dstRefOwnerTableName = target.getRefTableOwner() + "." + target.getRefTableName();
        boolean isRefOwnerTableNameDiff = StringUtils.notEquals(srcRefOwnerTableName, dstRefOwnerTableName);

        // Referenced columns are compared by bare name, joined with commas; for example, [id,
        // code] becomes "id,code".
        String srcRefColumnString = this.getReferencedColumns().stream().map(e -> e.getColumnName()).collect(Collectors.joining(","));
        String dstRefColumnString = target.getReferencedColumns().stream().map(e -> e.getColumnName()).collect(Collectors.joining(","));
        boolean isRefColumnsDiff = StringUtils.notEquals(srcRefColumnString, dstRefColumnString);

        try {
            if (isForeignColumnsDiff || isRefOwnerTableNameDiff|| isRefColumnsDiff) {
                StringBuilder drop = new StringBuilder();
                // The drop names the target's constraint, while the add uses this table and this
                // key's clause, so the pair replaces the target's key with this one.
                drop.append("alter table ").append(this.getSchemaObjectName());
                drop.append(" drop foreign key ").append(wrap(target.getConstraintName()));

                StringBuilder add = new StringBuilder();
                add.append("alter table ").append(this.getSchemaObjectName());
                add.append(" add ").append(this.buildGrammar());

                objectDefines.add(new DropObjectDefine(ObjectType.CONSTRAINT, objectName, drop.toString()));
                objectDefines.add(new CreateObjectDefine(ObjectType.CONSTRAINT, objectName, add.toString()));
            }
        } catch (UnsupportedGrammarException e) {
            // A failure in buildGrammar makes the whole result a single unsupported entry instead
            // of the drop/add pair.
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.CONSTRAINT, objectName, e.getMessage()));
        }

        return objectDefines;
    }
}
