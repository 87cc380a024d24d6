/*
 * Renders the primary key clause of a DB2 for z/OS constraint, and rejects comparison with any
 * constraint that is not also a Db2ZosPrimaryKey.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;

import java.util.List;

/**
 * DB2 zOS主键对象
 */
public class Db2ZosPrimaryKey extends AbstractDb2ZosConstraint {

    public Db2ZosPrimaryKey(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The CONSTRAINT prefix is written only when a name is present and not blank. For example,
        // with a name set the text becomes CONSTRAINT, then the name passed through wrap, then
        // PRIMARY KEY and the joined columns; without a name it starts directly at PRIMARY KEY.
        if (StringUtils.isNotBlank(getConstraintName())) {
            sb.append("CONSTRAINT ").append(wrap(getConstraintName())).append(" ");
        }
        sb.append("PRIMARY KEY").append(joinConstraintColumns());
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint object) {
        // A null argument also fails instanceof and so throws UnmatchedObjectTypeException.
        if (!(object instanceof Db2ZosPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO: 实现该方法
        return null;
    }
}
