/*
 * Models a MySQL column from its information_schema.COLUMNS attributes and turns it into the
 * column clause of a CREATE TABLE, plus ALTER TABLE ADD and DROP statements. buildGrammar drives
 * the rendering: it picks the type text, then takes its pieces from isGeneratedColumn,
 * buildDefaultValue, cleanExtra and escapeLiteral, and buildAddDefinition wraps its result. The
 * raw EXTRA text is the state that decides most branches: it marks generated columns, expression
 * defaults and storage mode, and what is left after cleaning is appended as it is. An
 * UnsupportedGrammarException becomes an UnsupportedObjectDefine instead of escaping.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.DropObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.UnsupportedObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractColumn;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * MySQL column, as information_schema.COLUMNS describes it. buildGrammar gives the column definition
 * of a CREATE TABLE: {@code `name` type [CHARACTER SET cs] [COLLATE co] [GENERATED ALWAYS AS (expr)
 * VIRTUAL|STORED] [NOT NULL] [DEFAULT value] [extra] [COMMENT 'text']}.
 */
public abstract class AbstractMySqlColumn extends AbstractColumn {
    /**
     * Matches a whole default, in any case, made of a known date/time function name, optionally
     * followed by parentheses holding only digits, e.g. CURRENT_TIMESTAMP, now() or
     * CURRENT_TIMESTAMP(3); NOW() + 1 does not match because matches() needs the full string.
     */
    private static final Pattern BUILTIN_FUNCTION = Pattern.compile(
            "(CURRENT_TIMESTAMP|NOW|LOCALTIME|LOCALTIMESTAMP|CURRENT_DATE|CURRENT_TIME|UTC_TIMESTAMP|UTC_DATE|UTC_TIME"
                    + "|SYSDATE|CURDATE|CURTIME)\\s*(\\(\\s*\\d*\\s*\\))?", Pattern.CASE_INSENSITIVE);

    /**
     * Full type text with length and flags, e.g. int(10) unsigned; preferred over the bare data
     * type when it is not blank.
     */
    private String columnType;
    private String characterSetName;
    private String collationName;
    /**
     * Raw EXTRA text, possibly null; read by isGeneratedColumn, isColumnDefaultGenerated and
     * cleanExtra.
     */
    private String extra;
    private String generationExpression;
    private Long characterMaximumLength;
    private Long characterOctetLength;
    private Integer numericPrecision;
    private Integer numericScale;
    private Integer dateTimePrecision;
    private Integer srid;
    private BigDecimal autoIncrement;
    private boolean binary;
    private boolean unsigned;
    private boolean signed;
    private boolean zerofill;
    private boolean byteSemantics;
    private boolean ascii;
    private boolean unicode;
    /**
     * When set, buildDefaultValue writes the default without quotes or parentheses.
     */
    private boolean defaultUdt;
    /**
     * ENUM and SET values
     */
    private final List<String> typeValues = new ArrayList<>();

    public AbstractMySqlColumn(AbstractSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // Falls back to the bare data type, e.g. varchar without its length, when the full type
        // text is missing.
        String columnType = StringUtils.isNotBlank(getColumnType()) ? getColumnType() : getDataType();
        sb.append(getGrammarColumnName()).append(" ").append(columnType);
        if (StringUtils.isNotBlank(getCharacterSetName())) {
            sb.append(" CHARACTER SET ").append(getCharacterSetName());
        }
        if (StringUtils.isNotBlank(getCollationName())) {
            sb.append(" COLLATE ").append(getCollationName());
        }
        // Computed once because it both adds the GENERATED clause here and suppresses the DEFAULT
        // clause further down.
        boolean generated = isGeneratedColumn();
        if (generated) {
            sb.append(" GENERATED ALWAYS AS (").append(getGenerationExpression()).append(")");
            // getExtra is non-null here because isGeneratedColumn required it; PERSISTENT is
            // treated like STORED, and anything else, e.g. VIRTUAL GENERATED, yields VIRTUAL.
            String upperExtra = getExtra().toUpperCase(Locale.ROOT);
            sb.append(upperExtra.contains("STORED") || upperExtra.contains("PERSISTENT") ? " STORED" : " VIRTUAL");
        }
        // NOT NULL only for NO or N in either case; any other value, null included, leaves the
        // column nullable in the output.
        if ("NO".equalsIgnoreCase(getNullable()) || "N".equalsIgnoreCase(getNullable())) {
            sb.append(" NOT NULL");
        }
        // A generated column gets no DEFAULT clause, since its value comes from the expression.
        if (!generated) {
            sb.append(buildDefaultValue());
        }
        // Leftovers such as auto_increment or on update CURRENT_TIMESTAMP go after DEFAULT; an
        // EXTRA of just STORED GENERATED cleans down to nothing and is skipped.
        String extra = cleanExtra();
        if (StringUtils.isNotBlank(extra)) {
            sb.append(" ").append(extra);
        }
        if (StringUtils.isNotBlank(getColumnComment())) {
            // The comment is quoted and escaped, e.g. it's becomes 'it''s'.
            sb.append(" COMMENT '").append(escapeLiteral(getColumnComment())).append("'");
        }
        return sb;
    }

