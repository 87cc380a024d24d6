/*
 * Defines integer result codes: a top-level enum for the overall outcome and a nested enum with
 * one code per unsupported table or column feature. Both implement Code, so either can be passed
 * wherever a Code is expected.
 */
package com.veldevel.obtools.dbdiff.constants;

public enum ConvertCode implements Code {
    /**
     * OK is the only positive code; each failure code is negative.
     */
    OK(1),
    UNKNOWN(-1),
    LEXER_ERROR(-2),
    GRAMMAR_ERROR(-3);

    private final int code;

    ConvertCode(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Thirteen codes, all distinct; declaration order does not follow numeric order, as 30020
     * comes after 30100, so ordinal() and sorting by getCode() give different orders.
     */
    public enum MysqlUnsupportedCode implements Code {
        /**
         * 存在不支持的 CHECK 约束
         */
        CHECK_CONSTRAINT_NOT_SUPPORT(30000),

        /**
         * 存在不支持的空间索引
         */
        SPATIAL_INDEX_NOT_SUPPORT(30100),
        /**
         * 表级字符集在 MySQL 目标租户不存在或者设置错误
         */
        TABLE_CHARSET_NOT_SUPPORT(30020),
        /**
         * 表级字符排序规则在 MySQL 目标租户不存在或者设置错误
         */
        TABLE_COLLATION_NOT_SUPPORT(30201),
        /**
         * 表级字符集和排序规则组合不合法
         */
        TABLE_CHARSET_COLLATION_COMBINATION_NOT_VALID(30202),
        /**
         * 列级字符集在 MySQL 目标租户不存在或者设置错误
         */
        COLUMN_CHARSET_NOT_SUPPORT(30301),

        /**
         * 列级字符排序规则在 MySQL 目标租户不存在或者设置错误
         */
        COLUMN_COLLATION_NOT_SUPPORT(30302),
        /**
         * 列级字符集和排序规则组合不合法
         */
        COLUMN_CHARSET_COLLATION_COMBINATION_NOT_VALID(30303),
        /**
         * 分区方法不支持
         */
        PARTITION_METHOD_NOT_SUPPORT(30400),

        COLUMN_TYPE_NOT_SUPPORT(30500),
        ENUM_OR_SET_TYPE_NOT_SUPPORT(30501),
        GIS_TYPE_NOT_SUPPORT(30502),
        JSON_TYPE_NOT_SUPPORT(30503),
        ;

        private final int code;

        MysqlUnsupportedCode(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }

    }
}
