/*
 * Package body for the OBORACLE 2.2.x model, whose DDL comes entirely from the Oracle base class.
 * compareTo compares only the body text. Identical text gives an empty list, and any difference
 * re-emits the complete source body definition, with no drop before it.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractPackageBody;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOraclePackageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>OBORACLE2.2.x package body 类</h1>
 */
public class ObOracle22xPackageBody extends AbstractOraclePackageBody {

    public ObOracle22xPackageBody(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return super.buildDefinition();
    }

    /**
     * Any argument that is not an ObOracle22xPackageBody throws UnmatchedObjectTypeException. The
     * text is compared exactly with equals, so a change in whitespace or case alone causes a
     * rebuild. An UnsupportedGrammarException from buildDefinition is reported as one
     * UnsupportedObjectDefine of type PACKAGE_BODY.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractPackageBody other) {
        if (!(other instanceof ObOracle22xPackageBody)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        ObOracle22xPackageBody target = (ObOracle22xPackageBody)other;

        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!getText().equals(target.getText())) {
            try {
                objectDefines.addAll(buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.PACKAGE_BODY, getSimpleObjectName(),
                        e.getMessage()));
            }
        }

        return objectDefines;
    }
}
