/*
 * Models a DB2 LUW foreign key constraint of a schema. buildGrammar assembles the full foreign key
 * clause, wraps it in an ALTER TABLE ... ADD statement and reports both through ChangeUtils.warn
 * as a discarded change, then returns an empty builder so no foreign key text is emitted.
 * compareTo only checks that the other constraint is of this class.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xForeignKey;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.List;

/**
 * DB2 LUW 外键约束
 */
public class Db2LuwForeignKey extends AbstractDb2LuwConstraint {

    /**
     * Tagged for the mapper to pair with the generated field of ObOracle22xForeignKey.
     */
    @MapField(targetClass = ObOracle22xForeignKey.class, targetField = "generated")
    private String ownerType;
    private int colCount;
    private String createTime;

    public Db2LuwForeignKey(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CONSTRAINT ").append(wrap(getConstraintName()));
        sb.append(" FOREIGN KEY").append(joinForeignConstraintColumns());
        sb.append(" REFERENCES ").append(getRefOwnerTableName());
        sb.append(joinRefConstraintColumns());
        // 如下是外键的属性定义，OB没有，仅仅添加提示
        sb.append(safetyMapping(DELETE_RULE_MAPPING, getDeleteRule()));
        sb.append(safetyMapping(UPDATE_RULE_MAPPING, getUpdateRule()));

        // Enforcement, trust and query-optimization settings are appended after the delete and
        // update rules, each through its own mapping.
        sb.append(safetyMapping(getEnforceMapping(), getEnforced()));

        sb.append(safetyMapping(getTrustMapping(), getTrusted()));

        sb.append(safetyMapping(getQueryOptMapping(), getEnableQueryOpt()));

        // The ALTER TABLE form is built only for the warning text; it is not returned.
        StringBuilder alter = new StringBuilder();
        alter.append("ALTER TABLE ").append(getSchemaObjectName());
        alter.append(" ADD ").append(sb);
        // Logged as DISCARD with the clause shown as becoming [NULL], since the target gets no
        // foreign key from this method.
        ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD, sb + " -> [NULL]",
                alter.toString());

        // Zero-capacity empty builder: callers appending this grammar add nothing for the foreign
        // key.
        return new StringBuilder(0);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // A null argument also fails instanceof and throws.
        if (!(other instanceof Db2LuwForeignKey)) {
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

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
