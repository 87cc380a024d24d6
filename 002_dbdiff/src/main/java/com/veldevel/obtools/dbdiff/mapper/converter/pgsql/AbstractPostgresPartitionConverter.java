/*
 * Base class for PostgreSQL partition converters, with two text helpers. One strips the method
 * prefix and the outer parentheses from a partition key. The other pulls the bound value out of a
 * partition description, or turns a RANGE DEFAULT partition into MAXVALUE.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.pgsql;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.rules.RuleContext;

import java.util.Map;

public abstract class AbstractPostgresPartitionConverter<S, T>
        extends AbstractRuleBasedConverter<S, T> {

    public AbstractPostgresPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * 尝试简单的从分区键中提取出分区字段
     * 例如 PartitionKey :  PARTITION BY RANGE ((first_col + 1), second_col DESC)
     * 其分区字段就是 ["first_col + 1", "second_col"]， 分区字段和分区键之间不能直接做映射
     */
    protected String doSimpleParseKey(Map<String, String> partitionTypeMap, String partitionKey) {
        if (StringUtils.isNotBlank(partitionKey)) {
            for (String partType : partitionTypeMap.keySet()) {
                // The first key, in the map's iteration order, that prefixes the key text is used.
                if (partitionKey.startsWith(partType)) {
                    // The two extra characters skipped are the space and the opening parenthesis,
                    // and the last character dropped is the closing one, so RANGE (a, b) with key
                    // RANGE gives a, b.
                    return partitionKey.substring(partType.length() + 2, partitionKey.length() - 1);
                }
            }
        }
        return partitionKey;
    }

    protected String doSimpleParseDesc(String partitionDesc, String partitionMethod) {
        if (StringUtils.isBlank(partitionMethod)) {
            return partitionDesc;
        }
        // Only the last parenthesised group is kept, so FOR VALUES FROM (1) TO (10) gives 10.
        int index1 = partitionDesc.lastIndexOf("(");
        int index2 = partitionDesc.lastIndexOf(")");
        if (index1 != -1 && index2 != -1) {
            return partitionDesc.substring(index1 + 1, index2);
        } else if ("DEFAULT".equalsIgnoreCase(partitionDesc) && partitionMethod.startsWith("RANGE")) {
            // RANGE 分区的 DEFAULT 分区转换为 MAXVALUE
            partitionDesc = "MAXVALUE";
        }
        return partitionDesc;
    }


}
