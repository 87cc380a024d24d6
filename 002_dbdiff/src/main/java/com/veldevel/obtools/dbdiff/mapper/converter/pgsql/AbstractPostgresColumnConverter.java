/*
 * Base class for PostgreSQL column converters. It holds regular expressions for the default-value
 * forms that PostgreSQL reports, the float defaults that the target cannot accept, and the
 * date/time function names. escapeColumnDefault re-quotes a default that the caller has already
 * stripped, and it chooses how to do so from the column's data type and the original default text.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.pgsql;

import com.veldevel.obtools.dbdiff.constants.JdbcType;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractPostgresColumnConverter<PostgresColumn, T>
        extends AbstractRuleBasedConverter<PostgresColumn, T> {

    /**
     * Group 1 is the sequence name, for example my_seq from nextval('my_seq'::regclass).
     */
    protected static final String SERIAL_DEFAULT_REGEX = "nextval\\('(.+?)'::regclass\\)";
    protected static final String DEFAULT_EXPR_REGEX = "['$(]*(.+?)[')]*::[^)]+";
    /**
     * This matches a whole string constant with a cast, such as 'abc'::character varying, with
     * group 1 being abc.
     */
    protected static final String STRING_CONST_DEFAULT_REGEX = "^'(.*?)'::(character varying|bpchar|citext)$";
    protected static final String NULL_DEFAULT_REGEX = "NULL::.+";
    protected static final String BLANK_DEFAULT_REGEX = "''::.+";
    protected static final Set<String> UNSUPPORTED_FLOAT_DEFAULT_VALUE = new HashSet<>();
    protected static final Set<String> DATE_TYPE_FUNCTIONS;

    static {
        UNSUPPORTED_FLOAT_DEFAULT_VALUE.add("NaN");
        UNSUPPORTED_FLOAT_DEFAULT_VALUE.add("Infinity");
        UNSUPPORTED_FLOAT_DEFAULT_VALUE.add("-Infinity");
    }

    static {
        DATE_TYPE_FUNCTIONS = new HashSet<>();
        // date & time functions
        DATE_TYPE_FUNCTIONS.add("LOCALTIMESTAMP");
        DATE_TYPE_FUNCTIONS.add("CURRENT_TIMESTAMP");
        DATE_TYPE_FUNCTIONS.add("CURRENT_DATE");
        DATE_TYPE_FUNCTIONS.add("CURRENT_TIME");
        DATE_TYPE_FUNCTIONS.add("LOCALTIME");
    }

    public AbstractPostgresColumnConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * When colDefault is null the result is null. Otherwise only date/time and string types can be
     * changed, and every other type's default is returned as given.
     */
    protected String escapeColumnDefault(String dataType,
                                         String colDefault,
                                         String originColumnDefault) {
        if (colDefault == null) {
            return null;
        } else if (JdbcType.isDateType(dataType, true)) {
            // 如果是日期/时间类型, 非函数、非括号表达式的默认值需要加上引号
            String upperDefault = colDefault.toUpperCase(Locale.getDefault());
            // A default is left unquoted if, after upper-casing, it starts with a listed function
            // (so CURRENT_TIMESTAMP(0) counts) or is wrapped in parentheses. A bare literal such
            // as 12:00:00 becomes '12:00:00'.
            if ((DATE_TYPE_FUNCTIONS.stream().noneMatch(upperDefault::startsWith)) &&
                    !(upperDefault.startsWith("(") && upperDefault.endsWith(")"))) {
                colDefault = "'" + colDefault + "'";
            }
        } else if (JdbcType.isStringType(dataType)) {
            // 形如 ''::"char" 这种空字符串的 default, 不需要处理
            if (originColumnDefault.matches(AbstractPostgresColumnConverter.STRING_CONST_DEFAULT_REGEX)) {
                colDefault = colDefault.replace("'", "''");
                colDefault = "'" + colDefault + "'";
            }
        }
        return colDefault;
    }
}
