/*
 * Models an Oracle-style CHECK constraint and turns it into SQL. buildGrammar rewrites the search
 * condition for the origin db type. In a dump it returns the full clause with its status and
 * validation options. Outside a dump it reports the check through ChangeUtils.warn and returns an
 * empty builder. compareTo diffs this check against a target: a changed condition yields a drop
 * plus an add built in dump mode, and otherwise a changed name yields a rename.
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
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.mapper.expression.ExpressionRewriterFactory;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql80Check;
import com.veldevel.obtools.dbdiff.model.oboracle.AbstractObOracleConstraint;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.List;

public class ObOracle22xCheck extends AbstractObOracleConstraint {

    /**
     * When true, buildGrammar returns only the rewritten condition, with no CHECK keyword, name or
     * options.
     */
    private boolean complete = false;

    @MapField(
        targetClass = MySql80Check.class,
        targetField = "checkClause"
    )
    private String searchCondition;

    public ObOracle22xCheck(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {

        StringBuilder sb = new StringBuilder();
        String searchCondition = this.getSearchCondition();
        // A blank or null condition gives an empty clause, and the discard is reported as a
        // warning.
        if (StringUtils.isBlank(searchCondition)) {
            ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                "The CHECK constraint is discarded as SEARCH_CONDITION is NULL");
            return sb;
        }

        searchCondition = ExpressionRewriterFactory.getRewriter(getGlobal(), getOriginDbType())
            .rewriteCheckExpr(searchCondition.trim());

        if (this.isComplete()) {
            return sb.append(searchCondition);
        }

        // Only user-given names are written; a system-generated name is left out of the clause.
        if (StringUtils.isNotBlank(this.getConstraintName())
            && this.isUserGenerated()) {
            sb.append("CONSTRAINT ").append(wrap(this.getConstraintName())).append(" ");
        }

        // Parentheses are added only when no outer pair already spans the whole condition. For
        // example, (a > 0) stays as it is, while (a) OR (b) becomes ((a) OR (b)).
        if (isEnclosed(searchCondition)) {
            sb.append("CHECK ").append(searchCondition);
        } else {
            sb.append("CHECK ").append("(").append(searchCondition).append(")");
        }

        String status = this.getStatus();
        String validated = this.getValidated();
        // In a dump, the status and validated options follow the clause. Each is looked up in
        // OPTION_MAPPING through safetyMapping.
        if (super.getSchema().isDumpOperation()) {
            sb.append(this.safetyMapping(OPTION_MAPPING, status));
            return sb.append(this.safetyMapping(OPTION_MAPPING, validated));
        }

        // The copy is taken before any options are added, so sb stays free of them for the ALTER
        // below. The copy with options is used only in the warning text.
        StringBuilder discard = new StringBuilder(sb);
        discard.append(this.safetyMapping(OPTION_MAPPING, status));
        discard.append(this.safetyMapping(OPTION_MAPPING, validated));
        // A disabled check yields only a warning, with no statement to run.
        if ("DISABLED".equalsIgnoreCase(status)) {
            ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                discard + " -> [NULL]");
            return new StringBuilder(0);
        }

        StringBuilder alter = new StringBuilder();
        alter.append("ALTER TABLE ").append(this.getSchemaObjectName());
        alter.append(" ADD ").append(sb);
        // Options are added to the ALTER only when OBORACLE_2270.isPriorFrom accepts the db type.
        if (DbType.OBORACLE_2270.isPriorFrom(this.getDbType())) {
            alter.append(this.safetyMapping(OPTION_MAPPING, status));
            alter.append(this.safetyMapping(OPTION_MAPPING, validated));
        }
        // An enabled check is reported with a ready ALTER TABLE ... ADD statement. The empty
        // return keeps the check out of the clause the caller builds.
        ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
            discard + " -> [NULL]", terminate(alter));

        return new StringBuilder(0);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint raw) {
        if (!(raw instanceof ObOracle22xCheck)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        String objectName = this.getSimpleObjectName();
        List<ObjectDefine> objectDefines     = new ArrayList<>();
        ObOracle22xCheck   target      = (ObOracle22xCheck) raw;
        String      srcConstraintName = this.getConstraintName();
        String      dstConstraintName = target.getConstraintName();

        String srcSearchCondition = this.getSearchCondition();
        String dstSearchCondition = target.getSearchCondition();

        try {
            // A condition counts as changed only if it differs as stored and still differs after
            // backquotes and double quotes are stripped from either side. For example, "A" > 0
            // against A > 0 matches once the source is stripped, so no drop is listed.
            if (StringUtils.notEquals(srcSearchCondition, dstSearchCondition)
                && (dstSearchCondition == null || StringUtils.notEquals(srcSearchCondition,
                dstSearchCondition.replaceAll("[`\"]", "")))
                && (srcSearchCondition == null || StringUtils.notEquals(srcSearchCondition.replaceAll("[`\"]", ""),
                dstSearchCondition))) {

                StringBuilder drop = new StringBuilder();
                drop.append("ALTER TABLE ").append(this.getSchemaObjectName());
                drop.append(" DROP CONSTRAINT ")
                    .append(wrap(dstConstraintName))
                    .append(" CASCADE;");

                StringBuilder add = new StringBuilder();
                add.append("ALTER TABLE ").append(this.getSchemaObjectName());
                // Outside a dump buildGrammar leaves the check out (empty), so the clause is built
                // as for a dump, where it stays whole with its options.
                boolean dumpOperation = super.getSchema().isDumpOperation();
                // The previous dump flag is restored in finally, so the schema's flag is unchanged
                // even when buildGrammar throws.
                super.getSchema().setDumpOperation(true);
                try {
                    add.append(" ADD ")
                        .append(buildGrammar())
                        .append(";");
                } finally {
                    super.getSchema().setDumpOperation(dumpOperation);
                }

                // The add is nested in the drop entry as its follow-up rather than listed on its
                // own.
                objectDefines.add(new DropObjectDefine(ObjectType.TABLE, objectName,
                    drop.toString(), Lists.newArrayList(
                    new ObjectDefine[]{new AlterObjectDefine(ObjectType.TABLE, objectName, add.toString())})));
            }

            // The rename runs from the target's name to the source's name and is only emitted when
            // no drop and add was listed.
            if (objectDefines.isEmpty() && StringUtils.notEquals(srcConstraintName, dstConstraintName)) {
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE ").append(this.getSchemaObjectName())
                    .append(" RENAME CONSTRAINT ");
                sb.append(wrap(dstConstraintName)).append(" TO ").append(wrap(srcConstraintName))
                    .append(";");
                objectDefines.add(
                    new AlterObjectDefine(ObjectType.TABLE, objectName, sb.toString()));
            }

            return objectDefines;
        } catch (UnsupportedGrammarException e) {
            return Lists.newArrayList(
                new ObjectDefine[]{new UnsupportedObjectDefine(ObjectType.TABLE, objectName, e.getMessage())});
        }
    }

    /**
     * Counts depth outside single-quoted text. If depth returns to zero before the last character,
     * the first parenthesis closes early and the result is false. For (a) OR (b), depth reaches
     * zero at index 2, so the result is false; for (a OR (b)) it reaches zero only at the end, so
     * the result is true.
     */
    private static boolean isEnclosed(String condition) {
        if (!condition.startsWith("(") || !condition.endsWith(")")) {
            return false;
        }
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < condition.length(); i++) {
            char c = condition.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')' && --depth == 0 && i < condition.length() - 1) {
                return false;
            }
        }
        return true;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @Override
    public String getSearchCondition() {
        return searchCondition;
    }

    @Override
    public void setSearchCondition(String searchCondition) {
        this.searchCondition = searchCondition;
    }
}
