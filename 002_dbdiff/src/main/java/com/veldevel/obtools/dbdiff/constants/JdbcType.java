/*
 * Holds upper-case database type names as string constants grouped by vendor, plus four fixed
 * groupings (numeric, string, date/time, and types with no default value) and predicates that test
 * a type name against them. Each predicate rejects null with IllegalArgumentException, upper-cases
 * the input with Locale.ROOT and compares whole strings. Text with a length or precision, such as
 * "VARCHAR(20)", therefore matches nothing, unless isDateType is asked for a prefix match and the
 * text starts with a date name. Each grouping is rebuilt through Lists.newArrayList on every call,
 * so each predicate call builds its list afresh.
 */
package com.veldevel.obtools.dbdiff.constants;

import com.veldevel.obtools.common.collect.Lists;

import java.util.Collection;
import java.util.Locale;

/**
 * JDBC数据库类型常量
 * 包括MySQL、Oracle、PostgreSQL等数据库类型
 */
public final class JdbcType {

    /**
     * Private constructor, so the class is never instantiated; every member is static.
     */
    private JdbcType() {}

    /**
     * MySQL数据库类型
     * 格式：TYPE_NAME
     */
    public static final String BIT = "BIT";
    public static final String TINYINT = "TINYINT";
    public static final String BOOL = "BOOL";
    public static final String MEDIUMINT = "MEDIUMINT";
    public static final String DEC = "DEC";
    public static final String FIXED = "FIXED";
    public static final String DATETIME = "DATETIME";
    public static final String YEAR = "YEAR";
    /**
     * Multi-word names keep their inner space, and the predicates compare whole strings, so "CHAR
     * VARYING" and "CHAR_VARYING" are different values to them.
     */
    public static final String CHAR_VARYING = "CHAR VARYING";
    public static final String BINARY = "BINARY";
    public static final String TINYBLOB = "TINYBLOB";
    public static final String TINYTEXT = "TINYTEXT";
    public static final String TEXT = "TEXT";
    public static final String MEDIUMBLOB = "MEDIUMBLOB";
    public static final String MEDIUMTEXT = "MEDIUMTEXT";
    public static final String LONGBLOB = "LONGBLOB";
    public static final String LONGTEXT = "LONGTEXT";
    public static final String ENUM = "ENUM";
    public static final String SET = "SET";
    public static final String JSON = "JSON";
    
    /**
     * Oracle数据库类型
     * 格式：TYPE_NAME
     */
    public static final String NUMBER = "NUMBER";
    public static final String VARCHAR2 = "VARCHAR2";
    public static final String NVARCHAR2 = "NVARCHAR2";
    public static final String RAW = "RAW";
    public static final String LONG = "LONG";
    public static final String LONG_RAW = "LONG RAW";
    public static final String REF = "REF";
    public static final String BFILE = "BFILE";
    public static final String UROWID = "UROWID";
    public static final String XMLTYPE = "XMLTYPE";
    public static final String BINARY_FLOAT = "BINARY_FLOAT";
    public static final String BINARY_DOUBLE = "BINARY_DOUBLE";
    
    /**
     * 通用数据库类型
     * 适用于多个数据库，格式：TYPE_NAME
     */
    public static final String REAL = "REAL";
    public static final String ROWID = "ROWID";
    public static final String FLOAT = "FLOAT";
    public static final String CHAR = "CHAR";
    public static final String NCHAR = "NCHAR";
    public static final String BLOB = "BLOB";
    public static final String CLOB = "CLOB";
    public static final String NCLOB = "NCLOB";
    public static final String DECIMAL = "DECIMAL";
    public static final String VARCHAR = "VARCHAR";
    public static final String BOOLEAN = "BOOLEAN";
    public static final String INT = "INT";
    public static final String INTEGER = "INTEGER";
    public static final String BIGINT = "BIGINT";
    public static final String SMALLINT = "SMALLINT";
    public static final String NUMERIC = "NUMERIC";
    public static final String DOUBLE = "DOUBLE";
    public static final String DECFLOAT = "DECFLOAT";
    public static final String NVARCHAR = "NVARCHAR";
    
