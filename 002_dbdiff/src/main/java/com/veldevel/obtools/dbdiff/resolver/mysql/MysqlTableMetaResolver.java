/*
 * Fills a MySql56Table model from the parse tree of a MySQL CREATE TABLE statement. The outer
 * class hands the base resolver a tree listener, and the walker's enter and exit callbacks on that
 * listener write the table name, columns, keys, indexes, checks, foreign keys, table options and
 * partitioning into the shared table object. The column callbacks all act on one column under
 * construction, which enterColumnDefinition opens and exitColumnDefinition stores and clears, so
 * they rely on the walker visiting a column's children between those two calls. Unnamed
 * constraints and indexes get names built from the table name, a fixed tag and a per-listener
 * counter. When the walk ends, exitCreateTable derives the values that need every column: the
 * partition column set and the character octet lengths.
 */
package com.veldevel.obtools.dbdiff.resolver.mysql;

import com.alipay.oceanbase.g4.mysql.MySQLParser;
import com.alipay.oceanbase.g4.mysql.MySQLParserBaseListener;
import com.veldevel.obtools.common.model.Pair;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.exception.AntlrResolveException;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Column;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56ForeignKey;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Index;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56PrimaryKey;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Schema;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56Table;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56TablePartition;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql56UniqueKey;
import com.veldevel.obtools.dbdiff.model.mysql56.MySql80Check;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.apache.commons.lang.StringUtils;

/**
 * Supplies the listener that the base resolver walks; the table passed in is the object every
 * callback writes to.
 */
public class MysqlTableMetaResolver extends AbstractMysqlTableMetaResolver {

    /**
     * The same table the superclass receives; the inner listener reads it through the outer
     * instance.
     */
    private final MySql56Table table;

    public MysqlTableMetaResolver(MySql56Table table) {
        super(table);
        this.table = table;
    }

    @Override
    protected ParseTreeListener parserTreeListener() {
        // A new listener on each call, so each walk starts with its own column state and with
        // every name counter at zero.
        return new Resolver();
    }

    /**
     * Holds per-walk state: the column being built, whether the walk is inside a field definition,
     * and four counters for generated names. Key parts outside any column definition see
     * currentColumn as null.
     */
    protected class Resolver extends MySQLParserBaseListener {

        /**
         * Tags appended to the table name for unnamed objects; for table t1 the first unnamed
         * plain index becomes t1_gen_index_name_1.
         */
        private final static String GEN_INDEX_NAME = "_gen_index_name_";
        /**
         * The primary tag has no trailing underscore and gets no counter, so every generated
         * primary key name of a table is the same, e.g. t1_gen_primary_name.
         */
        private final static String GEN_PRIMARY_NAME = "_gen_primary_name";
        private final static String GEN_UNIQUE_NAME = "_gen_unique_name_";
        private final static String GEN_FOREIGN_NAME = "_gen_foreign_name_";
        private final static String GEN_CHECK_NAME = "_gen_check_name_";

        /**
         * Names for partitions and subpartitions declared only by count: PARTITIONS 3 gives p0,
         * p1, p2, and SUBPARTITIONS 2 gives sp0, sp1 under each partition.
         */
        private final static String DEFAULT_PARTITION_NAME_FORMAT = "p%s";
        private final static String DEFAULT_SUB_PARTITION_NAME_FORMAT = "sp%s";

        private final MySql56Table table;
        /**
         * Non-null only between enterColumnDefinition and exitColumnDefinition; the data type,
         * length, precision, option and attribute callbacks write into it.
         */
        private MySql56Column currentColumn;
        /**
         * Set by enterFieldDefinition and cleared on its exit; charset and collate contexts also
         * occur in table options, and this flag keeps those from landing on a column.
         */
        private boolean inFieldDefinition;

        /**
         * Each counter is pre-incremented when a name is generated, so the first generated name of
         * each kind ends in 1, and counts run for the life of this listener.
         */
        private int genUniqueId = 0;
        private int genCheckId = 0;
        /**
         * Used only for column-level REFERENCES; table-level foreign keys take their generated
         * names from the index counter instead.
         */
        private int genForeignId = 0;
        /**
         * Shared by plain, fulltext and spatial indexes and by table-level foreign key index
         * names, so their numbers interleave in statement order.
         */
        private int genIndexId = 0;

        public Resolver() {
            this.table = MysqlTableMetaResolver.this.table;
        }

        @Override
        public void exitCreateTable(MySQLParser.CreateTableContext ctx) {
            // Runs after the whole statement has been walked, when columnMapping holds every
            // column, so the partition's column set is the full list of column names; it is set
            // only when a partition clause was seen.
            MySql56TablePartition partition = this.table.getTablePartition();
            if (partition != null) {
                partition.setColumnSet(this.table.getColumnMapping().keySet());
            }
            // The byte length the server reports for a character column (CHARACTER_OCTET_LENGTH),
            // by which the OB-Oracle converters size it: the characters times the most bytes one
            // takes in the column's, else the table's, character set (4 when neither is named).
            for (MySql56Column column : this.table.getColumnMapping().values()) {
                // In this listener a maximum length is set only for char, varchar, binary and
                // varbinary, by enterFieldLength or by fillColumnType's default of 1, so the other
                // types get no octet length.
                Long length = column.getCharacterMaximumLength();
                if (length != null) {
                    String charset = column.getCharacterSetName() != null ? column.getCharacterSetName()
                            : this.table.getCharacterSetName();
                    // Data types are lower-case here because convertSynonymsDataType stored them
                    // so; a CHAR column flagged binary has already become binary and counts one
                    // byte per character.
                    boolean bytes = "binary".equals(column.getDataType()) || "varbinary".equals(column.getDataType());
                    // Example: varchar(20) with table charset utf8mb4 gives 20 * 4 = 80; with
                    // column charset utf8 it gives 60; binary(16) gives 16.
                    column.setCharacterOctetLength(length * (bytes ? 1 : maxBytesPerChar(charset)));
                }
            }
        }

        private int maxBytesPerChar(String charset) {
            // String.valueOf maps a null charset to the text "null", which matches no case and
            // falls to the default; names are compared lower-cased, so UTF8 and utf8 both give 3.
            switch (String.valueOf(charset).toLowerCase(Locale.ROOT)) {
                case "latin1":
                case "ascii":
                case "binary":
                    return 1;
                case "gbk":
                case "gb2312":
                case "big5":
                case "ucs2":
                    return 2;
                case "utf8":
                case "utf8mb3":
                    return 3;
                default:
                    return 4;
            }
        }

        public void enterTableName(MySQLParser.TableNameContext ctx) {
            // Accepts both name forms the grammar offers. With a qualified name the first
            // identifier is read as the table name and moved to schemaName only when a dotted part
            // follows, so db1.t1 gives schema db1 and table t1.
            String schemaName = null, tableName;
            MySQLParser.DotIdentifierContext dotIdentifierContext = ctx.dotIdentifier();
            if (dotIdentifierContext != null) {
                tableName = parseTextOrIdentifier(dotIdentifierContext.identifier().getText());
            } else {
                MySQLParser.QualifiedIdentifierContext qualifiedIdentifierContext = ctx.qualifiedIdentifier();
                tableName = parseTextOrIdentifier(qualifiedIdentifierContext.identifier().getText());
                dotIdentifierContext = qualifiedIdentifierContext.dotIdentifier();
                if (dotIdentifierContext != null) {
                    schemaName = tableName;
                    tableName = parseTextOrIdentifier(dotIdentifierContext.identifier().getText());
                }
            }
            // The schema name is overwritten only when the statement names one; otherwise the
            // schema the table came with keeps its name.
            if (StringUtils.isNotBlank(schemaName)) {
                this.table.getSchema().setSchemaName(schemaName);
            }
            // Must be set before any column is visited, since each new column copies this name as
            // its object name.
            this.table.setObjectName(tableName);
        }

