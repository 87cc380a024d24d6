/*
 * Converts a DB2 LUW table partition definition into an ObOracle 2.2 range-style partition. The
 * partition key columns are copied first. Any item with an inclusive ending bound makes the whole
 * partition definition be discarded with a null result. Otherwise each item's ending value becomes
 * a LESS THAN bound: a repeated value is turned into MAXVALUE and ends the list, and a date or
 * time value on a single-column key is rewritten through the nested DateTimePattern enum. That
 * enum recognises DB2 date, time and timestamp literal layouts and wraps them in TO_DATE or
 * TO_TIMESTAMP calls, using the static helpers here to pad and convert 12-hour times.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.db2.luw;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.constants.JdbcType;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition;
import com.veldevel.obtools.dbdiff.model.db2.luw.Db2LuwTablePartition;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * DB2 LUW 10.5 to ObOracle 2.2 默认的分区转换操作
 * <p>
 *     <ul>
 *      <li>range分区转换</li>
 *      <li>...</li>
 *     </ul>
 * </p>
 * @see Db2LuwTablePartition
 * @see ObOracle22xTablePartition
 */
@Conversion(sourceDbType = DbType.DB2LUW_1050, targetDbType = DbType.OBORACLE_22)
public class Db2LuwObOracle22xPartitionConverter extends AbstractRuleBasedConverter<Db2LuwTablePartition, ObOracle22xTablePartition> {

    public Db2LuwObOracle22xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 分区字段转换时, 日期/时间值处理
     */
    public static String resolveUsaTime(String usaTime) {
        try {
            //将字符串转换为Date对象
            Date date = new SimpleDateFormat("hh:mm:ss aa", Locale.ENGLISH).parse(usaTime);
            //将Date对象转换为24小时制字符串
            return new SimpleDateFormat("HH:mm:ss").format(date);
        } catch (ParseException e) {
            // 如果转换异常，直接返回原字符串
            return usaTime;
        }
    }

    /**
     * 转换动分区字段格式, DateTimePattern可以满足转换
     */
    public static String resolvePartitionValue(String highValue) {
        for (DateTimePattern pattern : DateTimePattern.values()) {
            if (pattern.matches(highValue)) {
                return pattern.formatPartition(highValue);
            }
        }
        return highValue;
    }

    /**
     * Cuts everything from the last occurrence of the flag, trims it, pads the missing minutes and
     * seconds, and appends " " plus the flag; "2 PM" becomes "2:00:00 PM" and "2:30PM" becomes
     * "2:30:00 PM". Without the flag the string is returned untouched.
     */
    public static String fillZeroTimeField(String datetime, String flag) {
        int apmIdx = datetime.lastIndexOf(flag);
        if (apmIdx > -1) {
            StringBuilder sb = new StringBuilder();
            datetime = datetime.substring(0, apmIdx).trim();
            sb.append(datetime);
            if (datetime.contains(":")) {
                String[] fields = datetime.split(":");
                if (fields.length < 3) {
                    sb.append(":00");
                }
            } else {
                sb.append(":00:00");
            }
            return sb.append(" ").append(flag).toString();
        }
        return datetime;
    }

