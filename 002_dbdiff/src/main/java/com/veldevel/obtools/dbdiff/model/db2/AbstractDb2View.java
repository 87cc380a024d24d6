/*
 * Adds DB2 view catalog attributes: sequence number, owner, check option code and definer. It also
 * keeps a per-instance lookup from a check option code to its clause text. That text carries a
 * leading space so it can be appended directly after other text.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractView;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDb2View extends AbstractView {

    public AbstractDb2View(AbstractSchema schema) {
        super(schema);
    }

    private String seqNo;
    private String owner;
    private String checkOption;
    private String definer;

    /**
     * Code C maps to the cascaded clause, and both L and Y map to the local clause. Any other code
     * has no entry, so get returns null for it. Each view builds its own anonymous HashMap
     * subclass, which is why the map carries a serialVersionUID.
     */
    private final Map<String, String> checkOptionMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 5967866084322397293L;

        {
            put("C", " WITH CASCADED CHECK OPTION");
            put("L", " WITH LOCAL CHECK OPTION");
            put("Y", " WITH LOCAL CHECK OPTION");
        }
    };

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCheckOption() {
        return checkOption;
    }

    public void setCheckOption(String checkOption) {
        this.checkOption = checkOption;
    }

    public String getDefiner() {
        return definer;
    }

    public void setDefiner(String definer) {
        this.definer = definer;
    }

    /**
     * Returns the live map, so entries added through it change lookups for this view only.
     */
    public Map<String, String> getCheckOptionMapping() {
        return checkOptionMapping;
    }
}
