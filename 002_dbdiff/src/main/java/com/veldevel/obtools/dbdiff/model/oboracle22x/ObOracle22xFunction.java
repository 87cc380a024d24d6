/*
 * Models a function in this target schema and decides how it is emitted. buildDefinition refuses
 * to convert a function whose origin database is not an Oracle type and otherwise defers to the
 * parent. compareTo regenerates the full source definition whenever the two function texts differ.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleFunction;

import java.util.List;

public class ObOracle22xFunction extends AbstractOracleFunction {

    public ObOracle22xFunction(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Checking the origin type first stops non-Oracle bodies from being carried into this
        // target.
        DbType originType = getOriginDbType();
        if (!originType.isOracleType()) {
            throw new UnsupportedGrammarException(getSchemaObjectName(),
                    "Origin dbType is not allowed to convert to OBORACLE functions: " + originType);
        }
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractFunction other) {
        if (!(other instanceof ObOracle22xFunction)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        ObOracle22xFunction target = (ObOracle22xFunction) other;

        List<ObjectDefine> objectDefines = Lists.newArrayList();
        // The comparison is exact string equality, so any whitespace or case change in the text
        // triggers a rebuild.
        if (!this.getText().equals(target.getText())) {
            try {
                // The whole definition of this source function is emitted rather than an
                // incremental change.
                objectDefines.addAll(this.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                // A rejected origin type is turned into an unsupported define for this function
                // instead of propagating.
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.FUNCTION, this.getSimpleObjectName(),
                        e.getMessage()));
            }
        }
        // The list is empty when the two texts are identical.
        return objectDefines;
    }
}
