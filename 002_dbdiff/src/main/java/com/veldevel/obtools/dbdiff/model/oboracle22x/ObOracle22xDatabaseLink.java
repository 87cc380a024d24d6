/*
 * Dialect database-link model that reuses the Oracle base definition and does not diff links.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractDatabaseLink;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleDatabaseLink;

import java.util.List;

/**
 * ObDatabaseLink
 *
 */
public class ObOracle22xDatabaseLink extends AbstractOracleDatabaseLink {

    public ObOracle22xDatabaseLink(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Delegates unchanged to the Oracle base definition builder.
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractDatabaseLink other) {
        // After the type check, no change statements are produced and the method returns null.
        if (!(other instanceof ObOracle22xDatabaseLink)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        // Not supported
        return null;
    }

}
