/*
 * Models a named Sybase ASE unique constraint that is rendered inline in the create table body.
 * buildGrammar writes constraint, the wrapped constraint name, unique and the joined constraint
 * columns, and SybaseaseTable prefixes each such clause with a comma and a newline. Unlike the
 * primary key clause, it carries a name. compareTo rejects any other constraint class.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseConstraint;

import java.util.List;

public class SybaseaseUniqueKey extends AbstractSybaseConstraint {
    public SybaseaseUniqueKey(SybaseaseSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("constraint ");
        sb.append(wrap(this.getConstraintName())).append(" unique");
        return sb.append(joinConstraintColumns());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint per) {
        if (!(per instanceof SybaseaseUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        // 暂不比较差异，返回 null
        return null;
    }
}
