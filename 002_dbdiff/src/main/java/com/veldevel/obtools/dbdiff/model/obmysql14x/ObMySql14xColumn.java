/*
 * Converts a source column definition into MySQL-mode OB column DDL and compares two such columns.
 * buildGrammar rejects types and charsets the target cannot take, then rewrites this object's own
 * fields before the parent class renders the text: type, charset, collation, extra and generation
 * expression. Because those fields are changed in place, a second call sees the already-converted
 * values. getSupportCharsets picks the allowed charset and collation sets for the target version
 * and is shared by buildGrammar and forceConvertCharset. compareTo calls buildGrammar to produce
 * an ALTER TABLE ... MODIFY statement when the columns differ.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.model.Pair;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.NumberUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.AlterObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.constants.Constants;
import com.veldevel.obtools.dbdiff.constants.ConvertCode;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlColumn;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class ObMySql14xColumn extends AbstractMySqlColumn {

    /**
     * Marker for a FLOAT spec whose scale is -1. Any occurrence of "-1" in the type string counts,
     * as long as the type also has a comma.
     */
    private static final String BAD_SCALE = "-1";

    /**
     * bit字段的默认值（十进制字符串），生成默认值时转换为二进制
     */
    private String bitDefaultVal;

    /**
     * 字段在表中的order
     */
    private int prevColumnId;

    /**
     * on update current_timestamp 信息只存在column_type字段中，在这里提取出来放入extra中
     */
    private boolean onUpdateCurrentTimestamp;

    public ObMySql14xColumn(ObMySql14xSchema schema) {
        super(schema);
    }

    /**
     * OB 对字符集排序规则校验更严格，比如
     * OB 会报如下错误：CREATE TABLE t1 (a VARCHAR(10) CHARACTER SET latin1 collate utf8_bin, b VARCHAR(10) CHARACTER
     * SET ucs2, c INT);ERROR 1253 (42000): COLLATION 'utf8_bin' is not valid for CHARACTER SET 'latin1'
     *
     * @return {@link StringBuilder}
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {

        // 标准化列类型字符串大小写和字符
        String columnType = getColumnType().trim().toLowerCase(Locale.getDefault());
        // Type-family string of the target. It is compared with each DbType constant's type to
        // choose a family, and the isPrior/isSubsequent/isSame calls then narrow the version.
        String dbType = this.getDbType().getType();

        // 检查是否支持此字段类型
        if (columnType.equalsIgnoreCase("UNKNOWN")) {
            // All four rejection checks run before any setter is called, so a thrown exception
            // leaves the column fields as they were loaded.
            throw new UnsupportedGrammarException(
                    ConvertCode.MysqlUnsupportedCode.COLUMN_TYPE_NOT_SUPPORT, this.getSchemaObjectName(),
                    "The data type: \"" + getDataType() + "\" is unsupported in " + getDbType());
        }
        if (DbType.OBMYSQL_200.getType().equals(dbType) && !DbType.OBMYSQL_200.isPrior(getDbType())
                && (columnType.startsWith("set") || columnType.startsWith("enum"))) {
            throw new UnsupportedGrammarException(
                    ConvertCode.MysqlUnsupportedCode.ENUM_OR_SET_TYPE_NOT_SUPPORT, this.getSchemaObjectName(),
                    "The data type: \"" + columnType + "\" is unsupported in " + getDbType());
        }
        // json类型不支持在3.2.2以下的版本导表
        if (((DbType.OBMYSQL_322.getType().equals(dbType) && DbType.OBMYSQL_322.isSubsequent(getDbType()))
                || (DbType.OBMYSQL_CE_313.getType().equals(dbType)
                        && DbType.OBMYSQL_CE_313.isSubsequent(getDbType())))
                && columnType.startsWith("json")) {
            throw new UnsupportedGrammarException(
                    ConvertCode.MysqlUnsupportedCode.JSON_TYPE_NOT_SUPPORT, this.getSchemaObjectName(),
                    "The data type: \"" + columnType + "\" is unsupported in " + getDbType());
        }
        // gis相关类型不支持在3.2.4以下的版本和4.0.0导表
        if (((DbType.OBMYSQL_324.getType().equals(dbType)
                && (DbType.OBMYSQL_324.isSubsequent(getDbType()) || DbType.OBMYSQL_40.isSame(getDbType())))
                || (DbType.OBMYSQL_CE_311.getType().equals(dbType)
                        && DbType.OBMYSQL_CE_41.isSubsequent(getDbType())))
                && (columnType.startsWith("geometry") || columnType.startsWith("point")
                        || columnType.startsWith("linestring")
                        || columnType.startsWith("polygon") || columnType.startsWith("multipoint")
                        || columnType.startsWith("multilinestring") || columnType.startsWith("multipolygon")
                        || columnType.startsWith("geometrycollection"))) {
            throw new UnsupportedGrammarException(
                    ConvertCode.MysqlUnsupportedCode.GIS_TYPE_NOT_SUPPORT, this.getSchemaObjectName(),
                    "The data type: \"" + columnType + "\" is unsupported in " + getDbType());
        }

        // 转换字段类型
        if ((columnType.startsWith("year") | columnType.startsWith("bit")) && columnType.endsWith("unsigned")) {

            // 移除 unsigned 修饰符
            columnType = columnType.substring(0, columnType.lastIndexOf("unsigned") - 1);
            // Example: "bit(1) unsigned" has lastIndexOf("unsigned") = 7; minus 1 for the space
            // gives substring(0, 6) = "bit(1)". The local variable and the stored type are both
            // updated.
            super.setColumnType(columnType);
        }

        // 将geomcollection转为geometrycollection
        if (columnType.startsWith("geomcollection")) {
            // Only the stored type changes here. The local columnType still holds the
            // "geomcollection..." text, which the later FLOAT, scale and on-update steps read.
            super.setColumnType("geometrycollection");
        }
        // Mapping runs first, so the utf8 to utf8mb4 upgrade below applies to the charset the
        // mapping produced, not to the raw source charset.
        this.forceConvertCharset();
        /**
         * MySql 中 `字符集 utf8` 统一升级为 Ob 中 `字符集 utf8mb4`
         */
        String originCharset = super.getCharacterSetName();
        if ("utf8".equalsIgnoreCase(originCharset)) {
            super.setCharacterSetName("utf8mb4");
            // 添加注意项
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    "The column charset: " + originCharset + " -> " + "utf8mb4");
        }

        /**
         * MySql 中 `字符序 utf8*` 统一升级为 Ob 中 `字符序 utf8mb4*`
         */
        String originCollation = super.getCollationName();
        if (StringUtils.startsWithIgnoreCase(originCollation, "utf8")) {
            // Examples: "utf8_general_ci" becomes "utf8mb4_general_ci". "utf8mb4_0900_ai_ci" has
            // no "utf8_" so it is unchanged by replace, but it ends in "_ai_ci" and is therefore
            // set to "utf8mb4_general_ci".
            String targetCollation = originCollation.replace("utf8_", "utf8mb4_");
            if (StringUtils.startsWithIgnoreCase(targetCollation, "utf8mb4_")
                    && StringUtils.endsWithIgnoreCase(targetCollation, "_ai_ci")) {
                super.setCollationName("utf8mb4_general_ci");
            } else {
                super.setCollationName(targetCollation);
            }
            if (StringUtils.notEqualsIgnoreCase(originCollation, targetCollation)) {
                // 添加注意项
                ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                        "The column collation: " + originCollation + " -> " + super.getCollationName());
            }
        }

        /**
         * 字符集与字符序校验
         */

        String charsetName = super.getCharacterSetName();
        String collationName = super.getCollationName();

        // 检查字符集和字符序是否支持
        Pair<Set<String>, Set<String>> supportCharsets = this.getSupportCharsets();
        Set<String> charsets = supportCharsets.getLeft();
        Set<String> collations = supportCharsets.getRight();
        if (charsetName != null && !charsets.contains(charsetName)) {
            throw new UnsupportedGrammarException(
                    ConvertCode.MysqlUnsupportedCode.COLUMN_CHARSET_NOT_SUPPORT, this.getSchemaObjectName(),
                    "The column charset: \"" + originCharset + "\" is unsupported in " + getDbType());
        }
        if (collationName != null && !collations.contains(collationName)) {
            throw new UnsupportedGrammarException(
                    ConvertCode.MysqlUnsupportedCode.COLUMN_COLLATION_NOT_SUPPORT, this.getSchemaObjectName(),
                    "The column collation: \"" + originCollation + "\" is unsupported in " + getDbType());
        }

        // 检查字符集和字符序是否匹配
        if (StringUtils.isNotBlank(super.getCharacterSetName()) && StringUtils.isNotBlank(super.getCollationName())
                && !this.checkCharsetAndCollation()) {
            // The pairing check runs only when both names are non-blank. It uses the names as they
            // stand after mapping and upgrading.
            throw new UnsupportedGrammarException(
                    ConvertCode.MysqlUnsupportedCode.COLUMN_CHARSET_COLLATION_COMBINATION_NOT_VALID,
                    this.getSchemaObjectName(),
                    "The column " + wrap(getColumnName()) + " collation: \"" + super.getCollationName()
                            + "\" is not valid for the character set: \"" + super.getCharacterSetName() + "\"");
        }

        // Float 类型规格值含-1时，去掉scale部分
        if ("FLOAT".equalsIgnoreCase(getDataType())) {
            // Example: "float(12,-1)" has its comma at index 8, so it becomes "float(12" + ")" =
            // "float(12)".
            int endIndex = columnType.indexOf(',');
            if (columnType.contains(BAD_SCALE) && endIndex > -1) {
                super.setColumnType(columnType.substring(0, endIndex) + ")");
            }
        }

        // float和double指定了scale时，去掉精度规格
        if ((DbType.OBMYSQL_40.getType().equals(dbType) && DbType.OBMYSQL_40.isPriorFrom(getDbType())
                && DbType.OBMYSQL_410.isSubsequent(getDbType())
                || (DbType.OBMYSQL_CE_40.getType().equals(dbType) && DbType.OBMYSQL_CE_40.isPriorFrom(getDbType())
                        && DbType.OBMYSQL_CE_41.isSubsequent(getDbType())))
                        && ("FLOAT".equalsIgnoreCase(getDataType())
                                || "DOUBLE".equalsIgnoreCase(getDataType()))
                        && this.getNumericScale() != null && this.getNumericScale() > 0) {

            // For the OB 4.0 version ranges, a FLOAT or DOUBLE with scale > 0 loses its (M,D)
            // part. Any modifier after the first space is kept, so with data type FLOAT,
            // "float(10,2) unsigned" becomes "FLOAT unsigned".
            String originColumnType = columnType;
            // float带unsigned修饰符
            int index = originColumnType.indexOf(" ");
            if (index != -1) {
                String extra = originColumnType.substring(index);
                columnType = getDataType() + extra;
            } else {
                columnType = getDataType();
            }
            super.setColumnType(columnType);

            // 添加注意项
            ChangeUtils.info(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    this.getWrappedName() + " " + originColumnType + " -> " + this.getColumnType());
        }
        // 字段是否为填零类型
        if (this.isZerofill() && !this.getColumnType().contains("zerofill")) {
            // Appended to the stored type, which already reflects the rewrites above. The contains
            // test keeps "zerofill" from appearing twice.
            super.setColumnType(this.getColumnType() + " zerofill");
        }

        if (this.isOnUpdateCurrentTimestamp()) {
            StringBuilder sb = new StringBuilder();
            sb.append("on update current_timestamp");
            // Precision is copied from the local type string. For example, "timestamp(3)" yields
            // extra "on update current_timestamp(3)". Whatever extra held before is replaced.
            int beginIndex = columnType.indexOf('(');
            int endIndex = columnType.indexOf(')');
            if (beginIndex > -1 && endIndex > beginIndex) {
                sb.append("(").append(columnType.substring(beginIndex + 1, endIndex)).append(")");
            }
            super.setExtra(sb.toString());
        }
        // Read after the on-update step, so the INVISIBLE test below sees the possibly overwritten
        // extra.
        String extra = super.getExtra();

        String expr = super.getGenerationExpression();
        if (StringUtils.isNotBlank(expr)) {
            // 这里不加处理会导致 Ob 建表时把单引号当做字符串容器: 因此只需把字面量的`\`处理一下
            String originExpr = expr;
            // Quotes are unescaped before backslashes. For example, concat(\'a\') becomes
            // concat('a') and a doubled backslash becomes one.
            expr = expr.replace("\\'", "'").replace("\\\\", "\\");
            if (StringUtils.notEqualsIgnoreCase(originExpr, expr)) {
                super.setGenerationExpression(expr);
                // 添加注意项
                ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                        "The generation expression: " + originExpr + " -> " + expr);
            }
        }
        // INVISIBLE is dropped only for non-generated columns. When a generation expression
        // exists, the extra is kept as is.
        if ("INVISIBLE".equalsIgnoreCase(extra) && StringUtils.isBlank(expr)) {
            super.setExtra(null);
            // 添加注意项
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                    "The invisible column: `" + this.getColumnName() + "` " + this.getColumnType()
                            + " INVISIBLE -> `" + this.getColumnName() + "` " + this.getColumnType());
        }

        // The parent renders the final column text from the fields mutated above.
        return super.buildGrammar();
    }

    /**
     * 强转字符集
     */
    protected void forceConvertCharset() {
        // Returns early only when the charset and the collation are both in the supported sets. If
        // only one is supported, both mappings below are still tried, and a null name skips its
        // own mapping.
        String originCharset = super.getCharacterSetName();
        String originCollation = super.getCollationName();

        // 检查字符集和字符序是否支持
        Pair<Set<String>, Set<String>> supportCharsets = this.getSupportCharsets();
        Set<String> charsets = supportCharsets.getLeft();
        Set<String> collations = supportCharsets.getRight();
        if (originCharset != null && charsets.contains(originCharset)) {
            if (originCollation != null && collations.contains(originCollation)) {
                return;
            }
        }


        // Mapping keys are wildcard patterns, matched case-sensitively with * and ?. The first
        // entry in the map's iteration order whose pattern matches and whose value is non-blank
        // replaces the charset.
        Map<String, String> charsetMapping = getGlobal().getCharsetMapping();
        if (originCharset != null && MapUtils.isNotEmpty(charsetMapping)) {
            for (Map.Entry<String, String> entry : charsetMapping.entrySet()) {
                if (FilenameUtils.wildcardMatch(originCharset, entry.getKey())
                        && StringUtils.isNotBlank(entry.getValue())) {
                    super.setCharacterSetName(entry.getValue());
                    break;
                }
            }

            // Warns only when the name actually changed, ignoring case. A mapping to the same name
            // in different case is silent.
            if (!originCharset.equalsIgnoreCase(super.getCharacterSetName())) {
                // 设置注意项
                ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT, "The column "
                        + wrap(getColumnName()) + " charset: " + originCharset + " -> " + super.getCharacterSetName());
            }
        }

        Map<String, String> collationMapping = getGlobal().getCollationMapping();
        if (originCollation != null && MapUtils.isNotEmpty(collationMapping)) {
            for (Map.Entry<String, String> entry : collationMapping.entrySet()) {
                // Same first-match wildcard rule as for the charset, applied to the collation
                // mapping.
                if (FilenameUtils.wildcardMatch(originCollation, entry.getKey())
                        && StringUtils.isNotBlank(entry.getValue())) {
                    super.setCollationName(entry.getValue());
                    break;
                }
            }
            if (!originCollation.equalsIgnoreCase(super.getCollationName())) {
                // 设置注意项
                ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT, "The column "
                        + wrap(getColumnName()) + " collation: " + originCollation + " -> " + super.getCollationName());
            }
        }

    }

    /**
     * Produces the " default ..." clause, or an empty builder when there is no default or a BIT
     * default cannot be converted. The leading space lets the text follow the column type
     * directly.
     */
    @Override
    protected StringBuilder buildDefaultValue() {
        // originDbType is the source database; dbType is the target and only steers the BIT
        // branch.
        String originDbType = this.getOriginDbType().getType();
        String dbType = this.getDbType().getType();
        // 这些源库使用父类的默认值处理
        if (DbType.MYSQL_56.getType().equals(originDbType)
                || DbType.MARIADB_101.getType().equals(originDbType)
                || DbType.TIDB_4.getType().equals(originDbType)
                || DbType.TENCENTDB_MYSQL_56.getType().equals(originDbType)) {
            // For these source types the parent's default logic is used unchanged.
            return super.buildDefaultValue();
        }
        StringBuilder sb = new StringBuilder();
        String columnDefault = super.getColumnDefault();
        // A generated default is written as a parenthesized expression.
        if (columnDefault != null) {
            sb.append(" default ");
            // Built-in function defaults are written unquoted.
            if (isBuiltinFunction(columnDefault)) {
                // CURRENT_TIMESTAMP(n) 处理
                if ("CURRENT_TIMESTAMP".equalsIgnoreCase(columnDefault)) {
                    // Only an exact CURRENT_TIMESTAMP, ignoring case, gains precision. Example:
                    // type "datetime(6)" gives "CURRENT_TIMESTAMP(6)". A default already written
                    // with parentheses passes through as it is.
                    String columnType = this.getColumnType();
                    int beginIndex = columnType.indexOf('(');
                    int endIndex = columnType.indexOf(')');
                    if (beginIndex > -1 && endIndex > beginIndex) {
                        String precision = columnType.substring(beginIndex + 1, endIndex);
                        columnDefault = columnDefault + "(" + precision + ")";
                    }
                }
                sb.append(columnDefault);
            } else if (super.isColumnDefaultGenerated()) {
                // 转义单引号
                sb.append("(").append(columnDefault.replace("'", "''")).append(")");
            } else if ("BIT".equalsIgnoreCase(this.getDataType())) {
                // ob 2.1.1
                if (DbType.OBMYSQL_211.getType().equals(dbType) && DbType.OBMYSQL_211.isPriorFrom(getDbType())
                        || DbType.OBMYSQL_CE_313.getType().equals(dbType)) {
                    // For these targets, a default starting with "b", such as b'101', is emitted
                    // as written; any other text is single-quoted.
                    if (columnDefault.startsWith("b")) {
                        sb.append(columnDefault);
                    } else {
                        sb.append("'").append(columnDefault).append("'");
                    }
                } else {
                    // bitDefaultVal holds the decimal value and is rendered in binary. Example:
                    // "5" becomes '101'. A negative value must fit in an int and is emitted as its
                    // 32-bit two's-complement form, so "-1" gives 32 ones.
                    Exception flag = null;
                    String fixedValue = this.getBitDefaultVal();
                    if (fixedValue != null) {
                        try {
                            BigInteger parsedValue = new BigInteger(fixedValue);
                            fixedValue = parsedValue.signum() < 0
                                    ? Integer.toBinaryString(parsedValue.intValueExact())
                                    : parsedValue.toString(2);
                            sb.append("'").append(fixedValue).append("'");
                        } catch (Exception ex) {
                            // Non-numeric text, or a negative value outside int range, lands here.
                            flag = ex;
                        }
                    }
                    // setLength(0) clears the whole clause, including " default ", so the column
                    // gets no default. The discard is recorded as info.
                    if (fixedValue == null || flag != null) {
                        // 若是出错，不设置默认值
                        sb.setLength(0);
                        // 添加注意项
                        ChangeUtils.info(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                                this.getColumnName() + " BIT DEFAULT '" + columnDefault + "' -> NULL");
                    }
                }
            } else if (DbType.ORACLE_11GR1.getType().equals(originDbType)
                    || DbType.OBORACLE_22.getType().equals(originDbType)) {
                // 处理Oracle存在的带单引号的默认值
                if (columnDefault.startsWith("'") && columnDefault.endsWith("'")) {
                    // An Oracle default already wrapped in quotes is kept; otherwise inner quotes
                    // are doubled, so O'Brien becomes 'O''Brien'.
                    sb.append(columnDefault);
                } else {
                    sb.append("'").append(columnDefault.replace("'", "''")).append("'");
                }
            } else {
                // Any other literal default is quoted the same way.
                sb.append("'").append(columnDefault.replace("'", "''")).append("'");
            }
        }
        // Ends the line after a default containing "--" so that later column text does not share
        // that line. This also runs when the BIT branch cleared the clause.
        if (columnDefault != null && columnDefault.contains("--")) {
            sb.append("\n");
        }
        return sb;
    }

    /**
     * Compares this column with another column of the same class. It returns at most one ALTER
     * statement, an empty list when nothing relevant differs, or a single unsupported entry when
     * buildGrammar rejects the column.
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractColumn other) {
        if (!(other instanceof ObMySql14xColumn)) {
            // Any other column class is a caller error, not a difference.
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        List<ObjectDefine> objectDefines = new ArrayList<>();
        ObMySql14xColumn target = (ObMySql14xColumn) other;

        boolean isColumnTypeDiff = StringUtils.notEquals(getColumnType(), target.getColumnType());
        boolean isColumnNameDiff = StringUtils.notEquals(getColumnName(), target.getColumnName());
        boolean isCharacterMaximumLengthDiff = NumberUtils.notEquals(
                getCharacterMaximumLength(), target.getCharacterMaximumLength());
        boolean isCharacterOctetLengthDiff = NumberUtils.notEquals(
                getCharacterOctetLength(), target.getCharacterOctetLength());
        boolean isNumericPrecisionDiff = NumberUtils.notEquals(
                getNumericPrecision(), target.getNumericPrecision());
        boolean isNumericScaleDiff = NumberUtils.notEquals(getNumericScale(), target.getNumericScale());
        boolean isDateTimePrecisionDiff = NumberUtils.notEquals(
                getDateTimePrecision(), target.getDateTimePrecision());
        boolean isExtraDiff = StringUtils.notEquals(getExtra(), target.getExtra());

        // Counts as a difference only if at least one side has a non-blank expression, so null
        // against blank is treated as equal.
        boolean isGenerationExpressionDiff = (StringUtils.isNotBlank(getGenerationExpression())
                || StringUtils.isNotBlank(target.getGenerationExpression()))
                && StringUtils.notEquals(getGenerationExpression(), target.getGenerationExpression());

        boolean isCommentDiff = StringUtils.notEquals(getColumnComment(), target.getColumnComment());
        try {
            boolean isOtherDiff = false;
            // Length, octet length, precision, scale and datetime precision matter only when the
            // origin is an OB MySQL type; for other origins only the type string reflects them.
            if (this.getOriginDbType().isObMySqlType() && (isCharacterMaximumLengthDiff
                    || isCharacterOctetLengthDiff || isNumericPrecisionDiff
                    || isNumericScaleDiff || isDateTimePrecisionDiff)) {
                isOtherDiff = true;
            }
            if (this.getOriginDbType().isNativeMySqlType()) {
                String targetColumnType = target.getColumnType();
                // For native MySQL origins, an int-family target loses everything from "(" onward
                // before comparison. Example: this "int" against target "int(11)" compares "int"
                // with "int" and finds no difference; "int(10) unsigned" is cut to "int".
                if (targetColumnType != null && targetColumnType.contains("int") && targetColumnType.contains("(")) {
                    targetColumnType = targetColumnType.substring(0, targetColumnType.indexOf("("));
                    isColumnTypeDiff = StringUtils.notEquals(getColumnType(), targetColumnType);
                }
            }
            if (isColumnTypeDiff
                    || isColumnNameDiff
                    || isExtraDiff
                    || isGenerationExpressionDiff
                    || isCommentDiff
                    || isOtherDiff) {
                StringBuilder sb = new StringBuilder();
                sb.append("ALTER TABLE ").append(getSchemaObjectName());
                // The statement is built from this column's grammar. buildGrammar mutates this
                // column, and an UnsupportedGrammarException from it is caught below.
                sb.append(" MODIFY ").append(this.buildGrammar()).append(";");
                objectDefines.add(new AlterObjectDefine(ObjectType.TABLE, getSimpleObjectName(), sb.toString()));
            }
            return objectDefines;
        } catch (UnsupportedGrammarException e) {
            // Returns a one-element list carrying the exception message instead of the ALTER
            // statement.
            return Lists.newArrayList(new UnsupportedObjectDefine(ObjectType.TABLE, this.getSimpleObjectName(), e.getMessage()));
        }
    }

    /**
     * 获取字符集和字符序
     *
     * @return {@link Pair<Set,Set>}
     */
    private Pair<Set<String>, Set<String>> getSupportCharsets() {
        // Branches are tried in order and the first match wins. Commercial OB MySQL is tested
        // against the 420, 410 and 2230 thresholds, CE against the CE 4.2, 4.1 and 4.0 thresholds,
        // and everything else gets the PRI_V2230 sets.
        Set<String> charsets;
        Set<String> collations;

        if (DbType.OBMYSQL_420.getType().equals(getDbType().getType())
                && DbType.OBMYSQL_420.isPriorFrom(getDbType())) {
            charsets = Constants.SUB_V4200_SUPPORTED_CHARSETS;
            collations = Constants.SUB_V4200_SUPPORTED_COLLATIONS;
        } else if (DbType.OBMYSQL_410.getType().equals(getDbType().getType())
                && DbType.OBMYSQL_410.isPriorFrom(getDbType())) {
            charsets = Constants.SUB_V4100_SUPPORTED_CHARSETS;
            collations = Constants.SUB_V4100_SUPPORTED_COLLATIONS;
        } else if (DbType.OBMYSQL_2230.getType().equals(getDbType().getType())
                && DbType.OBMYSQL_2230.isPriorFrom(getDbType())) {
            charsets = Constants.SUB_V2230_SUPPORTED_CHARSETS;
            collations = Constants.SUB_V2230_SUPPORTED_COLLATIONS;
        } else if (getDbType().isObMysqlCEType() && DbType.OBMYSQL_CE_42.isPriorFrom(getDbType())) {
            // The CE branches reuse the commercial charset sets but pair them with CE-specific
            // collation sets.
            charsets = Constants.SUB_V4200_SUPPORTED_CHARSETS;
            collations = Constants.SUB_CEV4200_SUPPORTED_COLLATIONS;
        } else if (getDbType().isObMysqlCEType() && DbType.OBMYSQL_CE_41.isPriorFrom(getDbType())) {
            charsets = Constants.SUB_V4100_SUPPORTED_CHARSETS;
            collations = Constants.SUB_CEV4100_SUPPORTED_COLLATIONS;
        } else if (getDbType().isObMysqlCEType() && DbType.OBMYSQL_CE_40.isPriorFrom(getDbType())) {
            charsets = Constants.SUB_V2230_SUPPORTED_CHARSETS;
            collations = Constants.SUB_CEV4000_SUPPORTED_COLLATIONS;
        } else {
            charsets = Constants.PRI_V2230_SUPPORTED_CHARSETS;
            collations = Constants.PRI_V2230_SUPPORTED_COLLATIONS;
        }
        return new Pair<>(charsets, collations);
    }

    /**
     * Read only by the BIT branch of buildDefaultValue. A null value there drops the default.
     */
    public String getBitDefaultVal() {
        return bitDefaultVal;
    }

    public void setBitDefaultVal(String bitDefaultVal) {
        this.bitDefaultVal = bitDefaultVal;
    }

    public int getPrevColumnId() {
        return prevColumnId;
    }

    public void setPrevColumnId(int prevColumnId) {
        this.prevColumnId = prevColumnId;
    }

    /**
     * When true, buildGrammar replaces extra with the on-update text.
     */
    public boolean isOnUpdateCurrentTimestamp() {
        return onUpdateCurrentTimestamp;
    }

    public void setOnUpdateCurrentTimestamp(boolean onUpdateCurrentTimestamp) {
        this.onUpdateCurrentTimestamp = onUpdateCurrentTimestamp;
    }
}
