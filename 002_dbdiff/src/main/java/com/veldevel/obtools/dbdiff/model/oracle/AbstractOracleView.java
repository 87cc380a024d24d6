/*
 * Oracle-style view model that adds text lengths, OID text, view type, super view name and an
 * editioning flag to the parent view model. All of these are plain nullable properties that stay
 * null until their setters are called, and the class builds no statements.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractView;

/**
 * View模型抽象类
 */
public abstract class AbstractOracleView extends AbstractView {

    /**
     * Integer wrappers, so an unset length stays null instead of 0.
     */
    private Integer textLength;
    private Integer oidTextLength;
    private String oidText;
    private String viewType;
    private String superViewName;
    /**
     * Kept as the raw string given to the setter, not parsed into a boolean.
     */
    private String editioningView;

    public AbstractOracleView(AbstractSchema schema) {
        super(schema);
    }

    public Integer getTextLength() {
        return textLength;
    }

    public void setTextLength(Integer textLength) {
        this.textLength = textLength;
    }

    public Integer getOidTextLength() {
        return oidTextLength;
    }

    public void setOidTextLength(Integer oidTextLength) {
        this.oidTextLength = oidTextLength;
    }

    public String getOidText() {
        return oidText;
    }

    public void setOidText(String oidText) {
        this.oidText = oidText;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getSuperViewName() {
        return superViewName;
    }

    public void setSuperViewName(String superViewName) {
        this.superViewName = superViewName;
    }

    public String getEditioningView() {
        return editioningView;
    }

    public void setEditioningView(String editioningView) {
        this.editioningView = editioningView;
    }

}
