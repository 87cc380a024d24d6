/*
 * Renders the PRIMARY KEY clause from Oracle constraint metadata for use inside a table
 * definition. buildGrammar builds the optional constraint name, the column list and the
 * deferrable, deferred and rely options. Outside dump operations, it then drops disabled or
 * not-validated keys and logs a DISCARD warning. compareTo accepts only another
 * Oracle11gPrimaryKey.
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

public class Oracle11gPrimaryKey extends AbstractOracleConstraint {

    public Oracle11gPrimaryKey(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // Only user-named constraints keep their CONSTRAINT name; for any other generated value
        // the clause is left unnamed.
        if ("USER NAME".equals(getGenerated())) {
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        sb.append("PRIMARY KEY").append(this.joinConstraintColumns());

        // OPTION_MAPPING: matching DEFERRABLE/INITIALLY DEFERRED/RELY
        sb.append(safetyMapping(OPTION_MAPPING, this.getDeferrable()));
        sb.append(safetyMapping(OPTION_MAPPING, this.getDeferred()));
        sb.append(safetyMapping(OPTION_MAPPING, this.getRely()));

        // TODO: does not support disable/enable、validate/novalidate
        String status = this.getStatus();
        String validated = this.getValidated();
        // In a dump operation the clause is returned before the status checks, so disabled or
        // unvalidated keys are still emitted.
        if (super.getSchema().isDumpOperation()) {
            return sb;
        }
        // Either DISABLED status or NOT VALIDATED, compared ignoring case, discards the key. The
        // warning logs the full clause with both values mapped, and the empty builder returned
        // means the caller gets no primary key text.
        if ("DISABLED".equalsIgnoreCase(status) || "NOT VALIDATED".equalsIgnoreCase(validated)) {
            // 复制源端再添加，结果仅提示用
            StringBuilder discard = new StringBuilder(sb);
            discard.append(safetyMapping(OPTION_MAPPING, status));
            discard.append(safetyMapping(OPTION_MAPPING, validated));
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD, discard + " -> [NULL]");
            return new StringBuilder(0);
        } else {
            return sb;
        }
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint source) {
        if (!(source instanceof Oracle11gPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }
}
