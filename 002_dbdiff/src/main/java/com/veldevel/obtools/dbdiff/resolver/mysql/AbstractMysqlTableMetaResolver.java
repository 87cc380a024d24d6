/*
 * Configures the DDL parse pipeline for MySQL-style tables. The table's database type is turned
 * into a numeric server version once, at construction, and that version is passed to the OceanBase
 * MySQL lexer factory. The parser comes from the same library's MySQL grammar, and parsing starts
 * at the query rule. A helper also strips one layer of quotes, backticks or parentheses from
 * identifiers and literals.
 */
package com.veldevel.obtools.dbdiff.resolver.mysql;

import com.alipay.oceanbase.antlr.constant.DBVersion;
import com.alipay.oceanbase.antlr.util.OBUtil;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTable;
import com.veldevel.obtools.dbdiff.resolver.AbstractDdlMetaResolver;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMysqlTableMetaResolver extends AbstractDdlMetaResolver {

    private static final Logger log = LoggerFactory.getLogger(AbstractMysqlTableMetaResolver.class);

    private final long serverVersion;

    private static final long polarDbDefaultVersion = 80000L;

    public AbstractMysqlTableMetaResolver(AbstractMySqlTable mysqlMetadata) {
        this.serverVersion = parseMysqlAntlrVersion(mysqlMetadata.getDbType());
    }

    /**
     * 根据数据库类型获取 antlr 支持的 mysqlVersion
     *
     * @param dbType 数据库类型
     * @return
     */
    protected long parseMysqlAntlrVersion(DbType dbType) {
        if (dbType == null) {
            throw new IllegalArgumentException("dbType is null.");
        } else if (DbType.MYSQL_55.getType().equals(dbType.getType())) {
            // Parts after the first are padded to two digits and concatenated: "5.7.26" gives
            // 5+07+26 = 50726, "8.0" gives 80000, "5" gives 50000; parts past the third are
            // ignored.
            String[] parts = dbType.getRealVersion().toString().split("\\.");
            String antlrVersion = parts[0];

            if (parts.length == 1) {
                antlrVersion += "0000";
            } else if (parts.length == 2) {
                antlrVersion += (parts[1].length() == 1 ? "0" + parts[1] : parts[1]);
                antlrVersion += "00";
            } else {
                antlrVersion += (parts[1].length() == 1 ? "0" + parts[1] : parts[1]);
                antlrVersion += (parts[2].length() == 1 ? "0" + parts[2] : parts[2]);
            }

            // A part with non-digits, such as "26-log", fails this check and raises
            // IllegalArgumentException.
            if (StringUtils.isNumeric(antlrVersion)) {
                return Long.parseLong(antlrVersion);
            } else {
                throw new IllegalArgumentException(String.format("failed to parse antlr mysql with [%s] and mysql antlr version [%s]", dbType, antlrVersion));
            }
        } else if (DbType.POLARX_10.getType().equals(dbType.getType())) {
            // Every dbType whose type matches POLARX_10 gets the fixed version 80000, whatever its
            // real version.
            return polarDbDefaultVersion;
        } else {
            throw new IllegalArgumentException("unsupported to parse antlr mysql version with " + dbType);
        }

    }

    @Override
    protected Lexer sqlLexer(CharStream stream) {
        return OBUtil.getMySQLSqlLexer(DBVersion.MYSQL, stream, serverVersion);
    }

    @Override
    protected Parser sqlParser(CommonTokenStream tokenStream) {
        return OBUtil.getSqlParser(DBVersion.MYSQL, tokenStream);
    }

    @Override
    protected String parserTreeRootName() {
        return "query";
    }

    /**
     * Removes one matching pair only: "`t`" gives "t", "(10)" gives "10", "((1))" gives "(1)";
     * mismatched ends such as "`a'" are left as is.
     */
    protected String parseTextOrIdentifier(String ctx) {
        if (StringUtils.isEmpty(ctx)) {
            return ctx;
        }
        // The length check keeps a lone quote character from reaching substring(1, 0), which would
        // throw.
        if (ctx.length() < 2) {
            return ctx;
        }

        if (ctx.startsWith("\"") && ctx.endsWith("\"") || ctx.startsWith("`") && ctx.endsWith("`") || ctx.startsWith("'") && ctx.endsWith("'") || ctx.startsWith("(") && ctx.endsWith(")")) {
            ctx = ctx.substring(1, ctx.length() - 1);
        }
        return ctx;
    }
}
