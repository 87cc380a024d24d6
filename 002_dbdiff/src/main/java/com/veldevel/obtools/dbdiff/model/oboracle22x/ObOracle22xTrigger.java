/*
 * Describes a trigger in an OB Oracle tenant and turns its stored text into DDL statements.
 * `buildDefinition` adds a guard to the inherited build: the origin database type must be an
 * Oracle type. `buildDefinitionWithoutCheck` skips that guard. `compareTo` rebuilds the definition
 * only when the trigger text differs from the other trigger's text. If the build fails,
 * `compareTo` reports the failure as an unsupported entry instead of throwing.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTrigger;

import java.util.List;

/**
 * OB ORACLE 租户用于描述的触发器
 *
 */
public class ObOracle22xTrigger extends AbstractOracleTrigger {

    /**
     * 构造方法
     *
     * @param schema 所属 schema
     */
    public ObOracle22xTrigger(ObOracle22xSchema schema) {
        super(schema);
    }

    /**
     * build and compare的时候，源端dbType只能是对应的oracle数据库
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // The origin type comes from the inherited object, and anything that is not an Oracle type
        // is rejected before any DDL is produced. For example, a non-Oracle origin makes this
        // throw, while an Oracle origin falls through to the parent build.
        DbType originType = this.getOriginDbType();
        if (!originType.isOracleType()) {
            throw new UnsupportedGrammarException(this.getSchemaObjectName(), "Origin dbType is not allowed to convert to OBORACLE trigger: " + originType);
        }
        return super.buildDefinition();
    }

    /**
     * 单纯build，不进行dbType的判断
     */
    public List<ObjectDefine> buildDefinitionWithoutCheck() throws UnsupportedGrammarException {
        // Calls the parent build directly, so it yields DDL whatever the origin type is.
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTrigger srcObject) {
        // Only another `ObOracle22xTrigger` is accepted; any other subclass throws. Equal texts
        // give an empty list, and differing texts go through the checked `buildDefinition`.
        if (!(srcObject instanceof ObOracle22xTrigger)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // 类型转换
        ObOracle22xTrigger srcTrigger = (ObOracle22xTrigger) srcObject;
        List<ObjectDefine> objectDefines = Lists.newArrayList();
        // 定义不同，alter
        if (!this.getText().equals(srcTrigger.getText())) {
            try {
                objectDefines.addAll(this.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TRIGGER, getSimpleObjectName(), e.getMessage()));
            }
        }
        return objectDefines;
    }
}
