/*
 * Models a DB2 LUW primary key constraint: buildGrammar renders the inline CONSTRAINT clause from
 * the name, columns and three inherited state flags, and compareTo accepts only another
 * Db2LuwPrimaryKey.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xPrimaryKey;

import java.util.List;

@SuppressWarnings("DuplicatedCode")
public class Db2LuwPrimaryKey extends AbstractDb2LuwConstraint {

    /**
     * The MapField annotation ties this value to the field named generated on
     * ObOracle22xPrimaryKey, so renaming either side breaks that mapping.
     */
    @MapField(targetClass = ObOracle22xPrimaryKey.class,
            targetField = "generated")
    private String ownerType;

    public Db2LuwPrimaryKey(Db2LuwSchema schema) {
        super(schema);
    }

    /**
     * Appends the parts in a fixed order: wrapped name, PRIMARY KEY, the joined column list, then
     * the enforced, trusted and query-optimization clauses, each chosen by safetyMapping from its
     * mapping; a key named PK1 on column ID starts as CONSTRAINT, wrapped PK1, PRIMARY KEY, then
     * the column text.
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CONSTRAINT ").append(wrap(getConstraintName()));
        sb.append(" PRIMARY KEY").append(joinConstraintColumns());
        sb.append(safetyMapping(getEnforceMapping(), getEnforced()));
        sb.append(safetyMapping(getTrustMapping(), getTrusted()));
        return sb.append(safetyMapping(getQueryOptMapping(), getEnableQueryOpt()));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint source) {
        // A null source also fails instanceof and throws.
        if (!(source instanceof Db2LuwPrimaryKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getOwnerType() {
        return ownerType;
    }
    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
