/*
 * Turns a parsed CREATE TABLE statement in MySQL syntax, including DRDS partition clauses, into a
 * filled DrdsTable model. The outer resolver only supplies the listener. The inner listener
 * receives enter and exit callbacks in parse-tree order and writes the table name, columns, keys,
 * indexes, table options and partitioning straight into the shared table. Column-level callbacks
 * work on one column at a time, held in currentColumn from enterColumnDefinition until
 * exitColumnDefinition, which normalizes and stores it. Keys and indexes without a name get
 * generated names from per-listener counters. Partition name patterns and the column mapping are
 * attached last, in exitCreateTable.
 */
package com.veldevel.obtools.dbdiff.resolver.drds;

import com.alipay.oceanbase.g4.mysql.MySQLParser;
import com.alipay.oceanbase.g4.mysql.MySQLParser.AsciiContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.CharsetNameContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.CommonIndexOptionContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.ConstraintNameContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.CreateTableOptionContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.DefaultCharsetContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.DefaultCollationContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.DotIdentifierContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.ExprWithParenthesesContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.IndexNameAndTypeContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.IndexOptionContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.IndexTypeClauseContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.IndexTypeContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.KeyListContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.KeyListVariantsContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.KeyListWithExpressionContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.KeyPartContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.KeyPartOrExpressionContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.QualifiedIdentifierContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.TextOrIdentifierContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.TextStringContext;
import com.alipay.oceanbase.g4.mysql.MySQLParser.UnicodeContext;
import com.alipay.oceanbase.g4.mysql.MySQLParserBaseListener;
import com.veldevel.obtools.common.model.Pair;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.drds.AbstractDrdsPartition;
import com.veldevel.obtools.dbdiff.model.drds.DrdsColumn;
import com.veldevel.obtools.dbdiff.model.drds.DrdsIndex;
import com.veldevel.obtools.dbdiff.model.drds.DrdsPrimaryKey;
import com.veldevel.obtools.dbdiff.model.drds.DrdsSchema;
import com.veldevel.obtools.dbdiff.model.drds.DrdsTable;
import com.veldevel.obtools.dbdiff.model.drds.DrdsTablePartition;
import com.veldevel.obtools.dbdiff.model.drds.DrdsUniqueKey;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlConstraint;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTable;
import com.veldevel.obtools.dbdiff.resolver.mysql.AbstractMysqlTableMetaResolver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.apache.commons.lang.StringUtils;

/**
 * Its only additions to the superclass are the listener returned by parserTreeListener and the
 * typed table reference that listener writes into.
 */
public class DRDSTableMetaResolver extends AbstractMysqlTableMetaResolver {

    /**
     * The same object the superclass received, kept with its DRDS type so listener code can reach
     * DRDS-only setters without casting.
     */
    private final DrdsTable table;

    /**
     * The argument must really be a DrdsTable; any other AbstractMySqlTable makes the cast below
     * throw ClassCastException.
     */
    public DRDSTableMetaResolver(AbstractMySqlTable table) {
        super(table);
        this.table = (DrdsTable) table;
    }

    /**
     * Each call returns a new listener, so its generated-name counters start again at zero, while
     * every listener writes into this resolver's one table.
     */
    @Override
    protected ParseTreeListener parserTreeListener() {
        return new DRDSResolver();
    }

    /**
     * Fills the table as the ANTLR walker visits nodes and keeps no result of its own. Its state
     * (open column, field-definition flag, name counters) is meant for one walk over one
     * statement.
     */
    protected class DRDSResolver extends MySQLParserBaseListener {

        /**
         * The primary suffix is used without a counter and has no trailing underscore, giving
         * orders_gen_primary_name. The unique and index suffixes are followed by a counter, giving
         * orders_gen_unique_name_1 or orders_gen_index_name_1.
         */
        private static final String GEN_INDEX_NAME = "_gen_index_name_";
        private static final String GEN_PRIMARY_NAME = "_gen_primary_name";
        private static final String GEN_UNIQUE_NAME = "_gen_unique_name_";
        private static final String GEN_FOREIGN_NAME = "_gen_foreign_name_";
        private static final String GEN_CHECK_NAME = "_gen_check_name_";
        private final DrdsTable table;
        /**
         * Set in enterColumnDefinition and cleared in exitColumnDefinition, so callbacks outside a
         * column definition see null; callbacks without a null check rely on the grammar reaching
         * them only inside a column.
         */
        private DrdsColumn currentColumn;
        /**
         * True only between enterFieldDefinition and exitFieldDefinition;
         * enterCharsetWithOptBinary uses it to ignore charset nodes that are not part of a
         * column's type or attributes.
         */
        private boolean inFieldDefinition;

        // 因为get构建方法的时候，需要自己构建虚拟的约束名称，用于生成uniqueId
        private int genUniqueId = 0;
        /**
         * Counters are pre-incremented before use, so the first generated name of each kind ends
         * in 1. genUniqueId is shared by column-level and table-level unique keys, so their
         * generated names do not collide within one walk.
         */
        private int genCheckId = 0;
        private int genForeignId = 0;
        private int genIndexId = 0;

        /**
         * Binds to the outer resolver's table, so everything parsed ends up in the object passed
         * to the outer constructor.
         */
        public DRDSResolver() {
            this.table = DRDSTableMetaResolver.this.table;
        }

