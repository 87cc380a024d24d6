/*
 * Holds SQL text templates in two placeholder styles: the top-level constants use %s slots in
 * java.util.Formatter syntax, while the nested MySql class uses indexed {0}-style slots in
 * java.text.MessageFormat syntax. In MessageFormat syntax a single quote starts quoted text and is
 * dropped, so any quote added to a MySql template must be doubled. Under %s formatting, the
 * COMMENT ON templates keep their quotes as literal text.
 */
package com.veldevel.obtools.dbdiff.constants;

/**
 * SQL语句模式常量类
 * 包含了各种SQL模式
 */
public final class SqlPattern {

    private SqlPattern() {}

    /**
     * Starts with two newlines, which put a blank line before the comment header; %s takes the
     * table name.
     */
    public static final String DDL_TABLE_HEAD = "\n\n-- DDL Statements for Table %s";
    public static final String DDL_INDEX_HEAD = "\n\n-- DDL Statements for Indexes on Table %s";
    /**
     * 通用DDL注释模式
     */
    public static final String TAB_COMMENT = "COMMENT ON TABLE %s IS '%s'";
    public static final String COL_COMMENT = "COMMENT ON COLUMN %s.%s IS '%s'";
    public static final String DB2ZOS_IDX_COMMENT = "COMMENT ON INDEX %s IS '%s'";
    /**
     * Has no placeholder, so formatting it returns the text unchanged.
     */
    public static final String DB2ZOS_FUNC_COMMENT = "COMMENT ON ";
    public static final String DB2ZOS_PKG_COMMENT = "COMMENT ON PACKAGE %s IS '%s'";
    public static final String DB2ZOS_PROC_COMMENT = "COMMENT ON PROCEDURE %s IS '%s'";
    public static final String DB2ZOS_SEQ_COMMENT = "COMMENT ON SEQUENCE %s IS '%s'";
    public static final String DB2ZOS_TRIG_COMMENT = "COMMENT ON TRIGGER %s IS '%s'";
    public static final String DB2ZOS_TYPE_COMMENT = "COMMENT ON TYPE %s IS '%s'";
    /**
     * MySQL DDL模板
     */
    public static final class MySql {
        private MySql() {}
        
        // 基础操作
        public static final String DROP_TABLE = "drop table if exists {0};\n";
        
        // 索引相关
        public static final String ADD_INDEX = "alter table {0} add index {1} ({2}){3};\n";
        public static final String ADD_FULLTEXT = "alter table {0} add fulltext {1} ({2}){3};\n";
        public static final String DROP_INDEX = "alter table {0} drop index {1};\n";
        
        // 约束相关
        public static final String ADD_UNIQUE = "alter table {0} add unique key {1} ({2});\n";
        public static final String DROP_UNIQUE = "alter table {0} drop unique key {1};\n";
        public static final String ADD_PRIMARY = "alter table {0} add primary key {1} ({2});\n";
        public static final String DROP_PRIMARY = "alter table {0} drop primary key;\n";
        /**
         * Uses seven arguments, {0} to {6}; ON DELETE takes {5} and ON UPDATE takes {6}.
         */
        public static final String ADD_FOREIGN = "alter table {0} add constraint {1} foreign key ({2}) references {3} ({4}) ON DELETE {5} ON UPDATE {6};\n";
        public static final String DROP_FOREIGN = "alter table {0} drop foreign key {1};\n";
        
        // 列操作
        public static final String ADD_COLUMN = "alter table {0} add column {1} {2};\n";
        public static final String DROP_COLUMN = "alter table {0} drop column {1};\n";
        public static final String MODIFY_COLUMN = "alter table {0} modify column {1} {2};\n";
        public static final String CHANGE_COLUMN = "alter table {0} change {1} {2};\n";
        public static final String SET_DEFAULT = "alter table {0} alter column {1} set default {2};\n";
        public static final String DROP_DEFAULT = "alter table {0} alter column {1} drop default;\n";

        public static final String ADD_PARTITION = "alter table {0} add partition {1} ({2}){3};\n";
        public static final String REMOVE_PARTITION = "alter table {0} remove partitioning;\n";
        public static final String DROP_PARTITION = "alter table {0} drop partition {1};\n";
        

    }
    
}
