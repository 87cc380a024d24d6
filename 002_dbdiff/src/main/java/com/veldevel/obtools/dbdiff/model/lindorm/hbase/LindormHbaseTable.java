/*
 * Models a Lindorm HBase table as a name plus an ordered list of column families, and renders
 * create and drop commands for it. buildDefinition joins the wrapped table name and family names
 * into one create command. buildDropDefinition emits a drop command for the same name.
 * getQuotaCharacter returns a single quote for this table.
 */
package com.veldevel.obtools.dbdiff.model.lindorm.hbase;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class LindormHbaseTable extends AbstractTable {
    /**
     * The list is final and returned live by getColumnFamilies, so callers fill it by adding to
     * that list; its order is the order in which the families appear in the create command.
     */
    private final List<ColumnFamily> columnFamilies = new ArrayList<>();

    /**
     * Constructs a new {@code LindormHbaseTable} instance with the specified schema.
     *
     * @param schema The schema associated with this data object.
     */
    public LindormHbaseTable(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTable abstractTable) {
        return null;
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("create ");
        sb.append(wrap(getObjectName()));
        // Without families the command is just create plus the wrapped name, with no trailing
        // comma. With families f1 and f2 on table t, it becomes create, wrap(t), a comma, then
        // wrap(f1),wrap(f2).
        if (CollectionUtils.isNotEmpty(columnFamilies)) {
            sb.append(",");
            String columnFamilyDefine = this.columnFamilies.stream()
                .map(cf -> wrap(cf.getColumnFamilyName())).collect(Collectors.joining(","));
            sb.append(columnFamilyDefine);
        }
        // The command text uses getObjectName, while the define is labelled with
        // getSimpleObjectName.
        return Lists.newArrayList(
            new CreateObjectDefine(ObjectType.TABLE,
                this.getSimpleObjectName(), sb.toString()));
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("drop ");
        sb.append(wrap(getObjectName()));
        // Unlike buildDefinition, the drop define is labelled with getObjectName rather than the
        // simple name, matching the name inside the command.
        return new DropObjectDefine(ObjectType.TABLE, getObjectName(), sb.toString());

    }

    @Override
    public String getQuotaCharacter() {
        return "'";
    }

    public List<ColumnFamily> getColumnFamilies() {
        return columnFamilies;
    }

    /**
     * Holds one family's settings: the name is fixed at construction, while ttl, maxVersion and
     * minVersion stay null until their setters are called.
     */
    public static class ColumnFamily {
        private final String columnFamilyName;
        private Integer ttl;
        private Integer maxVersion;
        private Integer minVersion;

        public ColumnFamily(String columnFamilyName) {
            this.columnFamilyName = columnFamilyName;
        }

        public String getColumnFamilyName() {
            return columnFamilyName;
        }

        public void setTtl(Integer ttl) {
            this.ttl = ttl;
        }

        public Integer getTtl() {
            return ttl;
        }

        public void setMaxVersion(Integer maxVersion) {
            this.maxVersion = maxVersion;
        }

        public Integer getMaxVersion() {
            return maxVersion;
        }

        public Integer getMinVersion() {
            return minVersion;
        }

        public void setMinVersion(Integer minVersion) {
            this.minVersion = minVersion;
        }
    }
}