        @Override
        public void enterColumnDefinition(MySQLParser.ColumnDefinitionContext ctx) {
            // Every column starts nullable (YES) and is flipped to NO only by a NOT NULL
            // attribute.
            this.currentColumn = new MySql56Column((MySql56Schema) this.table.getSchema());
            this.currentColumn.setObjectName(this.table.getObjectName());
            this.currentColumn.setNullable("YES");
            String columnName = ctx.columnName().getText();
            this.currentColumn.setColumnName(parseTextOrIdentifier(columnName));
        }

        @Override
        public void exitColumnDefinition(MySQLParser.ColumnDefinitionContext ctx) {
            // Order matters: synonyms are normalized before fillColumnType, so the column type is
            // built from the canonical lower-case name, e.g. INTEGER(11) becomes int(11).
            convertSynonymsDataType(this.currentColumn);
            fillColumnType(this.currentColumn);
            // Keyed by column name, so a second column with the same name replaces the first.
            // Clearing currentColumn afterwards lets later callbacks tell they are outside a
            // column.
            this.table.getColumnMapping().put(this.currentColumn.getColumnName(), this.currentColumn);
            this.currentColumn = null;
        }

        private void convertSynonymsDataType(MySql56Column column) {
            // Matching is done on the upper-case name and the result is stored lower-case, e.g.
            // NUMERIC becomes decimal and DOUBLE PRECISION becomes double.
            String dataType = column.getDataType().toUpperCase(Locale.ROOT);
            switch (dataType) {
                case "CHAR VARYING":
                    dataType = "VARCHAR";
                    break;
                case "DEC":
                case "NUMERIC":
                case "FIXED":
                    dataType = "DECIMAL";
                    break;
                case "INTEGER":
                    dataType = "INT";
                    break;
                case "REAL":
                case "DOUBLE PRECISION":
                    dataType = "DOUBLE";
                    break;
                default:
                    // Reached only for names with no synonym: a column flagged binary by its
                    // charset clause turns CHAR into BINARY, VARCHAR into VARBINARY and TEXT into
                    // BLOB; other binary-flagged types keep their name.
                    if (column.isBinary()) {
                        if ("CHAR".equalsIgnoreCase(dataType)) {
                            dataType = "BINARY";
                        } else if ("VARCHAR".equalsIgnoreCase(dataType)) {
                            dataType = "VARBINARY";
                        } else if ("TEXT".equalsIgnoreCase(dataType)) {
                            dataType = "BLOB";
                        }
                    }
                    break;
            }
            column.setDataType(dataType.toLowerCase(Locale.ROOT));
        }

        @Override
        public void enterFieldDefinition(MySQLParser.FieldDefinitionContext ctx) {
            // charset and collate rules are only applied to the column while inside a field definition
            this.inFieldDefinition = true;
            // A column with AS (expr) is generated; the expression text is kept and extra becomes
            // VIRTUAL GENERATED, or STORED GENERATED when STORED is given. enterColumnAttribute
            // appends to this extra, except that AUTO_INCREMENT replaces it.
            if (ctx.AS_SYMBOL() != null) {
                MySQLParser.ExprWithParenthesesContext exprContext = ctx.exprWithParentheses();
                String expr = parseTextOrIdentifier(exprContext.getText());
                String extra = "VIRTUAL GENERATED";
                if (ctx.STORED_SYMBOL() != null) {
                    extra = "STORED GENERATED";
                }
                this.currentColumn.setGenerationExpression(expr);
                this.currentColumn.setExtra(extra);
            }
        }

        @Override
        public void exitFieldDefinition(MySQLParser.FieldDefinitionContext ctx) {
            this.inFieldDefinition = false;
        }

        @Override
        public void enterDataType(MySQLParser.DataTypeContext ctx) {
            // Only the type token, lower-cased, e.g. VARCHAR becomes varchar; synonyms stay as
            // written until exitColumnDefinition normalizes them.
            String dataType = ctx.type.getText().toLowerCase(Locale.ROOT);
            this.currentColumn.setDataType(dataType);
        }

        @Override
        public void enterFieldLength(MySQLParser.FieldLengthContext ctx) {
            // A key part's prefix length, as in KEY (name(10)), comes outside any column.
            if (this.currentColumn == null) {
                return;
            }
            // The length is read before the type is normalized, which is why the numeric list
            // below also names synonyms such as INTEGER, NUMERIC and FIXED.
            Long filedLength = resolveFiledLength(ctx);
            // For numeric types the single value becomes the precision (INT(11) gives 11, BIT(8)
            // gives 8); for character and binary types it becomes the maximum length (VARCHAR(255)
            // gives 255). Any other type, such as TEXT(100), is ignored here.
            String dataType = this.currentColumn.getDataType().toUpperCase(Locale.ROOT);
            switch (dataType) {
                case "INT":
                case "INTEGER":
                case "TINYINT":
                case "SMALLINT":
                case "MEDIUMINT":
                case "BIGINT":
                case "BIT":
                case "FLOAT":
                case "DECIMAL":
                case "NUMERIC":
                case "FIXED":
                    this.currentColumn.setNumericPrecision(filedLength.intValue());
                    break;
                case "CHAR":
                case "VARCHAR":
                case "BINARY":
                case "VARBINARY":
                    this.currentColumn.setCharacterMaximumLength(filedLength);
                    break;
            }
        }

        private Long resolveFiledLength(MySQLParser.FieldLengthContext ctx) {
            // The context text includes the parentheses, so the first and last characters are
            // dropped: "(10)" gives 10. Long.parseLong throws NumberFormatException if the inner
            // text is not a plain integer.
            String filedLength = ctx.getText();
            return Long.parseLong(filedLength.substring(1, filedLength.length() - 1));
        }

        @Override
        public void enterPrecision(MySQLParser.PrecisionContext ctx) {
            // Sets both parts from an (M,D) pair: DECIMAL(10,2) gives precision 10 and scale 2.
            // Types outside the list get no precision or scale from this clause.
            String dataType = this.currentColumn.getDataType().toUpperCase(Locale.ROOT);
            switch (dataType) {
                case "REAL":
                case "DOUBLE PRECISION":
                case "DEC":
                case "DOUBLE":
                case "FLOAT":
                case "DECIMAL":
                case "NUMERIC":
                case "FIXED":
                    this.currentColumn.setNumericPrecision(Integer.parseInt(ctx.INT_NUMBER(0).getText()));
                    this.currentColumn.setNumericScale(Integer.parseInt(ctx.INT_NUMBER(1).getText()));
                    break;
            }
        }

        @Override
        public void enterTypeDatetimePrecision(MySQLParser.TypeDatetimePrecisionContext ctx) {
            // The fractional-seconds digit count, e.g. DATETIME(6) gives 6; fillColumnType later
            // appends it as datetime(6).
            Integer precision = Integer.parseInt(ctx.INT_NUMBER().getText());
            this.currentColumn.setDateTimePrecision(precision);
        }

        @Override
        public void enterStringList(MySQLParser.StringListContext ctx) {
            // Only ENUM and SET collect values. Each literal loses its first and last characters,
            // the quotes: ENUM('a','b') adds a and b to typeValues in declared order.
            String dataType = this.currentColumn.getDataType().toUpperCase(Locale.ROOT);
            switch (dataType) {
                case "ENUM":
                case "SET":
                    List<MySQLParser.TextStringContext> items = ctx.textString();
                    items.stream().map(item -> item.getText().substring(1, item.getText().length() - 1))
                            .forEach(item -> this.currentColumn.getTypeValues().add(item));
                    break;
            }
        }

