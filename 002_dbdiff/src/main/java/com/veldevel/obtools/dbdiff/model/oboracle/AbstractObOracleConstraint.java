/*
 * Oracle constraint base that adds a test of whether a constraint's name was given by a user.
 */
package com.veldevel.obtools.dbdiff.model.oboracle;

import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleConstraint;

public abstract class AbstractObOracleConstraint extends AbstractOracleConstraint {

    public AbstractObOracleConstraint(ObOracle22xSchema schema) {
        super(schema);
    }

    /**
     * Only USER NAME or U count as user-given; null or any other value does not.
     */
    protected boolean isUserGenerated() {
        return "USER NAME".equals(this.getGenerated()) || "U".equals(this.getGenerated());
    }
}