    public static final String CHARACTER = "CHARACTER";
    public static final String GRAPHIC = "GRAPHIC";
    public static final String VARGRAPHIC = "VARGRAPHIC";
    public static final String LONG_VARGRAPHIC = "LONG VARGRAPHIC";
    public static final String LONG_VARCHAR = "LONG VARCHAR";
    public static final String VARG = "VARG";
    public static final String VARBINARY = "VARBINARY";
    public static final String VARBIN = "VARBIN";
    public static final String LONGVAR = "LONGVAR";
    public static final String TIMESTZ = "TIMESTZ";
    public static final String DBCLOB = "DBCLOB";
    
    public static final String DATE = "DATE";
    public static final String TIME = "TIME";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String TIMESTMP = "TIMESTMP";
    public static final String XML = "XML";
    public static final String DATALINK = "DATALINK";
    
    public static final String GEOMETRY = "GEOMETRY";
    public static final String POINT = "POINT";
    public static final String LINESTRING = "LINESTRING";
    public static final String POLYGON = "POLYGON";
    public static final String MULTIPOINT = "MULTIPOINT";
    public static final String MULTILINESTRING = "MULTILINESTRING";
    public static final String MULTIPOLYGON = "MULTIPOLYGON";
    public static final String GEOMETRYCOLLECTION = "GEOMETRYCOLLECTION";
    public static final String GEOMCOLLECTION = "GEOMCOLLECTION";
    public static final String GEOGRAPHY = "GEOGRAPHY";
    
    public static final String IMAGE = "IMAGE";
    public static final String UNICHAR = "UNICHAR";
    public static final String UNIVARCHAR = "UNIVARCHAR";
    public static final String UNITEXT = "UNITEXT";
    public static final String SMALLDATETIME = "SMALLDATETIME";
    public static final String BIGDATETIME = "BIGDATETIME";
    public static final String BIGTIME = "BIGTIME";
    public static final String SMALLMONEY = "SMALLMONEY";
    public static final String MONEY = "MONEY";
    public static final String UNSIGNED_BIGINT = "UNSIGNED BIGINT";
    public static final String UNSIGNED_INT = "UNSIGNED INT";
    public static final String UNSIGNED_SMALLINT = "UNSIGNED SMALLINT";
    public static final String NUMERIC_IDENTITY = "NUMERIC IDENTITY";
    
    /**
     * PostgreSQL数据库类型
     * 格式：TYPE_NAME
     */
    public static final String BIT_VARYING = "BIT VARYING";
    public static final String BOX = "BOX";
    public static final String BYTEA = "BYTEA";
    public static final String CHARACTER_VARYING = "CHARACTER VARYING";
    public static final String CIDR = "CIDR";
    public static final String CIRCLE = "CIRCLE";
    public static final String DOUBLE_PRECISION = "DOUBLE PRECISION";
    public static final String INET = "INET";
    public static final String INTERVAL = "INTERVAL";
    public static final String JSONB = "JSONB";
    public static final String LINE = "LINE";
    public static final String LSEG = "LSEG";
    public static final String POLYHEDRALSURFACE = "POLYHEDRALSURFACE";
    public static final String TRIANGLE = "TRIANGLE";
    public static final String TIN = "TIN";
    public static final String CIRCULARSTRING = "CIRCULARSTRING";
    public static final String COMPOUNDCURVE = "COMPOUNDCURVE";
    public static final String CURVEPOLYGON = "CURVEPOLYGON";
    public static final String MULTICURVE = "MULTICURVE";
    public static final String MULTISURFACE = "MULTISURFACE";
    public static final String MACADDR = "MACADDR";
    public static final String MACADDR8 = "MACADDR8";
    public static final String PATH = "PATH";
    public static final String PG_LSN = "PG_LSN";
    public static final String PG_SNAPSHOT = "PG_SNAPSHOT";
    public static final String TSQUERY = "TSQUERY";
    public static final String CITEXT = "CITEXT";
    public static final String TSVECTOR = "TSVECTOR";
    public static final String TXID_SNAPSHOT = "TXID_SNAPSHOT";
    public static final String UUID = "UUID";
    public static final String SMALLSERIAL = "SMALLSERIAL";
    public static final String SERIAL = "SERIAL";
    public static final String BIGSERIAL = "BIGSERIAL";
    /**
     * Holds the same text as CHARACTER_VARYING, so the two constants compare equal and either can
     * be used in a lookup.
     */
    public static final String CHARACTER_VARING = "CHARACTER VARYING";
    public static final String TIME_WITHOUT_TIME_ZONE = "TIME WITHOUT TIME ZONE";
    public static final String TIMESTAMP_WITHOUT_TIME_ZONE = "TIMESTAMP WITHOUT TIME ZONE";
    public static final String TIME_WITH_TIME_ZONE = "TIME WITH TIME ZONE";
    public static final String TIMESTAMP_WITH_TIME_ZONE = "TIMESTAMP WITH TIME ZONE";
    
