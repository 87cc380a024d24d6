/*
 * Models an Oracle database link read from ALL_DB_LINKS and renders a single CREATE DATABASE LINK
 * statement. The owner decides PUBLIC. A non-blank username adds CONNECT TO with a fixed password
 * text. A non-blank host adds a quoted USING string. The result is always a one-element list.
 */
package com.veldevel.obtools.dbdiff.model.oracle;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractDatabaseLink;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.util.List;

/**
 * Database Link 模型抽象类，字段取自 ALL_DB_LINKS（OWNER, DB_LINK, USERNAME, HOST）
 */
public abstract class AbstractOracleDatabaseLink extends AbstractDatabaseLink {

    private String owner;
    private String username;
    private String host;

    public AbstractOracleDatabaseLink(AbstractSchema schema) {
        super(schema);
    }

    /**
     * CREATE [PUBLIC] DATABASE LINK name [CONNECT TO user IDENTIFIED BY xxx] [USING 'host']。
     * 字典中没有口令，与 schema 一样写占位符。
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE ");
        // PUBLIC is written only when the owner is exactly "PUBLIC". Any other owner gives a
        // private link.
        if (isPublic()) {
            sb.append("PUBLIC ");
        }
        sb.append("DATABASE LINK ").append(wrap(getObjectName()));
        if (StringUtils.isNotBlank(getUsername())) {
            // The same fixed password text is written for every link.
            sb.append(" CONNECT TO ").append(wrap(getUsername())).append(" IDENTIFIED BY xxx");
        }
        if (StringUtils.isNotBlank(getHost())) {
            // Single quotes are doubled to keep the host inside the literal. For example, a'b
            // becomes 'a''b'.
            sb.append(" USING '").append(getHost().replace("'", "''")).append("'");
        }
        // The define is keyed by the simple object name and typed DBLINK.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.DBLINK, getSimpleObjectName(),
                terminate(sb)));
    }

    private boolean isPublic() {
        return "PUBLIC".equals(getOwner());
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