    @Override
    public ObOracle22xTablePartition convertByRule(Db2LuwTablePartition source) {
        Global global = source.getGlobal();
        DbType dbType = source.getDbType();
        String schemaName = source.getSchemaName();

        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xTablePartition partition = new ObOracle22xTablePartition(schema);
        // db2 partition key column
        Collection<AbstractDb2TablePartition.Db2TablePartitionColumn> columns = source.getPartitionColumns();
        // Each DB2 key column maps its partition expression to the column name and its key
        // sequence to the position.
        for (AbstractDb2TablePartition.Db2TablePartitionColumn origin : columns) {
            AbstractOracleTablePartition.OracleTablePartitionColumn column = new AbstractOracleTablePartition.OracleTablePartitionColumn();
            column.setName(origin.getName());
            column.setColumnName(origin.getPartitionExpression());
            column.setColumnPosition(origin.getPartitionKeySeq());
            partition.getTablePartitionColumns().add(column);
        }

        String objectName = source.getSchemaObjectName();
        // 重复的(highValue)
        Set<String> duplicateHighValues = new HashSet<>();
        // DB2 STARTING(inclusive) ENDING(inclusive) 而 Oracle 只有 ENDING(exclusive)
        // DB2 填写 ENDING(X) 时, highInclusive = 'Y'
        // 单独讨论ENDING(X) highInclusive = 'Y'
        for (AbstractDb2TablePartition.Db2TablePartitionItem origin : source.getPartitionItems()) {
            if ("Y".equals(origin.getHighInclusive())) {
                ChangeUtils.info(ObjectType.TABLE,
                        objectName,
                        ChangeInfo.ChangeType.DISCARD,
                        source.getPartitionType() + " partition of \""
                                + source.getObjectName() + "\" -> [NULL]");
                return null;
            }
        }

        for (AbstractDb2TablePartition.Db2TablePartitionItem origin : source.getPartitionItems()) {
            String highValue = origin.getHighValue();

            // A repeated ending value cannot form a new exclusive bound, so it becomes MAXVALUE;
            // for example endings 100, 200, 200 give LESS THAN 100, 200 and MAXVALUE.
            if (duplicateHighValues.contains(highValue)) {
                highValue = "MAXVALUE";
            } else {
                duplicateHighValues.add(highValue);
            }

            // 转换动/日期/时间分区值
            if (StringUtils.isNotBlank(highValue) && columns.size() == 1) {
                // db2 多字段不支持动分区
                String dataType = columns.iterator().next().getDataType();
                if (dataType != null && JdbcType.isDateType(dataType)) {
                    highValue = resolvePartitionValue(highValue);
                }
            }
            String partitionName = origin.getPartitionName();
            // The log shows the DB2 ending value as it was read, next to the converted bound.
            ChangeUtils.info(ObjectType.TABLE,
                    objectName,
                    ChangeInfo.ChangeType.CONVERT,
                    "PARTITION \"" + partitionName + "\" STARTING ("
                            + origin.getLowValue() + ") ENDING (" + origin.getHighValue() + ") -> PARTITION \""
                            + partitionName + "\" LESS THAN (" + highValue + ")");

            AbstractOracleTablePartition.OracleTablePartitionItem partitionItem = new AbstractOracleTablePartition.OracleTablePartitionItem();
            partitionItem.setPartitionName(origin.getPartitionName());
            partitionItem.setPartitionPosition(origin.getPartitionNumber());
            partitionItem.setHighValue(highValue);
            // add
            partition.getTablePartitions().add(partitionItem);
            // Items after a MAXVALUE partition are not converted, since MAXVALUE already covers them.
            if ("MAXVALUE".equals(highValue)) {
                break;
            }
        }
        // partitioning type
        partition.setPartitioningType(source.getPartitionType());
        // set partitioning count key
        partition.setPartitioningKeyCount(source.getPartitionColumns().size());

        return partition;
    }


    /**
     * db2 date/time pattern
     */
    enum DateTimePattern {
        /**
         *      ISO date format	                8601              	ISO
         *      USA date format          	    mm/dd/yyyy          USA
         *                                      mm-dd-yyyy
         *      EUR date format	            	dd.mm.yyyy		    EUR
         *      ISO time format	                hh.mm.ss (24hr)		ISO
         *      USA time format                 hh:mm AM/PM         USA
         *      EUR time format	                hh.mm.ss (24hr)		EUR
         *      JIS time format	                hh:mm:ss (24hr)		JIS
         */
        ISO_DATE("^(')?\\d{4}(-){1}\\d{2}(-){1,2}\\d{1,2}(')?$", "TO_DATE(%s, 'yyyy-mm-dd')"),

