/*
 * Base for DB2 constraints. It adds three raw flag values and three lookup tables that turn a "Y"
 * or "N" flag into the matching clause fragment. Each fragment begins with a space so it can be
 * appended straight after earlier constraint text. A flag other than "Y" or "N", or null, finds no
 * entry and the lookup returns null.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDb2Constraint extends AbstractConstraint {
    /**
     * Raw flag text; the mapping tables below only have entries for "Y" and "N".
     */
    private String enforced;
    private String trusted;
    private String checkExistingData;
    // configuration of constraint
    private final Map<String, String> enforceMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 2375371059766748929L;

        {
            put("Y", " ENFORCED");
            put("N", " NOT ENFORCED");
        }
    };
    private final Map<String, String> trustMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 1340890284385067898L;

        {
            put("Y", " TRUSTED");
            put("N", " NOT TRUSTED");
        }
    };
    private final Map<String, String> queryOptMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = -2454455879772860086L;

        {
            put("Y", " ENABLE QUERY OPTIMIZATION");
            put("N", " DISABLE QUERY OPTIMIZATION");
        }
    };

    public AbstractDb2Constraint(AbstractSchema schema) {
        super(schema);
    }

    public String getEnforced() {
        return enforced;
    }

    public void setEnforced(String enforced) {
        this.enforced = enforced;
    }

    public String getTrusted() {
        return trusted;
    }

    public void setTrusted(String trusted) {
        this.trusted = trusted;
    }

    public String getCheckExistingData() {
        return checkExistingData;
    }

    public void setCheckExistingData(String checkExistingData) {
        this.checkExistingData = checkExistingData;
    }

    public Map<String, String> getEnforceMapping() {
        return enforceMapping;
    }

    public Map<String, String> getTrustMapping() {
        return trustMapping;
    }

    public Map<String, String> getQueryOptMapping() {
        return queryOptMapping;
    }
}