    /**
     * Neither USER_DEFINED nor UNKNOWN is in any grouping below, so every predicate returns false
     * for them.
     */
    public static final String USER_DEFINED = "USER-DEFINED";
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * BIT and Oracle NUMBER count as numeric here, while DEC, FIXED and DOUBLE PRECISION are not
     * listed, so isNumericType("DEC") returns false.
     */
    public static Collection<String> numerics() {
        return Lists.newArrayList(
            BIT, TINYINT, SMALLINT, INT, INTEGER, MEDIUMINT, BIGINT, DOUBLE,
            FLOAT, DECIMAL, REAL, BINARY_FLOAT, BINARY_DOUBLE, DECFLOAT, NUMERIC,
            NUMBER);
    }

    /**
     * TEXT, CHAR VARYING and CHARACTER VARYING are not listed, so isStringType("text") returns
     * false while isStringType("clob") returns true.
     */
    public static Collection<String> strings() {
        return Lists.newArrayList(
            CHAR, NCHAR, VARCHAR, NVARCHAR, CHARACTER, VARCHAR2, NVARCHAR2, CLOB, NCLOB);
    }

    /**
     * Both isDateType overloads use this group; with prefix matching the short names also match
     * longer ones, e.g. "TIMESTZ" starts with "TIME" and "DATETIME" starts with "DATE".
     */
    public static Collection<String> datetimes() {
        return Lists.newArrayList(
            DATE, TIME, TIMESTAMP, TIMESTMP, DATETIME, YEAR);
    }

    /**
     * Covers the BLOB and TEXT families plus GEOMETRY and JSON; CLOB is not listed, so
     * isNoDefaultValueType("CLOB") returns false.
     */
    public static Collection<String> noDefaultValueType() {
        return Lists.newArrayList(BLOB, LONGBLOB, TINYBLOB, BLOB, MEDIUMBLOB, TEXT, TINYTEXT, MEDIUMTEXT, LONGTEXT, GEOMETRY, JSON);
    }

    /**
     * Throws IllegalArgumentException on null instead of returning false, so nulls must be
     * filtered before calling; an empty string simply finds no match.
     */
    public static boolean isNoDefaultValueType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("The type is null");
        }
        // Uppercases with the root locale, then does an exact lookup, so "longtext" matches
        // LONGTEXT.
        return noDefaultValueType().contains(type.toUpperCase(Locale.ROOT));
    }

    /**
     * Applies the same null rule and exact lookup, against numerics(): "int" becomes "INT" and
     * returns true, while "DECIMAL(10,2)" returns false because the whole string must match.
     */
    public static boolean isNumericType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("The type is null");
        }
        return numerics().contains(type.toUpperCase(Locale.ROOT));
    }

    /**
     * Exact lookup against strings() after upper-casing: "varchar2" returns true, "VARCHAR(255)"
     * returns false.
     */
    public static boolean isStringType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("The type is null");
        }
        return strings().contains(type.toUpperCase(Locale.ROOT));
    }

    /**
     * Exact-match form; it passes matchPrefix false, so "TIMESTAMP(6)" returns false here.
     */
    public static boolean isDateType(String type) {
        return isDateType(type, false);
    }

    /**
     * With matchPrefix true, returns true once the upper-cased input starts with any listed name:
     * "timestamp(6)" starts with TIME and with TIMESTAMP, and "YEAR(4)" starts with YEAR. With
     * false, only whole-name equality counts.
     */
    public static boolean isDateType(String type, boolean matchPrefix) {
        if (type == null) {
            throw new IllegalArgumentException("The type is null");
        }
        // Locale.ROOT keeps the upper-casing independent of the default locale, whose language
        // rules (such as the Turkish dotted i) could otherwise change letters.
        String upperType = type.toUpperCase(Locale.ROOT);
        return datetimes().stream().anyMatch(dateType -> {
            if(matchPrefix) {
                // anyMatch stops at the first hit, so the order of the list affects only how early
                // it stops, not the result.
                return upperType.startsWith(dateType);
            }
            return dateType.equals(upperType);
        });
    }
}
