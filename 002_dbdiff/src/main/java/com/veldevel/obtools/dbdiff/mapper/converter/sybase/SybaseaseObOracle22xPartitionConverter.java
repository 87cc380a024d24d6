/*
 * Converts a SybaseaseTablePartition into an ObOracle22xTablePartition, or into null for a
 * round-robin source. convertByRule first splits the comma-separated key list into partition
 * columns. For HASH it then records only the partition count. For any other type it copies each
 * partition item, with parsePartitionExpr reducing the bound to the text inside its outermost
 * parentheses. Discards and rewrites are reported through ChangeUtils.info.
 */
package com.veldevel.obtools.dbdiff.mapper.converter.sybase;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.configure.Global;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.mapper.Conversion;
import com.veldevel.obtools.dbdiff.mapper.converter.AbstractRuleBasedConverter;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xSchema;
import com.veldevel.obtools.dbdiff.model.oboracle22x.ObOracle22xTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;
import com.veldevel.obtools.dbdiff.model.sybasease.SybaseaseTablePartition;
import com.veldevel.obtools.dbdiff.rules.RuleContext;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Conversion(
    sourceDbType = DbType.SYBASE_12,
    targetDbType = DbType.OBORACLE_22
)
public class SybaseaseObOracle22xPartitionConverter
    extends AbstractRuleBasedConverter<SybaseaseTablePartition, ObOracle22xTablePartition> {

    public SybaseaseObOracle22xPartitionConverter(RuleContext ruleContext) {
        super(ruleContext);
    }

    /**
     * The round-robin check runs before the keys are split, so a round-robin source with null keys
     * returns null rather than throwing. A null partition type throws NullPointerException.
     */
    @Override
    public ObOracle22xTablePartition convertByRule(SybaseaseTablePartition source) {
        String partitionType = source.getPartitionType().toUpperCase(Locale.getDefault());
        if ("ROUNDROBIN".equalsIgnoreCase(partitionType)) {
            ChangeUtils.info(ObjectType.TABLE, source.getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                ".... partition by " + partitionType + " -> NULL");
            // Callers must handle a null result for round-robin sources.
            return null;
        }

        Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> columns = splitPartitionKeys(source.getPartitionKeys());
        final Global global = source.getGlobal();
        final DbType dbType = source.getDbType();
        final String schemaName = source.getSchemaName();

        ObOracle22xSchema schema = new ObOracle22xSchema(global, dbType, schemaName);
        schema.setOriginDbType(source.getOriginDbType());
        ObOracle22xTablePartition partition = new ObOracle22xTablePartition(schema);

        partition.setObjectName(source.getObjectName());
        partition.setPartitioningType(partitionType);
        partition.setPartitioningKeyCount(columns.size());
        partition.getTablePartitionColumns().addAll(columns);

        // HASH keeps only the count; the source's partition items are not copied.
        if ("HASH".equalsIgnoreCase(partitionType)) {
            partition.setPartitionCount(source.getPartitions());
            return partition;
        }

        for (SybaseaseTablePartition.SybaseaseTablePartitionItem origin : source.getPartitionItems()) {
            AbstractOracleTablePartition.OracleTablePartitionItem partitionItem = new AbstractOracleTablePartition.OracleTablePartitionItem();
            partitionItem.setPartitionName(origin.getPartitionName());
            // Name and position are copied as given; only the bound text is rewritten.
            partitionItem.setHighValue(parsePartitionExpr(source.getSchemaObjectName(), origin.getPartitionExpr()));
            partitionItem.setPartitionPosition(origin.getPartitionPosition());
            partition.getTablePartitions().add(partitionItem);
        }
        return partition;
    }

    /**
     * Blank input, and input lacking '(' or ')', is returned unchanged and not reported. Otherwise
     * the trimmed inner text is returned and the rewrite logged; for example, "(100, 200)" gives
     * "100, 200".
     */
    private String parsePartitionExpr(String objectName, String partitionExpr) {
        if (StringUtils.isBlank(partitionExpr)) {
            return partitionExpr;
        }
        int beginIndex = partitionExpr.indexOf('(');
        int endIndex = partitionExpr.lastIndexOf(')');
        if (beginIndex > -1 && endIndex > -1) {
            String newExpr = partitionExpr.substring(beginIndex + 1, endIndex).trim();
            //替换oracle target表不能识别的languge值
            String regex = "\\s*max\\s*(,\\s*max)*\\s*";
            // Only a bound made wholly of max entries is rewritten: "(max, Max)" becomes
            // "MAXVALUE, MAXVALUE". "(100, max)" fails the full match and is kept as written.
            if (Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(newExpr).matches()) {
                newExpr = newExpr.toUpperCase(Locale.getDefault()).replaceAll("MAX", "MAXVALUE");
            }
            ChangeUtils.info(ObjectType.TABLE, objectName, ChangeInfo.ChangeType.CONVERT,
                partitionExpr + " -> VALUES LESS THAN (" + newExpr + ")");
            return newExpr;
        }
        return partitionExpr;
    }

    /**
     * Splits on every comma without trimming, so "a, b" yields the columns "a" and " b". A list
     * without commas yields exactly one column. Null keys throw IllegalArgumentException, which
     * aborts convertByRule.
     */
    private Collection<AbstractOracleTablePartition.OracleTablePartitionColumn> splitPartitionKeys(String partitionKeys) {
        if (partitionKeys == null) {
            throw new IllegalArgumentException("The partitionKeys keys is null");
        }
        if (partitionKeys.contains(",")) {
            return Stream.of(partitionKeys.split(","))
                .map(e -> new AbstractOracleTablePartition.OracleTablePartitionColumn(e))
                .collect(Collectors.toList());
        }
        return Lists.newArrayList(new AbstractOracleTablePartition.OracleTablePartitionColumn(partitionKeys));
    }

}