        @Override
        public void enterFieldOptions(MySQLParser.FieldOptionsContext ctx) {
            // Each flag is true when its keyword appears at least once among the options; UNSIGNED
            // and ZEROFILL later show up in the built column type.
            this.currentColumn.setSigned(CollectionUtils.isNotEmpty(ctx.SIGNED_SYMBOL()));
            this.currentColumn.setUnsigned(CollectionUtils.isNotEmpty(ctx.UNSIGNED_SYMBOL()));
            this.currentColumn.setZerofill(CollectionUtils.isNotEmpty(ctx.ZEROFILL_SYMBOL()));
        }

        @Override
        public void enterCharsetWithOptBinary(MySQLParser.CharsetWithOptBinaryContext ctx) {
            // Also reached for table-level charset clauses, which are not column settings; the
            // flag drops those.
            if (!this.inFieldDefinition) {
                return;
            }
            // The binary flag is set from the outer BINARY keyword and then overwritten by each of
            // the ascii, unicode and charset-name forms that is present, so the last of these
            // decides. convertSynonymsDataType reads this flag to turn CHAR into BINARY and so on.
            this.currentColumn.setBinary(ctx.BINARY_SYMBOL() != null);
            this.currentColumn.setByte(ctx.BYTE_SYMBOL() != null);
            MySQLParser.AsciiContext ascii = ctx.ascii();
            if (ascii != null) {
                this.currentColumn.setAscii(ascii.ASCII_SYMBOL() != null);
                this.currentColumn.setBinary(ascii.BINARY_SYMBOL() != null);
            }
            MySQLParser.UnicodeContext unicode = ctx.unicode();
            if (unicode != null) {
                this.currentColumn.setUnicode(unicode.UNICODE_SYMBOL() != null);
                this.currentColumn.setBinary(unicode.BINARY_SYMBOL() != null);
            }
            MySQLParser.CharsetNameContext charsetNameContext = ctx.charsetName();
            if (charsetNameContext != null) {
                this.currentColumn.setBinary(charsetNameContext.BINARY_SYMBOL() != null);
                MySQLParser.TextOrIdentifierContext textContext = charsetNameContext.textOrIdentifier();
                if (textContext != null) {
                    String charsetName = textContext.getText();
                    // The named charset becomes the column charset, which exitCreateTable prefers
                    // over the table's when sizing octet lengths.
                    this.currentColumn.setCharacterSetName(parseTextOrIdentifier(charsetName));
                }
            }
        }

        @Override
        public void enterColumnAttribute(MySQLParser.ColumnAttributeContext ctx) {
            // Each attribute context triggers its own call, so a column with several attributes
            // passes here several times and each pass builds on the extra left by the one before.
            if (ctx.NOT_SYMBOL() != null && ctx.nullLiteral() != null) {
                this.currentColumn.setNullable("NO");
            }
            String defaultValue = null;
            // A single space stands in for an empty extra so appends can be made uniformly; the
            // value is trimmed at the end, and a blank result is stored as null.
            String extra = StringUtils.isNotBlank(this.currentColumn.getExtra()) ?
                    this.currentColumn.getExtra() : " ";
            if (ctx.DEFAULT_SYMBOL() != null) {
                // A literal default is kept as text; CURRENT_TIMESTAMP forms and parenthesized
                // expressions also mark extra with DEFAULT_GENERATED. Example: DEFAULT
                // CURRENT_TIMESTAMP(3) gives default CURRENT_TIMESTAMP(3) and extra
                // DEFAULT_GENERATED.
                if (ctx.signedLiteral() != null) {
                    defaultValue = parseTextOrIdentifier(ctx.signedLiteral().getText());
                } else if (ctx.NOW_SYMBOL() != null) {
                    defaultValue = "CURRENT_TIMESTAMP";
                    if (ctx.timeFunctionParameters() != null) {
                        defaultValue += ctx.timeFunctionParameters().getText();
                    }
                    extra += " " + "DEFAULT_GENERATED";
                } else if (ctx.exprWithParentheses() != null) {
                    MySQLParser.ExprWithParenthesesContext exprContext = ctx.exprWithParentheses();
                    defaultValue = parseTextOrIdentifier(exprContext.getText());
                    extra += " " + "DEFAULT_GENERATED";
                }
                // DEFAULT NULL is a literal too, so it first sets the text and is then reset here
                // to a null default.
                if (ctx.signedLiteral() != null && ctx.signedLiteral().literal() != null
                        && ctx.signedLiteral().literal().nullLiteral() != null) {
                    defaultValue = null;
                }
                this.currentColumn.setColumnDefault(defaultValue);
            }
            // Appended after any earlier extra: with DEFAULT CURRENT_TIMESTAMP seen before, ON
            // UPDATE CURRENT_TIMESTAMP gives DEFAULT_GENERATED ON UPDATE CURRENT_TIMESTAMP.
            if (ctx.ON_SYMBOL() != null && ctx.UPDATE_SYMBOL() != null
                    && ctx.NOW_SYMBOL() != null) {
                extra += " " + "ON UPDATE CURRENT_TIMESTAMP";
                if (ctx.timeFunctionParameters() != null) {
                    extra += ctx.timeFunctionParameters().getText();
                }
            }
            if (ctx.AUTO_INCREMENT_SYMBOL() != null) {
                // Replaces whatever extra was built so far rather than appending to it.
                extra = "auto_increment";
            }
            // A column-level UNIQUE gets a generated unique key holding this column at position 1;
            // a column-level KEY gets a generated primary key, replacing any primary key the table
            // already had.
            if (ctx.UNIQUE_SYMBOL() != null) {
                MySql56UniqueKey unique = generateUniqueForCurrentColumn();
                this.table.getUniqueMapping().put(unique.getConstraintName(),unique);
            } else if (ctx.KEY_SYMBOL() != null) {
                MySql56PrimaryKey primary = generatePrimaryForCurrentColumn();
                this.table.setPrimaryKey(primary);
            }
            if (ctx.COMMENT_SYMBOL() != null) {
                String comment = ctx.textLiteral().getText();
                this.currentColumn.setColumnComment(parseTextOrIdentifier(comment));
            }
            if (ctx.collate() != null) {
                String collate = ctx.collate().getText();
                this.currentColumn.setCollationName(parseTextOrIdentifier(collate));
            }
            if (ctx.SRID_SYMBOL() != null) {
                this.currentColumn.setSrid(Integer.parseInt(ctx.INT_NUMBER().getText()));
            }
            // A column-level check takes its CONSTRAINT name when given, otherwise a generated
            // one, and keeps the parenthesized expression text as its clause; checks are keyed by
            // constraint name, so a repeated name replaces the earlier check.
            if (ctx.checkConstraint() != null) {
                String constraintName;
                if (ctx.constraintName() != null) {
                    constraintName = ctx.constraintName().identifier().getText();
                } else {
                    constraintName = this.table.getObjectName() + GEN_CHECK_NAME + ++genCheckId;
                }
                MySql80Check check = generateCheck(constraintName, ctx.checkConstraint().exprWithParentheses().getText());
                this.table.getCheckMapping().put(check.getConstraintName(), check);
            }
            this.currentColumn.setExtra(StringUtils.isNotBlank(extra) ? extra.trim() : null);
        }

        @Override
        public void enterCollate(MySQLParser.CollateContext ctx) {
            // Only column collations are kept; a COLLATE handled in enterColumnAttribute writes
            // the same column field.
            if (!this.inFieldDefinition) {
                return;
            }
            String collation = ctx.collationName().getText();
            this.currentColumn.setCollationName(parseTextOrIdentifier(collation));
        }