        @Override
        public void enterTableName(MySQLParser.TableNameContext ctx) {
            // Both grammar forms are handled. For shop.orders, identifier gives shop and the dot
            // part gives orders, so the first name moves to schemaName and the second becomes the
            // table name; plain orders leaves schemaName null.
            String schemaName = null;
            String tableName;
            DotIdentifierContext dotIdentifierContext = ctx.dotIdentifier();
            // The form made of a dot identifier alone carries only a table name, so no schema is
            // read on this path.
            if (dotIdentifierContext != null) {
                tableName = parseTextOrIdentifier(dotIdentifierContext.identifier().getText());
            } else {
                QualifiedIdentifierContext qualifiedIdentifierContext = ctx.qualifiedIdentifier();
                tableName = parseTextOrIdentifier(qualifiedIdentifierContext.identifier().getText());
                dotIdentifierContext = qualifiedIdentifierContext.dotIdentifier();
                if (dotIdentifierContext != null) {
                    schemaName = tableName;
                    tableName = parseTextOrIdentifier(dotIdentifierContext.identifier().getText());
                }
            }
            // A blank schema name is never written, so a table name without a schema keeps the
            // schema name the model already had.
            if (StringUtils.isNotBlank(schemaName)) {
                table.getSchema().setSchemaName(schemaName);
            }
            // 设置当前表名为获取的表名
            table.setObjectName(tableName);
        }

        @Override
        public void enterColumnDefinition(MySQLParser.ColumnDefinitionContext ctx) {
            // Each column starts as nullable YES, and only a NOT NULL attribute later turns it to
            // NO. The object name is copied from the table, which works because the table name
            // node precedes the column definitions in the tree.
            currentColumn = new DrdsColumn(table.getSchema());
            currentColumn.setObjectName(table.getObjectName());
            currentColumn.setNullable("YES");
            String columnName = ctx.columnName().getText();
            currentColumn.setColumnName(parseTextOrIdentifier(columnName));
        }

        /**
         * Runs after the whole statement has been walked, so the partition gets the complete
         * column mapping and final names. Patterns derive from the names: schema shop gives
         * shop_{0000}, table orders gives orders_{0000}.
         */
        @Override
        public void exitCreateTable(MySQLParser.CreateTableContext ctx) {
            DrdsTablePartition tablePartition = table.getTablePartition();
            if (tablePartition != null) {
                // In this listener only enterDrdsPartitionClause creates the partition, and it
                // always sets a db partition, so the db partition is read without a check while
                // the optional table partition is checked.
                tablePartition.setColumnMapping(table.getColumnMapping());
                // 默认的格式
                tablePartition.getDbPartition().setNamePattern(table.getSchemaName() + "_{0000}");
                if (tablePartition.getTablePartition() != null) {
                    tablePartition.getTablePartition().setNamePattern(table.getObjectName() + "_{0000}");
                }
            }
        }

        /**
         * Synonyms are mapped before fillColumnType so the column type is built from the canonical
         * name: a column declared integer(11) ends as data type int and column type int(11). The
         * mapping is keyed by column name, so a repeated name replaces the earlier column.
         */
        @Override
        public void exitColumnDefinition(MySQLParser.ColumnDefinitionContext ctx) {
            // 兼容处理：同类型别名兼容处理
            convertSynonymsDataType(currentColumn);
            fillColumnType(currentColumn);
            // 管理表的列
            table.getColumnMapping().put(currentColumn.getColumnName(), currentColumn);
            // Clearing the column lets null-checked callbacks such as enterFieldLength ignore
            // field lengths that appear later in index key parts.
            currentColumn = null;
        }

        @Override
        public void enterFieldDefinition(MySQLParser.FieldDefinitionContext ctx) {
            // The flag stays set until exitFieldDefinition, covering the data type and every
            // attribute of the column.
            inFieldDefinition = true;
            // 解析生成列的GENERATION
            if (ctx.AS_SYMBOL() != null) {
                // For a generated column the expression is stored as the text of the whole
                // parenthesized node, and the column is marked VIRTUAL GENERATED unless STORED is
                // present.
                ExprWithParenthesesContext exprContext = ctx.exprWithParentheses();
                String expr = parseTextOrIdentifier(exprContext.getText());
                // 默认生成列是虚拟列
                String extra = "VIRTUAL GENERATED";
                // 实际列
                if (ctx.STORED_SYMBOL() != null) {
                    extra = "STORED GENERATED";
                }
                currentColumn.setGenerationExpression(expr);
                // enterColumnAttribute reads this extra back and appends to it, so later
                // attributes add to the generated marker; AUTO_INCREMENT is the one attribute that
                // overwrites it.
                currentColumn.setExtra(extra);
            }
        }

        @Override
        public void exitFieldDefinition(MySQLParser.FieldDefinitionContext ctx) {
            inFieldDefinition = false;
        }

        @Override
        public void enterDataType(MySQLParser.DataTypeContext ctx) {
            // 记录下列类型
            String dataType = ctx.type.getText().toLowerCase(Locale.ROOT);
            // The type keyword token is stored in lower case, so VARCHAR becomes varchar. Length,
            // precision, string-list and option callbacks that follow read this value, so it must
            // be set before them.
            currentColumn.setDataType(dataType);
        }

