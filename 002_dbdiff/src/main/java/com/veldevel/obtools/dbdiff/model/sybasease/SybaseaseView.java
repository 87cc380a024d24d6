/*
 * Models a Sybase ASE view whose definition is its stored source text. buildDefinition copies the
 * text without adding anything, passes it through terminate and returns it as the single VIEW
 * define, keyed by the simple object name.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractView;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseView;

import java.util.List;

public class SybaseaseView extends AbstractSybaseView {
    /**
     * <p>
     * 创建一个具备结构信息的视图
     * </p>
     *
     */
    public SybaseaseView(SybaseaseSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getText());
        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.VIEW, this.getSimpleObjectName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractView per) {
        // A view of any other class throws UnmatchedObjectTypeException, so callers must compare
        // only views of this same class.
        if (!(per instanceof SybaseaseView)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        // 暂不比较差异，返回 null
        return null;
    }
}
