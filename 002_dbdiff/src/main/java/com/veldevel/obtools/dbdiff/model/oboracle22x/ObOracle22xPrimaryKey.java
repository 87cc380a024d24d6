/*
 * Builds the primary key clause and, when compared with a target key, the ALTER statements that
 * bring the target in line with this key. buildGrammar writes an optional CONSTRAINT name, then
 * PRIMARY KEY and the joined column list, and adds status and validation options only outside dump
 * operations. compareTo first queues a rename when the names differ. If the column lists differ,
 * it replaces that rename with a drop-and-add pair whose add half comes from buildGrammar. A
 * grammar failure comes back as one unsupported entry instead of an exception.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle.AbstractObOracleConstraint;

import java.util.ArrayList;
import java.util.List;

public class ObOracle22xPrimaryKey extends AbstractObOracleConstraint {

    public ObOracle22xPrimaryKey(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // A blank name leaves the key unnamed, so the clause starts directly with PRIMARY KEY.
        if (StringUtils.isNotBlank(getConstraintName())) {
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        sb.append("PRIMARY KEY").append(joinConstraintColumns());
        String status = this.getStatus();
        String validated = this.getValidated();
        // For a dump the clause ends after the column list, so status and validation options are
        // never written there.
        if (super.getSchema().isDumpOperation()) {
            return sb;
        }
        // Options are appended only when the key is disabled or not validated, and then both
        // mapped values are appended whichever condition matched; e.g. ENABLED with NOT VALIDATED
        // appends both, while ENABLED with VALIDATED appends nothing.
        if ("DISABLED".equalsIgnoreCase(status) || "NOT VALIDATED".equalsIgnoreCase(validated)) {
            sb.append(this.safetyMapping(OPTION_MAPPING, status));
            sb.append(this.safetyMapping(OPTION_MAPPING, validated));
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint object) {
        // Comparing with any other constraint class is rejected with an exception rather than
        // producing an empty diff.
        if (!(object instanceof ObOracle22xPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        try {
            List<ObjectDefine> objectDefines = new ArrayList<>();
            ObOracle22xPrimaryKey targetObj = (ObOracle22xPrimaryKey) object;
            // The rename goes from the target's name to this object's name, treating this object
            // as the desired state.
            if (StringUtils.notEquals(getConstraintName(), targetObj.getConstraintName())) {
                StringBuilder sb = new StringBuilder("ALTER TABLE ");
                sb.append(this.getSchemaObjectName()).append(" RENAME CONSTRAINT ");
                sb.append(wrap(targetObj.getConstraintName()));
                sb.append(" TO ").append(wrap(getConstraintName())).append(";");
                objectDefines.add(new AlterObjectDefine(ObjectType.TABLE, getSimpleObjectName(),
                        sb.toString()));
            }
            // Columns are compared as the strings rendered by joinConstraintColumns, so any
            // difference in that text triggers the rebuild.
            String currColumns = this.joinConstraintColumns().toString();
            String targetColumns = targetObj.joinConstraintColumns().toString();
            if (StringUtils.notEquals(currColumns, targetColumns)) {
                StringBuilder sb1 = new StringBuilder();
                sb1.append("ALTER TABLE ").append(this.getSchemaObjectName());
                // The target key is dropped with CASCADE and then re-added from this object's
                // grammar, under this object's name, so no rename is listed. The drop entry is
                // added to the list before the add entry.
                sb1.append(" DROP CONSTRAINT ").append(wrap(targetObj.getConstraintName())).append(" CASCADE;");
                StringBuilder sb2 = new StringBuilder();
                sb2.append("ALTER TABLE ").append(this.getSchemaObjectName());
                sb2.append(" ADD ").append(this.buildGrammar()).append(";");
                objectDefines.clear();
                objectDefines.add(new DropObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(),
                        sb1.toString()));
                objectDefines.add(new AlterObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(),
                        sb2.toString()));
            }
            return objectDefines;
        } catch (UnsupportedGrammarException e) {
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), e.getMessage()));
        }
    }

}