        @Override
        public void enterFieldLength(MySQLParser.FieldLengthContext ctx) {
            // Field length nodes also occur in index key parts such as KEY (name(10)), where no
            // column is open; the null check skips those.
            if (currentColumn != null) {
                Long filedLength = resolveFiledLength(ctx);
                // The declared type is compared before synonym mapping, so INTEGER, NUMERIC and
                // FIXED are listed beside their canonical names. INT(11) sets precision 11 and
                // VARCHAR(255) sets maximum length 255; a length on any other type, such as
                // TEXT(100), is not recorded.
                String dataType = currentColumn.getDataType().toUpperCase(Locale.ROOT);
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
                        currentColumn.setNumericPrecision(filedLength.intValue());
                        break;
                    case "CHAR":
                    case "VARCHAR":
                    case "BINARY":
                    case "VARBINARY":
                        currentColumn.setCharacterMaximumLength(filedLength);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void enterTypeDatetimePrecision(MySQLParser.TypeDatetimePrecisionContext ctx) {
            // Reads the digits inside the parentheses, so DATETIME(3) gives precision 3.
            Integer precision = Integer.parseInt(ctx.INT_NUMBER().getText());
            currentColumn.setDateTimePrecision(precision);
        }

        @Override
        public void enterPrecision(MySQLParser.PrecisionContext ctx) {
            // Handles the two-number form: DECIMAL(10,2) gives precision 10 and scale 2. Like
            // enterFieldLength, it does nothing when no column is open.
            if (currentColumn != null) {
                currentColumn.setNumericPrecision(Integer.parseInt(ctx.INT_NUMBER(0).getText()));
                currentColumn.setNumericScale(Integer.parseInt(ctx.INT_NUMBER(1).getText()));
            }
        }

        @Override
        public void enterFieldOptions(MySQLParser.FieldOptionsContext ctx) {
            // 有符号相关
            currentColumn.setSigned(CollectionUtils.isNotEmpty(ctx.SIGNED_SYMBOL()));
            // Each flag is set from whether its keyword occurs at least once among the options, so
            // INT UNSIGNED ZEROFILL sets unsigned and zerofill and leaves signed false.
            currentColumn.setUnsigned(CollectionUtils.isNotEmpty(ctx.UNSIGNED_SYMBOL()));
            currentColumn.setZerofill(CollectionUtils.isNotEmpty(ctx.ZEROFILL_SYMBOL()));
        }

        @Override
        public void enterCharsetWithOptBinary(MySQLParser.CharsetWithOptBinaryContext ctx) {
            // Charset nodes outside a column's field definition return here so they cannot change
            // the open column.
            if (!inFieldDefinition) {
                return;
            }
            // binary can be written several times in this method: each present part (ascii,
            // unicode, charset name) overwrites it from its own BINARY token, so the last present
            // part decides. convertSynonymsDataType reads the final value and turns char, varchar
            // and text into binary, varbinary and blob.
            currentColumn.setBinary(ctx.BINARY_SYMBOL() != null);
            currentColumn.setByte(ctx.BYTE_SYMBOL() != null);

            AsciiContext ascii = ctx.ascii();
            if (ascii != null) {
                currentColumn.setAscii(ascii.ASCII_SYMBOL() != null);
                currentColumn.setBinary(ascii.BINARY_SYMBOL() != null);
            }
            UnicodeContext unicode = ctx.unicode();
            if (unicode != null) {
                currentColumn.setUnicode(unicode.UNICODE_SYMBOL() != null);
                currentColumn.setBinary(unicode.BINARY_SYMBOL() != null);
            }
            CharsetNameContext charsetNameContext = ctx.charsetName();
            if (charsetNameContext != null) {
                currentColumn.setBinary(charsetNameContext.BINARY_SYMBOL() != null);
                TextOrIdentifierContext textContext = charsetNameContext.textOrIdentifier();
                if (textContext != null) {
                    String charsetName = textContext.getText();
                    currentColumn.setCharacterSetName(parseTextOrIdentifier(charsetName));
                }
            }
        }

        @Override
        public void enterStringList(MySQLParser.StringListContext ctx) {
            // Only ENUM and SET lists are kept. Each item loses its first and last character, the
            // quotes, so 'small' is stored as small; fillColumnType adds the quotes back when it
            // builds the column type.
            String dataType = currentColumn.getDataType().toUpperCase(Locale.ROOT);
            switch (dataType) {
                // 枚举列表
                case "ENUM":
                case "SET":
                    List<TextStringContext> items = ctx.textString();
                    items.stream().map(item -> item.getText().substring(1, item.getText().length() - 1))
                            .forEach(item -> currentColumn.getTypeValues().add(item));
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs once per attribute, so each call starts from the extra left by earlier attributes
         * and writes it back at the end. A blank extra starts as one space so concatenation works
         * and the final trim removes it; an extra still blank at the end is stored as null.
         */
        @Override
        public void enterColumnAttribute(MySQLParser.ColumnAttributeContext ctx) {
            // 非空的NOT_SYMBOL为null表示nullable=YES
            if (ctx.NOT_SYMBOL() != null && ctx.nullLiteral() != null) {
                // Only NOT NULL sets NO; a plain NULL attribute leaves the YES set when the column
                // was opened.
                currentColumn.setNullable("NO");
            }

            // 设置默认值信息，这几个值包含了default值，及虚拟列的情况
            String defaultValue = null;
            String extra = StringUtils.isNotBlank(currentColumn.getExtra()) ? currentColumn.getExtra() : " ";
            // 设置默认值
            if (ctx.DEFAULT_SYMBOL() != null) {
                if (ctx.signedLiteral() != null) {
                    defaultValue = parseTextOrIdentifier(ctx.signedLiteral().getText());
                    // 如果默认值设置的是now则转为CURRENT_TIMESTAMP
                } else if (ctx.NOW_SYMBOL() != null) {
                    // NOW is stored as CURRENT_TIMESTAMP with any precision appended: DEFAULT
                    // NOW(3) gives default CURRENT_TIMESTAMP(3) and adds DEFAULT_GENERATED to
                    // extra, as an expression default does.
                    defaultValue = "CURRENT_TIMESTAMP";
                    if (ctx.timeFunctionParameters() != null) {
                        defaultValue += ctx.timeFunctionParameters().getText();
                    }
                    extra = extra + " " + "DEFAULT_GENERATED";
                } else if (ctx.exprWithParentheses() != null) {
                    ExprWithParenthesesContext exprContext = ctx.exprWithParentheses();
                    defaultValue = parseTextOrIdentifier(exprContext.getText());
                    extra = extra + " " + "DEFAULT_GENERATED";
                }
                // DEFAULT NULL first stores the literal's text, then this check resets it to null,
                // so a null default and an absent default look the same in the model.
                if (ctx.signedLiteral() != null
                        && ctx.signedLiteral().literal() != null
                        && ctx.signedLiteral().literal().nullLiteral() != null) {
                    defaultValue = null;
                }
                currentColumn.setColumnDefault(defaultValue);
            }
            // 设置ON UPDATE/非标准导出参数选项
            if (ctx.ON_SYMBOL() != null) {
                // Trace for DEFAULT NOW(3) ON UPDATE NOW(3): the first attribute call leaves extra
                // DEFAULT_GENERATED, and the second makes it DEFAULT_GENERATED ON UPDATE
                // CURRENT_TIMESTAMP(3).
                if (ctx.UPDATE_SYMBOL() != null && ctx.NOW_SYMBOL() != null) {
                    extra = extra + " " + "ON UPDATE CURRENT_TIMESTAMP";
                    if (ctx.timeFunctionParameters() != null) {
                        extra += ctx.timeFunctionParameters().getText();
                    }
                }
            }
            if (ctx.AUTO_INCREMENT_SYMBOL() != null) {
                // Replaces rather than appends, so anything gathered in extra so far, including a
                // generation marker, is dropped.
                extra = "auto_increment";
            }
            if (ctx.UNIQUE_SYMBOL() != null) {
                // A column-level UNIQUE gets a generated one-column unique key; a KEY without
                // UNIQUE is taken as a primary key and replaces any primary key set before it.
                DrdsUniqueKey unique = generateUniqueForCurrentColumn();
                table.getUniqueMapping().put(unique.getConstraintName(), unique);
            } else if (ctx.KEY_SYMBOL() != null) {
                DrdsPrimaryKey primary = generatePrimaryForCurrentColumn();
                table.setPrimaryKey(primary);
            }
            // 设置注释
            if (ctx.COMMENT_SYMBOL() != null) {
                String comment = ctx.textLiteral().getText();
                currentColumn.setColumnComment(parseTextOrIdentifier(comment));
            }
            // 设置collation
            if (ctx.collate() != null) {
                String collate = ctx.collate().collationName().getText();
                currentColumn.setCollationName(parseTextOrIdentifier(collate));

            }
            // 设置srid
            if (ctx.SRID_SYMBOL() != null) {
                currentColumn.setSrid(Integer.parseInt(ctx.INT_NUMBER().getText()));
            }
            currentColumn.setExtra(StringUtils.isNotBlank(extra) ? extra.trim() : null);
        }

        /**
         * Applies the same key and comment handling as enterColumnAttribute to a generated
         * column's attributes. Unlike there, a bare NULL explicitly sets nullable back to YES
         * here.
         */
        @Override
        public void enterGcolAttribute(MySQLParser.GcolAttributeContext ctx) {
            // unique_key一般有一个table级别的语法
            // 如果指定了UNIQUE KEY或者UNIQUE 则存储到uniqueKey中
            if (ctx.UNIQUE_SYMBOL() != null) {
                DrdsUniqueKey unique = generateUniqueForCurrentColumn();
                table.getUniqueMapping().put(unique.getConstraintName(), unique);
            } else if (ctx.KEY_SYMBOL() != null) {
                DrdsPrimaryKey primary = generatePrimaryForCurrentColumn();
                table.setPrimaryKey(primary);
            }
            if (ctx.COMMENT_SYMBOL() != null) {
                String comment = ctx.textString().getText();
                currentColumn.setColumnComment(parseTextOrIdentifier(comment));
            }
            if (ctx.NULL_SYMBOL() != null) {
                if (ctx.notRule() != null) {
                    currentColumn.setNullable("NO");
                } else {
                    currentColumn.setNullable("YES");
                }
            }
        }

        @Override
        public void enterTableConstraintDef(MySQLParser.TableConstraintDefContext ctx) {
            // These tests are independent, so one clause can be stored by several of them: UNIQUE
            // KEY uk (a) passes this test and the UNIQUE test, becoming an index with nonunique 0
            // and also a unique key. Foreign keys and PRIMARY KEY clauses are kept off this
            // plain-index path.
            if ((ctx.KEY_SYMBOL() != null || ctx.INDEX_SYMBOL() != null)
                    && ctx.FOREIGN_SYMBOL() == null && ctx.PRIMARY_SYMBOL() == null) {
                DrdsIndex index = resolveIndex(ctx);
                // The mapping is keyed by index name, so two definitions with the same name keep
                // only the later one.
                table.getIndexMapping().put(index.getIndexName(), index);
            }
            // 全文索引或空间索引
            if (ctx.FULLTEXT_SYMBOL() != null || ctx.SPATIAL_SYMBOL() != null) {
                // Fulltext and spatial clauses use their own resolver because their options come
                // from separate option lists.
                DrdsIndex index = resolveFullTextAndSpatialIndex(ctx);
                table.getIndexMapping().put(index.getIndexName(), index);
            }
            // 如果指定了PRIMARY KEY 则存储到primaryKey中
            if (ctx.PRIMARY_SYMBOL() != null) {
                DrdsPrimaryKey primaryKey = resolvePrimaryOrUnique(ctx);
                table.setPrimaryKey(primaryKey);
            }
            // 如果指定了UNIQUE KEY或者UNIQUE 则存储到uniqueKey中
            if (ctx.UNIQUE_SYMBOL() != null && ctx.GLOBAL_SYMBOL() == null) {
                // GLOBAL definitions are kept out of the unique-key mapping; the branch below
                // records them as indexes with the global flag set.
                DrdsUniqueKey unique = resolvePrimaryOrUnique(ctx);
                table.getUniqueMapping().put(unique.getConstraintName(), unique);
            }
            if (ctx.GLOBAL_SYMBOL() != null) {
                DrdsIndex index = resolveIndex(ctx);
                table.getIndexMapping().put(index.getIndexName(), index);
            }
        }

        @Override
        public void enterDrdsPartitionClause(MySQLParser.DrdsPartitionClauseContext ctx) {
            // The algorithm text is read without whitespace. For DBPARTITION BY hash(id)
            // TBPARTITION BY hash(id) TBPARTITIONS 4, the db partition gets method HASH, columns
            // [id] and expression id, and the table partition gets method HASH, columns [id] and
            // count 4.
            DrdsTablePartition drdsTablePartition = new DrdsTablePartition((DrdsSchema) table.getSchema());
            drdsTablePartition.setObjectName(table.getObjectName());

            String partitionMethod = getPartitionMethod(ctx.drdsPartitionAlgorithm().getText());
            List<String> partitionColumns = getPartitionColumns(ctx.drdsPartitionAlgorithm());
            String partitionExpress = getPartitionExpress(ctx.drdsPartitionAlgorithm());

            String tbPartitionMethod = null;
            List<String> tbPartitionColumns = null;
            String subPartitionExpress = null;
            // Stays 0 when the statement has no table partition count.
            int tbPartitionNum = 0;
            if (ctx.tbPartitionOption() != null) {
                tbPartitionMethod = getPartitionMethod(ctx.tbPartitionOption().drdsPartitionAlgorithm().getText());
                tbPartitionColumns = getPartitionColumns(ctx.tbPartitionOption().drdsPartitionAlgorithm());
                subPartitionExpress = getPartitionExpress(ctx.tbPartitionOption().drdsPartitionAlgorithm());
                if (ctx.tbPartitionOption().real_ulong_number() != null) {
                    tbPartitionNum = Integer.parseInt(ctx.tbPartitionOption().real_ulong_number().getText());
                }
            }
            // The database partition count is fixed at 8 and is not read from the statement.
            AbstractDrdsPartition.Partition dbPartition =
                    new AbstractDrdsPartition.Partition(partitionMethod, partitionColumns, 8);
            AbstractDrdsPartition.Partition tbPartition = null;
            // Without a table partition clause tbPartitionMethod stays null, so only the database
            // partition is set.
            if (tbPartitionMethod != null) {
                tbPartition = new AbstractDrdsPartition.Partition(tbPartitionMethod, tbPartitionColumns, tbPartitionNum);
                tbPartition.setPartitionExpress(subPartitionExpress);
            }
            drdsTablePartition.setDbPartition(dbPartition);
            dbPartition.setPartitionExpress(partitionExpress);
            // 如果有分表
            if (tbPartition != null) {
                drdsTablePartition.setTablePartition(tbPartition);
            }
            // Set when the clause is entered; exitCreateTable later gives the partitions their
            // name patterns and column mapping.
            table.setTablePartition(drdsTablePartition);
        }

        /**
         * Returns what lies between the first '(' and the last ')': hash(id) gives id, and nested
         * calls stay intact, so f(g(x)) gives g(x). The text must contain both characters, or
         * substring throws StringIndexOutOfBoundsException.
         */
        private String getPartitionExpress(MySQLParser.DrdsPartitionAlgorithmContext drdsPartitionAlgorithm) {
            String text = drdsPartitionAlgorithm.getText();
            return text.substring(text.indexOf("(") + 1, text.lastIndexOf(")"));
        }

        /**
         * Returns a new empty list when the algorithm names no columns, so callers never get null.
         */
        private List<String> getPartitionColumns(MySQLParser.DrdsPartitionAlgorithmContext drdsPartitionAlgorithm) {
            if (CollectionUtils.isNotEmpty(drdsPartitionAlgorithm.columnName())) {
                return drdsPartitionAlgorithm.columnName().stream().map(v
                        -> parseTextOrIdentifier(v.getText())).collect(Collectors.toList());
            }
            return new ArrayList<>();
        }

        /**
         * Upper-cased text before the first '(', so hash(id) gives HASH; text without '(' makes
         * substring throw.
         */
        private String getPartitionMethod(String text) {
            return text.substring(0, text.indexOf("(")).toUpperCase(Locale.ROOT);
        }

        // 创建主键和唯一键（没名称的统一获取表名+自增id）
        private <T> T resolvePrimaryOrUnique(MySQLParser.TableConstraintDefContext ctx) {
            // The result type T comes from the caller's assignment target. A clause with PRIMARY
            // yields a DrdsPrimaryKey and any other clause a DrdsUniqueKey, so callers assign
            // accordingly.
            boolean isPrimary = ctx.PRIMARY_SYMBOL() != null;
            // 除非手动指定索引名，否则会自动生成索引名
            String indexName = isPrimary
                    ? table.getObjectName() + GEN_PRIMARY_NAME : table.getObjectName() + GEN_UNIQUE_NAME + ++genUniqueId;
            // Default names are orders_gen_primary_name for a primary key and
            // orders_gen_unique_name_N for a unique key. genUniqueId advances even when an
            // explicit index name then replaces the default, so generated numbers can skip.
            IndexNameAndTypeContext indexNameContext = ctx.indexNameAndType();
            if (indexNameContext != null && indexNameContext.indexName() != null) {
                indexName = parseTextOrIdentifier(indexNameContext.indexName().getText());
            }
            // 设置键的名称，如果指定了的话，默认不指定的时候名称和 indexName相同
            String constraintName = indexName;
            // CONSTRAINT uk_a UNIQUE KEY idx_a (a) gives index name idx_a and constraint name
            // uk_a; without CONSTRAINT both names are idx_a.
            ConstraintNameContext constraintNameContext = ctx.constraintName();
            if (constraintNameContext != null && constraintNameContext.identifier() != null) {
                constraintName = parseTextOrIdentifier(constraintNameContext.identifier().getText());
            }
            // 获取该唯一键的键值列和顺序
            List<KeyColumn> keyColumns = resolveKeyListVariantsContext(ctx.keyListVariants());
            String comment = null;
            String indexType = "BTREE";
            List<IndexOptionContext> indexOptionCtx = ctx.indexOption();
            // Options are read in order and later ones win, so with two COMMENT options the last
            // is kept; the index type stays BTREE unless an index type clause appears.
            for (int i = 0; i < indexOptionCtx.size(); i++) {
                IndexOptionContext indexCtx = indexOptionCtx.get(i);
                CommonIndexOptionContext commonIdxCtx = indexCtx.commonIndexOption();
                if (commonIdxCtx != null && commonIdxCtx.COMMENT_SYMBOL() != null) {
                    comment = parseTextOrIdentifier(commonIdxCtx.textLiteral().getText());
                }
                IndexTypeClauseContext indexTypeCtx = indexCtx.indexTypeClause();
                if (indexTypeCtx != null) {
                    indexType = indexTypeCtx.indexType().algorithm.getText();
                }
            }
            AbstractMySqlConstraint constraint = isPrimary ? new DrdsPrimaryKey((DrdsSchema) table.getSchema())
                    : new DrdsUniqueKey((DrdsSchema) table.getSchema());
            constraint.setObjectName(table.getObjectName());
            constraint.setConstraintName(constraintName);
            constraint.setIndexName(indexName);
            constraint.getConstraintColumns().addAll(keyColumns);
            constraint.setComment(comment);
            constraint.setIndexType(indexType);
            return (T) constraint;
        }

        private DrdsIndex resolveFullTextAndSpatialIndex(MySQLParser.TableConstraintDefContext ctx) {
            // The default name uses up a genIndexId value even when an explicit name replaces it.
            String indexName = table.getObjectName() + GEN_INDEX_NAME + ++genIndexId;
            String comment = null;
            String isVisible = "YES";
            MySQLParser.IndexNameContext indexNameContext = ctx.indexName();
            if (indexNameContext != null) {
                indexName = parseTextOrIdentifier(indexNameContext.getText());
            }
            List<KeyColumn> keyColumns = resolveKeyListVariantsContext(ctx.keyListVariants());
            List<CommonIndexOptionContext> commonIndexOptionContexts = new ArrayList<>();
            String indexType;
            if (ctx.FULLTEXT_SYMBOL() != null) {
                indexType = "FULLTEXT";
                ctx.fulltextIndexOption().stream().map(MySQLParser.FulltextIndexOptionContext::commonIndexOption).forEach(commonIndexOptionContexts::add);
            } else if (ctx.SPATIAL_SYMBOL() != null) {
                indexType = "SPATIAL";
                ctx.spatialIndexOption().stream().map(MySQLParser.SpatialIndexOptionContext::commonIndexOption).forEach(commonIndexOptionContexts::add);
            } else {
                // enterTableConstraintDef calls this method only when FULLTEXT or SPATIAL is
                // present, so that caller never reaches this branch.
                throw new IllegalArgumentException("Failed to resolve meta data, can't resolve non-fulltext and non-spatial index");
            }
            // A later COMMENT overrides an earlier one. Any INVISIBLE option makes the index
            // invisible, and nothing here sets it back to visible.
            for (CommonIndexOptionContext commonContext : commonIndexOptionContexts) {
                if (commonContext.COMMENT_SYMBOL() != null) {
                    comment = parseTextOrIdentifier(commonContext.textLiteral().textStringLiteral(0).getText());
                }
                if (commonContext.visibility() != null) {
                    if (commonContext.visibility().INVISIBLE_SYMBOL() != null) {
                        isVisible = "NO";
                    }
                }
            }

            DrdsIndex index = new DrdsIndex((DrdsSchema) table.getSchema());
            index.setObjectName(table.getObjectName());
            index.setIndexSchema(table.getSchemaName());
            // 全文索引和空间索引都是非唯一的
            index.setNonunique(1);
            index.setIndexName(indexName);
            index.setIndexType(indexType);
            index.setIndexComment(comment);
            index.setVisible(isVisible);
            index.getIndexColumns().addAll(keyColumns);
            return index;
        }

        private DrdsIndex resolveIndex(MySQLParser.TableConstraintDefContext ctx) {
            // Later sources override earlier ones: first the type written after the index name,
            // then the clause's own USING type, then each index type option in order.
            String indexName = table.getObjectName() + GEN_INDEX_NAME + ++genIndexId;
            String indexType = "BTREE";
            String comment = null;
            String isVisible = "YES";
            IndexNameAndTypeContext indexNameAndTypeContext = ctx.indexNameAndType();
            if (indexNameAndTypeContext != null) {
                Pair<String, String> indexNameAndType = resolveIndexNameAndType(indexNameAndTypeContext);
                indexName = indexNameAndType.getLeft();
                indexType = indexNameAndType.getRight();
            }
            // 如果有USING ... 则需要单独处理
            if (ctx.USING_SYMBOL() != null) {
                indexType = ctx.indexType().algorithm.getText();
            }
            KeyListVariantsContext keyListVariants = ctx.keyListVariants();
            // 获取该索引的键值列和顺序
            List<KeyColumn> keyColumns = resolveKeyListVariantsContext(keyListVariants);
            // 处理索引选项
            List<IndexOptionContext> indexOptionContexts = ctx.indexOption();
            for (int i = 0; i < indexOptionContexts.size(); i++) {
                IndexOptionContext indexOptionContext = indexOptionContexts.get(i);
                CommonIndexOptionContext commonContext = indexOptionContext.commonIndexOption();
                if (commonContext != null) {
                    if (commonContext.COMMENT_SYMBOL() != null) {
                        comment = parseTextOrIdentifier(commonContext.textLiteral().textStringLiteral(0).getText());
                    }
                    if (commonContext.visibility() != null) {
                        if (commonContext.visibility().INVISIBLE_SYMBOL() != null) {
                            isVisible = "NO";
                        }
                    }
                }
                IndexTypeClauseContext indexTypeClauseContext = indexOptionContext.indexTypeClause();
                if (indexTypeClauseContext != null) {
                   indexType = indexTypeClauseContext.indexType().algorithm.getText();
                }
            }

            DrdsIndex index = new DrdsIndex((DrdsSchema) table.getSchema());
            index.setObjectName(table.getObjectName());
            index.setIndexSchema(table.getSchemaName());
            // UNIQUE gives nonunique 0 and anything else 1; the global flag is true only for
            // GLOBAL clauses.
            index.setNonunique(ctx.UNIQUE_SYMBOL() == null ? 1 : 0);
            index.setIndexName(indexName);
            index.setIndexType(indexType);
            index.setGlobalIndex(ctx.GLOBAL_SYMBOL() != null);
            index.setIndexComment(comment);
            index.setVisible(isVisible);
            index.getIndexColumns().addAll(keyColumns);
            return index;
        }

        /**
         * Converts either key-list form into KeyColumn objects numbered from 1 in written order,
         * trying the expression form first; with neither form present it returns an empty list.
         */
        private List<KeyColumn> resolveKeyListVariantsContext(KeyListVariantsContext context) {
            List<KeyColumn> keyColumns = new ArrayList<>();
            KeyListWithExpressionContext keyListWithExpressionContext = context.keyListWithExpression();
            if (keyListWithExpressionContext != null) {
                List<KeyPartOrExpressionContext> keyContexts = keyListWithExpressionContext.keyPartOrExpression();
                for (int i = 0; i < keyContexts.size(); i++) {
                    KeyPartOrExpressionContext keyContext = keyContexts.get(i);
                    KeyColumn keyColumn = null;
                    if (keyContext.keyPart() != null) {
                        keyColumn = resolveKeyPart(keyContext.keyPart(), i + 1);
                    }
                    if (keyContext.exprWithParentheses() != null) {
                        // An expression part keeps the text of the whole parenthesized expression,
                        // read without whitespace, and is flagged as an expression rather than a
                        // column name.
                        String expr = keyContext.exprWithParentheses().getText();
                        // Expression key parts and plain key parts get their one-based place in
                        // the list.
                        keyColumn = new KeyColumn(expr, i + 1);
                        keyColumn.setExpression(true);
                    }
                    keyColumns.add(keyColumn);
                }
            } else {
                KeyListContext keyListContext = context.keyList();
                if (keyListContext != null) {
                    List<KeyPartContext> keyPartContexts = keyListContext.keyPart();
                    for (int i = 0; i < keyPartContexts.size(); i++) {
                        KeyPartContext keyPartContext = keyPartContexts.get(i);
                        KeyColumn keyColumn = resolveKeyPart(keyPartContext, i + 1);
                        keyColumns.add(keyColumn);
                    }
                }
            }
            return keyColumns;
        }

        private KeyColumn resolveKeyPart(KeyPartContext keyPart, int columnIndex) {
            // Prefix length and direction are optional. name(10) DESC gives sub-part "10" and
            // DESC, while a bare column gives a null sub-part and ASC; an explicit ASC also stays
            // ASC.
            String columnName = parseTextOrIdentifier(keyPart.identifier().getText());
            String subPart = null;
            if (keyPart.fieldLength() != null) {
                subPart = String.valueOf(resolveFiledLength(keyPart.fieldLength()));
            }
            // 默认是正序的
            String collection = "ASC";
            if (keyPart.direction() != null) {
                if (keyPart.direction().DESC_SYMBOL() != null) {
                    collection = "DESC";
                }
            }
            return new KeyColumn(columnName, columnIndex, subPart, collection);
        }

        private Pair<String, String> resolveIndexNameAndType(MySQLParser.IndexNameAndTypeContext context) {
            // Used when a name is written. A name with no type gives BTREE, the same default its
            // caller starts from.
            String indexName = parseTextOrIdentifier(context.indexName().getText());
            String indexType = "BTREE";
            IndexTypeContext indexTypeContext = context.indexType();
            if (indexTypeContext != null) {
                indexType = indexTypeContext.algorithm.getText();
            }
            return new Pair<>(indexName, indexType);
        }

        @Override
        public void enterCreateTableOptions(MySQLParser.CreateTableOptionsContext ctx) {
            // Every option is also checked for a default charset and collation, whatever its
            // option keyword, so these are found on options the switch does not handle.
            List<CreateTableOptionContext> tableOptions = ctx.createTableOption();
            for (CreateTableOptionContext oCtx : tableOptions) {
                if (oCtx.option != null) {
                    // The keyword is upper-cased, so engine and ENGINE match the same case.
                    String option = oCtx.option.getText().toUpperCase(Locale.ROOT);
                    switch (option) {
                        // table 默认存储引擎
                        case "ENGINE":
                            String engine = parseTextOrIdentifier(oCtx.engineRef().textOrIdentifier().getText());
                            table.setEngine(engine);
                            break;
                        // table 行格式
                        case "ROW_FORMAT":
                            String rowFormat = oCtx.format.getText();
                            table.setRowFormat(rowFormat);
                            break;
                        // table 自增列起始值
                        case "AUTO_INCREMENT":
                            // Parsed into BigDecimal so that unsigned 64-bit start values above
                            // Long.MAX_VALUE still fit; ROW_FORMAT, by contrast, is stored as
                            // written.
                            BigDecimal autoIncr = new BigDecimal(oCtx.ulonglong_number().getText());
                            table.setAutoIncrement(autoIncr);
                            break;
                        case "COMMENT":
                            String comment = parseTextOrIdentifier(oCtx.textStringLiteral().value.getText());
                            table.setTableComment(comment);
                            break;
                        default:
                            break;
                    }
                }
                DefaultCharsetContext charsetContext = oCtx.defaultCharset();
                if (charsetContext != null) {
                    String charset = parseTextOrIdentifier(charsetContext.charsetName().getText());
                    table.setCharacterSetName(charset);
                }
                DefaultCollationContext collationContext = oCtx.defaultCollation();
                if (collationContext != null) {
                    String collation = parseTextOrIdentifier(collationContext.collationName().getText());
                    table.setTableCollation(collation);
                }
            }
        }

        /**
         * Builds a one-column unique key on the open column, named from the shared counter: the
         * first unnamed unique key in table orders is orders_gen_unique_name_1. Only the
         * constraint name is set here, not an index name.
         */
        private DrdsUniqueKey generateUniqueForCurrentColumn() {
            DrdsUniqueKey unique = new DrdsUniqueKey((DrdsSchema) table.getSchema());
            unique.setObjectName(table.getObjectName());
            unique.setConstraintName(table.getObjectName() + GEN_UNIQUE_NAME + ++genUniqueId);
            KeyColumn keyColumn = new KeyColumn(currentColumn.getColumnName(), 1);
            unique.getConstraintColumns().add(keyColumn);
            return unique;
        }

        /**
         * Builds a one-column primary key on the open column with the fixed name table name plus
         * _gen_primary_name. It reads currentColumn, so it only works while a column is open.
         */
        private DrdsPrimaryKey generatePrimaryForCurrentColumn() {
            DrdsPrimaryKey primary = new DrdsPrimaryKey((DrdsSchema) table.getSchema());
            primary.setObjectName(table.getObjectName());
            primary.setConstraintName(table.getObjectName() + GEN_PRIMARY_NAME);
            KeyColumn keyColumn = new KeyColumn(currentColumn.getColumnName(), 1);
            primary.getConstraintColumns().add(keyColumn);
            return primary;
        }

        // 同类型字段别名兼容处理
        private void convertSynonymsDataType(DrdsColumn column) {
            // Maps synonyms to one canonical type and stores the result in lower case: integer
            // becomes int, dec, numeric and fixed become decimal, and real becomes double. In the
            // default branch, a binary flag set by the charset clause turns char, varchar and text
            // into binary, varbinary and blob.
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
                    if (column.isBinary()) {
                        // 二进制文本转换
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

        /**
         * Builds the column type text once and keeps any column type already set. Defaults are
         * written back to the column as well as into the text: a bare decimal gives decimal(10,0),
         * bit gives bit(1), varchar gives varchar(1), and bool becomes tinyint(1) with data type
         * tinyint. unsigned and zerofill are appended, as in int(11) unsigned zerofill.
         */
        private void fillColumnType(DrdsColumn column) {
            if (StringUtils.isNotBlank(column.getColumnType())) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            String dataType = column.getDataType();
            sb.append(dataType);
            dataType = dataType.toUpperCase(Locale.ROOT);
            switch (dataType) {
                case "BIT":
                    if (column.getNumericPrecision() == null) {
                        // 默认精度为1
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
                    // Integer display widths appear only when written: int stays int, and int(11)
                    // gives int(11).
                    if (column.getNumericPrecision() != null) {
                        sb.append("(").append(column.getNumericPrecision()).append(")");
                    }
                    break;
                case "DECIMAL":
                case "DEC":
                case "FIXED":
                    if (column.getNumericPrecision() == null) {
                        // 默认精度为10
                        column.setNumericPrecision(10);
                    }
                    if (column.getNumericScale() == null) {
                        // 默认标度为0
                        column.setNumericScale(0);
                    }
                    sb.append("(").append(column.getNumericPrecision()).append(",").append(column.getNumericScale()).append(")");
                    break;
                case "FLOAT":
                case "DOUBLE":
                case "DOUBLE PRECISION":
                case "REAL":
                    // Float-type lengths appear only when a scale was parsed, so FLOAT(7), which
                    // sets only precision, gives plain float.
                    if (column.getNumericScale() != null) {
                        sb.append("(").append(column.getNumericPrecision()).append(",").append(column.getNumericScale()).append(")");
                    }
                    break;
                case "BOOLEAN":
                case "BOOL":
                    // boolean转为tinyint(1)
                    column.setDataType("TINYINT".toLowerCase(Locale.ROOT));
                    // Replaces the text built so far, because it started from the declared name
                    // bool.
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
                    if (column.getCharacterMaximumLength() == null) {
                        column.setCharacterMaximumLength(1L);
                    }
                    sb.append("(").append(column.getCharacterMaximumLength()).append(")");
                    break;
                case "ENUM":
                case "SET":
                    List<String> values = column.getTypeValues();
                    sb.append("(");
                    // Adds back the quotes stripped in enterStringList and joins the items with
                    // commas, so values small and large give enum('small','large'); a list with no
                    // values gives enum().
                    values = values.stream().map(v -> "'" + v + "'").collect(Collectors.toList());
                    sb.append(String.join(",", values));
                    sb.append(")");
                    break;
                default:
                    break;
            }
            // 填充unsigned和zerofill信息
            if (column.isUnsigned()) {
                sb.append(" ").append("UNSIGNED".toLowerCase(Locale.ROOT));
            }
            if (column.isZerofill()) {
                sb.append(" ").append("ZEROFILL".toLowerCase(Locale.ROOT));
            }
            column.setColumnType(sb.toString());
        }

        /**
         * Takes node text such as (255) and parses what lies between its first and last
         * characters, giving 255. It serves both column lengths and key prefix lengths.
         */
        private Long resolveFiledLength(MySQLParser.FieldLengthContext ctx) {
            String filedLength = ctx.getText();
            return Long.parseLong(filedLength.substring(1, filedLength.length() - 1));
        }
    }
}