        USA_DATE("^(')?\\d{1,2}([/-]){1}\\d{1,2}([/-]){1}\\d{4}(')?$", "TO_DATE(%s, 'mm/dd/yyyy')"),

        EUA_DATE("^(')?\\d{1,2}(\\.){1}\\d{1,2}(\\.){1}\\d{4}(')?$", "TO_DATE(%s, 'dd.mm.yyyy')"),

        ISO_TIME("^(')?((\\d{1,2}(.)(1)\\d{2})|(\\d{1,2}(.){1}\\d{2}(.){1}\\d{2}))(')?$", "TO_DATE(%s, 'hh24.mi.ss')"),

        USA_TIME("^(')?((\\d{1,2})|(\\d{1,2}(:)\\d{2})|(\\d{1,2}(:)\\d{2}(:)\\d{2}))\\s*(a|p||A|P)M(')?$", "TO_DATE(%s, 'hh24:mi:ss')"),

        EUR_TIME("^(')?((\\d{1,2}(.){1}\\d{2})|(\\d{1,2}(.){1}\\d{2}(.){1}\\d{2}))(')?$", "TO_DATE(%s, 'hh24.mi.ss')"),

        JIS_TIME("^(')?((\\d{1,2}(:){1}\\d{2})|(\\d{1,2}(:){1}\\d{2}(:){1}\\d{2}))(')?$", "TO_DATE(%s, 'hh24:mi:ss')"),

        /**
         *      Internal format (timestamp with
         *      fractional seconds)	            yyyy-mm-dd-hh.mm.ss.nnnnnn
         *                                      yyyy-mm-dd hh:mm:ss:nnnnnn
         *      ODBC format                     “yyyy-mm-dd hh:mm:ss”
         *                                      “yyyy-mm-dd hh:mm:ss nnnnnnnnnnnn”
         *      No delimiter ODBC format		yyyymmddhhmmss
         *                                      yyyymmddhhmmssnnnnnnnnnnnn
         */
        INTERNAL_FULL_SECONDS_TIMESTAMP("^(')?\\d{4}(-){1}\\d{1,2}(-){1}\\d{1,2}(-){1}\\d{1,2}(.){1}\\d{2}(.){1}\\d{2}(')?$", "TO_DATE(%s, 'yyyy-mm-dd-hh24.mi.ss')"),

        INTERNAL_FRAC_SECONDS_TIMESTAMP("^(')?\\d{4}(-)\\d{2}(-)\\d{2}(-)\\d{2}(.)\\d{2}(.)\\d{2}(.)\\d{1,12}(')?$", "TO_TIMESTAMP(%s, 'yyyy-mm-dd hh24:mi:ss:ff9')"),

        ODBC_FULL_SECONDS_TIMESTAMP("^(')?\\d{4}(-)\\d{2}(-)\\d{2}\\s+\\d{1,2}(:)\\d{2}(:)\\d{2}(')?$", "TO_DATE(%s, 'yyyy-mm-dd hh24:mi:ss')"),

        ODBC_FRAC_SECONDS_TIMESTAMP("^(')?\\d{4}(-)\\d{2}(-)\\d{2}\\s+\\d{1,2}(:)\\d{2}(:)\\d{2}(.)\\d{1,12}(')?$", "TO_TIMESTAMP(%s, 'yyyy-mm-dd hh24:mi:ss:ff9')"),

        NO_DELIM_FULL_SECONDS_TIMESTAMP("^(')?\\d{4}\\d{2}\\d{2}\\d{2}\\d{2}\\d{2}(')?$", "TO_DATE(%s, 'yyyymmddhh24miss')"),

        NO_DELIM_FRAC_SECONDS_TIMESTAMP("^(')?\\d{4}\\d{2}\\d{2}\\d{2}\\d{2}\\d{2}\\d{1,12}(')?$", "TO_TIMESTAMP(%s, 'yyyymmddhh24missff9')");

