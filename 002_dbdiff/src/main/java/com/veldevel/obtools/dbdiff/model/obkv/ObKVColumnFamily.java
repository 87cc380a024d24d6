/*
 * Turns one OBKV column family into MySQL-style statements for the table named by joining the
 * owning table's name and the family name with "$". buildDefinition emits a create-table statement
 * from the ordered columns and the optional primary key. It attaches an alter-table comment
 * statement whose JSON carries the TTL and version limits. buildDropDefinition emits the matching
 * drop. ObKVTable calls buildDefinition once per family. The table must be set first, because
 * every generated name goes through getFullColumnFamilyName.
 */
package com.veldevel.obtools.dbdiff.model.obkv;

import com.google.gson.Gson;
import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractOwnership;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.base.IDefiner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObKVColumnFamily extends AbstractOwnership implements IDefiner {

    /**
     * LinkedHashMap keeps insertion order, so the columns appear in the create statement in the
     * order they were put here.
     */
    private final Map<String, ObKVColumn> columnMapping = new LinkedHashMap<>();
    private ObKVPrimary primaryKey;
    private ObKVTable table;
    /**
     * The TTL and both version limits may stay null, and a null value is left out of the
     * descriptor JSON.
     */
    private Integer ttl;
    private Integer maxVersion;
    private Integer minVersion;

    public ObKVColumnFamily(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(wrapAndEscape(getFullColumnFamilyName())).append(" (");
        Collection<ObKVColumn> columns = getColumnMapping().values();
        Iterator<ObKVColumn> iter = columns.iterator();
        // Puts a comma after each column except the last, so no separator dangles before the
        // primary key or the closing parenthesis.
        while (iter.hasNext()) {
            ObKVColumn column = iter.next();
            sb.append("\n").append("\t").append(column.buildGrammar());
            if (iter.hasNext()) {
                sb.append(",");
            }
        }

        if (getPrimaryKey() != null) {
            // The primary key clause follows the last column, so it brings its own leading comma.
            sb.append(",").append("\n").append("\t")
                .append(getPrimaryKey().buildGrammar());
        }

        sb.append("\n").append(")");

        List<ObjectDefine> subDefines = new ArrayList<>();
        StringBuilder comment = new StringBuilder();
        comment.append("alter table ").append(wrapAndEscape(getFullColumnFamilyName()))
            .append(" comment='{\"HColumnDescriptor\": ");
        // HashMap gives no fixed key order, so the same settings may serialize with their keys in
        // a different order between runs.
        Map<String, Object> options = new HashMap<>();
        if (getTtl() != null) {
            options.put("TimeToLive", getTtl());
        }
        if (getMaxVersion() != null) {
            options.put("MaxVersions", getMaxVersion());
        }
        if (getMinVersion() != null) {
            options.put("MinVersions", getMinVersion());
        }
        // With ttl 86400 and maxVersion 3 set, this yields comment='{"HColumnDescriptor":
        // {"TimeToLive":86400,"MaxVersions":3}' (keys possibly swapped). With none set, the inner
        // object is {}.
        comment.append(new Gson().toJson(options)).append("';");
        // The comment is nested as a sub-definition of the table define, so it travels with the
        // create statement rather than as a separate top-level object.
        subDefines.add(new CreateObjectDefine(ObjectType.COMMENT, getObjectName(), terminate(comment)));

        return Lists.<ObjectDefine>newArrayList(
            new CreateObjectDefine(
                ObjectType.TABLE, getObjectName(), terminate(sb.toString()), subDefines
            )
        );
    }

    @Override
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ").append(wrapAndEscape(getFullColumnFamilyName()));
        // The statement names the full table$family table, while the define is labelled with the
        // simple object name.
        return new DropObjectDefine(ObjectType.TABLE, getSimpleObjectName(), terminate(sb));
    }

    @Override
    public String getQuotaCharacter() {
        // This object reports the backtick as its quote character.
        return "`";
    }

    // getters and setters

    public String getFullColumnFamilyName() {
        // With table t1 and family f this returns "t1$f". A null table throws NullPointerException
        // here.
        return table.getObjectName() + "$" + getObjectName();
    }

    public Map<String, ObKVColumn> getColumnMapping() {
        return this.columnMapping;
    }

    public ObKVPrimary getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ObKVPrimary primaryKey) {
        this.primaryKey = primaryKey;
    }

    public ObKVTable getTable() {
        return table;
    }

    public void setTable(ObKVTable table) {
        this.table = table;
    }

    public Integer getTtl() {
        return ttl;
    }

    public void setTtl(Integer ttl) {
        this.ttl = ttl;
    }

    public Integer getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(Integer maxVersion) {
        this.maxVersion = maxVersion;
    }

    public Integer getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(Integer minVersion) {
        this.minVersion = minVersion;
    }
}
