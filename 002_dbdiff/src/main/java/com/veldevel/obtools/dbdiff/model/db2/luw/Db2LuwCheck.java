/*
 * Holds a DB2 LUW check constraint's catalog attributes and renders them as a CONSTRAINT ... CHECK
 * clause. buildGrammar builds the clause from the inherited constraint name and enforce and trust
 * mappings, plus the query-optimisation flag from AbstractDb2LuwConstraint. MapField annotations
 * link ownerType to the generated field of ObOracle22xCheck and searchCondition to checkClause of
 * ObMySql32xCheck. compareTo accepts only another Db2LuwCheck.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.MapField;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.obmysql14x.ObMySql32xCheck;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xCheck;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * DB2 LUW检查约束
 */
@Setter
@Getter
public class Db2LuwCheck extends AbstractDb2LuwConstraint {


    /**
     * 所有者类型
     */
    @MapField(targetClass = ObOracle22xCheck.class, targetField = "generated")
    private String ownerType;

    /**
     * 字段名称
     */
    private String colName;

    /**
     * 使用
     */
    private String usage;

    /**
     * 创建时间戳
     */
    private String createTime;

    /**
     * 模式，默认为schema
     */
    private String qualifier;

    /**
     * 函数路径
     */
    private String funcPath;

    /**
     * 检查语句
     */
    @MapField(targetClass = ObMySql32xCheck.class, targetField = "checkClause")
    private String searchCondition;

    /**
     * 有效百分比
     */
    private String percentValid;

    /**
     * 排列字段集schema
     */
    private String collationSchema;

    /**
     * 排列字段集名称
     */
    private String collationName;

    /**
     * 排列字段集schema
     */
    private String collationSchemaOrderBy;

    /**
     * 排列字段集名称
     */
    private String collationNameOrderBy;

    /**
     * 环境变量的字符串单位
     */
    private String envStringUnits;

    public Db2LuwCheck(Db2LuwSchema schema) {
        super(schema);
    }


    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {

        // The clause order is fixed: the name, the condition text appended verbatim, then the
        // enforcement, trust and query-optimisation fragments. Each fragment comes from passing
        // the stored flag and its mapping to safetyMapping. For example, name C1 and condition AGE
        // > 0 start the clause as CONSTRAINT <wrapped C1> CHECK AGE > 0.
        StringBuilder sb = new StringBuilder();
        sb.append("CONSTRAINT ").append(wrap(this.getConstraintName()));
        sb.append(" CHECK ").append(this.getSearchCondition());
        sb.append(safetyMapping(this.getEnforceMapping(), this.getEnforced()));
        sb.append(safetyMapping(this.getTrustMapping(), this.getTrusted()));
        sb.append(safetyMapping(this.getQueryOptMapping(), this.getEnableQueryOpt()));
        return sb;
    }


    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint other) {
        // Any other constraint type, null included, raises UnmatchedObjectTypeException before any
        // comparison.
        if (!(other instanceof Db2LuwCheck)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

}