        @Override
        public void enterGcolAttribute(MySQLParser.GcolAttributeContext ctx) {
            // Attributes of a generated column: UNIQUE, KEY and COMMENT act as in
            // enterColumnAttribute, and NULL sets nullability both ways, NOT NULL giving NO and
            // NULL giving YES.
            if (ctx.UNIQUE_SYMBOL() != null) {
                MySql56UniqueKey unique = generateUniqueForCurrentColumn();
                this.table.getUniqueMapping().put(unique.getConstraintName(),unique);
            } else if (ctx.KEY_SYMBOL() != null) {
                MySql56PrimaryKey primary = generatePrimaryForCurrentColumn();
                this.table.setPrimaryKey(primary);
            }
            if (ctx.COMMENT_SYMBOL() != null) {
                String comment = ctx.textString().getText();
                this.currentColumn.setColumnComment(parseTextOrIdentifier(comment));
            }
            if (ctx.NULL_SYMBOL() != null) {
                if (ctx.notRule() != null) {
                    this.currentColumn.setNullable("NO");
                } else {
                    this.currentColumn.setNullable("YES");
                }
            }
        }

        @Override
        public void enterCheckOrReferences(MySQLParser.CheckOrReferencesContext ctx) {
            // A CHECK reached here always gets a generated name, unlike the path in
            // enterColumnAttribute, which uses a CONSTRAINT name when present.
            MySQLParser.CheckConstraintContext checkContext = ctx.checkConstraint();
            if (checkContext != null) {
                String constraintName = this.table.getObjectName() + GEN_CHECK_NAME + ++genCheckId;
                String expr = ctx.checkConstraint().exprWithParentheses().getText();
                MySql80Check check = generateCheck(constraintName, expr);
                this.table.getCheckMapping().put(check.getConstraintName(), check);
            }
            MySQLParser.ReferencesContext refContext = ctx.references();
            if (refContext != null) {
                // A column-level REFERENCES builds a one-column foreign key whose local column is
                // the current one at position 0, matching the 0-based positions fillForeignKey
                // gives referenced columns; its name comes from the foreign counter, e.g.
                // t1_gen_foreign_name_1.
                MySql56ForeignKey foreignKey = new MySql56ForeignKey((MySql56Schema) this.table.getSchema());
                foreignKey.getForeignColumns().add(new KeyColumn(this.currentColumn.getColumnName(), 0));
                fillForeignKey(foreignKey, refContext);
                foreignKey.setObjectName(this.table.getObjectName());
                foreignKey.setConstraintName(this.table.getObjectName() + GEN_FOREIGN_NAME + ++genForeignId);
                this.table.getForeignMapping().put(foreignKey.getConstraintName(), foreignKey);
            }
        }

        @Override
        public void enterTableConstraintDef(MySQLParser.TableConstraintDefContext ctx) {
            // PRIMARY KEY also carries KEY, so primary and foreign forms are excluded and only
            // plain KEY or INDEX definitions become indexes. The branches below are independent
            // ifs, each adding what its keyword calls for.
            if ((ctx.KEY_SYMBOL() != null || ctx.INDEX_SYMBOL() != null) && ctx.FOREIGN_SYMBOL() == null && ctx.PRIMARY_SYMBOL() == null) {
                MySql56Index index = resolveIndex(ctx);
                this.table.getIndexMapping().put(index.getIndexName(), index);
            }
            if (ctx.FULLTEXT_SYMBOL() != null || ctx.SPATIAL_SYMBOL() != null) {
                MySql56Index index = resolveFullTextAndSpatialIndex(ctx);
                this.table.getIndexMapping().put(index.getIndexName(), index);
            }
            if (ctx.PRIMARY_SYMBOL() != null) {
                // resolvePrimaryOrUnique returns whatever type the caller assigns to; it builds a
                // primary key only when PRIMARY is present, so this assignment and the unique one
                // below receive matching objects.
                MySql56PrimaryKey primaryKey = resolvePrimaryOrUnique(ctx);
                this.table.setPrimaryKey(primaryKey);
            }
            if (ctx.UNIQUE_SYMBOL() != null) {
                MySql56UniqueKey unique  = resolvePrimaryOrUnique(ctx);
                this.table.getUniqueMapping().put(unique.getConstraintName(), unique);
            }
            if (ctx.FOREIGN_SYMBOL() != null) {
                MySql56ForeignKey foreignKey = resolveForeignKey(ctx);
                this.table.getForeignMapping().put(foreignKey.getConstraintName(), foreignKey);
            }
            MySQLParser.CheckConstraintContext checkContext = ctx.checkConstraint();
            if (checkContext != null) {
                // A table-level check is keyed by its constraint name, whether written or
                // generated.
                MySql80Check check = resolveCheck(ctx);
                this.table.getCheckMapping().put(check.getConstraintName(), check);
            }
        }

        @Override
        public void enterCreateTableOptions(MySQLParser.CreateTableOptionsContext ctx) {
            List<MySQLParser.CreateTableOptionContext> tableOptions = ctx.createTableOption();
            for (MySQLParser.CreateTableOptionContext oCtx : tableOptions) {
                // The option token is upper-cased and compared with upper-case literals. Options
                // not listed are skipped, while charset and collation below are checked for every
                // option.
                if (oCtx.option != null) {
                    String option = oCtx.option.getText().toUpperCase(Locale.ROOT);
                    switch (option) {
                        case "ENGINE":
                            String engine = parseTextOrIdentifier(oCtx.engineRef().textOrIdentifier().getText());
                            this.table.setEngine(engine);
                            break;
                        case "ROW_FORMAT":
                            // ROW_FORMAT keeps the token text as written, with no case change.
                            String rowFormat = oCtx.format.getText();
                            this.table.setRowFormat(rowFormat);
                            break;
                        case "AUTO_INCREMENT":
                            // Kept as BigDecimal so a starting value above Long.MAX_VALUE, allowed
                            // for an unsigned 64-bit counter, still fits.
                            BigDecimal autoIncr = new BigDecimal(oCtx.ulonglong_number().getText());
                            this.table.setAutoIncrement(autoIncr);
                            break;
                        case "COMMENT":
                            String comment = parseTextOrIdentifier(oCtx.textStringLiteral().value.getText());
                            this.table.setTableComment(comment);
                            break;
                    }
                }
                // Read from every option entry whether or not it had an option token; when charset
                // or collation is given more than once, the later entry wins.
                MySQLParser.DefaultCharsetContext charsetContext = oCtx.defaultCharset();
                if (charsetContext != null) {
                    String charset = parseTextOrIdentifier(charsetContext.charsetName().getText());
                    this.table.setCharacterSetName(charset);
                }
                MySQLParser.DefaultCollationContext collationContext = oCtx.defaultCollation();
                if (collationContext != null) {
                    String collation = parseTextOrIdentifier(collationContext.collationName().getText());
                    this.table.setTableCollation(collation);
                }
            }
        }

