/*
 * Models a Sybase ASE trigger whose definition is its stored text. buildDefinition appends getText
 * unchanged, runs it through terminate and returns one TRIGGER define named by the simple object
 * name, so the text itself must hold the whole statement apart from what terminate adds. compareTo
 * throws UnmatchedObjectTypeException for any trigger of another class.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTrigger;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseTrigger;

import java.util.List;

public class SybaseaseTrigger extends AbstractSybaseTrigger {

    /**
     * 创建一个具备结构信息的触发器
     *
     */
    public SybaseaseTrigger(SybaseaseSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append(getText());
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.TRIGGER, this.getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTrigger per) {
        if (!(per instanceof SybaseaseTrigger)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        // 暂不比较差异，返回 null
        return null;
    }
}
