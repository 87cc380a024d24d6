/*
 * Holds extra DB2 catalog attributes on top of the shared table model: owner, column count, base
 * table schema and name, refresh mode and time, and definer. Each one is read and written through
 * a plain getter and setter with no validation. Subclasses pass their schema to the parent
 * constructor.
 */
package com.veldevel.obtools.dbdiff.model.db2;

import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

import java.sql.Timestamp;

public abstract class AbstractDb2Table extends AbstractTable {

    public AbstractDb2Table(AbstractSchema schema) {
        super(schema);
    }

    private String owner;
    /**
     * columnCount is a primitive int, so a table whose count was never set reports 0 rather than
     * null.
     */
    private int columnCount;
    private String baseTableSchema;
    private String baseTableName;
    /**
     * refresh and refreshTime are stored independently, and nothing here ties a refresh time to a
     * refresh value.
     */
    private String refresh;
    private Timestamp refreshTime;
    private String definer;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public String getBaseTableSchema() {
        return baseTableSchema;
    }

    public void setBaseTableSchema(String baseTableSchema) {
        this.baseTableSchema = baseTableSchema;
    }

    public String getBaseTableName() {
        return baseTableName;
    }

    public void setBaseTableName(String baseTableName) {
        this.baseTableName = baseTableName;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public Timestamp getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(Timestamp refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getDefiner() {
        return definer;
    }

    public void setDefiner(String definer) {
        this.definer = definer;
    }

}
