/*
 * Converts one PostgreSQL column description into an OB Oracle column: data type and size,
 * nullability, default, and generated or identity state. convertByRule first maps the upper-cased
 * type name, or the UDT name for user-defined types, through DATATYPE_MAPPING and refines the size
 * per type. It fails on types with no mapping, then rewrites the default, and finally lets the
 * generated and identity settings override that default. Visible changes are reported through
 * ChangeUtils, with buildColumnType rendering the new type. The sequence behind a serial column is
 * built by convertSerialDefault and registered on the column's sequence mapping.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.pgsql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xColumn;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSequence;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresColumn;
import com.veldevel.obtools.dbdiff.model.pgsql.PostgresSequence;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;
import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Conversion(sourceDbType = DbType.PGSQL_10, targetDbType = DbType.OBORACLE_22)
public class PostgresObOracle22xColumnConverter
        extends AbstractPostgresColumnConverter<PostgresColumn, ObOracle22xColumn> {

    /**
     * Keys are PostgreSQL type names in upper case, matching how convertByRule upper-cases them. A
     * name missing here maps to UNKNOWN and makes the conversion fail. Values are base OB Oracle
     * types that the switch in convertByRule may replace or size.
     */
    private final static Map<String, String> DATATYPE_MAPPING = new HashMap<>();

    /**
     * Maps a whole default expression text, matched exactly and case-sensitively, to its OB Oracle
     * form. It is consulted only in the fallback path, after the NULL, empty-string, sequence and
     * cast cases have been ruled out.
     */
    private final static Map<String, String> COLUMN_DEFAULT_MAPPING;

    static {
        DATATYPE_MAPPING.put("BIGINT", "NUMBER");
        DATATYPE_MAPPING.put("BIGSERIAL", "NUMBER");
        DATATYPE_MAPPING.put("BIT", "RAW");
        DATATYPE_MAPPING.put("BIT VARYING", "RAW");
        DATATYPE_MAPPING.put("BOOLEAN", "NUMBER");
        DATATYPE_MAPPING.put("BYTEA", "BLOB");
        DATATYPE_MAPPING.put("CHARACTER", "CHAR");
        DATATYPE_MAPPING.put("CHARACTER VARYING", "VARCHAR2");
        DATATYPE_MAPPING.put("CIDR", "VARCHAR2");
        DATATYPE_MAPPING.put("DATE", "DATE");
        DATATYPE_MAPPING.put("DOUBLE PRECISION", "BINARY_DOUBLE");
        DATATYPE_MAPPING.put("INTEGER", "NUMBER");
        DATATYPE_MAPPING.put("INET", "VARCHAR2");
        DATATYPE_MAPPING.put("INTERVAL", "VARCHAR2");
        DATATYPE_MAPPING.put("JSON", "CLOB");
        DATATYPE_MAPPING.put("JSONB", "BLOB");
        DATATYPE_MAPPING.put("MACADDR", "VARCHAR2");
        DATATYPE_MAPPING.put("MACADDR8", "VARCHAR2");
        DATATYPE_MAPPING.put("MONEY", "NUMBER");
        DATATYPE_MAPPING.put("NUMERIC", "NUMBER");
        DATATYPE_MAPPING.put("DECIMAL", "NUMBER");
        DATATYPE_MAPPING.put("REAL", "BINARY_FLOAT");
        DATATYPE_MAPPING.put("SMALLINT", "NUMBER");
        DATATYPE_MAPPING.put("SMALLSERIAL", "NUMBER");
        DATATYPE_MAPPING.put("SERIAL", "NUMBER");
        DATATYPE_MAPPING.put("TEXT", "CLOB");
        DATATYPE_MAPPING.put("TSQUERY", "CLOB");
        DATATYPE_MAPPING.put("TSVECTOR", "CLOB");
        DATATYPE_MAPPING.put("TXID_SNAPSHOT", "VARCHAR2");
        DATATYPE_MAPPING.put("UUID", "CHAR");
        DATATYPE_MAPPING.put("TIME WITH TIME ZONE", "TIMESTAMP WITH TIME ZONE");
        DATATYPE_MAPPING.put("TIME WITHOUT TIME ZONE", "TIMESTAMP");
        DATATYPE_MAPPING.put("TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITH TIME ZONE");
        DATATYPE_MAPPING.put("TIMESTAMP WITHOUT TIME ZONE", "TIMESTAMP");

        DATATYPE_MAPPING.put("CITEXT", "CLOB");
        DATATYPE_MAPPING.put("XML", "XMLTYPE");
    }

    static {
        COLUMN_DEFAULT_MAPPING = new HashMap<>();
        COLUMN_DEFAULT_MAPPING.put("now()", "CURRENT_TIMESTAMP");
    }

    public PostgresObOracle22xColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * The steps run in a fixed order: type mapping, unsupported-type check, type-change warning,
     * nullability, default, generated expression, identity. Later steps overwrite the column
     * default, so identity wins over a generated expression, which in turn wins over the converted
     * default.
     */
    @Override
    @SneakyThrows
    public ObOracle22xColumn convertByRule(PostgresColumn source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();
        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xColumn target = new ObOracle22xColumn(schema);
        target.setObjectName(source.getObjectName());
        target.setColumnName(source.getColumnName());
        target.setOrdinalPosition(source.getOrdinalPosition());
        target.setColumnComment(source.getColumnComment());
        // getDataType(), and getUdtName() for USER-DEFINED, are upper-cased directly, so they must
        // be non-null. An extension type such as citext arrives as USER-DEFINED and is looked up
        // as CITEXT.
        String originDataType = source.getDataType().toUpperCase(Locale.ROOT);
        if ("USER-DEFINED".equals(originDataType)) {
            originDataType = source.getUdtName().toUpperCase(Locale.ROOT);
        }

        // 默认映射数据类型并处理差异
        target.setDataType(DATATYPE_MAPPING.getOrDefault(originDataType, "UNKNOWN"));
        // The switch only sets size fields or swaps the type. Types without a case keep the mapped
        // type and no size; for example, DATE stays DATE.
        switch (originDataType) {
            case "BIGINT":
            case "BIGSERIAL":
                target.setDataPrecision(20);
                break;

            case "BIT":
            case "BIT VARYING":
                Integer characterMaximumLength = source.getCharacterMaximumLength();
                if (characterMaximumLength == null || characterMaximumLength == 0 || characterMaximumLength > 16000) {
                    // 超过16000 或长度为0 bit(n)转换为BLOB
                    target.setDataType("BLOB");
                } else {
                    // bit(n) 的位数按8向上取整换算为字节数
                    characterMaximumLength = Math.max(characterMaximumLength, 8);
                    // Worked cases: bit(12) gives 12/8 = 1 with remainder 4, so RAW(2). bit(3) is
                    // first raised to 8, so RAW(1). A length that is null, 0 or over 16000 gives
                    // BLOB with no length.
                    target.setDataLength((long) (characterMaximumLength % 8 == 0 ? characterMaximumLength / 8 :
                            characterMaximumLength / 8 + 1));
                }
                break;

            case "BOOLEAN":
                target.setDataPrecision(1);
                break;

            case "CHARACTER":
                // 根据[源数据类型:PgSql]设置[目标数据类型:ObOracle]
                Integer len = source.getCharacterMaximumLength();
                if (len != null && len > 0 && len <= 2000) {
                    // 若规定char(n)字段长度的值 在[1,2000]之间，则该列为CHAR(n)类型
                    target.setCharLength(len.longValue());
                    target.setCharUsed("C");
                } else {
                    // 若规定char(n)字段长度的值 超过2000 或 小于1，则该列为CLOB类型
                    target.setDataType("CLOB");
                }
                break;

            case "CHARACTER VARYING":
                // 根据[源数据类型:PgSql]设置[目标数据类型:ObOracle]
                len = source.getCharacterMaximumLength();
                if (len != null && len > 0 && len <= 32767) {
                    // 若规定varchar(n)字段长度的值 在[1,32767]之间，则该列为VARCHAR2(n)类型
                    target.setCharLength(len.longValue());
                    target.setCharUsed("C");
                } else {
                    // 若规定varchar(n)字段长度的值 超过32767 或 小于1，则该列为CLOB类型
                    target.setDataType("CLOB");
                }
                break;

            case "INET":
            case "CIDR":
                // VARCHAR2(43)
                target.setDataLength(43L);
                break;

            case "INTEGER":
            case "SERIAL":
                target.setDataPrecision(10);
                break;

            case "INTERVAL":
                // VARCHAR2(50)
                target.setDataLength(50L);
                break;

            case "MACADDR":
                target.setDataLength(17L);
                break;

            case "MACADDR8":
                target.setDataLength(23L);
                break;

            case "MONEY":
                // OB Oracle 中没有专属的金额数据类型，此处转换为 number(17,2)
                target.setDataPrecision(17);
                target.setDataScale(2);
                break;

            case "NUMERIC":
                // 精度最大取38
                Integer precision = source.getNumericPrecision();
                // For example, numeric(50,4) is capped to precision 38, and a plain numeric
                // without precision gets the marker -1.
                if (precision != null && precision > 0) {
                    target.setDataPrecision(Math.min(precision, 38));
                } else {
                    // 精度未设置
                    target.setDataPrecision(-1);
                }

                Integer scale = source.getNumericScale();
                // A scale of 0 is stored as -1. Other scales are clamped, so 200 becomes 127 and
                // -100 becomes -84. A null scale leaves the target scale unset.
                if (scale != null) {
                    switch (scale) {
                        case 0:
                            target.setDataScale(-1);
                            break;

                        default:
                            // 小数位限制在[-84,127]之间
                            target.setDataScale(Math.min(127, Math.max(scale, -84)));
                            break;
                    }
                }
                break;

            case "SMALLINT":
            case "SMALLSERIAL":
                target.setDataPrecision(5);
                break;

            case "UUID":
                target.setDataLength(36L);
                break;

            case "TIME WITH TIME ZONE":
            case "TIME WITHOUT TIME ZONE":
            case "TIMESTAMP WITH TIME ZONE":
            case "TIMESTAMP WITHOUT TIME ZONE":
                // With datetime precision 3, TIMESTAMP WITH TIME ZONE becomes "TIMESTAMP(3) WITH
                // TIME ZONE". TIME WITHOUT TIME ZONE, already mapped to TIMESTAMP, becomes
                // "TIMESTAMP(3)".
                target.setDataType(target.getDataType()
                        .replace("TIMESTAMP", "TIMESTAMP(" + source.getDatetimePrecision() + ")"));
                break;

            case "JSON":
                // When DbType.OBORACLE_410.isPriorFrom(dbType) holds, the type becomes JSON with
                // no length. Otherwise the case falls through, and the mapped CLOB gets length
                // 32767 as TXID_SNAPSHOT does.
                if (DbType.OBORACLE_410.isPriorFrom(dbType)) {
                    target.setDataType("JSON");
                    break;
                }
                // 否则继续按 TXID_SNAPSHOT 处理长度

            case "TXID_SNAPSHOT":
                target.setDataLength(32767L);
                break;

            default:
                break;
        }

        // Only types absent from DATATYPE_MAPPING reach this point. The exception is raised before
        // any warning, nullability or default is set.
        if (target.getDataType().equalsIgnoreCase("UNKNOWN")) {
            throw new UnsupportedGrammarException(
                    target.getSchemaObjectName(),
                    "The data type: \"" + originDataType + "\" is unsupported in " + dbType);
        }
        // The check compares against the source type name, so DATE to DATE raises nothing, while
        // INTEGER is reported as NUMBER(10), with the size rendered by buildColumnType.
        if (!StringUtils.equalsIgnoreCase(target.getDataType(), originDataType)) {
            ChangeUtils.warn(
                    ObjectType.TABLE,
                    target.getSchemaObjectName(),
                    ChangeInfo.ChangeType.CONVERT,
                    source.getWrappedName() + " " + originDataType
                            + " -> " + target.getWrappedName() + " " + buildColumnType(target));
        }
        // Only the exact string "NO" makes the column NOT NULL; null or any other value gives "Y".
        target.setNullable("NO".equals(source.getNullable()) ? "N" : "Y");

        // columnDefault is the working value that the switch rewrites, while originColumnDefault
        // keeps the source text for pattern tests and warning messages.
        String columnDefault = source.getColumnDefault();
        String originColumnDefault = source.getColumnDefault();
        // An empty or null source default skips all default handling. The target default then
        // stays unset unless the generated-expression step below sets it.
        if (StringUtils.isNotEmpty(originColumnDefault)) {
            switch (originDataType) {
                case "REAL":
                case "DOUBLE PRECISION":
                    // 过滤不支持的浮点默认值特例
                    if (originColumnDefault.matches("['$(]*(.+?)[')]*::[^)]+")) {
                        columnDefault = StringUtils.matchStr(
                                originColumnDefault, "['$(]*(.+?)[')]*::[^)]+", 1);
                        if (UNSUPPORTED_FLOAT_DEFAULT_VALUE.contains(columnDefault)) {
                            ChangeUtils.warn(ObjectType.TABLE, target.getSchemaObjectName(),
                                    ChangeInfo.ChangeType.DISCARD,
                                    source.getWrappedName() + " default " + originColumnDefault + " -> [NULL]");
                            columnDefault = null;
                        }
                    }
                    break;

                // Only the literal texts true and false, in any case, are rewritten to 1 and 0,
                // which fits the NUMBER(1) produced for booleans. Any other boolean default is
                // kept as written.
                case "BOOLEAN":
                    // 在PgSQL中，bool类型的默认值可以写为字符串表达式：
                    // create table if not exists test2.test (
                    // id serial,
                    // flag bool default 'true'
                    // )
                    if (StringUtils.equalsIgnoreCase("false", originColumnDefault)) {
                        columnDefault = "0";
                    } else if (StringUtils.equalsIgnoreCase("true", originColumnDefault)) {
                        columnDefault = "1";
                    }
                    break;

                // Each matched case ends with break, so at most one rewrite applies, tried in this
                // order: NULL cast, empty-string cast, attached sequence, other cast, exact-text
                // mapping.
                default:
                    // 默认值为 NULL::类型 或 ''::类型 时去掉类型转换
                    if (originColumnDefault.matches("NULL::.+")) {
                        columnDefault = null;
                        break;
                    } else if (originColumnDefault.matches("''::.+")) {
                        columnDefault = "";
                        break;
                    }

                    // A column with an attached sequence drops its PostgreSQL default text
                    // whatever it says. Suppose the target's type equals OBORACLE_323's type and
                    // OBORACLE_323.isSubsequent(dbType) holds; then the default becomes null.
                    // Otherwise the sequence is converted and stored in the column's sequence
                    // mapping under its object name, and the default becomes its
                    // getSchemaObjectName() followed by ".nextval". Either way a DISCARD warning
                    // is logged.
                    if (source.getSequence() != null) {
                        // 被序列约束的列，默认值以序列声明为准
                        if (DbType.OBORACLE_323.getType().equalsIgnoreCase(dbType.getType())
                                && DbType.OBORACLE_323.isSubsequent(dbType)
                        ) {
                            columnDefault = null;
                        } else {
                            // 转换Sequence
                            ObOracle22xSequence sequence = this.convertSerialDefault(target, source.getSequence());
                            target.getSequenceMapping().put(sequence.getObjectName(), sequence);
                            columnDefault = sequence.getSchemaObjectName() + ".nextval";
                        }
                        ChangeUtils.warn(
                                ObjectType.TABLE,
                                target.getSchemaObjectName(),
                                ChangeInfo.ChangeType.DISCARD,
                                source.getWrappedName()
                                        + " default " + originColumnDefault
                                        + " -> " + (columnDefault == null ? "[NULL]" : columnDefault)
                        );
                        break;
                    }

                    // 默认值被 “值::类型” 包裹时去掉类型转换
                    // 比如: 'abc'::character varying -> abc
                    if (originColumnDefault.matches("['$(]*(.+?)[')]*::[^)]+")) {
                        // In the pattern, ['$(]* consumes leading quotes, dollar signs or
                        // parentheses, and the lazy group captures the value. [')]* then consumes
                        // the closing quotes or parentheses, and ::[^)]+ consumes the cast type,
                        // so group 1 is the bare value.
                        columnDefault = StringUtils.matchStr(
                                originColumnDefault, "['$(]*(.+?)[')]*::[^)]+", 1);
                        ChangeUtils.warn(
                                ObjectType.TABLE,
                                target.getSchemaObjectName(),
                                ChangeInfo.ChangeType.DISCARD,
                                source.getWrappedName()
                                        + " default " + originColumnDefault
                                        + " -> " + columnDefault
                        );
                        break;
                    }

                    // The match is exact and case-sensitive: now() becomes CURRENT_TIMESTAMP, but
                    // NOW() stays as written.
                    if (COLUMN_DEFAULT_MAPPING.containsKey(originColumnDefault)) {
                        columnDefault = COLUMN_DEFAULT_MAPPING.get(originColumnDefault);
                    }

                    // A CONVERT warning appears only when the mapping changed the text. Unmatched
                    // defaults pass on unchanged and without a warning.
                    if (!originColumnDefault.equals(columnDefault)) {
                        ChangeUtils.warn(
                                ObjectType.TABLE,
                                target.getSchemaObjectName(),
                                ChangeInfo.ChangeType.CONVERT,
                                source.getWrappedName()
                                        + " default " + originColumnDefault
                                        + " -> " + columnDefault
                        );
                    }

                    break;
            }

            // escapeColumnDefault receives the target type, the rewritten value (which may be null
            // or empty) and the original text. Its result becomes the column default for every
            // branch above.
            columnDefault = this.escapeColumnDefault(target.getDataType(), columnDefault, originColumnDefault);
            target.setColumnDefault(columnDefault);
        }

        String genExpr = source.getGenerationExpression();
        // A generated column's expression replaces any default set above and marks the column as
        // virtual.
        if ("ALWAYS".equals(source.getIsGenerated()) && StringUtils.isNotBlank(genExpr)) {
            // Worked case: "((a || b)::text)" loses its outer parentheses and becomes "(a ||
            // b)::text". The text after the last "::" is "text", which fits the type-name pattern,
            // so the cast is cut to leave "(a || b)". A suffix that is not a plain type name keeps
            // the expression whole.
            if (genExpr.startsWith("(") && genExpr.endsWith(")")) {
                genExpr = genExpr.substring(1, genExpr.length() - 1);
                int convertFlagIndex = genExpr.lastIndexOf("::");
                if (convertFlagIndex != -1 && genExpr.substring(convertFlagIndex + 2)
                        .matches("[\\w\\s\".]+(\\([\\d,\\s]*\\))?(\\[])*")) {
                    genExpr = genExpr.substring(0, convertFlagIndex);
                }
            }
            target.setColumnDefault(genExpr);
            target.setVirtualColumn("YES");
        }

        String identityGen = source.getIdentityGeneration();
        // This step runs last, so an identity column ends with no default even if a generated
        // expression was set. The identity clause rebuilt by buildIdentityGrammar is only logged
        // as discarded.
        if ("YES".equals(source.getIsIdentity()) && StringUtils.isNotBlank(identityGen)) {
            StringBuilder identityDef = source.getIdentityExpr().buildIdentityGrammar();
            ChangeUtils.info(
                    ObjectType.TABLE,
                    target.getSchemaObjectName(),
                    ChangeInfo.ChangeType.DISCARD,
                    source.getWrappedName() + " GENERATED " + identityGen + identityDef + " -> [NULL]");
            target.setIdentityColumn("YES");
            target.setColumnDefault(null);
        }

        return target;
    }

    /**
     * <h2>将PG中 serial 类列所依赖的序列转换为OB Ora的序列</h2>
     *
     * @param column {@link ObOracle22xColumn}
     * @param pgSequence {@link PostgresSequence}
     * @return {@link ObOracle22xSequence}
     */
    private ObOracle22xSequence convertSerialDefault(ObOracle22xColumn column, PostgresSequence pgSequence) {
        // The sequence is created on the column's own schema object, and its settings are taken
        // field by field from the PostgreSQL sequence.
        ObOracle22xSchema schema = (ObOracle22xSchema) column.getSchema();
        ObOracle22xSequence sequence = new ObOracle22xSequence(schema);
        sequence.setObjectName(pgSequence.getSequenceName());
        sequence.setCache(pgSequence.getCache());
        sequence.setCycle(pgSequence.getCycle());
        sequence.setStart(pgSequence.getStart());
        sequence.setMinValue(pgSequence.getMinValue());
        sequence.setMaxValue(pgSequence.getMaxValue());
        sequence.setIncrement(pgSequence.getIncrement());
        return sequence;
    }

    /**
     * <h2>创建OB-Ora列所声明的数据类型表达式</h2>
     */
    private String buildColumnType(ObOracle22xColumn column) {
        // Length takes priority over precision: VARCHAR2 with length 43 renders as "VARCHAR2(43)",
        // and NUMBER with precision 17 and scale 2 renders as "NUMBER(17,2)". A type with neither
        // renders bare, for example "CLOB"; char length is not included.
        StringBuilder sb = new StringBuilder();
        sb.append(column.getDataType());

        // 拼接精度参数
        if (column.getDataLength() != null || column.getDataPrecision() != null) {
            sb.append("(");
            if (column.getDataLength() != null) {
                sb.append(column.getDataLength());
            } else {
                sb.append(column.getDataPrecision());
                if (column.getDataScale() != null) {
                    sb.append(",").append(column.getDataScale());
                }
            }
            sb.append(")");
        }

        return sb.toString();
    }

}
