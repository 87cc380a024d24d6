/*
 * Models the primary key of a wide-column table; the table's buildDefinition appends this key's
 * buildGrammar output as the last clause inside create table, and names are quoted with backticks.
 */
package com.veldevel.obtools.dbdiff.model.lindorm.widecolumn;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.model.AbstractConstraint;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.List;

/**
 * 主键类
 */
public class LindormWildColumnPrimaryKey extends AbstractConstraint {
    public LindormWildColumnPrimaryKey(AbstractSchema schema) {
        super(schema);
    }


    @Override
    public List<ObjectDefine> compareTo(AbstractConstraint constraint) {
        return null;
    }


    @Override
    public String getQuotaCharacter() {
        return "`";
    }
}
