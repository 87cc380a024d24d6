/*
 * Check-constraint model whose text field holds the condition; buildGrammar emits that text alone,
 * and compareTo only checks the argument's type.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xCheck;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseConstraint;

import java.util.List;

/**
 * CHECK_CONSTRAINTS
 */

public class SybaseaseCheck extends AbstractSybaseConstraint {

    public SybaseaseCheck(SybaseaseSchema dbSchema) {
        super(dbSchema);
    }

    /**
     * The annotation names searchCondition on ObOracle22xCheck as the counterpart of this field.
     */
    @MapField(targetClass = ObOracle22xCheck.class, targetField = "searchCondition")
    private String text;

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // A null text is appended by StringBuilder as the string "null".
        return sb.append(getText());
    }

    @Override
    public List<ObjectDefine> compareTo(
            AbstractConstraint o) {
        // Any other constraint class throws UnmatchedObjectTypeException. A matching one returns
        // null instead of a list, so callers must handle null.
        if (!(o instanceof SybaseaseCheck)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
