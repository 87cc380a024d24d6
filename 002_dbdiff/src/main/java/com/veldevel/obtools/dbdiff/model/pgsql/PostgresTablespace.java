/*
 * Holds one PostgreSQL tablespace as read into the spc* fields and turns it into a CREATE
 * TABLESPACE statement. buildDefinition joins the inherited object name and the location into a
 * single create definition. compareTo only guards against comparing with another dialect's
 * tablespace.
 */
package com.veldevel.obtools.dbdiff.model.pgsql;

import com.google.common.collect.Lists;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;

import java.util.List;

/**
 * PostgreSQL中使用 CREATE TABLESPACE 创建表空间，表空间是PostgreSQL系统中数据文件的磁盘位置。
 * 定义表空间后，就可以在创建数据库、表或索引时使用它。
 */
public class PostgresTablespace extends AbstractTablespace {
    private String spcName;
    private String spcOwner;
    private String spcLocation;
    private String spcAcl;
    private String spcOptions;

    public PostgresTablespace(PostgresSchema schema) {
        super(schema);
    }

    /**
     * The statement holds CREATE TABLESPACE, the object name and the LOCATION clause, closed by
     * terminate(sb). Of the spc* fields only spcLocation is read here. The result is always a one-element list.
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder(256);
        // The name comes from getObjectName and gets no extra quoting here.
        sb.append("CREATE TABLESPACE ").append(this.getObjectName());
        // Single quotes in the path are doubled to keep the literal closed: /data/o'k becomes
        // LOCATION '/data/o''k'. spcLocation must be set first, since replace on a null field
        // throws NullPointerException.
        sb.append(" LOCATION '").append(this.spcLocation.replace("'", "''")).append("'");
        return Lists.newArrayList(new ObjectDefine[] {
                new CreateObjectDefine(ObjectType.TABLESPACE, this.getSimpleObjectName(), this.terminate(sb))
        });
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablespace that) {
        // Any other tablespace class raises UnmatchedObjectTypeException; a PostgresTablespace
        // gets null rather than a list of differences.
        if (!(that instanceof PostgresTablespace)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getSpcName() {
        return spcName;
    }

    public void setSpcName(String spcName) {
        this.spcName = spcName;
    }

    public String getSpcOwner() {
        return spcOwner;
    }

    public void setSpcOwner(String spcOwner) {
        this.spcOwner = spcOwner;
    }

    public String getSpcLocation() {
        return spcLocation;
    }

    public void setSpcLocation(String spcLocation) {
        this.spcLocation = spcLocation;
    }

    public String getSpcAcl() {
        return spcAcl;
    }

    public void setSpcAcl(String spcAcl) {
        this.spcAcl = spcAcl;
    }

    public String getSpcOptions() {
        return spcOptions;
    }

    public void setSpcOptions(String spcOptions) {
        this.spcOptions = spcOptions;
    }
}
