/*
 * Models one wide-column index and renders it as a single create-index statement, tagged with the
 * index type and simple name, for the diff output.
 */
package com.veldevel.obtools.dbdiff.model.lindorm.widecolumn;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.List;

/**
 * 索引类
 */
public class LindormWildColumnIndex extends AbstractIndex {
    private boolean indexCovered;

    public LindormWildColumnIndex(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex obj) {
        return null;
    }


    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // Text is assembled in this order: create index, the wrapped index name, on, the schema
        // object name, then the joined index columns, appended directly with no space before them.
        sb.append("create index ").append(getWrappedIndexName());
        sb.append(" on ").append(getSchemaObjectName()).append(joinIndexColumns());
        // Returns a one-element list; the builder passes through terminate before it is stored in
        // the CreateObjectDefine.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.INDEX, getIndexType(), getSimpleIndexName(), terminate(sb)));
    }

    @Override
    public String getQuotaCharacter() {
        return "`";
    }

    public boolean isIndexCovered() {
        return indexCovered;
    }

    public void setIndexCovered(boolean indexCovered) {
        this.indexCovered = indexCovered;
    }

}
