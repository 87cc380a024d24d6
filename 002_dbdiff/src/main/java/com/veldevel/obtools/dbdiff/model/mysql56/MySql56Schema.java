/*
 * Models a MySQL schema and renders the CREATE DATABASE statement for it. The constructors pass
 * only the schema identity to AbstractSchema. The default character set and collation are filled
 * in through the setters. buildGrammar reads both fields and adds each clause only when its value
 * is non-blank, so a schema with neither set yields just the quoted name. IF NOT EXISTS makes the
 * statement leave an existing database as it is instead of failing.
 */
package com.veldevel.obtools.dbdiff.model.mysql56;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * MySQL schema (database) with its default character set and collation.
 */
public class MySql56Schema extends AbstractSchema {
    /**
     * A null or blank value leaves the DEFAULT CHARACTER SET clause out. The value is appended
     * without quoting, exactly as stored.
     */
    private String defaultCharacterSetName;
    private String defaultCollationName;
    public MySql56Schema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    public MySql56Schema(Global global, DbType dbType, String catalogName, String schemaName) {
        super(global, dbType, catalogName, schemaName);
    }

    /**
     * e.g. "CREATE DATABASE IF NOT EXISTS `s` DEFAULT CHARACTER SET utf8mb4 DEFAULT COLLATE utf8mb4_bin"
     */
    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder("CREATE DATABASE IF NOT EXISTS `");
        // Each backtick is doubled so the name stays inside one quoted identifier. For example,
        // a`b becomes `a``b`.
        sb.append(getSchemaName().replace("`", "``")).append("`");
        if (StringUtils.isNotBlank(getDefaultCharacterSetName())) {
            sb.append(" DEFAULT CHARACTER SET ").append(getDefaultCharacterSetName());
        }
        // The collation is checked on its own, so a collation can be written without a character
        // set, and the reverse.
        if (StringUtils.isNotBlank(getDefaultCollationName())) {
            sb.append(" DEFAULT COLLATE ").append(getDefaultCollationName());
        }
        // The builder is returned without a statement terminator.
        return sb;
    }

    public String getDefaultCharacterSetName() {
        return defaultCharacterSetName;
    }

    public void setDefaultCharacterSetName(String defaultCharacterSetName) {
        this.defaultCharacterSetName = defaultCharacterSetName;
    }

    public String getDefaultCollationName() {
        return defaultCollationName;
    }

    public void setDefaultCollationName(String defaultCollationName) {
        this.defaultCollationName = defaultCollationName;
    }
}
