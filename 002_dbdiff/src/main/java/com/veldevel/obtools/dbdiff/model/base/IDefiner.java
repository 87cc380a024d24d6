/*
 * Contract for objects that produce their creation definitions as a list of ObjectDefine and a
 * matching drop definition, with a hook that runs before building.
 */
package com.veldevel.obtools.dbdiff.model.base;

import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;

import java.util.List;

public interface IDefiner extends Terminate {
    /**
     * The default hook does nothing and returns this, so beforeBuildDefinition().buildDefinition()
     * works for implementers that need no preparation.
     */
    default IDefiner beforeBuildDefinition() throws UnsupportedGrammarException {
        return this;
    }

    List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException;

    DropObjectDefine buildDropDefinition();
}
