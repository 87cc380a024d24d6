/*
 * Produces a table's partition clause for the OBORACLE 22x targets by adapting the inherited
 * Oracle builder to each target version. buildGrammar maps the partitioning type and rejects
 * unmapped, SYSTEM and REFERENCE types. It then sends composite tables either through this class's
 * version checks or straight to the parent, and sends non-composite tables to the parent. The
 * overrides rewrite or reject composite forms for older versions: hash subpartition templates
 * become a subpartition count, interval clauses are dropped with a warning under one version
 * condition, and template-less hash subpartitions are written as a count when all of them were
 * generated. Key counts and the template list are written into the parent before its builder runs.
 */
package com.veldevel.obtools.dbdiff.model.oboracle22x;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.oracle.AbstractOracleTablePartition;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class ObOracle22xTablePartition extends AbstractOracleTablePartition {
    public ObOracle22xTablePartition(ObOracle22xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // A partitioning type missing from the mapping is rejected in the same branch as SYSTEM
        // and REFERENCE.
        String partitionType = this.getPartTypeMapping().get(this.getPartitioningType());
        if (StringUtils.isBlank(partitionType) ||
                ("SYSTEM".equals(partitionType) || "REFERENCE".equals(partitionType))) {
            // System与Reference暂不支持
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(), "The table partition type: "
                    + this.getPartitioningType() + " is unsupported");
        }
        if (this.isComposite()) {
            // Only when OBORACLE_2273.isSubsequent(dbType) holds does the composite path run this
            // class's buildCompositePartitionGrammar with its older-version checks; otherwise the
            // parent's version is called directly and those checks are skipped.
            if (DbType.OBORACLE_2273.isSubsequent(this.getDbType())) {
                return this.buildCompositePartitionGrammar(partitionType);
            } else {
                return super.buildCompositePartitionGrammar(partitionType);
            }
        } else {
            return super.buildNonCompositePartitionGrammar(partitionType);
        }
    }

    @Override
    protected StringBuilder buildIntervalExpr(String partitionType, String interval) {
        // INTERVAL 分区在此版本下被丢弃，只给出手工添加分区的提示
        if (DbType.OBORACLE_2270.getType().equals(this.getDbType().getType())
                && DbType.OBORACLE_40.isSubsequent(this.getDbType())) {
            // The parent's interval text is still built, but only for the warning message; the
            // empty builder returned leaves no interval text in the clause.
            ChangeUtils.warn(ObjectType.TABLE, this.getSchemaObjectName(),
                    ChangeInfo.ChangeType.DISCARD,
                    super.buildIntervalExpr(partitionType, interval) + " -> [NULL]",
                    "-- ALTER TABLE " + this.getSchemaObjectName() + " ADD PARTITION <PARTNAME> VALUES LESS THAN (-expr-)");
            return new StringBuilder(0);
        }
        return super.buildIntervalExpr(partitionType, interval);
    }

    @Override
    protected StringBuilder buildCompositePartitionGrammar(String partitionType) throws UnsupportedGrammarException {

        // A subpartition type missing from the mapping stops the build before any model state is
        // changed.
        String subpartitionType = this.getPartTypeMapping().get(this.getSubPartitioningType());
        if (StringUtils.isBlank(subpartitionType)) {
            throw new UnsupportedGrammarException(getOriginSchemaObjectName(),
                    "The table subpartition type is null");
        }
        // Both key counts are raised to at least one before the parent builds the clause; e.g. 0
        // becomes 1, while 2 stays 2.
        super.setPartitioningKeyCount(Math.max(super.getPartitioningKeyCount(), 1));
        super.setSubPartitioningKeyCount(Math.max(super.getSubPartitioningKeyCount(), 1));

        // The checks below apply only to a known dbType that isPrior OBORACLE_2271; a null dbType
        // skips them.
        if (this.getDbType() != null
                && this.getDbType().isPrior(DbType.OBORACLE_2271)) {
            // E.g. RANGE partitions with RANGE subpartitions and a non-empty subpartition column
            // list are refused, while RANGE with HASH, or equal types with no subpartition
            // columns, pass.
            if (partitionType.equals(subpartitionType) && CollectionUtils.isNotEmpty(this.getTableSubPartitionColumns())) {
                // 3.x: 二级分区相同的验证.
                throw new UnsupportedGrammarException(getOriginSchemaObjectName(), "The composite table partition: [" +
                        partitionType + " + " + subpartitionType + "] is unsupported");
            }
            // hash sub-partition template validations
            boolean isHashSubPartition = "HASH".equals(subpartitionType);
            if (isHashSubPartition && CollectionUtils.isNotEmpty(this.getTablePartitionTemplates())) {
                // 将 SUBPARTITION TEMPLATE 转换为 SUBPARTITIONS <SUBPARTITION COUNT>
                super.setDefSubPartitionCount(this.getTablePartitionTemplates().size());
                // The count is taken before the list is cleared, so e.g. three template entries
                // become SUBPARTITIONS 3; clearing mutates the model, so a second build sees no
                // template and the count already set.
                super.getTablePartitionTemplates().clear();
                ChangeUtils.info(ObjectType.TABLE, this.getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT,
                        "SUBPARTITION TEMPLATE (....) -> SUBPARTITIONS " + super.getDefSubPartitionCount());
            }
        }
        return super.buildCompositePartitionGrammar(partitionType);
    }

    @Override
    protected StringBuilder buildCompositePartitionGrammarWithoutTemplate(String partitionType,
                                                                          String subpartitionType) throws UnsupportedGrammarException {
        // Only a known dbType that isPrior OBORACLE_2270 uses the hand-built form below; any
        // other, including null, goes to the parent.
        if (this.getDbType() != null
                && this.getDbType().isPrior(DbType.OBORACLE_2270)) { // 3.x 验证
            // hash sub-partition template validations
            if (!"HASH".equals(subpartitionType)) {
                throw new UnsupportedGrammarException(getOriginSchemaObjectName(),
                        "The table subpartition must be declared as SUBPARTITION TEMPLATE");
            }
            StringBuilder sb = new StringBuilder();

            // A null or non-positive default count omits the SUBPARTITIONS line and leaves only
            // the partition list.
            Integer defSubPartitionCount = this.getDefSubPartitionCount();
            if (defSubPartitionCount != null && defSubPartitionCount > 0) {
                sb.append("\n").append("SUBPARTITIONS ").append(defSubPartitionCount);
            }
            sb.append("\n").append("("); // partitions only

            // The format mapped from the partition type receives the quoted partition name and
            // then the high value.
            String partFormat = getTablePartTemplateMapping().get(partitionType);
            Iterator<OracleTablePartitionItem> iter = getTablePartitions().iterator();
            while (iter.hasNext()) {
                OracleTablePartitionItem partitionItem = iter.next();
                String partName = partitionItem.getPartitionName();
                sb.append("\n\t");
                sb.append(String.format(partFormat, wrap(partName), partitionItem.getHighValue()));

                // Subpartitions are looked up by the unquoted partition name, and partitions
                // without entries skip the checks below.
                List<OracleTablePartitionItem> subPartitionItems = this.getTableSubPartitionMapping().get(partName);
                if (CollectionUtils.isNotEmpty(subPartitionItems)) {
                    Stream<OracleTablePartitionItem> subPartitionItemStream = subPartitionItems.stream().filter(e -> e != null);
                    // Null items are skipped, and anyMatch stops at the first item whose generated
                    // flag is N or NO, which marks the subpartitions as user-specified.
                    boolean isUserSpecified = subPartitionItemStream.anyMatch(e -> "N".equals(e.getGenerated()) || "NO".equals(e.getGenerated()));
                    // E.g. a default count of 4 with a partition reporting 4 generated
                    // subpartitions passes, while one reporting 3 is refused; a null default count
                    // skips the count check.
                    if (isUserSpecified || (defSubPartitionCount != null && !defSubPartitionCount.equals(partitionItem.getSubPartitionCount()))) {
                        // 用户自己创建的分区，不进行兼容
                        // defSubPartitionCount != null -> hash sub-partition count != sub-partition size
                        throw new UnsupportedGrammarException(getOriginSchemaObjectName(),
                                "The individual hash subpartition is unsupported");
                    }
                }

                // A comma goes only between partitions, so the last one is followed directly by
                // the closing parenthesis.
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
            sb.append("\n").append(")"); // partitions only
            return sb;
        } else {
            return super.buildCompositePartitionGrammarWithoutTemplate(partitionType, subpartitionType);
        }
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition object) {

        // Any other partition class is rejected with an exception rather than compared.
        if (!(object instanceof ObOracle22xTablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }
}
