/*
 * Describes a UNIQUE constraint in an OB Oracle tenant. `buildGrammar` produces the inline clause:
 * an optional name, UNIQUE with its column list, and state options. `compareTo` compares the
 * joined column lists of the two keys. When they differ, it emits a drop of the other key's
 * constraint followed by an ALTER TABLE ... ADD of this key's clause. Grammar failures anywhere in
 * the comparison collapse into a single unsupported entry.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.oboracle.AbstractObOracleConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * OB ORACLE 租户用于描述的 UNIQUE KEY
 *
 */
public class ObOracle22xUniqueKey extends AbstractObOracleConstraint {

    /**
     * 构造方法
     *
     * @param schema 所属 schema
     */
    public ObOracle22xUniqueKey(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // 约束名
        if (StringUtils.isNotBlank(this.getConstraintName())) {
            // The name is emitted only when it is non-blank, so an unnamed key yields just
            // `UNIQUE(...)`.
            sb.append("CONSTRAINT ").append(wrapAndEscape(this.getConstraintName())).append(" ");
        }
        // 约束类型
        sb.append("UNIQUE").append(this.joinConstraintColumns());
        // 状态
        String status = getStatus();
        String validated = getValidated();
        // 导出时忽略状态
        if (super.getSchema().isDumpOperation()) {
            // In a dump operation the clause ends after the column list, so no state options are
            // ever written.
            return sb;
        }
        // -- DISABLED时
        if ("DISABLED".equalsIgnoreCase(status)
                || "NOT VALIDATED".equalsIgnoreCase(validated)) {
            // State options are added only for a disabled or not-validated key. When one condition
            // holds, both values are still passed through `safetyMapping`, so a DISABLED but
            // VALIDATED key appends mappings for both strings.
            sb.append(safetyMapping(OPTION_MAPPING, status));
            sb.append(safetyMapping(OPTION_MAPPING, validated));
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint srcObject) {
        if (!(srcObject instanceof ObOracle22xUniqueKey)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        try {
            List<ObjectDefine> objectDefines = new ArrayList<>();
            ObOracle22xUniqueKey srcKey = (ObOracle22xUniqueKey) srcObject;
            // Despite its name, this string holds this key's columns, and the next one holds the
            // other key's columns. Only the column lists are compared, so a change in name or
            // state alone produces no statements.
            String srcColumnString = this.joinConstraintColumns().toString();
            String dstColumnString = srcKey.joinConstraintColumns().toString();
            // 列不同，drop并alter
            if (StringUtils.notEquals(srcColumnString, dstColumnString)) {
                // drop
                StringBuilder drop = new StringBuilder();
                drop.append("ALTER TABLE ").append(this.getSchemaObjectName());
                // The drop targets the other key's constraint name and uses CASCADE. It is added
                // to the list before the add statement, and that order is the one a caller
                // receives.
                drop.append(" DROP CONSTRAINT ").append(wrap(srcKey.getConstraintName())).append(" CASCADE;");
                // alter
                StringBuilder add = new StringBuilder();
                add.append("ALTER TABLE ").append(this.getSchemaObjectName());
                add.append(" ADD ").append(this.buildGrammar()).append(";");
                objectDefines.add(new DropObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), drop.toString()));
                objectDefines.add(new AlterObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), add.toString()));
            }
            return objectDefines;
        } catch (UnsupportedGrammarException e) {
            // Covers a failure from `joinConstraintColumns` as well as from `buildGrammar`,
            // replacing any partial result.
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.CONSTRAINT, getSimpleObjectName(), e.getMessage()));
        }
    }
}
