package com.alipay.oceanbase.antlr.constant;

/**
 * The SQL dialect whose lexer and parser {@link com.alipay.oceanbase.antlr.util.OBUtil} hands out.
 */
public enum DBVersion {
    MYSQL
}
