/*
 * Parses one SQL string with the MySQL dialect parser at construction time and exposes what a
 * visitor learned about the first real statement. The constructor drops hint statements, runs
 * ObBasicStmtVisitor over the first remaining statement, then maps its type to a PerfStateName for
 * statistics; the is*Stmt queries and name getters read the visitor's results afterwards. Runtime
 * parse failures are swallowed, so callers check isUnknownStmt rather than expect an exception,
 * and parse time is recorded whether or not parsing succeeded.
 */
package com.alipay.oceanbase.obproxy.analyzer;

import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.SQLStatement;
import com.alipay.oceanbase.obproxy.druid.sql.ast.expr.SQLVariantRefExpr;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLAssignItem;
import com.alipay.oceanbase.obproxy.druid.sql.ast.statement.SQLSetStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement.MySqlHintStatement;
import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.parser.MySqlStatementParser;
import com.alipay.oceanbase.obproxy.druid.sql.parser.Lexer;
import com.alipay.oceanbase.obproxy.druid.sql.parser.SQLStatementParser;
import com.alipay.oceanbase.obproxy.druid.sql.parser.Token;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.exception.UnexpectedException;
import com.alipay.oceanbase.obproxy.stat.PerfStateName;
import com.alipay.oceanbase.obproxy.util.TimeUtils;

import java.util.Iterator;
import java.util.List;

public class SqlParser {
    private static final Log   logger        = LogFactory.getLog("commonLogger");
    /**
     * First non-hint statement; stays null when parsing fails before it is assigned, which is what
     * isUnknownStmt tests.
     */
    private SQLStatement       stmt          = null;

    /**
     * Keeps OTHER_REQUESTS unless handleStat runs after a successful visit.
     */
    private PerfStateName      stateName      = PerfStateName.OTHER_REQUESTS;
    private long               parseTimeUS;
    private ObBasicStmtVisitor visitor       = new ObBasicStmtVisitor();
    /**
     * True when more than one non-hint statement was found; only the first is analyzed.
     */
    private boolean            multiStatement;
    private String             parsedSql     = "";

