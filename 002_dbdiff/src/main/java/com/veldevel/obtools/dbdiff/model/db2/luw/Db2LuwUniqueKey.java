/*
 * Models a DB2 LUW unique key constraint and renders it as a constraint clause. buildGrammar
 * returns an unterminated StringBuilder, so the caller embeds it in a larger table statement.
 * compareTo only checks that the other constraint is also a Db2LuwUniqueKey.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xUniqueKey;

import java.util.List;

/**
 * DB2 LUW 唯一键信息
 *
 */
public class Db2LuwUniqueKey extends AbstractDb2LuwConstraint {

    /**
     * The MapField annotation carries this value into the "generated" field of
     * ObOracle22xUniqueKey when the object is mapped to that model.
     */
    @MapField(targetClass = ObOracle22xUniqueKey.class, targetField = "generated")
    private String ownerType;

    public Db2LuwUniqueKey(Db2LuwSchema schema) {
        super(schema);
    }

    /**
     * 拼装 ddl 语句
     * 
     * @throws UnsupportedGrammarException .
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The clause order is name, the UNIQUE keyword with the joined columns, then the enforced,
        // trusted and query-optimization options, each turned into text by safetyMapping from its
        // own mapping table.
        sb.append("CONSTRAINT ").append(wrap(getConstraintName()));
        sb.append(" UNIQUE").append(joinConstraintColumns());
        sb.append(safetyMapping(getEnforceMapping(), getEnforced()));
        sb.append(safetyMapping(getTrustMapping(), getTrusted()));
        sb.append(safetyMapping(getQueryOptMapping(), getEnableQueryOpt()));
        return sb;
    }

    /**
     * 抽象约束对象比较
     * 
     * @param that 比较对象
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint that) {
        // A different constraint subtype is rejected with UnmatchedObjectTypeException before any
        // comparison.
        if (!(that instanceof Db2LuwUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO 实现比较逻辑
        return null;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
