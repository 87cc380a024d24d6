/*
 * Holds the table-level options of a MySQL table and renders them as the option tail of a CREATE
 * TABLE statement. appendTableOptions is protected and returns text that starts with a space, so
 * it can follow the closing parenthesis directly. checkCharsetAndCollation tests the charset and
 * collation pair with the shared rule in AbstractMySqlColumn.
 */
package com.veldevel.obtools.dbdiff.model.mysql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;

import java.math.BigDecimal;

/**
 * MySQL table with the options of information_schema.TABLES.
 */
public abstract class AbstractMySqlTable extends AbstractTable {
    private String engine;
    private String rowFormat;
    private String createOptions;
    private String tableCollation;
    private String characterSetName;
    /**
     * Kept as a BigDecimal that may be null; null leaves AUTO_INCREMENT out of the options.
     */
    private BigDecimal autoIncrement;
    public AbstractMySqlTable(AbstractSchema schema) {
        super(schema);
    }

    /**
     * @return the options after the closing parenthesis of CREATE TABLE, e.g. " ENGINE=InnoDB DEFAULT
     * CHARSET=utf8mb4 COLLATE=utf8mb4_bin AUTO_INCREMENT=10 COMMENT='orders'"; blank options are left out
     */
    protected StringBuilder appendTableOptions() throws UnsupportedGrammarException {
        // Options are appended in a fixed order: ENGINE, DEFAULT CHARSET, COLLATE, AUTO_INCREMENT,
        // COMMENT. When every option is blank or null, the result is an empty builder.
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(getEngine())) {
            sb.append(" ENGINE=").append(getEngine());
        }
        if (StringUtils.isNotBlank(getCharacterSetName())) {
            sb.append(" DEFAULT CHARSET=").append(getCharacterSetName());
        }
        if (StringUtils.isNotBlank(getTableCollation())) {
            sb.append(" COLLATE=").append(getTableCollation());
        }
        if (getAutoIncrement() != null) {
            // toPlainString keeps the counter free of exponent notation, so a value of 1E+3 is
            // written as 1000.
            sb.append(" AUTO_INCREMENT=").append(getAutoIncrement().toPlainString());
        }
        if (StringUtils.isNotBlank(getTableComment())) {
            // The comment goes through AbstractMySqlColumn.escapeLiteral before it is wrapped in
            // single quotes, the same escaping the event and index comments use.
            sb.append(" COMMENT='").append(AbstractMySqlColumn.escapeLiteral(getTableComment())).append("'");
        }
        return sb;
    }

    /**
     * @return whether the table collation belongs to the table character set; true when either is
     * missing
     */
    public boolean checkCharsetAndCollation() {
        return AbstractMySqlColumn.isCollationOfCharset(getCharacterSetName(), getTableCollation());
    }

    @Override
    public String getQuotaCharacter() {
        // Returns the BACK_QUOTE_ESCAPE constant, as the trigger, view and event classes here also
        // do.
        return BACK_QUOTE_ESCAPE;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getRowFormat() {
        return rowFormat;
    }

    public void setRowFormat(String rowFormat) {
        this.rowFormat = rowFormat;
    }

    public String getCreateOptions() {
        return createOptions;
    }

    public void setCreateOptions(String createOptions) {
        this.createOptions = createOptions;
    }

    public String getTableCollation() {
        return tableCollation;
    }

    public void setTableCollation(String tableCollation) {
        this.tableCollation = tableCollation;
    }

    public String getCharacterSetName() {
        return characterSetName;
    }

    public void setCharacterSetName(String characterSetName) {
        this.characterSetName = characterSetName;
    }

    public BigDecimal getAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(BigDecimal autoIncrement) {
        this.autoIncrement = autoIncrement;
    }
}
