package com.veldevel.obtools.dbdiff.model.sybasease;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * Sybase ASE schema, i.e. a database user: its user, group and server user ids. The uid selects the
 * user's objects in the other queries.
 */
public class SybaseaseSchema extends AbstractSchema {
    private int uid;
    private int gid;
    private int suid;

    public SybaseaseSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getSuid() {
        return suid;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }
}
