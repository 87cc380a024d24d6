/*
 * Shared base for converters that turn a MySQL-family column into an OceanBase Oracle 2.2.x
 * column. convertInternal copies names and nullability, maps the data type, and calls
 * resolveDefaultClause for the default or generation expression. It then copies the comment and
 * adds an unsigned check and a zerofill default. Along the way it builds one "source -> target"
 * text that is logged as a single CONVERT warning, with an optional sequence hint for
 * auto_increment columns. escapeColumnDefault doubles the single quotes inside a quoted string
 * default.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.mysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.constants.JdbcType;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractMySqlObOracle22xColumnConverter<S, D> extends AbstractRuleBasedConverter<S, D> {
    /**
     * Keys are upper-case to match the trimmed, upper-cased type in convertInternal; CHAR has no
     * entry and stays CHAR, and unknown types keep their MySQL name.
     */
    private static final Map<String, String> DATA_TYPE_MAPPING = new HashMap<>();

    static {
        // mysql -> oracle 数据类型映射
        DATA_TYPE_MAPPING.put("TINYINT", "NUMBER(3,0)");
        DATA_TYPE_MAPPING.put("SMALLINT", "NUMBER(5,0)");
        DATA_TYPE_MAPPING.put("MEDIUMINT", "NUMBER(7,0)");
        DATA_TYPE_MAPPING.put("INT", "NUMBER(10,0)");
        DATA_TYPE_MAPPING.put("INTEGER", "NUMBER(10,0)");
        DATA_TYPE_MAPPING.put("BIGINT", "NUMBER(19,0)");
        DATA_TYPE_MAPPING.put("FLOAT", "BINARY_FLOAT");
        DATA_TYPE_MAPPING.put("REAL", "BINARY_DOUBLE");
        DATA_TYPE_MAPPING.put("DOUBLE", "BINARY_DOUBLE");
        DATA_TYPE_MAPPING.put("DOUBLE PRECISION", "BINARY_DOUBLE");
        DATA_TYPE_MAPPING.put("TINYBLOB", "BLOB");
        DATA_TYPE_MAPPING.put("MEDIUMBLOB", "BLOB");

        DATA_TYPE_MAPPING.put("BLOB", "BLOB");
        DATA_TYPE_MAPPING.put("LONGBLOB", "BLOB");

        DATA_TYPE_MAPPING.put("TINYTEXT", "CLOB");
        DATA_TYPE_MAPPING.put("MEDIUMTEXT", "CLOB");
        DATA_TYPE_MAPPING.put("TEXT", "CLOB");
        DATA_TYPE_MAPPING.put("LONGTEXT", "CLOB");

        DATA_TYPE_MAPPING.put("DATE", "DATE");
        DATA_TYPE_MAPPING.put("TIME", "DATE");
        DATA_TYPE_MAPPING.put("YEAR", "NUMBER(4)");

        DATA_TYPE_MAPPING.put("BOOLEAN", "CHAR(1)");

        DATA_TYPE_MAPPING.put("SET", "VARCHAR2(32767)");
        DATA_TYPE_MAPPING.put("ENUM", "VARCHAR2(32767)");

        DATA_TYPE_MAPPING.put("VARCHAR", "VARCHAR2");
        DATA_TYPE_MAPPING.put("VARBINARY", "BLOB");
    }

    public AbstractMySqlObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * The steps run in a fixed order: data type, then default, comment, unsigned check and
     * zerofill. The zerofill step reads the default that resolveDefaultClause has already set.
     */
    protected ObOracle22xColumn convertInternal(AbstractMySqlColumn source) {

        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xColumn column = new ObOracle22xColumn(schema);
        column.setObjectName(source.getObjectName());
        column.setColumnName(source.getColumnName());
        column.setNullable(source.getNullable());

        String columnName = column.getColumnName();
        String columnType = source.getColumnType();
        StringBuilder sb = new StringBuilder();
        // The message begins with the source column name and full MySQL column type; the target
        // form follows after " -> ".
        sb.append(columnName).append(" ").append(columnType);

        // extra的处理
        String extra = source.getExtra();
        if (StringUtils.isNotBlank(extra)) {
            // Any non-blank extra except DEFAULT_GENERATED is shown in the message, e.g. "id int
            // auto_increment".
            if (!"DEFAULT_GENERATED".equals(extra)) {
                sb.append(" ").append(extra);
            }
        }

        sb.append(" -> ").append(columnName).append(" ");

        String dataType = source.getDataType();
        // Trimmed and upper-cased with the root locale so the switch labels and mapping keys match
        // regardless of case.
        dataType = dataType.trim().toUpperCase(Locale.ROOT);
        // Data Type
        switch (dataType) {
            // Byte length is the bit precision divided by 8 with integer division, plus 1: BIT(8)
            // gives 8/8+1 = 2, i.e. RAW(2), and BIT(1) gives RAW(1).
            case "BIT": {
                Integer bitLength = source.getNumericPrecision();
                column.setDataLength(bitLength / 8 + 1L);
                column.setDataType("RAW");
                sb.append("RAW").append("(").append(column.getDataLength()).append(")");
                break;
            }
            case "CHAR":
            // CHAR stays CHAR and VARCHAR becomes VARCHAR2, with byte length semantics; an octet
            // length of 40 gives VARCHAR2(40 BYTE), and a null or 0 length gives 1.
            case "VARCHAR": {
                column.setDataType(DATA_TYPE_MAPPING.getOrDefault(dataType, dataType));
                column.setCharUsed("B");
                // 以 CHARACTER_OCTET_LENGTH 作为字节长度，缺省为 1
                Long characterOctetLength = source.getCharacterOctetLength();
                if (characterOctetLength == null || characterOctetLength == 0) {
                    column.setCharLength(1L);
                }else {
                    column.setCharLength(characterOctetLength);
                }

                sb.append(column.getDataType()).append("(").append(column.getCharLength()).append(" BYTE)");
                break;
            }
            // BINARY becomes RAW sized by the octet length, e.g. RAW(16); a null or 0 length gives
            // RAW(1).
            case "BINARY": {
                Long characterOctetLength = source.getCharacterOctetLength();
                column.setDataType("RAW");
                if (characterOctetLength == null || characterOctetLength == 0) {
                    column.setDataLength(1L);
                }else {
                    column.setDataLength(characterOctetLength);
                }
                sb.append("RAW").append("(").append(column.getDataLength()).append(")");
                break;
            }
            // DECIMAL and NUMERIC keep their precision and scale, so DECIMAL(10,2) becomes
            // NUMBER(10,2).
            case "DECIMAL":
            case "NUMERIC": {
                column.setDataType("NUMBER");
                column.setDataPrecision(source.getNumericPrecision());
                column.setDataScale(source.getNumericScale());
                sb.append("NUMBER");
                sb.append("(").append(column.getDataPrecision()).append(",").append(column.getDataScale()).append(")");
                break;
            }

            // The precision is part of the stored data type: DATETIME(3) becomes TIMESTAMP(3), and
            // a null or 0 precision gives a plain TIMESTAMP.
            case "DATETIME":
            case "TIMESTAMP": {
                Integer dateTimePrecision = source.getDateTimePrecision();
                if (dateTimePrecision == null || dateTimePrecision == 0) {
                    column.setDataType("TIMESTAMP");
                }else {
                    column.setDataType("TIMESTAMP" + "(" + dateTimePrecision + ")");
                }
                sb.append(column.getDataType());
                break;
            }
            case "JSON": {
                if (DbType.OBORACLE_410.isSubsequent(dbType)) {
                    // OBORACLE 410 之前的版本使用 VARCHAR2(32767)
                    column.setDataType("VARCHAR2(32767)");
                }else {
                    column.setDataType("JSON");
                }
                sb.append(column.getDataType());
                break;
            }

            // The rest come from the mapping table, e.g. INT becomes NUMBER(10,0) and LONGTEXT
            // becomes CLOB; types without an entry keep their upper-cased name.
            default: {
                column.setDataType(DATA_TYPE_MAPPING.getOrDefault(dataType, dataType));
                sb.append(column.getDataType());
                break;
            }
        }

        // The column's schema object name identifies the column in the warning and in the sequence
        // hint.
        String schemaObjectName = column.getSchemaObjectName();

        // Default
        resolveDefaultClause(source, column);

        // Comment
        column.setColumnComment(source.getColumnComment());

        // check
        if (columnType.contains("unsigned")) {
            // The match is case-sensitive, so only a lower-case "unsigned" in the column type adds
            // CHECK(col >= 0).
            column.setInlineCheckGrammar("CHECK(" + column.getWrappedName() + " >= 0)");
            sb.append(" ").append(column.getInlineCheckGrammar());
        }

        // zerofill
        if (columnType.contains("zerofill")) {
            // A zerofill column gets default "0" only when resolveDefaultClause left no default,
            // so an existing or generated default is kept.
            if (column.getColumnDefault() == null) {
                column.setColumnDefault("0");
            }
        }

        if (column.getColumnDefault() != null) {
            // Whatever default was resolved, including a generation expression, is shown in the
            // message.
            sb.append(" DEFAULT ").append(column.getColumnDefault());
        }

        // auto_increment
        String createSeq = null;
        // Only an auto_increment extra, in any case, adds a placeholder CREATE SEQUENCE hint;
        // otherwise the hint passed on is null.
        if ("auto_increment".equalsIgnoreCase(extra)) {
            createSeq = "-- CREATE SEQUENCE xxx START WITH 1 INCREMENT BY 1 ... for " + schemaObjectName;
        }

        // One warning is logged for every converted column, whether or not its type changed.
        ChangeUtils.warn(
                ObjectType.TABLE
                , schemaObjectName
                , ChangeInfo.ChangeType.CONVERT
                , sb.toString()
                , createSeq
        );

        return column;
    }

    /**
     * Checks are made in order: a note for old OBMYSQL sources, then the generation expression, a
     * null default, BIT, date types, string types, and finally a verbatim copy.
     */
    protected void resolveDefaultClause(AbstractMySqlColumn source, ObOracle22xColumn column) {
        DbType originDbType = source.getOriginDbType();

        // OBMYSQL 系列集群，如果是2250之前的版本，输出提示
        boolean isObMySql = DbType.OBMYSQL_14.getType().equals(originDbType.getType());
        // The note is only informational; the default is still resolved below.
        if (isObMySql && originDbType.isPrior(DbType.OBMYSQL_2250)) {
            ChangeUtils.info(
                    ObjectType.TABLE
                    , source.getSchemaObjectName()
                    , ChangeInfo.ChangeType.DISCARD
                    , source.getColumnName() + " GENERATED ALWAYS AS ... maybe lost OBMYSQL v2250-"
            );
        }

        // A generation expression wins over any default. Outer parentheses and all backticks are
        // removed, so "(`a` + 1)" becomes "a + 1", and the column is marked virtual.
        String expr = source.getGenerationExpression();
        if (StringUtils.isNotBlank(expr)) {
            expr = expr.trim();
            if (expr.startsWith("(") && expr.endsWith(")")) {
                expr = expr.substring(1, expr.length() - 1);
            }
            column.setColumnDefault(expr.replaceAll("[`]", ""));
            column.setVirtualColumn("YES");
            return;
        }


        // 非生成列的情况
        String columnDefault = source.getColumnDefault();
        // With no default the column default stays null, and zerofill may fill it in later.
        if (columnDefault == null) {
            return;
        }

        // BIT的默认值
        String dataType = source.getDataType();
        // A BIT default is kept only when the source is in the OBMYSQL family and
        // isSubsequent(OBMYSQL_211) returns true; otherwise it is reported as discarded and no
        // default is set.
        if ("BIT".equalsIgnoreCase(dataType)) {
            if (isObMySql && originDbType.isSubsequent(DbType.OBMYSQL_211)) {
                column.setColumnDefault(columnDefault);
            } else {
                ChangeUtils.info(
                        ObjectType.TABLE
                        , source.getSchemaObjectName()
                        , ChangeInfo.ChangeType.DISCARD
                        , source.getColumnName() + " BIT DEFAULT b'" + columnDefault + "' -> NULL"
                );
                return;
            }
        }

        // 日期类型的默认值
        if (JdbcType.isDateType(dataType)) {
            // The value is lower-cased first. Any value starting with current_timestamp, e.g.
            // CURRENT_TIMESTAMP(3), becomes sysdate, and "0000-00-00 00:00:00" becomes '1970-01-01
            // 00:00:00'.
            columnDefault = columnDefault.toLowerCase(Locale.getDefault());
            if (columnDefault.startsWith("current_timestamp")) {
                // current_timestamp -> sysdate
                column.setColumnDefault("sysdate");
            } else {
                column.setColumnDefault("'" + columnDefault.replace("0000-00-00", "1970-01-01") + "'");
            }
        } else if (JdbcType.isStringType(dataType)) {
            // String defaults are quoted and then escaped, so it's becomes 'it''s'.
            column.setColumnDefault(escapeColumnDefault("'" + columnDefault + "'"));
        } else {
            // Other defaults, such as numbers, are copied verbatim.
            column.setColumnDefault(columnDefault);
        }
    }

    /**
     * 转义列的默认值 - 将单个单引号转换为两个单引号
     *
     * @param colDefault 列的默认值
     * @return 转义后的字符串
     */
    public String escapeColumnDefault(String colDefault) {
        // The length check means a lone "'" comes back unchanged; "'a'b'" has its outer quotes
        // removed, the inner a'b becomes a''b, and the result is 'a''b'.
        if (colDefault.startsWith("'") && colDefault.endsWith("'") && colDefault.length() > 1) {
            // 如果首尾都有单引号，则去除首尾的单引号
            colDefault = colDefault.substring(1, colDefault.length() - 1);
            // 替换所有出现的单个单引号为两个单引号
            colDefault = colDefault.replace("'", "''");
            return "'" + colDefault + "'";
        }
        return colDefault;
    }

}
