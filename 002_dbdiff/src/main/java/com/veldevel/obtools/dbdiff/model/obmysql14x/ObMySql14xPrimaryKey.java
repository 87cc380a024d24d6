/*
 * Models an ObMySql14x primary key, renders its clause and decides whether a table's key has to be
 * replaced. buildGrammar first checks generated columns, then writes an optional constraint name
 * and the column list from joinConstraintColumns. That list drops column prefix lengths and
 * records a conversion warning when it does. compareTo compares the rendered column lists and,
 * when they differ, emits a drop of the existing primary key followed by an add of this one.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.obmysql.AbstractObMySqlConstraint;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ObMySql14xPrimaryKey extends AbstractObMySqlConstraint {

    public ObMySql14xPrimaryKey(ObMySql14xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {

        // Any exception from this check escapes before any text is built.
        this.checkConstraintOnGeneratedColumns();

        final StringBuilder sb = new StringBuilder();
        String constraintName = getConstraintName();

        // A blank name, or the name PRIMARY in any case, is left out, giving just "primary
        // key(...)"; any other name gives "constraint <name> primary key(...)".
        if (StringUtils.isNotBlank(constraintName)&& !"PRIMARY".equalsIgnoreCase(constraintName)) {
            sb.append("constraint ").append(this.wrapAndEscape(constraintName)).append(" ");
        }
        return sb.append("primary key").append(joinConstraintColumns());
    }

    @Override
    public StringBuilder joinConstraintColumns() {
        StringBuilder target = new StringBuilder();

        Collection<KeyColumn> cols = getConstraintColumns();
        if (CollectionUtils.isEmpty(cols)) {
            return target;
        }

        // origin records the declared columns including their prefix lengths, while target is the
        // same list without them and is what gets emitted. For example, column a with sub-part 10
        // plus column b gives origin "a(10), b" and target "a, b" (names shown unwrapped).
        StringBuilder origin = new StringBuilder();
        for (Iterator<KeyColumn> iter = cols.iterator(); iter.hasNext();) {
            KeyColumn col = iter.next();

            String wrapped = wrapAndCase(col.getColumnName(), "columnCase");

            origin.append(wrapped);
            target.append(wrapped);

            String subPart = col.getSubPart();
            if (StringUtils.isNotBlank(subPart)) {
                origin.append("(").append(subPart).append(")");
            }

            if (iter.hasNext()) {
                origin.append(", ");
                target.append(", ");
            }
        }

        // The warning fires only when at least one column had a sub-part, and it reports the
        // prefix length being dropped.
        if (StringUtils.notEquals(origin, target)) {
            ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    "primary key(" + origin + ") -> primary key(" + target + ")");
        }

        return enclose(target);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {

        if (!(other instanceof ObMySql14xPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        try {
            List<ObjectDefine> objectDefines = new ArrayList<>();
            ObMySql14xPrimaryKey target = (ObMySql14xPrimaryKey) other;

            // Both sides are rendered without prefix lengths, so keys that differ only in sub-part
            // compare as equal, while column order still matters; rendering can also record the
            // conversion warning.
            String srcColumnString = joinConstraintColumns().toString();
            String dstColumnString = target.joinConstraintColumns().toString();

            if (StringUtils.notEquals(srcColumnString, dstColumnString)) {
                StringBuilder drop = new StringBuilder();
                drop.append("alter table ").append(this.getSchemaObjectName());
                // The semicolon is written directly into the statement text.
                drop.append(" drop primary key;");

                StringBuilder add = new StringBuilder();
                add.append("alter table ").append(this.getSchemaObjectName());
                // Rebuilding through buildGrammar repeats the generated-column check, and its
                // exception is caught below.
                add.append(" add ").append(this.buildGrammar()).append(";");

                objectDefines.add(new DropObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), drop.toString()));
                objectDefines.add(new CreateObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), add.toString()));
            }
            return objectDefines;

        } catch (UnsupportedGrammarException e) {
            // Reports the whole comparison as unsupported rather than returning a drop without its
            // add.
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), e.getMessage()));
        }
    }
}
