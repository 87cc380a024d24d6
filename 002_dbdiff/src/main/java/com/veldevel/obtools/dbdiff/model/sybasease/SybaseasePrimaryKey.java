/*
 * Models a Sybase ASE primary key as an inline table clause. buildGrammar returns the bare primary
 * key keyword followed by the joined constraint columns, with no constraint name, and
 * SybaseaseTable appends it after the column list. compareTo accepts only another
 * SybaseasePrimaryKey and throws UnmatchedObjectTypeException for any other constraint class.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseConstraint;

import java.util.List;

public class SybaseasePrimaryKey extends AbstractSybaseConstraint {
    public SybaseasePrimaryKey(SybaseaseSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        return sb.append("primary key").append(joinConstraintColumns());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint per) {
        if (!(per instanceof SybaseasePrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        // 暂不比较差异，返回 null
        return null;
    }
}