    /**
     * @return " DEFAULT value", or empty when the column has no default. A bare value from
     * information_schema is quoted; functions, expression defaults and text that already is SQL pass
     * as they are.
     */
    protected StringBuilder buildDefaultValue() {
        StringBuilder sb = new StringBuilder();
        String columnDefault = getColumnDefault();
        // A null default means no DEFAULT clause at all, so the empty builder is returned.
        if (columnDefault == null) {
            return sb;
        }
        sb.append(" DEFAULT ");
        // Order matters: UDT defaults and date/time functions go out bare first, so
        // CURRENT_TIMESTAMP(3) stays unwrapped even when EXTRA says DEFAULT_GENERATED; expression
        // defaults are then parenthesised, e.g. rand() becomes (rand()); BIT literals such as
        // b'101' stay as they are; everything else is quoted, so 5 becomes '5'.
        if (isDefaultUdt() || isBuiltinFunction(columnDefault)) {
            sb.append(columnDefault);
        } else if (isColumnDefaultGenerated()) {
            sb.append("(").append(columnDefault).append(")");
        } else if ("BIT".equalsIgnoreCase(getDataType()) && columnDefault.toLowerCase(Locale.ROOT).startsWith("b'")) {
            sb.append(columnDefault);
        } else {
            sb.append("'").append(escapeLiteral(columnDefault)).append("'");
        }
        return sb;
    }

    /**
     * @return whether the default is a date/time function such as CURRENT_TIMESTAMP(3) or NOW()
     */
    public boolean isBuiltinFunction(String columnDefault) {
        // Trims first, so surrounding blanks do not block a match; a null default gives false.
        return columnDefault != null && BUILTIN_FUNCTION.matcher(columnDefault.trim()).matches();
    }

    /**
     * @return whether the default is an expression (EXTRA holds DEFAULT_GENERATED)
     */
    public boolean isColumnDefaultGenerated() {
        // Case-insensitive substring test on EXTRA; a null EXTRA gives false.
        return getExtra() != null && getExtra().toUpperCase(Locale.ROOT).contains("DEFAULT_GENERATED");
    }

    /**
     * @return whether this is a generated (virtual or stored) column
     */
    protected boolean isGeneratedColumn() {
        // Requires a non-blank expression and GENERATED in EXTRA, but excludes DEFAULT_GENERATED,
        // which also contains GENERATED and marks an expression default rather than a generated
        // column.
        return StringUtils.isNotBlank(getGenerationExpression()) && getExtra() != null
                && getExtra().toUpperCase(Locale.ROOT).contains("GENERATED") && !isColumnDefaultGenerated();
    }

    /**
     * @return EXTRA without the markers that other clauses already express, leaving e.g.
     * "auto_increment" or "on update CURRENT_TIMESTAMP"
     */
    private String cleanExtra() {
        String extra = getExtra();
        // Blank or null EXTRA is returned unchanged, and the isNotBlank check in buildGrammar then
        // skips it.
        if (StringUtils.isBlank(extra)) {
            return extra;
        }
        // Strips, in any case, DEFAULT_GENERATED and the storage markers, e.g. DEFAULT_GENERATED
        // on update CURRENT_TIMESTAMP becomes on update CURRENT_TIMESTAMP.
        return extra.replaceAll("(?i)DEFAULT_GENERATED|(VIRTUAL|STORED|PERSISTENT) GENERATED", "").trim();
    }

    /**
     * @return whether the collation belongs to the character set, e.g. utf8mb4_bin to utf8mb4; true
     * when either is missing
     */
    public boolean checkCharsetAndCollation() {
        return isCollationOfCharset(getCharacterSetName(), getCollationName());
    }