    public SqlParser(String sql) {
        multiStatement = false;
        parseTimeUS = 0;

        long sqlParserBeginUS = TimeUtils.getNanoTimeUs();
        try {
            // Stored before parsing so getParsedSql returns the input even when parsing fails.
            parsedSql = sql;
            List<SQLStatement> stmts = parseStatements(sql);
            // skip hint stmt
            Iterator<SQLStatement> iterator = stmts.iterator();
            // Hints are removed in place so that index 0 below is the first statement that does
            // real work; e.g. a hint followed by a SELECT leaves only the SELECT.
            while (iterator.hasNext()) {
                SQLStatement stmt = iterator.next();
                if (stmt instanceof MySqlHintStatement) {
                    iterator.remove();
                }
            }
            // A list left empty, e.g. a string holding only hints, is rejected as invalid.
            if (stmts.size() <= 0) {
                throw new UnexpectedException("invalid stmt:" + sql);
            } else if (stmts.size() > 1) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("this is multi request, sql=%s", sql));
                }
                multiStatement = true;
            }
            stmt = stmts.get(0);
            stmt.accept(visitor);
            handleStat();
        } catch (RuntimeException re) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("fail to parse sql, sql=%s, errMsg=%s", sql, re.getMessage()));
            }
            // for unknown sql, do nothing first
        } finally {
            // Computed in finally so failed parses are timed too.
            parseTimeUS = TimeUtils.getNanoTimeUs() - sqlParserBeginUS;
        }
    }

    public String getParsedSql() {
        return parsedSql;
    }

    public ObBasicStmtVisitor getVisitor() {
        return visitor;
    }

    /**
     * Takes the table half of the first db/table pair the visitor gathered, or an empty string
     * when none was found; getDbName reads the db half of the same pair.
     */
    public String getTableName() {
        if (visitor.getObDbTableNames().size() > 0) {
            return visitor.getObDbTableNames().get(0).second;
        }
        return "";
    }

    public String getDbName() {
        if (visitor.getObDbTableNames().size() > 0) {
            return visitor.getObDbTableNames().get(0).first;
        }
        return "";
    }

    public String getUsedDbName() {
        return visitor.getUsedDbName();
    }

    public SQLStatement getFirstStatement() {
        return stmt;
    }

    public boolean isSelectStmt() {
        return ObStmtType.SELECT == visitor.getType();
    }

    /**
     * A SELECT counts as read-only only without FOR UPDATE and without an into-table; SHOW and
     * HELP always count.
     */
    public boolean isReadOnlyStmt() {
        return (ObStmtType.SELECT == visitor.getType() && !visitor.isForUpdate() && !visitor
                .hasIntoTable())
               || ObStmtType.SHOW == visitor.getType() || ObStmtType.HELP == visitor.getType();
    }

    public boolean isInsertStmt() {
        return ObStmtType.INSERT == visitor.getType();
    }

    public boolean isUpdateStmt() {
        return ObStmtType.UPDATE == visitor.getType();
    }

    public boolean isDeleteStmt() {
        return ObStmtType.DELETE == visitor.getType();
    }

    public boolean isMySqlReplaceStmt() {
        return ObStmtType.REPLACE == visitor.getType();
    }

    public boolean isExplainStmt() {
        return ObStmtType.EXPLAIN == visitor.getType();
    }

    /**
     * True only for a SET statement whose assignment targets include no variable reference marked
     * global; one global target among several makes the whole statement false, and a SET with no
     * items stays true.
     */
    public boolean isSetSessionStmt() {
        boolean isSetSessionStmt = false;
        if (ObStmtType.SET == visitor.getType() && stmt instanceof SQLSetStatement) {
            isSetSessionStmt = true;
            for (SQLAssignItem it : ((SQLSetStatement) stmt).getItems()) {
                SQLExpr expr = it.getTarget();
                if (expr instanceof SQLVariantRefExpr
                    && ((SQLVariantRefExpr) expr).isGlobal()) {
                    isSetSessionStmt = false;
                    break;
                }
            }
        }
        return isSetSessionStmt;
    }

    public boolean isUseDbStmt() {
        return ObStmtType.USE_DB == visitor.getType();
    }

    public boolean isMultiStatement() {
        return multiStatement;
    }

    public boolean isUnknownStmt() {
        return null == stmt;
    }

    public PerfStateName getStateName() {
        return stateName;
    }

    public long getParseTimeUS() {
        return parseTimeUS;
    }

    public void resetParseTime() {
        parseTimeUS = 0;
    }

    /**
     * COMMIT, ROLLBACK and OTHERS have no case of their own and fall to OTHER_REQUESTS.
     */
    private void handleStat() {
        switch (visitor.getType()) {
            case SELECT:
                stateName = PerfStateName.SELECT_REQUESTS;
                break;
            case INSERT:
                stateName = PerfStateName.INSERT_REQUESTS;
                break;
            case REPLACE:
                stateName = PerfStateName.REPLACE_REQUESTS;
                break;
            case UPDATE:
                stateName = PerfStateName.UPDATE_REQUESTS;
                break;
            case DELETE:
                stateName = PerfStateName.DELETE_REQUESTS;
                break;
            case SET:
                stateName = PerfStateName.SET_REQUESTS;
                break;
            case USE_DB:
                stateName = PerfStateName.USE_DB_REQUESTS;
                break;
            case EXPLAIN:
                stateName = PerfStateName.EXPLAIN_REQUESTS;
                break;
            case SHOW:
                stateName = PerfStateName.SHOW_REQUESTS;
                break;
            case HELP:
                stateName = PerfStateName.HELP_REQUESTS;
                break;
            case START_TRANS:
                stateName = PerfStateName.START_TRANS_REQUESTS;
                break;
            default:
                stateName = PerfStateName.OTHER_REQUESTS;
                break;
        }
    }

    /**
     * Primes the lexer with its first token before handing it to the parser; if the parser stops
     * short of EOF, text remained that it could not consume, so the whole input is rejected as a
     * syntax error.
     */
    public static List<SQLStatement> parseStatements(String sql) {
        Lexer lexer = new ObLexer(sql);
        lexer.nextToken();
        SQLStatementParser parser = new MySqlStatementParser(lexer);
        List<SQLStatement> stmtList = parser.parseStatementList();

        final Token tok = parser.getLexer().token();
        if (tok != Token.EOF) {
            throw new UnexpectedException("syntax error : " + sql);
        }
        return stmtList;
    }
}
