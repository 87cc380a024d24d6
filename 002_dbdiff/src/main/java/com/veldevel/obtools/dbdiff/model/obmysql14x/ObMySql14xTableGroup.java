/*
 * Generates create and drop statements for a table group in backtick-quoted MySQL style.
 * buildDefinition joins the escaped group name, the inherited group options and the inherited
 * partition option into one terminated statement. buildDropDefinition produces the matching DROP
 * ... IF EXISTS statement for the same name. compareTo only checks that the other object has the
 * same class.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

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

public class ObMySql14xTableGroup extends AbstractObTableGroup {

    public ObMySql14xTableGroup(ObMySql14xSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        String tableGroupName = getObjectName();

        StringBuilder sb = new StringBuilder(256);
        // IF NOT EXISTS keeps a rerun script from failing on a group that already exists.
        sb.append("CREATE TABLEGROUP IF NOT EXISTS ").append(wrapAndEscape(tableGroupName));    // TablegroupDefinition
        // Options come before the partition clause, following the order of the CREATE TABLEGROUP
        // grammar.
        sb.append(super.buildTableGroupOptions());
        sb.append(super.buildTablePartitionOption());  // PartitionOption
        // The single create entry is keyed by the unquoted group name, while the statement itself
        // uses the escaped form.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TABLE_GROUP, tableGroupName, terminate(sb)));
    }

    @Override
    public String getQuotaCharacter() {
        // Backtick is the identifier quote in MySQL mode.
        return "`";
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        String tableGroupName = getObjectName();

        StringBuilder sb = new StringBuilder(128);
        // DROP TABLEGROUP
        sb.append("DROP TABLEGROUP IF EXISTS ").append(wrapAndEscape(tableGroupName));
        // IF EXISTS makes the drop harmless when the group is already gone.
        return new DropObjectDefine(ObjectType.TABLE_GROUP, tableGroupName, terminate(sb));
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTableGroup other) {
        // Any other table group class, including null, raises UnmatchedObjectTypeException.
        if (!(other instanceof ObMySql14xTableGroup)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

} // ObMySql14xTableGroup
