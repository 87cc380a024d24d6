/*
 * Binds the shared Oracle database-link model to an Oracle11gSchema. buildDefinition defers
 * entirely to AbstractOracleDatabaseLink, and compareTo only checks the argument's class.
 */
package com.veldevel.obtools.dbdiff.model.oracle11g;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractDatabaseLink;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleDatabaseLink;

import java.util.List;

public class Oracle11gDatabaseLink extends AbstractOracleDatabaseLink {

    public Oracle11gDatabaseLink(Oracle11gSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractDatabaseLink raw) {
        // An argument that is not an Oracle11gDatabaseLink, null included, raises
        // UnmatchedObjectTypeException before anything else runs.
        if (!(raw instanceof Oracle11gDatabaseLink)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