        @Override
        public void enterPartitionClause(MySQLParser.PartitionClauseContext ctx) {
            // Built fresh and given to the table only at the end, once method, expression and all
            // items are resolved; a statement with no partition clause leaves the table's
            // partition null, which exitCreateTable checks.
            MySql56TablePartition partition = new MySql56TablePartition((MySql56Schema) this.table.getSchema());
            partition.setObjectName(table.getObjectName());
            String subpartitionMethod = null, subpartitionExpr = null;

            String partitionMethod, partitionExpr;
            MySQLParser.PartitionTypeDefContext partTypeDefContext = ctx.partitionTypeDef();
            // One of KEY, HASH, RANGE or LIST is required, else AntlrResolveException carries the
            // grammar text. LINEAR becomes a prefix and COLUMNS a suffix, e.g. LINEAR HASH or
            // RANGE COLUMNS, and only one of the two is applied.
            if (partTypeDefContext.KEY_SYMBOL() != null) {
                partitionMethod = "KEY";
            } else if (partTypeDefContext.HASH_SYMBOL() != null) {
                partitionMethod = "HASH";
            } else if (partTypeDefContext.RANGE_SYMBOL() != null) {
                partitionMethod = "RANGE";
            } else if (partTypeDefContext.LIST_SYMBOL() != null) {
                partitionMethod = "LIST";
            } else {
                throw new AntlrResolveException("Failed to resolve partition method. grammar: " + partTypeDefContext.getText());
            }
            if (partTypeDefContext.LINEAR_SYMBOL() != null) {
                partitionMethod = "LINEAR " + partitionMethod;
            } else if (partTypeDefContext.COLUMNS_SYMBOL() != null) {
                partitionMethod += " COLUMNS";
            }
            // Stored as the parser's text of the column list (names joined by commas) or of the
            // expression (as written).
            if (partTypeDefContext.identifierList() != null) {
                partitionExpr = partTypeDefContext.identifierList().getText();
            } else if (partTypeDefContext.bitExpr() != null) {
                partitionExpr = partTypeDefContext.bitExpr().getText();
            } else {
                throw new AntlrResolveException("Failed to resolve partition expression. grammar: " + partTypeDefContext.getText());
            }

            // Count-only partitions get default names p0 to p(n-1) and ordinal positions 1 to n:
            // positions are 1-based while name suffixes are 0-based.
            if (ctx.PARTITIONS_SYMBOL() != null) {
                long partitionNum = Long.parseLong(ctx.real_ulong_number().getText());
                for (int i = 0; i < partitionNum; i++) {
                    AbstractMySqlTablePartition.MySqlPartitionItem partItem = new AbstractMySqlTablePartition.MySqlPartitionItem();
                    String partName = String.format(Resolver.DEFAULT_PARTITION_NAME_FORMAT, i);
                    partItem.setPartitionName(partName);
                    partItem.setPartitionOrdinalPosition(i + 1);
                    partition.getTablePartitions().add(partItem);
                }
            }

            // Explicit definitions are appended after any count-generated items.
            if (ctx.partitionDefinitions() != null) {
                resolvePartitionDefinitions(partition, ctx.partitionDefinitions());
            }

            MySQLParser.SubPartitionsContext subPartitionsContext = ctx.subPartitions();
            if (subPartitionsContext != null) {
                // HASH keeps the expression text and KEY the column list text; if neither keyword
                // appears, the subpartition method and expression stay null.
                if (subPartitionsContext.HASH_SYMBOL() != null) {
                    subpartitionMethod = "HASH";
                    subpartitionExpr = subPartitionsContext.bitExpr().getText();
                }
                if (subPartitionsContext.KEY_SYMBOL() != null) {
                    subpartitionMethod = "KEY";
                    subpartitionExpr = subPartitionsContext.identifierListWithParentheses().identifierList().getText();
                }
                // Runs after partitions are collected, so every partition, count-made or defined,
                // gets its own list of generated items sp0 to sp(m-1); put replaces any list
                // already stored under that partition name.
                if (subPartitionsContext.SUBPARTITIONS_SYMBOL() != null) {
                    long subpartitionNum = Long.parseLong(subPartitionsContext.real_ulong_number().getText());
                    Collection<AbstractMySqlTablePartition.MySqlPartitionItem> tablePartitions = partition.getTablePartitions();
                    for (AbstractMySqlTablePartition.MySqlPartitionItem partitionItem : tablePartitions) {
                        List<AbstractMySqlTablePartition.MySqlPartitionItem> subpartitionItems = new ArrayList<>();
                        for (int i = 0; i < subpartitionNum; i++) {
                            AbstractMySqlTablePartition.MySqlPartitionItem partItem = new AbstractMySqlTablePartition.MySqlPartitionItem();
                            String partName = String.format(Resolver.DEFAULT_SUB_PARTITION_NAME_FORMAT, i);
                            partItem.setPartitionName(partName);
                            partItem.setPartitionOrdinalPosition(i + 1);
                            subpartitionItems.add(partItem);
                        }
                        partition.getTableSubPartitionMapping().put(partitionItem.getPartitionName(), subpartitionItems);
                    }
                }
            }
            partition.setPartitionMethod(partitionMethod);
            partition.setPartitionExpression(partitionExpr);
            partition.setSubPartitionMethod(subpartitionMethod);
            partition.setSubPartitionExpression(subpartitionExpr);
            // The partition reaches the table only here, so a throw above leaves the table without
            // one.
            this.table.setTablePartition(partition);
        }

        private void resolvePartitionDefinitions(MySql56TablePartition partition, MySQLParser.PartitionDefinitionsContext ctx) {
            List<MySQLParser.PartitionDefinitionContext> partDefineContexts = ctx.partitionDefinition();
            List<AbstractMySqlTablePartition.MySqlPartitionItem> partitionItems = new ArrayList<>();
            for (int i = 0; i < partDefineContexts.size(); i++) {
                MySQLParser.PartitionDefinitionContext partDefine = partDefineContexts.get(i);
                // Each definition becomes one item whose ordinal is its 1-based place in the list.
                String partName = parseTextOrIdentifier(partDefine.identifier().getText());
                String partitionDescription = null;
                // The description is the parser's text of the VALUES LESS THAN list, of the VALUES
                // IN list, or MAXVALUE; it stays null when none appears.
                if (partDefine.partitionValueItemListParen() != null) {
                    partitionDescription = parseTextOrIdentifier(partDefine.partitionValueItemListParen().getText());
                } else if (partDefine.partitionValuesIn() != null) {
                    partitionDescription = parseTextOrIdentifier(partDefine.partitionValuesIn().getText());
                } else if (partDefine.MAXVALUE_SYMBOL() != null) {
                    partitionDescription = "MAXVALUE";
                }
                String comment = null, tablespace = null;
                List<MySQLParser.PartitionOptionContext> partitionOptionContexts = partDefine.partitionOption();
                // When an option repeats, the last COMMENT or TABLESPACE wins.
                for (MySQLParser.PartitionOptionContext option : partitionOptionContexts) {
                    if (option.COMMENT_SYMBOL() != null) {
                        comment = parseTextOrIdentifier(option.textLiteral().getText());
                    }
                    if (option.TABLESPACE_SYMBOL() != null) {
                        tablespace = parseTextOrIdentifier(option.identifier().getText());
                    }
                }

                AbstractMySqlTablePartition.MySqlPartitionItem partItem = new AbstractMySqlTablePartition.MySqlPartitionItem();
                partItem.setPartitionName(partName);
                partItem.setPartitionDescription(partitionDescription);
                partItem.setPartitionOrdinalPosition(i + 1);
                partItem.setTablespaceName(tablespace);
                partItem.setPartitionComment(comment);
                partitionItems.add(partItem);
                // Subpartition items carry their own 1-based position within their partition and
                // are stored under the partition's name only when at least one is defined.
                List<MySQLParser.SubpartitionDefinitionContext> subpartitionContexts = partDefine.subpartitionDefinition();
                List<AbstractMySqlTablePartition.MySqlPartitionItem> subPartitions = new ArrayList<>();
                for (int j = 0; j < subpartitionContexts.size(); j++) {
                    MySQLParser.SubpartitionDefinitionContext subPartContext = subpartitionContexts.get(j);
                    MySQLParser.TextOrIdentifierContext subPartNameContext = subPartContext.textOrIdentifier();
                    String subPartitionName = parseTextOrIdentifier(subPartNameContext.getText());
                    String subpartComment = null, subpartTablespace = null;
                    List<MySQLParser.PartitionOptionContext> subPartOption = subPartContext.partitionOption();
                    for (MySQLParser.PartitionOptionContext option : subPartOption) {
                        if (option.COMMENT_SYMBOL() != null) {
                            subpartComment = parseTextOrIdentifier(option.textLiteral().getText());
                        }
                        if (option.TABLESPACE_SYMBOL() != null) {
                            subpartTablespace = parseTextOrIdentifier(option.identifier().getText());
                        }
                    }
                    AbstractMySqlTablePartition.MySqlPartitionItem subPartItem = new AbstractMySqlTablePartition.MySqlPartitionItem();
                    subPartItem.setSubPartitionName(subPartitionName);
                    subPartItem.setTablespaceName(subpartTablespace);
                    subPartItem.setPartitionComment(subpartComment);
                    subPartItem.setSubPartitionOrdinalPosition(j + 1);
                    subPartitions.add(subPartItem);
                }
                if (CollectionUtils.isNotEmpty(subPartitions)) {
                    partition.getTableSubPartitionMapping().put(partName, subPartitions);
                }
            }
            // All defined items are added at once, after any count-generated items already in the
            // list.
            partition.getTablePartitions().addAll(partitionItems);
        }

