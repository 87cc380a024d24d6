/*
 * Function model whose definition is its stored source text, emitted as one create entry;
 * compareTo only checks the argument's type.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractFunction;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseFunction;

import java.util.List;

/**
 * FUNCTIONS
 *
 */
public class SybaseaseFunction extends AbstractSybaseFunction {

    public SybaseaseFunction(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // The stored text is used verbatim, with a null text becoming "null", then passed through
        // terminate and wrapped in a single FUNCTION CreateObjectDefine under the simple object
        // name.
        StringBuilder sb = new StringBuilder();
        sb.append(this.getText());
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.FUNCTION, this.getSimpleObjectName(), terminate(sb))
        );
    }

    @Override
    public List<ObjectDefine> compareTo(
            AbstractFunction o) {
        // Any other function class throws UnmatchedObjectTypeException, while a matching one
        // returns null rather than a list.
        if (!(o instanceof SybaseaseFunction)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
