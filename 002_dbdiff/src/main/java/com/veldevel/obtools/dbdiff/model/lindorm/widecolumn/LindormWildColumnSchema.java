/*
 * Models one wide-column schema and renders it as a single create-database statement for the diff
 * output.
 */
package com.veldevel.obtools.dbdiff.model.lindorm.widecolumn;

import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;

/**
 * schema类，代表一个数据库
 */
public class LindormWildColumnSchema extends AbstractSchema {
    public LindormWildColumnSchema(Global global, DbType dbType, String schemaName) {
        super(global, dbType, schemaName);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        // If not exists lets the statement run against a target where the database already exists.
        sb.append("create database if not exists ").append(getDefinitionSchemaName());
        // The terminated text is wrapped in a new StringBuilder because this method returns a
        // builder.
        return new StringBuilder(terminate(sb));
    }

}
