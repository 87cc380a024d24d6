/*
 * Describes a type in an OB Oracle tenant and produces its DDL from the stored text. `compareTo`
 * first requires the other object to be of this same class. It then compares the two texts and
 * rebuilds this type's definition only when they differ. A build that throws
 * `UnsupportedGrammarException` becomes a single `UnsupportedObjectDefine` in the result instead
 * of escaping.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractType;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleType;

import java.util.List;

/**
 * OB ORACLE 租户用于描述的类型
 *
 */
public class ObOracle22xType extends AbstractOracleType {

    /**
     * 构造方法
     *
     * @param schema 所属 schema
     */
    public ObOracle22xType(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Passes the parent's result through unchanged, with no extra check on the origin database
        // type.
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractType srcObject) {
        // Any other `AbstractType` subclass throws `UnmatchedObjectTypeException`. Identical texts
        // return an empty list, meaning there is no change to apply.
        if (!(srcObject instanceof ObOracle22xType)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // 类型转换
        ObOracle22xType srcType = (ObOracle22xType) srcObject;
        List<ObjectDefine> objectDefines = Lists.newArrayList();
        // 定义不同，alter
        if (!this.getText().equals(srcType.getText())) {
            try {
                objectDefines.addAll(this.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TYPE, getSimpleObjectName(), e.getMessage()));
            }
        }
        return objectDefines;
    }
}