        private MySql56UniqueKey generateUniqueForCurrentColumn() {
            // Builds a one-column unique key for the current column, named from the unique counter
            // (t1_gen_unique_name_1, _2, and so on), which unnamed table-level unique keys share.
            MySql56UniqueKey unique = new MySql56UniqueKey((MySql56Schema) this.table.getSchema());
            unique.setObjectName(this.table.getObjectName());
            unique.setConstraintName(this.table.getObjectName() + GEN_UNIQUE_NAME + ++genUniqueId);
            KeyColumn keyColumn = new KeyColumn(this.currentColumn.getColumnName(), 1);
            unique.getConstraintColumns().add(keyColumn);
            return unique;
        }

        private MySql56PrimaryKey generatePrimaryForCurrentColumn() {
            // Builds a one-column primary key with the fixed generated name; it reads
            // currentColumn, so it is only called from column attribute callbacks.
            MySql56PrimaryKey primary = new MySql56PrimaryKey((MySql56Schema) this.table.getSchema());
            primary.setObjectName(this.table.getObjectName());
            primary.setConstraintName(this.table.getObjectName() + GEN_PRIMARY_NAME);
            KeyColumn keyColumn = new KeyColumn(this.currentColumn.getColumnName(), 1);
            primary.getConstraintColumns().add(keyColumn);
            return primary;
        }

        private MySql80Check generateCheck(String constraintName, String expr) {
            // Shared by column- and table-level checks; the name goes through
            // parseTextOrIdentifier while the clause is stored as the parser's text of the
            // parenthesized expression.
            MySql80Check check = new MySql80Check((MySql56Schema) this.table.getSchema());
            check.setObjectName(this.table.getObjectName());
            check.setConstraintName(parseTextOrIdentifier(constraintName));
            check.setCheckClause(expr);
            return check;
        }

        private Pair<String, String> resolveIndexNameAndType(MySQLParser.IndexNameAndTypeContext context) {
            // The type defaults to BTREE and is replaced by the algorithm token of a USING written
            // with the name.
            String indexName = parseTextOrIdentifier(context.indexName().getText());
            String indexType = "BTREE";
            MySQLParser.IndexTypeContext indexTypeContext = context.indexType();
            if (indexTypeContext != null) {
                indexType = indexTypeContext.algorithm.getText();
            }
            return new Pair<>(indexName, indexType);
        }

        /**
         * Key parts and expression parts get their 1-based position in the list, and expression
         * parts are flagged as expressions. A plain key list is used only when there is no
         * expression list.
         */
        private List<KeyColumn> resolveKeyListVariantsContext(MySQLParser.KeyListVariantsContext context) {
            List<KeyColumn> keyColumns = new ArrayList<>();
            MySQLParser.KeyListWithExpressionContext keyListWithExpressionContext = context.keyListWithExpression();
            if (keyListWithExpressionContext != null) {
                List<MySQLParser.KeyPartOrExpressionContext> keyContexts = keyListWithExpressionContext.keyPartOrExpression();
                for (int i = 0; i < keyContexts.size(); i++) {
                    MySQLParser.KeyPartOrExpressionContext keyContext = keyContexts.get(i);
                    KeyColumn keyColumn = null;
                    if (keyContext.keyPart() != null) {
                        keyColumn = resolveKeyPart(keyContext.keyPart(), i + 1);
                    }
                    if (keyContext.exprWithParentheses() != null) {
                        String expr = keyContext.exprWithParentheses().getText();
                        keyColumn = new KeyColumn(expr, i + 1);
                        keyColumn.setExpression(true);
                    }
                    keyColumns.add(keyColumn);
                }
            } else {
                MySQLParser.KeyListContext keyListContext = context.keyList();
                if (keyListContext != null) {
                    List<MySQLParser.KeyPartContext> keyPartContexts = keyListContext.keyPart();
                    for (int i = 0; i < keyPartContexts.size(); i++) {
                        MySQLParser.KeyPartContext keyPartContext = keyPartContexts.get(i);
                        KeyColumn keyColumn = resolveKeyPart(keyPartContext, i + 1);
                        keyColumns.add(keyColumn);
                    }
                }
            }
            return keyColumns;
        }

        private MySql56Index resolveIndex(MySQLParser.TableConstraintDefContext ctx) {
            // The counter is bumped even when the definition has its own name, so in KEY ka (a),
            // KEY (b) on table t1 the second index is named t1_gen_index_name_2.
            String indexName = this.table.getObjectName() + GEN_INDEX_NAME + ++genIndexId;
            String indexType = "BTREE", comment = null, isVisible = "YES";
            MySQLParser.IndexNameAndTypeContext indexNameAndTypeContext = ctx.indexNameAndType();
            if (indexNameAndTypeContext != null) {
                Pair<String, String> indexNameAndType = resolveIndexNameAndType(indexNameAndTypeContext);
                indexName = indexNameAndType.getLeft();
                indexType = indexNameAndType.getRight();
            }
            // Index type follows reading order: the type given with the name, then a USING before
            // the key list, then any USING among the index options, the last one seen winning.
            if (ctx.USING_SYMBOL() != null) {
                indexType = ctx.indexType().algorithm.getText();
            }
            MySQLParser.KeyListVariantsContext keyListVariants = ctx.keyListVariants();
            List<KeyColumn> keyColumns = resolveKeyListVariantsContext(keyListVariants);

            List<MySQLParser.IndexOptionContext> indexOptionContexts = ctx.indexOption();
            for (int i = 0; i < indexOptionContexts.size(); i++) {
                MySQLParser.IndexOptionContext indexOptionContext = indexOptionContexts.get(i);
                MySQLParser.CommonIndexOptionContext commonContext = indexOptionContext.commonIndexOption();
                if (commonContext != null) {
                    // The comment comes from the first string of the option's literal; an
                    // INVISIBLE option marks the index not visible, otherwise it stays YES.
                    if (commonContext.COMMENT_SYMBOL() != null) {
                        comment = parseTextOrIdentifier(commonContext.textLiteral().textStringLiteral(0).getText());
                    }
                    if (commonContext.visibility() != null && commonContext.visibility().INVISIBLE_SYMBOL() != null) {
                        isVisible = "NO";
                    }
                }
                MySQLParser.IndexTypeClauseContext indexTypeClauseContext = indexOptionContext.indexTypeClause();
                if (indexTypeClauseContext != null) {
                    indexType = indexTypeClauseContext.indexType().algorithm.getText();
                }
            }
            MySql56Index index = new MySql56Index((MySql56Schema) this.table.getSchema());
            index.setObjectName(this.table.getObjectName());
            index.setIndexSchema(this.table.getSchemaName());
            // Every index built here is recorded as non-unique (1); unique keys are tracked
            // separately in uniqueMapping.
            index.setNonunique(1);
            index.setIndexName(indexName);
            index.setIndexType(indexType);
            index.setIndexComment(comment);
            index.setVisible(isVisible);
            index.getIndexColumns().addAll(keyColumns);
            return index;
        }

