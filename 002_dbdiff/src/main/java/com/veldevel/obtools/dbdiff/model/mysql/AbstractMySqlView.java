/*
 * Carries the MySQL view attributes check option, definer and security type as plain settable
 * values. Identifiers are quoted with the same back-quote constant as the other MySQL objects
 * here.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractView;

/**
 * MySQL view with the attributes of information_schema.VIEWS.
 */
public abstract class AbstractMySqlView extends AbstractView {
    /**
     * The three values are stored as given, with no check against MySQL's allowed keywords, and
     * each starts null.
     */
    private String checkOption;
    private String definer;
    private String securityType;
    public AbstractMySqlView(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public String getQuotaCharacter() {
        return BACK_QUOTE_ESCAPE;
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

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }
}
