/*
 * Models a Sybase ASE index and turns it into one create index statement. A loader fills the
 * uniqueness flag, type code and locality through the setters. buildDefinition combines them with
 * the name, object and column helpers inherited from AbstractSybaseIndex and returns a single
 * INDEX define. SybaseaseTable calls it for every entry of its index map.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.sybase.AbstractSybaseIndex;

import java.util.List;

public class SybaseaseIndex extends AbstractSybaseIndex {
    /**
     * Zero means unique; any other value leaves out the unique keyword.
     */
    private int nonUnique;
    /**
     * Only 1 produces clustered; any other code adds no clustering keyword.
     */
    private int type;
    private String locality;

    /**
     * 创建一个具备结构信息的索引
     *
     */
    public SybaseaseIndex(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder(64);
        sb.append("create");
        // With nonUnique 0 and type 1, the text starts with create unique clustered index, then
        // the wrapped index name, on, the wrapped object name and the joined columns.
        if (this.getNonUnique() == 0) {
            sb.append(" unique");
        }
        // clustered/nonclustered
        if (this.getType() == 1) {
            sb.append(" clustered");
        }
        sb.append(" index ").append(wrap(getIndexName()));

        // index columns
        sb.append(" on ").append(wrap(getObjectName())).append(joinIndexColumns());

        // Only whether locality is blank matters; its text is never written into the statement.
        if (StringUtils.isNotBlank(this.getLocality())) {
            sb.append(" local index");
        }

        return Lists.newArrayList(
                new CreateObjectDefine(ObjectType.INDEX, this.getSimpleIndexName(), terminate(sb)));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex idx) {
        if (!(idx instanceof SybaseaseIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        // 暂不比较差异，返回 null
        return null;
    }


    public int getNonUnique() {
        return nonUnique;
    }

    public void setNonUnique(int nonUnique) {
        this.nonUnique = nonUnique;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }
}
