/*
 * Single-character and empty string literals for quoting identifiers and text, parentheses and
 * spacing when SQL text is assembled.
 */
package com.veldevel.obtools.dbdiff.constants;

public class Symbol {
    public static final String EMPTY_STRING = "";
    public static final String BLANK_STRING = " ";
    public static final String BACK_QUOTE_ESCAPE = "`";
    public static final String DOUBLE_QUOTE_ESCAPE = "\"";
    public static final String SINGLE_QUOTED_TEXT = "'";
    public static final String OPEN_PAR_SYMBOL = "(";
    public static final String CLOSE_PAR_SYMBOL = ")";
}
