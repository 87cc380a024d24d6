/*
 * Walks the parsed tree of one MySQL statement and records what it finds: the statement kind, the
 * db/table pairs of its table sources (DUAL left out), the database named by USE, the
 * read_consistency hint, and flags for FOR UPDATE, SELECT ... INTO and GLOBAL variable assignment.
 * Each statement visit goes through setType, which keeps the first kind set, so the first
 * statement node reached normally decides the type. Table sources reach extractDbTableName, which
 * turns the name expression into an unquoted (db, table) pair. Query blocks drive their own
 * traversal of hints and FROM and stop the default descent. No field is ever reset, so each
 * statement needs a new instance.
 */
package com.alipay.oceanbase.obproxy.analyzer;

import com.alipay.oceanbase.obproxy.data.ObReadConsistencyEnum;
import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLCommentHint;
import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLIdentifierExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLPropertyExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLVariantRefExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLAssignItem;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLExplainStatement;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLExprTableSource;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLSelectStatement;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLSetStatement;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLShowTablesStatement;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLUseStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlCommitStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlDeleteStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlHelpStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlInsertStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlReplaceStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlRollbackStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlSelectQueryBlock;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowCharacterSetStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowCollationStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowColumnsStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowCommandStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowCreateDatabaseStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowCreateTableStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowCreateViewStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowDatabasesStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowEnginesStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowErrorsStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowGrantsStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowIndexesStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowPrivilegesStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowProcessListStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowStatusStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowTableStatusStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowVariantsStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlShowWarningsStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlStartTransactionStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlUpdateStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.visitor.MySqlASTVisitorAdapter;
import com.alipay.oceanbase.obproxy.util.ObPair;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.alipay.oceanbase.obproxy.analyzer.ObStmtType.*;

public class ObBasicStmtVisitor extends MySqlASTVisitorAdapter {
    /**
     * Case-insensitive and lazy, so the group holds the argument with its surrounding spaces
     * trimmed: "READ_CONSISTENCY( weak )" yields "weak". Only the first match inside one hint is
     * used.
     */
    private static Pattern           readConsistencyPattern = Pattern.compile(
                                                                "read_consistency\\s*\\(\\s*(.*?)\\s*?\\)",
                                                                Pattern.CASE_INSENSITIVE);
    /**
     * Stays OTHERS when the walk meets no statement node that this class handles.
     */
    private ObStmtType               type                   = OTHERS;
    /**
     * Holds (db, table) pairs in visit order, with db set to "" for an unqualified name; repeated
     * tables are added again each time they appear.
     */
    private ArrayList<ObPair<String, String>> ObDbTableNames       = new ArrayList<ObPair<String, String>>(
                                                                1);
    /**
     * Stays INVALID until a hint matches the pattern; after that it holds the value from the last
     * matching hint across all visited query blocks.
     */
    private ObReadConsistencyEnum    readConsistencyEnum    = ObReadConsistencyEnum.INVALID;
    /**
     * Null unless a USE statement was visited.
     */
    private String                   usedDbName             = null;
    /**
     * Once set to true, this flag and hasIntoTable are never cleared.
     */
    private boolean                  isForUpdate            = false;
    private boolean                  hasIntoTable           = false;
    private boolean                  hasGlobalSet           = false;

    public ObStmtType getType() {
        return type;
    }

