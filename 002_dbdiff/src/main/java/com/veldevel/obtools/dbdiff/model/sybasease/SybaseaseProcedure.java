/*
 * Models a Sybase ASE stored procedure whose definition is its stored source text. buildDefinition
 * copies that text, passes it through terminate and returns it as the only PROCEDURE define, keyed
 * by the simple object name. compareTo throws UnmatchedObjectTypeException when given a procedure
 * of another class.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractProcedure;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseProcedure;

import java.util.List;

public class SybaseaseProcedure extends AbstractSybaseProcedure {
    /**
     * 创建一个具备结构信息的存储过程
     *
     */
    public SybaseaseProcedure(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // Nothing is prepended, so the emitted statement is the text exactly as loaded, plus
        // whatever terminate adds.
        sb.append(this.getText());
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.PROCEDURE, this.getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractProcedure per) {
        if (!(per instanceof SybaseaseProcedure)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        // 暂不比较差异，返回 null
        return null;
    }
}
