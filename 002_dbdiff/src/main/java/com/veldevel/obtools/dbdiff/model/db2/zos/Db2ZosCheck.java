/*
 * Models a DB2 z/OS check constraint with its catalog attributes and renders it as a CHECK clause.
 * buildGrammar returns the clause without a terminator for use inside a larger statement.
 * checkCondition is the only field the grammar reads, and it is also mapped onto
 * ObOracle22xCheck's searchCondition. compareTo accepts only another Db2ZosCheck.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xCheck;

import java.util.List;

public class Db2ZosCheck extends AbstractDb2ZosConstraint {

    /**
     * 数据库描述符
     */
    ///CHECKSTYLE:OFF
    private int dbId;

    /**
     * 数据库描述符 OB
     */
    private int obId;

    /**
     * RBA 表在创建语句上标记的相对字节地址
     */
    private String rba;

    /**
     * 条件字符串
     */
    @MapField(targetClass = ObOracle22xCheck.class, targetField = "searchCondition")
    private String checkCondition;

    /**
     * envId is stored and exposed through its accessors only.
     */
    private int envId;

    /**
     * blank = no period 'B' = business time 'S' = system time
     */
    private String period;
    ///CHECKSTYLE:ON

    public Db2ZosCheck(Db2ZosSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // The CONSTRAINT prefix is optional. With the name "CK1" and the condition "(A > 0)", the
        // result is "CONSTRAINT " + wrap("CK1") + " CHECK (A > 0)"; with a blank name, it is just
        // "CHECK (A > 0)".
        if (StringUtils.isNotBlank(this.getConstraintName())) {
            sb.append("CONSTRAINT ").append(wrap(this.getConstraintName())).append(" ");
        }
        // The condition string is appended verbatim, so any parentheses must already be part of
        // the stored text.
        sb.append("CHECK ").append(this.getCheckCondition());
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint that) {
        // A constraint of another subtype is rejected with UnmatchedObjectTypeException.
        if (!(that instanceof Db2ZosCheck)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO 实现比较逻辑
        return null;
    }

    ///CHECKSTYLE:OFF
    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getObId() {
        return obId;
    }

    public void setObId(int obId) {
        this.obId = obId;
    }

    public String getRba() {
        return rba;
    }

    public void setRba(String rba) {
        this.rba = rba;
    }

    public String getCheckCondition() {
        return checkCondition;
    }

    public void setCheckCondition(String checkCondition) {
        this.checkCondition = checkCondition;
    }

    public int getEnvId() {
        return envId;
    }

    public void setEnvId(int envId) {
        this.envId = envId;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
    ///CHECKSTYLE:ON

}
