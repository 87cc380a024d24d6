package com.alipay.oceanbase.obproxy.analyzer;

import com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.parser.MySqlLexer;

/**
 * Lexer of the SQL the datasource routes. The servers speak MySQL's dialect, so this is the MySQL
 * lexer.
 */
public class ObLexer extends MySqlLexer {

    public ObLexer(String sql) {
        super(sql);
    }
}