        private MySql56Index resolveFullTextAndSpatialIndex(MySQLParser.TableConstraintDefContext ctx) {
            // Shares the index counter with plain indexes and foreign key index names.
            String indexName = this.table.getObjectName() + GEN_INDEX_NAME + ++genIndexId;
            String comment = null, isVisible = "YES";
            MySQLParser.IndexNameContext indexNameContext = ctx.indexName();
            if (indexNameContext != null) {
                indexName = parseTextOrIdentifier(indexNameContext.getText());
            }
            List<KeyColumn> keyColumns = resolveKeyListVariantsContext(ctx.keyListVariants());

            List<MySQLParser.CommonIndexOptionContext> commonIndexOptionContexts = new ArrayList<>();
            String indexType;
            // The type comes from the keyword, and only the common options inside the fulltext or
            // spatial option lists are read, for comment and visibility.
            if (ctx.FULLTEXT_SYMBOL() != null) {
                indexType = "FULLTEXT";
                ctx.fulltextIndexOption().stream().map(MySQLParser.FulltextIndexOptionContext::commonIndexOption).forEach(commonIndexOptionContexts::add);
            } else if (ctx.SPATIAL_SYMBOL() != null) {
                indexType = "SPATIAL";
                ctx.spatialIndexOption().stream().map(MySQLParser.SpatialIndexOptionContext::commonIndexOption).forEach(commonIndexOptionContexts::add);
            } else {
                throw new IllegalArgumentException("Failed to resolve meta data, can't resolve non-fulltext and non-spatial index");
            }
            for (MySQLParser.CommonIndexOptionContext commonContext : commonIndexOptionContexts) {
                if (commonContext.COMMENT_SYMBOL() != null) {
                    comment = parseTextOrIdentifier(commonContext.textLiteral().textStringLiteral(0).getText());
                }
                if (commonContext.visibility() != null && commonContext.visibility().INVISIBLE_SYMBOL() != null) {
                    isVisible = "NO";
                }
            }
            MySql56Index index = new MySql56Index((MySql56Schema) this.table.getSchema());
            index.setObjectName(this.table.getObjectName());
            index.setIndexSchema(this.table.getSchemaName());
            index.setNonunique(1);
            index.setIndexName(indexName);
            index.setIndexType(indexType);
            index.setIndexComment(comment);
            index.setVisible(isVisible);
            index.getIndexColumns().addAll(keyColumns);
            return index;
        }
        private <T> T resolvePrimaryOrUnique(MySQLParser.TableConstraintDefContext ctx) {
            boolean isPrimary = ctx.PRIMARY_SYMBOL() != null;
            // Primary keys use the fixed generated name and leave the unique counter alone; unique
            // keys take the next unique number.
            String indexName = isPrimary ? this.table.getObjectName() + GEN_PRIMARY_NAME :
                    this.table.getObjectName() + GEN_UNIQUE_NAME + ++genUniqueId;
            MySQLParser.IndexNameAndTypeContext indexNameContext = ctx.indexNameAndType();
            if (indexNameContext != null) {
                indexName = parseTextOrIdentifier(indexNameContext.indexName().getText());
            }
            // The constraint name defaults to the index name and is replaced by a CONSTRAINT name:
            // CONSTRAINT uk UNIQUE KEY idx (a) gives constraint uk and index idx, while UNIQUE KEY
            // idx (a) gives idx for both.
            String constraintName = indexName;
            MySQLParser.ConstraintNameContext constraintNameContext = ctx.constraintName();
            if (constraintNameContext != null && constraintNameContext.identifier() != null) {
                constraintName = parseTextOrIdentifier(constraintNameContext.identifier().getText());
            }
            List<KeyColumn> keyColumns = resolveKeyListVariantsContext(ctx.keyListVariants());

            String comment = null, indexType = "BTREE";
            List<MySQLParser.IndexOptionContext> indexOptionCtx = ctx.indexOption();
            for (int i = 0; i < indexOptionCtx.size(); i++) {
                MySQLParser.IndexOptionContext indexCtx = indexOptionCtx.get(i);
                MySQLParser.CommonIndexOptionContext commonIdxCtx = indexCtx.commonIndexOption();
                if (commonIdxCtx != null) {
                    if (commonIdxCtx.COMMENT_SYMBOL() != null) {
                        // Here the comment is taken from the whole text literal, and the last
                        // COMMENT or USING among the options wins.
                        comment = parseTextOrIdentifier(commonIdxCtx.textLiteral().getText());
                    }
                }
                MySQLParser.IndexTypeClauseContext indexTypeCtx = indexCtx.indexTypeClause();
                if (indexTypeCtx != null) {
                    indexType = indexTypeCtx.indexType().algorithm.getText();
                }
            }

            AbstractMySqlConstraint constraint = isPrimary ? new MySql56PrimaryKey((MySql56Schema) this.table.getSchema()) :
                    new MySql56UniqueKey((MySql56Schema) this.table.getSchema());
            constraint.setObjectName(this.table.getObjectName());
            constraint.setConstraintName(constraintName);
            constraint.setIndexName(indexName);
            constraint.getConstraintColumns().addAll(keyColumns);
            constraint.setComment(comment);
            constraint.setIndexType(indexType);
            // An unchecked cast to whatever the caller assigns; a caller expecting the other
            // constraint type would get a ClassCastException at its assignment.
            return (T) constraint;
        }

        private MySql56ForeignKey resolveForeignKey(MySQLParser.TableConstraintDefContext ctx) {
            // The generated index name comes from the index counter, so foreign keys and indexes
            // share numbering; the constraint name falls back to the index name when there is no
            // CONSTRAINT name.
            String indexName = this.table.getObjectName() + GEN_INDEX_NAME + ++genIndexId;
            MySQLParser.IndexNameContext indexNameContext = ctx.indexName();
            if (indexNameContext != null) {
                indexName = parseTextOrIdentifier(indexNameContext.getText());
            }
            String constraintName = indexName;
            MySQLParser.ConstraintNameContext constraintNameCtx = ctx.constraintName();
            if (constraintNameCtx != null && constraintNameCtx.identifier() != null) {
                constraintName = parseTextOrIdentifier(constraintNameCtx.identifier().getText());
            }
            List<KeyColumn> keyColumns = new ArrayList<>();
            MySQLParser.KeyListContext keyListContext = ctx.keyList();
            if (keyListContext != null) {
                List<MySQLParser.KeyPartContext> keyPartContexts = keyListContext.keyPart();
                for (int i = 0; i < keyPartContexts.size(); i++) {
                    // Local columns are numbered from 0 here, as referenced columns are in
                    // fillForeignKey, so the i-th local column pairs with the i-th referenced one.
                    keyColumns.add(resolveKeyPart(keyPartContexts.get(i), i));
                }
            }

            MySql56ForeignKey foreignKey = new MySql56ForeignKey((MySql56Schema) this.table.getSchema());
            foreignKey.setObjectName(this.table.getObjectName());
            MySQLParser.ReferencesContext references = ctx.references();
            if (ctx.references() != null) {
                fillForeignKey(foreignKey, references);
            }
            foreignKey.setConstraintName(constraintName);
            foreignKey.setIndexName(indexName);
            foreignKey.getForeignColumns().addAll(keyColumns);
            return foreignKey;
        }

        private MySql80Check resolveCheck(MySQLParser.TableConstraintDefContext ctx) {
            String constraintName;
            if (ctx.constraintName() != null) {
                // The CONSTRAINT name is passed as the parser's text and goes through
                // parseTextOrIdentifier inside generateCheck.
                constraintName = ctx.constraintName().identifier().getText();
            } else {
                constraintName = this.table.getObjectName() + GEN_CHECK_NAME + ++genCheckId;
            }
            return generateCheck(constraintName, ctx.checkConstraint().exprWithParentheses().getText());
        }

