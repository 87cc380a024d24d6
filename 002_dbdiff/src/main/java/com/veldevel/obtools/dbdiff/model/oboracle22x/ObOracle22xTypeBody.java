/*
 * Describes a type body in an OB Oracle tenant and produces its DDL from the stored text.
 * `compareTo` accepts only another object of this class. It regenerates this body's definition
 * when the two texts are not equal. A grammar failure during that build is caught and returned as
 * an `UnsupportedObjectDefine` tagged `TYPE_BODY`, so the comparison itself does not throw it.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTypeBody;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTypeBody;

import java.util.List;

/**
 * OB ORACLE 租户用于描述的类型主体
 *
 */
public class ObOracle22xTypeBody extends AbstractOracleTypeBody {

    /**
     * 构造方法
     *
     * @param schema 所属 schema
     */
    public ObOracle22xTypeBody(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Passes the inherited build through unchanged, adding no check on the origin database
        // type.
        return super.buildDefinition();
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTypeBody srcObject) {
        // A mismatched subclass throws at once. When the texts match, the returned list stays
        // empty.
        if (!(srcObject instanceof ObOracle22xTypeBody)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // 类型转换
        ObOracle22xTypeBody srcTypeBody = (ObOracle22xTypeBody) srcObject;
        List<ObjectDefine> objectDefines = Lists.newArrayList();
        // 定义不同，alter
        if (!this.getText().equals(srcTypeBody.getText())) {
            try {
                objectDefines.addAll(this.buildDefinition());
            } catch (UnsupportedGrammarException e) {
                objectDefines.add(new UnsupportedObjectDefine(ObjectType.TYPE_BODY, getSimpleObjectName(), e.getMessage()));
            }
        }
        return objectDefines;
    }
}
