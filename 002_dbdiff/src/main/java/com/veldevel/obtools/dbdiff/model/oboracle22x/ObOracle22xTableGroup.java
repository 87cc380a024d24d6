/*
 * Builds create and drop statements for table groups under this schema type. The create statement
 * names the group and then appends the inherited group options and the table partition option, in
 * that order. The drop statement carries only the name. Both quote the name through wrapAndEscape
 * and finish the statement through terminate.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTableGroup;
import com.veldevel.obtools.dbdiff.model.ob.AbstractObTableGroup;

import java.util.List;

public class ObOracle22xTableGroup extends AbstractObTableGroup {
    public ObOracle22xTableGroup(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        String tableGroupName = this.getObjectName();
        StringBuilder sb = new StringBuilder(256);
        // The raw name is kept as the result's object name, while the statement uses the escaped
        // form.
        sb.append("CREATE TABLEGROUP ").append(this.wrapAndEscape(tableGroupName));
        sb.append(super.buildTableGroupOptions());
        sb.append(super.buildTablePartitionOption());
        // The create result is a one-element list holding a single CreateObjectDefine.
        return Lists.newArrayList(new ObjectDefine[]{new CreateObjectDefine(ObjectType.TABLE_GROUP, tableGroupName,
                this.terminate(sb))});
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        String tableGroupName = this.getObjectName();
        StringBuilder sb = new StringBuilder(128);
        sb.append("DROP TABLEGROUP ").append(this.wrapAndEscape(tableGroupName));
        return new DropObjectDefine(ObjectType.TABLE_GROUP, tableGroupName, this.terminate(sb));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTableGroup object) {

        // A different table group class is rejected with an exception rather than compared.
        if (!(object instanceof ObOracle22xTableGroup)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