    /**
     * True when the collation equals the charset or starts with charset plus an underscore, both
     * ignoring case: utf8mb4 with utf8mb4_general_ci is true, latin1 with utf8mb4_bin is false.
     */
    static boolean isCollationOfCharset(String charset, String collation) {
        if (StringUtils.isBlank(charset) || StringUtils.isBlank(collation)) {
            return true;
        }
        return collation.equalsIgnoreCase(charset)
                || collation.toLowerCase(Locale.ROOT).startsWith(charset.toLowerCase(Locale.ROOT) + "_");
    }

    /**
     * Builds ALTER TABLE table ADD COLUMN definition; if buildGrammar throws, its message is
     * returned inside an UnsupportedObjectDefine, so the caller gets a result either way.
     */
    public ObjectDefine buildAddDefinition() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(getSchemaObjectName()).append(" ADD COLUMN ").append(buildGrammar());
            return new CreateObjectDefine(ObjectType.COLUMN, getSimpleObjectName(), terminate(sb));
        } catch (UnsupportedGrammarException e) {
            return new UnsupportedObjectDefine(ObjectType.COLUMN, getSimpleObjectName(), e.getMessage());
        }
    }

    /**
     * Drops by the name from getGrammarColumnName and needs no type data, so it never goes through
     * buildGrammar.
     */
    public DropObjectDefine buildDropDefinition() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(getSchemaObjectName()).append(" DROP COLUMN ").append(getGrammarColumnName());
        return new DropObjectDefine(ObjectType.COLUMN, getSimpleObjectName(), terminate(sb));
    }

    /**
     * Doubles backslashes and single quotes for a '...' literal.
     */
    public static String escapeLiteral(String value) {
        // Quotes are doubled rather than backslash-escaped, e.g. a\'b becomes a\\''b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Doubles backslashes and escapes double quotes for a "..." literal.
     */
    public static String escapeDoubleQuoted(String value) {
        // Backslashes must be doubled first, because the quote step inserts backslashes that would
        // otherwise be doubled too: a"b becomes a\"b, not a\\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public String getQuotaCharacter() {
        // Returns the inherited BACK_QUOTE_ESCAPE constant as the quote for names.
        return BACK_QUOTE_ESCAPE;
    }

    /**
     * Returns the live final list, so callers fill in ENUM or SET values by adding to it.
     */
    public List<String> getTypeValues() {
        return typeValues;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public String getCharacterSetName() {
        return characterSetName;
    }

    public void setCharacterSetName(String characterSetName) {
        this.characterSetName = characterSetName;
    }

    public String getCollationName() {
        return collationName;
    }

    public void setCollationName(String collationName) {
        this.collationName = collationName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getGenerationExpression() {
        return generationExpression;
    }

    public void setGenerationExpression(String generationExpression) {
        this.generationExpression = generationExpression;
    }

    public Long getCharacterMaximumLength() {
        return characterMaximumLength;
    }

    public void setCharacterMaximumLength(Long characterMaximumLength) {
        this.characterMaximumLength = characterMaximumLength;
    }

    public Long getCharacterOctetLength() {
        return characterOctetLength;
    }

    public void setCharacterOctetLength(Long characterOctetLength) {
        this.characterOctetLength = characterOctetLength;
    }

    public Integer getNumericPrecision() {
        return numericPrecision;
    }

    public void setNumericPrecision(Integer numericPrecision) {
        this.numericPrecision = numericPrecision;
    }

    public Integer getNumericScale() {
        return numericScale;
    }

    public void setNumericScale(Integer numericScale) {
        this.numericScale = numericScale;
    }

    public Integer getDateTimePrecision() {
        return dateTimePrecision;
    }

    public void setDateTimePrecision(Integer dateTimePrecision) {
        this.dateTimePrecision = dateTimePrecision;
    }

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }

    public BigDecimal getAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(BigDecimal autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public boolean isBinary() {
        return binary;
    }

    public void setBinary(boolean binary) {
        this.binary = binary;
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public void setUnsigned(boolean unsigned) {
        this.unsigned = unsigned;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public boolean isZerofill() {
        return zerofill;
    }

    public void setZerofill(boolean zerofill) {
        this.zerofill = zerofill;
    }

    public boolean isByte() {
        return byteSemantics;
    }

    public void setByte(boolean byteSemantics) {
        this.byteSemantics = byteSemantics;
    }

    public boolean isAscii() {
        return ascii;
    }

    public void setAscii(boolean ascii) {
        this.ascii = ascii;
    }

    public boolean isUnicode() {
        return unicode;
    }

    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }

    public boolean isDefaultUdt() {
        return defaultUdt;
    }

    public void setDefaultUdt(boolean defaultUdt) {
        this.defaultUdt = defaultUdt;
    }
}