    // the first statement type wins, except that SELECT may refine EXPLAIN
    public void setType(ObStmtType newType) {
        // For "EXPLAIN SELECT ...", the EXPLAIN node is visited first and the inner SELECT then
        // replaces it. For "INSERT ... SELECT", the type stays INSERT.
        if (this.type == OTHERS) {
            this.type = newType;
        } else if (this.type == EXPLAIN && newType == SELECT) {
            this.type = newType;
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up here.
     */
    public ArrayList<ObPair<String, String>> getObDbTableNames() {
        return ObDbTableNames;
    }

    public String getUsedDbName() {
        return usedDbName;
    }

    /**
     * Both this and isStrongReadConsistency return false while no hint has matched.
     */
    public boolean isWeakReadConsistency() {
        return readConsistencyEnum == ObReadConsistencyEnum.WEAK;
    }

    public boolean isStrongReadConsistency() {
        return readConsistencyEnum == ObReadConsistencyEnum.STRONG;
    }

    /**
     * Returning true lets the walker descend, so the query blocks and table sources nested below
     * are visited too.
     */
    public boolean visit(SQLSelectStatement astNode) {
        setType(SELECT);
        return true;
    }

    public boolean visit(MySqlDeleteStatement astNode) {
        setType(DELETE);
        return true;
    }

    public boolean visit(MySqlInsertStatement astNode) {
        setType(INSERT);
        return true;
    }

    public boolean visit(SQLSetStatement astNode) {
        setType(SET);
        // hasGlobalSet is overwritten by every variable-reference target, so the last such item in
        // the list decides. Items with other kinds of target leave it unchanged.
        for (SQLAssignItem sqlAssignItem : astNode.getItems()) {
            if (sqlAssignItem.getTarget() instanceof SQLVariantRefExpr) {
                hasGlobalSet = ((SQLVariantRefExpr) sqlAssignItem.getTarget()).isGlobal();
            }
        }
        return true;
    }

    public boolean visit(MySqlUpdateStatement astNode) {
        setType(UPDATE);
        return true;
    }

    public boolean visit(MySqlReplaceStatement astNode) {
        setType(REPLACE);
        return true;
    }

    public boolean visit(SQLExplainStatement astNode) {
        setType(EXPLAIN);
        return true;
    }

    /**
     * Records the source's name and returns false, so the name expression itself is not walked any
     * further.
     */
    public boolean visit(SQLExprTableSource tableSource) {
        SQLExpr expr = tableSource.getExpr();
        ObPair<String, String> dbTableName = extractDbTableName(expr);
        // The check ignores case, so "dual" and "Dual" are both dropped. Unknown expression kinds
        // give an empty table name, which is kept.
        if (!dbTableName.second.equalsIgnoreCase("DUAL")) {
            ObDbTableNames.add(dbTableName);
        }

        return false;
    }

    public boolean visit(SQLUseStatement stmt) {
        setType(USE_DB);
        // Returns false because nothing below a USE statement needs visiting.
        usedDbName = stmt.getDatabase().getSimpleName();
        return false;
    }

    /**
     * Handles hints, FROM, FOR UPDATE and INTO itself and returns false, so the select list and
     * WHERE clause are not traversed. Tables named only in those parts are not collected.
     */
    public boolean visit(MySqlSelectQueryBlock queryBlock) {
        // Hints are visited in order, so a later read_consistency hint overrides an earlier one.
        for (int i = 0; i < queryBlock.getHintsSize(); i++) {
            // Calls the hint visit directly rather than through accept.
            this.visit(queryBlock.getHints().get(i));
        }

        if (null != queryBlock.getFrom()) {
            // accept walks joins and nested sources, so each plain table reference reaches the
            // SQLExprTableSource visit.
            queryBlock.getFrom().accept(this);
        }

        if (queryBlock.isForUpdate()) {
            isForUpdate = true;
        }

        if (null != queryBlock.getInto()) {
            hasIntoTable = true;
        }

        return false;
    }

    @Override
    public boolean visit(SQLCommentHint hint) {
        // Matches against the raw text of the hint comment.
        Matcher readConsistencyMatcher = readConsistencyPattern.matcher(hint.getText());
        if (readConsistencyMatcher.find()) {
            // Whatever text the group captured is handed to the enum lookup without any check.
            readConsistencyEnum = ObReadConsistencyEnum.getObReadConsistencyEnum(readConsistencyMatcher
                    .group(1));
        }

        return false;
    }

    /**
     * Every SHOW-style visit below returns true and maps to the single SHOW kind. Because setType
     * keeps the first kind, a SHOW found inside another statement cannot change its type.
     */
    public boolean visit(MySqlShowCommandStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlHelpStatement stmt) {
        setType(HELP);
        return true;
    }

    public boolean visit(MySqlStartTransactionStatement statement) {
        setType(START_TRANS);
        return true;
    }

    public boolean visit(MySqlCommitStatement statement) {
        setType(COMMIT);
        return true;
    }

    public boolean visit(MySqlRollbackStatement statement) {
        setType(ROLLBACK);
        return true;
    }

    public boolean visit(SQLShowTablesStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowDatabasesStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowColumnsStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowTableStatusStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowCreateDatabaseStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowCreateTableStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowCreateViewStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowIndexesStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowWarningsStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowErrorsStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowProcessListStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowCharacterSetStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowCollationStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowStatusStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowEnginesStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowPrivilegesStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowGrantsStatement stmt) {
        setType(SHOW);
        return true;
    }

    public boolean visit(MySqlShowVariantsStatement stmt) {
        setType(SHOW);
        return true;
    }

    /**
     * EXPLAIN counts as DML here. SHOW, SET, USE_DB, HELP, transaction control and OTHERS do not.
     */
    public boolean isDMLStmt() {
        return type == SELECT || type == INSERT || type == DELETE || type == REPLACE
               || type == UPDATE || type == EXPLAIN;
    }

    public boolean isForUpdate() {
        return isForUpdate;
    }

    public boolean isHasGlobalSet() {
        return hasGlobalSet;
    }

    public boolean hasIntoTable() {
        return hasIntoTable;
    }

    /**
     * A bare identifier gives ("", name). db.table gives (db, table), but db stays "" when the
     * owner is not a plain identifier. Any other expression kind gives ("", "").
     */
    private ObPair<String, String> extractDbTableName(SQLExpr expr) {
        String dbName        = "";
        String tableName    = "";
        if (expr instanceof SQLIdentifierExpr) {
            tableName    = ((SQLIdentifierExpr) expr).getName();
        } else if (expr instanceof SQLPropertyExpr) {
            if (((SQLPropertyExpr) expr).getOwner() instanceof SQLIdentifierExpr) {
                dbName = ((SQLIdentifierExpr) (((SQLPropertyExpr) expr).getOwner())).getName();
            }

            tableName = ((SQLPropertyExpr) expr).getName();
        }

        // Strips one pair of enclosing backticks only when something lies between them: "`t1`"
        // becomes "t1", while "``" (length 2) is kept as it is.
        if (dbName.startsWith("`") && dbName.endsWith("`") && dbName.length() > 2) {
            dbName = dbName.substring(1, dbName.length() - 1);
        }

        if (tableName.startsWith("`") && tableName.endsWith("`") && tableName.length() > 2) {
            tableName = tableName.substring(1, tableName.length() - 1);
        }

        return new ObPair<String, String>(dbName, tableName);
    }
}
