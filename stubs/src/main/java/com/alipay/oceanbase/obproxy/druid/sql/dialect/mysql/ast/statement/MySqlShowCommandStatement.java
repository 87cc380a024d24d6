package com.alipay.oceanbase.obproxy.druid.sql.dialect.mysql.ast.statement;

/**
 * Stand-in for the SHOW statement class that the vendor-modified druid adds to druid's MySQL AST.
 * 001's statement visitor only names it in a visit overload; stock druid's parser never builds it.
 */
public class MySqlShowCommandStatement extends MySqlStatementImpl implements MySqlShowStatement {
}
