/*
 * Holds per-session settings: the lower_case_table_names flag, the last database name, tri-state
 * autocommit and transaction read-only values, and an ordered list of cached SET statements. Each
 * Boolean starts as null, meaning it was never set. The matching is...Valid method tells whether a
 * setter has run, so callers should check it before unboxing the getter's result. The SET list is
 * created lazily on the first add and dropped by reset. Its getter can therefore return null while
 * getSetStmtsSize reports 0.
 */
package com.alipay.oceanbase.obproxy.common;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

/**
 * Variable Manager
 *
 */

public class VariableManager {
    private static final Log          logger           = LogFactory.getLog("commonLogger");

    /**
     * Defaults to true until setLowerCaseTableNames is called.
     */
    private boolean                   lowerCaseTableNames = true;

    private Boolean                   autocommit          = null;

    // transaction_read_only
    private Boolean                   txReadOnly          = null;

    // use dbname
    private String                    lastDbName          = null;

    /**
     * Null until addSetStmtSql first runs, and null again after resetSetStmtSqls; statements keep
     * their insertion order.
     */
    private LinkedList<String>        setStmtSqls         = null;

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("VariableManager [").append("lowerCaseTableNames=").append(lowerCaseTableNames)
            .append(", lastDbName=").append(lastDbName).append(", autocommit=").append(autocommit)
            .append(", txReadOnly=").append(txReadOnly);
        buffer.append(", setStmtSqls[");
        if (null != setStmtSqls) {
            int i = 0;
            Iterator<String> it = setStmtSqls.iterator();
            while(it.hasNext()) {
                // Each entry is written as "(i", its zero-based position, ")" and then the
                // statement, so two cached statements give "setStmtSqls[(i0)first(i1)second]".
                buffer.append("(").append("i").append(i).append(")").append(it.next());
                i++;
            }
        }
        buffer.append("]");
        return buffer.toString();
    }

    public boolean getLowerCaseTableNames() {
        return lowerCaseTableNames;
    }

    public void setLowerCaseTableNames(boolean flag) {
        this.lowerCaseTableNames = flag;
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("setLowerCaseTableNames, flag=%s", flag));
        }
    }

    public String getLastDbName() {
        return lastDbName;
    }

    public void setLastDbName(String dbName) {
        // Stores a new String copy; a null dbName throws NullPointerException here.
        this.lastDbName = new String(dbName);
    }

    public boolean isAutocommitValid() {
        return null == autocommit ? false : true;
    }

    /**
     * Returns null until setAutocommit runs, so unboxing it without isAutocommitValid can throw
     * NullPointerException.
     */
    public Boolean getAutocommit() {
        return this.autocommit;
    }

    public void setAutocommit(boolean flag) {
        this.autocommit = flag;
    }

    public boolean isTxReadOnlyValid() {
        return null == txReadOnly ? false : true;
    }

    public Boolean getTxReadOnly() {
        return this.txReadOnly;
    }

    public void setTxReadOnly(boolean isReadOnly) {
        this.txReadOnly = isReadOnly;
    }

    public LinkedList<String> getSetStmtSqls() {
        return this.setStmtSqls;
    }

    public int getSetStmtsSize() {
        return null == setStmtSqls ? 0 : setStmtSqls.size();
    }

    public void addSetStmtSql(String sql) {
        // The list is created even for a blank sql, so after a blank add getSetStmtSqls returns an
        // empty list rather than null.
        if (null == setStmtSqls) {
            setStmtSqls = new LinkedList<String>();
        }
        // Null, empty and whitespace-only statements are never cached.
        if (StringUtils.isNotBlank(sql)) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("we need cache set variables sql: %s", sql));
            }
            setStmtSqls.add(sql);
        }
    }

    public void resetSetStmtSqls() {
        if (null != setStmtSqls) {
            setStmtSqls.clear();
            // Nulling the field returns the manager to its initial state, where getSetStmtSqls
            // gives null and the size is 0.
            setStmtSqls = null;
        }
    }

}
