/*
 * Generates procedure definitions for this schema type and compares two procedures by their source
 * text. buildDefinition refuses any origin database that is not an Oracle type and otherwise
 * delegates to the inherited Oracle builder. compareTo regenerates the whole definition when the
 * texts differ and turns a refusal into an unsupported entry.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleProcedure;

import java.util.List;

public class ObOracle22xProcedure extends AbstractOracleProcedure {
    public ObOracle22xProcedure(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // The origin type is the database the procedure was read from, and only Oracle-family
        // origins pass this check.
        DbType originDbType = this.getOriginDbType();
        if (!originDbType.isOracleType()) {
            throw new UnsupportedGrammarException(getSchemaObjectName(),
                    "Origin dbType is not allowed to convert to OBORACLE procedures: " + originDbType);
        }
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractProcedure source) {
        if (!(source instanceof ObOracle22xProcedure)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        ObOracle22xProcedure targetProcedure = (ObOracle22xProcedure) source;
        List<ObjectDefine> record = Lists.newArrayList(new ObjectDefine[0]);
        // Texts are compared exactly, so even a whitespace difference emits a full redefinition;
        // equals is called on this side's text, so it must be non-null.
        if (!this.getText().equals(targetProcedure.getText())) {
            try {
                // A changed procedure is emitted as its full definition rather than an alter, and
                // the origin check can turn that into an unsupported entry.
                record.addAll(this.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                record.add(new UnsupportedObjectDefine(ObjectType.PROCEDURE,
                        this.getSimpleObjectName(), e.getMessage()));
            }
        }
        return record;
    }
}
