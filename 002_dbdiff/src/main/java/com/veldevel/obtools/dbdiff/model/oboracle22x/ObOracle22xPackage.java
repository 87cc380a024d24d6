/*
 * Package specification for the OBORACLE 2.2.x model, whose DDL is whatever the Oracle base class
 * builds. compareTo compares only the package text. Identical text gives no statements, and any
 * difference re-emits the full source definition, with no drop before it.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractPackage;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOraclePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>OBORACLE2.2.x package 类</h1>
 */
public class ObOracle22xPackage extends AbstractOraclePackage {

    public ObOracle22xPackage(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return super.buildDefinition();
    }

    /**
     * A target of another class throws UnmatchedObjectTypeException. The text is compared exactly
     * with equals, so a change in whitespace or case alone causes a rebuild. An
     * UnsupportedGrammarException from buildDefinition becomes one UnsupportedObjectDefine of type
     * PACKAGE.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractPackage other) {
        if (!(other instanceof ObOracle22xPackage)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        ObOracle22xPackage target = (ObOracle22xPackage)other;

        List<ObjectDefine> objectDefines = new ArrayList<>();
        if (!getText().equals(target.getText())) {
            try {
                objectDefines.addAll(buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(
                        new UnsupportedObjectDefine(ObjectType.PACKAGE, getSimpleObjectName(), e.getMessage()));
            }
        }

        return objectDefines;
    }

}