        private final String regex;
        private final String pattern;

        DateTimePattern(String regex, String pattern) {
            this.regex = regex;
            this.pattern = pattern;
        }

        /**
         * check US time format
         */
        private boolean isUsaTime(String time) {
            if (StringUtils.isBlank(time)) {
                throw new IllegalArgumentException("The time is null");
            }
            return time.matches(USA_TIME.getRegex());
        }

        /**
         * fractional seconds timestamp
         */
        private boolean isFracSecsTimestamp(String timestamp) {
            if (StringUtils.isBlank(timestamp)) {
                throw new IllegalArgumentException("The timestamp is null");
            }
            return timestamp.matches(INTERNAL_FRAC_SECONDS_TIMESTAMP.getRegex())
                    || timestamp.matches(ODBC_FRAC_SECONDS_TIMESTAMP.getRegex());
        }

        private boolean isNoDelimFracSecsTimestamp(String timestamp) {
            if (StringUtils.isBlank(timestamp)) {
                throw new IllegalArgumentException("The timestamp is null");
            }
            return timestamp.matches(NO_DELIM_FRAC_SECONDS_TIMESTAMP.getRegex());
        }

        /**
         * Blank input throws instead of returning false.
         */
        public boolean matches(String datetime) {
            if (StringUtils.isBlank(datetime)) {
                throw new IllegalArgumentException("The datetime is null");
            }
            return datetime.matches(getRegex());
        }

        /**
         * Builds the final bound expression with this constant's template. USA times and
         * fractional timestamps are normalised first, and every other layout is only re-quoted.
         */
        public String formatPartition(String datetime) {
            // The optional enclosing quotes are removed here; wrap adds them back.
            datetime = datetime.replaceAll("^'|'$", "");
            // convert US time to 24-hour 'HH:mm:ss'
            if (isUsaTime(datetime)) {
                // set zero time field
                datetime = fillZeroTimeField(datetime, "AM");
                datetime = fillZeroTimeField(datetime, "PM");
                // format 24-hour time
                datetime = resolveUsaTime(datetime);
                // wrap time by ' '
                return String.format(getPattern(), wrap(datetime));
            }

            // timestamp frac seconds
            if (isFracSecsTimestamp(datetime)) {
                // the separator before the trailing digits starts the fraction
                int fracIdx = datetime.replaceAll("\\d+$", "").length() - 1;
                String fracSecs = datetime.substring(fracIdx);
                // keep at most 9 fractional digits
                if (fracSecs.length() > 10) {
                    // Ten characters are the separator plus nine digits, matching ff9. For example,
                    // ".123456789012" -> ".123456789".
                    fracSecs = fracSecs.substring(0, 10);
                }
                datetime = datetime.substring(0, fracIdx) + fracSecs;

                return String.format(getPattern(), wrap(datetime));
            }

            // timestamp no delim frac seconds fill 9 max
            if (isNoDelimFracSecsTimestamp(datetime)) {
                // Fourteen date-time digits plus nine fraction digits give 23 characters; for
                // example a 26-digit value keeps only its first 23 digits.
                if (datetime.length() > 23) {
                    datetime = datetime.substring(0, 23);
                }
                return String.format(getPattern(), wrap(datetime));
            }
            return String.format(getPattern(), wrap(datetime));
        }

        /**
         * Trims the value and adds single quotes unless it already starts and ends with one; blank
         * input throws.
         */
        public String wrap(String datetime) {
            if (StringUtils.isBlank(datetime)) {
                throw new IllegalArgumentException("The datetime is null");
            }

            datetime = datetime.trim();
            if (datetime.startsWith("'") && datetime.endsWith("'")) {
                return datetime;
            }
            return  "'" + datetime + "'";
        }

        public String getRegex() {
            return regex;
        }

        public String getPattern() {
            return pattern;
        }
    }
}