        private void fillForeignKey(MySql56ForeignKey foreignKey, MySQLParser.ReferencesContext refContext) {
            // The referenced table's owner defaults to this table's schema name; REFERENCES db2.t2
            // gives owner db2 and table t2.
            String refTableOwner = this.table.getSchemaName();
            String refTableName = null;
            MySQLParser.QualifiedIdentifierContext tableRefFullNameContext =  refContext.tableRef().qualifiedIdentifier();
            if (tableRefFullNameContext != null) {
                MySQLParser.IdentifierContext identifier = tableRefFullNameContext.identifier();
                refTableName = parseTextOrIdentifier(identifier.getText());
                MySQLParser.DotIdentifierContext dotIdentifierContext = tableRefFullNameContext.dotIdentifier();
                if (dotIdentifierContext != null) {
                    refTableOwner = refTableName;
                    refTableName = parseTextOrIdentifier(dotIdentifierContext.identifier().getText());
                }
            }

            MySQLParser.IdentifierListWithParenthesesContext refColumnContext = refContext.identifierListWithParentheses();
            if (refColumnContext != null) {
                List<MySQLParser.IdentifierContext> columns = refColumnContext.identifierList().identifier();
                for (int i = 0; i < columns.size(); i++) {
                    MySQLParser.IdentifierContext columnContext = columns.get(i);
                    String columnName = parseTextOrIdentifier(columnContext.getText());
                    foreignKey.getReferencedColumns().add(new KeyColumn(columnName, i));
                }
            }

            List<MySQLParser.DeleteOptionContext> optionContexts = refContext.deleteOption();
            // Maps each ON UPDATE or ON DELETE action: RESTRICT, CASCADE, any form with SET as SET
            // NULL, and anything else as NO ACTION.
            Function<MySQLParser.DeleteOptionContext, String> optionResolve = optionContext -> {
                if (optionContext.RESTRICT_SYMBOL() != null) {
                    return "RESTRICT";
                } else if (optionContext.CASCADE_SYMBOL() != null) {
                    return "CASCADE";
                } else if (optionContext.SET_SYMBOL() != null) {
                    return "SET NULL";
                } else {
                    return "NO ACTION";
                }
            };
            String updateRule = null;
            String deleteRule = null;
            // With no clauses both rules are NO ACTION. Otherwise refContext.option is the keyword
            // of the first clause and tells which rule the first action belongs to, and a second
            // action goes to the other rule. A rule with no clause stays null: ON DELETE CASCADE
            // alone gives delete CASCADE and update null.
            if (CollectionUtils.isEmpty(optionContexts)) {
                deleteRule = "NO ACTION";
                updateRule = "NO ACTION";
            } else if ("UPDATE".equalsIgnoreCase(refContext.option.getText())) {
                updateRule = optionResolve.apply(optionContexts.get(0));
                if (optionContexts.size() > 1) {
                    deleteRule = optionResolve.apply(optionContexts.get(1));
                }
            } else {
                deleteRule = optionResolve.apply(optionContexts.get(0));
                if (optionContexts.size() > 1) {
                    updateRule = optionResolve.apply(optionContexts.get(1));
                }
            }
            foreignKey.setDeleteRule(deleteRule);
            foreignKey.setUpdateRule(updateRule);
            foreignKey.setRefTableOwner(refTableOwner);
            foreignKey.setRefTableName(refTableName);
        }

        private KeyColumn resolveKeyPart(MySQLParser.KeyPartContext keyPart, int columnIndex) {
            // A prefix length becomes subPart as text, KEY (name(10)) giving "10"; the direction
            // is ASC unless DESC is written.
            String columnName = parseTextOrIdentifier(keyPart.identifier().getText());
            String subPart = null;
            if (keyPart.fieldLength() != null) {
                subPart = String.valueOf(resolveFiledLength(keyPart.fieldLength()));
            }
            String collection = "ASC";
            if (keyPart.direction() != null && keyPart.direction().DESC_SYMBOL() != null) {
                collection = "DESC";
            }
            return new KeyColumn(columnName, columnIndex, subPart, collection);
        }

        private void fillColumnType(MySql56Column column) {
            // A column type already present is left alone; otherwise one is built from the
            // normalized lower-case data type plus size and modifiers.
            if (StringUtils.isNotBlank(column.getColumnType())) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            String dataType = column.getDataType();
            sb.append(dataType);
            dataType = dataType.toUpperCase(Locale.ROOT);
            switch (dataType) {
                case "BIT":
                    // BIT with no width gets 1, stored back on the column, giving bit(1).
                    if (column.getNumericPrecision() == null) {
                        column.setNumericPrecision(1);
                    }
                    sb.append("(").append(column.getNumericPrecision()).append(")");
                    break;
                case "TINYINT":
                case "SMALLINT":
                case "MEDIUMINT":
                case "INT":
                case "INTEGER":
                case "BIGINT":
                    // Integer types show a width only when one was written: INT(11) gives int(11),
                    // plain INT gives int.
                    if (column.getNumericPrecision() != null) {
                        sb.append("(").append(column.getNumericPrecision()).append(")");
                    }
                    break;
                case "DECIMAL":
                case "DEC":
                case "FIXED":
                    // DECIMAL without sizes gets precision 10 and scale 0 stored back, giving
                    // decimal(10,0); DECIMAL(8) gives decimal(8,0).
                    if (column.getNumericPrecision() == null) {
                        column.setNumericPrecision(10);
                    }
                    if (column.getNumericScale() == null) {
                        column.setNumericScale(0);
                    }
                    sb.append("(").append(column.getNumericPrecision()).append(",")
                            .append(column.getNumericScale()).append(")");
                    break;
                case "FLOAT":
                case "DOUBLE":
                case "DOUBLE PRECISION":
                case "REAL":
                    // Floating types show (M,D) only when enterPrecision set a scale: FLOAT(7,3)
                    // gives float(7,3), plain DOUBLE gives double.
                    if (column.getNumericScale() != null) {
                        sb.append("(").append(column.getNumericPrecision()).append(",")
                                .append(column.getNumericScale()).append(")");
                    }
                    break;
                case "BOOLEAN":
                case "BOOL":
                    // BOOL and BOOLEAN become data type tinyint and column type tinyint(1),
                    // replacing the name already appended to the builder.
                    column.setDataType("TINYINT".toLowerCase(Locale.ROOT));
                    sb = new StringBuilder("tinyint(1)");
                    break;
                case "DATETIME":
                case "TIMESTAMP":
                case "TIME":
                    if (column.getDateTimePrecision() != null) {
                        sb.append("(").append(column.getDateTimePrecision()).append(")");
                    }
                    break;
                case "CHAR":
                case "BINARY":
                case "VARCHAR":
                case "VARBINARY":
                    // A character or binary column with no length gets 1, giving char(1);
                    // exitCreateTable then sizes its octet length from this value.
                    if (column.getCharacterMaximumLength() == null) {
                        column.setCharacterMaximumLength(1L);
                    }
                    sb.append("(").append(column.getCharacterMaximumLength()).append(")");
                    break;
                case "ENUM":
                case "SET":
                    List<String> values = column.getTypeValues();
                    sb.append("(");
                    // Values are wrapped in single quotes again and joined by commas: a and b give
                    // enum('a','b').
                    values = values.stream().map(v -> "'" + v + "'").collect(Collectors.toList());
                    sb.append(String.join(",", values));
                    sb.append(")");
                    break;
            }
            // Modifiers follow the size for any type: INT(10) UNSIGNED ZEROFILL gives int(10)
            // unsigned zerofill.
            if (column.isUnsigned()) {
                sb.append(" ").append("UNSIGNED".toLowerCase(Locale.ROOT));
            }
            if (column.isZerofill()) {
                sb.append(" ").append("ZEROFILL".toLowerCase(Locale.ROOT));
            }
            column.setColumnType(sb.toString());
        }
    }

}
