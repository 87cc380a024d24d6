/*
 * Renders the PARTITION BY clause of a MySQL-mode table, adapting the output to the target
 * database version and to the version the partition metadata came from. buildGrammar maps the raw
 * method name and folds LINEAR KEY or LINEAR HASH into KEY or HASH, logging one CONVERT warning
 * through ChangeUtils. It then chooses how subpartitions appear: as a SUBPARTITIONS count, as one
 * shared subpartition template, or listed under each partition. Subpartition items come from the
 * parent's map, keyed by partition ordinal position as text; "-1" and "1" serve as the template
 * keys. appendOptions is overridden to do nothing, so no partition options are written.
 */
package com.veldevel.obtools.dbdiff.model.obmysql14x;

import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;
import com.veldevel.obtools.dbdiff.model.mysql.AbstractMySqlTablePartition;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ObMySql14xTablePartition extends AbstractMySqlTablePartition {

    /**
     * Level 1 means single-level partitioning; isCompositePartitioned treats any level above it as
     * two-level.
     */
    public final static int PART_LEVEL_1 = new Integer(1);  // 单级分区
    public final static int PART_LEVEL_2 = new Integer(2);  // 二级分区
    private int partNum;
    private int subPartNum;
    /**
     * Partitioning depth as set by the caller; a value above PART_LEVEL_1 makes the table
     * composite whatever the subpartition method is.
     */
    private int partLevel;
    /**
     * 子分区是否使用了 subpartition template 定义（默认为 false）
     */
    private boolean subPartTemplate;

    public ObMySql14xTablePartition(ObMySql14xSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // PARTITION BY
        //             : { [LINEAR] HASH (partition_expr)
        //               | [LINEAR] KEY [partition_key_algo] (column_list)
        //               | RANGE {(expr)|COLUMNS(column_list)}
        //               | LIST {(expr)|COLUMNS(column_list)}
        //               }
        //   [PARTITIONS num]
        //   [SUBPARTITION BY
        //         { [LINEAR] HASH(expr)
        //         | [LINEAR] KEY [partition_key_algo] (column_list) }
        //     [SUBPARTITIONS num]
        //   ]

        final String partMethod = super.getPartTypeMapping().getOrDefault(getPartitionMethod(), getPartitionMethod());
        // Validation runs on the mapped name, before the LINEAR folding below.
        checkPartitionMethod(partMethod);

        final String originPartMethod = partMethod;
        final String pt;
        // For example, "LINEAR HASH" becomes pt "HASH", and the case-insensitive check below then
        // records "partition by LINEAR HASH" as converted to "partition by HASH".
        if ("LINEAR KEY".equals(partMethod)) {
            pt = "KEY";
        } else if ("LINEAR HASH".equals(partMethod)) {
            pt = "HASH";
        } else {
            pt = partMethod;
        }

        StringBuilder sb = new StringBuilder();
        // partition_option
        sb.append("\n").append("PARTITION BY ").append(pt);
        sb.append(enclose(getPartitionExpression()));

        Collection<MySqlPartitionItem> partitionItems = getTablePartitions();
        boolean isCompositePartitioned = isCompositePartitioned();
        // True only when the target has the OBMYSQL_2271 type family and its version is earlier
        // than OBMYSQL_2271.
        final boolean isPrior2271 = DbType.OBMYSQL_2271.getType().equals(getDbType().getType()) && getDbType().isPrior(DbType.OBMYSQL_2271);
        boolean isCommunityEdition = DbType.OBMYSQL_CE_313.getType().equals(getDbType().getType());
        // Substring match, so KEY, HASH and their LINEAR forms all count as KEY/HASH partitioning.
        boolean isKeyHashPart = pt.contains("KEY") || pt.contains("HASH");
        final DbType originDbType = getOriginDbType();
        // True when the source belongs to the OBMYSQL_14 family and OBMYSQL_2271 comes after the
        // source version.
        final boolean isOriginPrior2271 = DbType.OBMYSQL_14.getType().equals(originDbType.getType()) && DbType.OBMYSQL_2271.isSubsequent(originDbType);
        // Checks both the OBMYSQL_14 and the community families; a true result makes the template
        // read its subpartitions under key "1" rather than "-1".
        final boolean isOriginSubsequent40 = DbType.OBMYSQL_14.getType().equals(originDbType.getType()) && DbType.OBMYSQL_40.isPriorFrom(originDbType)
                || DbType.OBMYSQL_CE_313.getType().equals(originDbType.getType()) && DbType.OBMYSQL_CE_40.isPriorFrom(originDbType);
        // 差异点 1: 分区定义格式
        /**
         * MySQL 分区表定 LIST 值方式：列分区、表达式分区 语法定义一致
         */
        final Map<String, String> partFormatMap = super.getTablePartTemplateMapping();
        partFormatMap.put("LIST", partFormatMap.get("LIST COLUMNS"));
        // pt is also the lookup key, so the format string used for each partition is the template
        // for the folded method name.
        final String partFormat = partFormatMap.get(pt);
        boolean changed = false;
        StringBuilder prev = new StringBuilder();
        StringBuilder post = new StringBuilder();
        // Only the LINEAR folding makes these differ, because pt equals partMethod in every other
        // case.
        if (StringUtils.notEqualsIgnoreCase(originPartMethod, pt)) {
            changed = true;
            prev.append("partition by ").append(originPartMethod);
            post.append("partition by ").append(pt);
        }

        // 差异点 2: 子分区定义语法格式
        String spt = super.getPartTypeMapping().getOrDefault(getSubPartitionMethod(), getSubPartitionMethod());
        // Non-composite tables may have no subpartition method, so the check is skipped for an
        // empty value.
        if (StringUtils.isNotEmpty(spt)) {
            checkPartitionMethod(spt);
        }

        if (isCompositePartitioned) {
            final String originSubPartMethod = spt;
            if ("LINEAR KEY".equals(spt)) {
                spt = "KEY";
            } else if ("LINEAR HASH".equals(spt)) {
                spt = "HASH";
            }

            // For example, "LINEAR KEY" becomes "KEY" and adds " ... subpartition by LINEAR KEY"
            // and " ... subpartition by KEY" to the warning text.
            if (StringUtils.notEquals(originSubPartMethod, spt)) {
                changed = true;
                prev.append(" ... subpartition by ").append(originSubPartMethod);
                post.append(" ... subpartition by ").append(spt);
            }
        }

        if (changed) {
            // One warning covers both levels, for example "partition by LINEAR HASH ...
            // subpartition by LINEAR KEY -> partition by HASH ... subpartition by KEY".
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.CONVERT, prev.append(" -> ").append(post).toString());
        }

        final Map<String, String> subPartFormatMap = super.getTableSubPartTemplateMapping();
        subPartFormatMap.put("LIST", subPartFormatMap.get("LIST COLUMNS"));
        // For non-composite tables spt can be empty and this format is null; it is only read
        // inside the composite branches below.
        final String subPartFormat = subPartFormatMap.get(spt);

        Map<String, List<MySqlPartitionItem>> subPartMap = super.getTableSubPartitionMapping();
        boolean isKeyHashSubPart = false;
        boolean isSubPartitionsN = false;
        if (isCompositePartitioned) {
            // SUBPARTITION BY [LINEAR] HASH(expr)
            isKeyHashSubPart = spt.contains("KEY") || spt.contains("HASH");
            if (StringUtils.isNotBlank(spt)) {        /*添加子分区定义类型及定义表达式*/
                checkPartitionMethod(spt);
                sb.append("\n").append("SUBPARTITION BY ").append(spt);
                sb.append(enclose(getSubPartitionExpression()));
            }

            // 源端早于 2.2.7.1 的 KEY/HASH 子分区不使用子分区模板
            if (isOriginPrior2271 && isKeyHashSubPart) {
                // The template flag is changed on the object itself, so it also affects the
                // per-partition listing check further down.
                setSubPartTemplate(false);
            }

            if (isKeyHashSubPart && (isPrior2271 || !isSubPartTemplate() && withEqualSubPartCount())) {
                sb.append("\n").append("SUBPARTITIONS ");
                // The stored subPartNum is used when no subpartition items were loaded; otherwise
                // the size of the first partition's list is used, for example 4 items giving
                // "SUBPARTITIONS 4".
                if (MapUtils.isEmpty(subPartMap) && getSubPartNum() > 0) {
                    sb.append(getSubPartNum());  // 实际没分区
                } else {
                    sb.append(subPartMap.values().iterator().next().size());  // 有分区展示
                }
                // Once the count is written, both the template and the per-partition subpartition
                // lists are suppressed.
                isSubPartitionsN = true;
            }

            if (!isSubPartitionsN && ((!isPrior2271 || isCommunityEdition) && isSubPartTemplate()
                    || isPrior2271 && !isKeyHashSubPart
                    || isOriginPrior2271 && isSubPartTemplate())) {
                // SUBPARTITION TEMPLATE
                String partId = "-1";
                // Metadata from sources at or after 4.0 stores template subpartitions under
                // partition "1" instead of "-1".
                if (isOriginSubsequent40) {
                    partId = "1";
                }

                // 外循环只取一次
                List<MySqlPartitionItem> subPartItems = subPartMap.get(partId);
                sb.append("\n").append("subpartition template (");
                Iterator<MySqlPartitionItem> subPartIter = subPartItems.iterator();
                while (subPartIter.hasNext()) {
                    MySqlPartitionItem subPartItem = subPartIter.next();
                    String subPartName = subPartItem.getSubPartitionName();

                    // Drops everything up to the first 's', so "p0sp1" becomes "p1"; a name
                    // without 's' is kept whole.
                    int index = subPartName.indexOf('s');
                    if (index != -1) {
                        subPartName = subPartName.substring(index + 1);
                    }

                    String subPartDesc = subPartItem.getPartitionDescription();  // VALUES LESS THAN (MAXVALUE)
                    // KEY/HASH 分区类型会带上不支持的 LESS THAN(MAXVALUE) 定义，需要跳过
                    sb.append("\n\t");
                    // KEY/HASH formats take only the name, because the stored description for
                    // those types is a LESS THAN clause they do not accept.
                    if (isKeyHashSubPart) {
                        sb.append(String.format(subPartFormat, wrap(subPartName)));
                    } else {
                        sb.append(String.format(subPartFormat, wrap(subPartName), subPartDesc));
                    }
                    appendOptions(sb, subPartItem);
                    // Commas go only between items, never after the last one.
                    if (subPartIter.hasNext()) {
                        sb.append(",");
                    }
                }
                sb.append("\n").append(")");
            }
        }

        // PARTITIONS num
        boolean partitionNCondition = isKeyHashPart && (isPrior2271 || !isCompositePartitioned);
        if (partitionNCondition) {
            return sb.append(" PARTITIONS ").append(partitionItems.size());
        }

        boolean isNoneSubPartTemplate = !isPrior2271 || !isKeyHashSubPart;
        // When the source is MySQL 5.6, subpartitions are never listed under each partition.
        boolean isCommunityMysql = DbType.MYSQL_56.getType().equals(super.getOriginDbType().getType());
        sb.append("\n").append("(");

        // Subpartitions count as explicitly defined only when the map has entries and none of them
        // is under the template key "-1".
        boolean isSubPartDefined = MapUtils.isNotEmpty(subPartMap) & !subPartMap.containsKey("-1");
        Iterator<MySqlPartitionItem> partIter = partitionItems.iterator();
        while (partIter.hasNext()) {
            MySqlPartitionItem partItem = partIter.next();

            String partName = partItem.getPartitionName();
            // The ordinal position as text is the key that matches this partition to its entry in
            // the subpartition map.
            String partId = String.valueOf(partItem.getPartitionOrdinalPosition());
            sb.append("\n\t");
            if (isKeyHashPart) {
                sb.append(String.format(partFormat, wrap(partName)));
            } else {
                String partDesc = partItem.getPartitionDescription();
                sb.append(String.format(partFormat, wrap(partName), partDesc));
            }

            // 差异点 3: 未使用子分区模板时，逐个分区列出其子分区
            if (!isCompositePartitioned || isSubPartTemplate() || isCommunityMysql || !isNoneSubPartTemplate || !isSubPartDefined || isSubPartitionsN) {
                appendOptions(sb, partItem);
            } else {
                // 内循环都是子分区 但需要为每一个分区取出所有子分区
                List<MySqlPartitionItem> subPartItems = subPartMap.get(partId);
                sb.append("\n\t").append("(");
                Iterator<MySqlPartitionItem> subPartIter = subPartItems.iterator();
                while (subPartIter.hasNext()) {
                    MySqlPartitionItem subPartItem = subPartIter.next();
                    String subPartName = subPartItem.getSubPartitionName();
                    sb.append("\n\t\t");
                    if (isKeyHashSubPart) {
                        sb.append(String.format(subPartFormat, wrap(subPartName)));
                    } else {
                        String subPartDesc = subPartItem.getPartitionDescription();
                        sb.append(String.format(subPartFormat, wrap(subPartName), subPartDesc));
                    }
                    appendOptions(sb, subPartItem);
                    if (subPartIter.hasNext()) {
                        sb.append(",");
                    }
                }
                sb.append("\n\t").append(")");
            }

            if (partIter.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("\n").append(")");

        return sb;
    } // buildGrammar

    /**
     * Left empty so that neither partitions nor subpartitions get option text after their
     * definitions.
     */
    @Override
    protected void appendOptions(StringBuilder sb, MySqlPartitionItem partItem) {
        // 不追加分区选项
    } // appendOptions

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition other) {
        // Any other partition class, including null, raises UnmatchedObjectTypeException.
        if (!(other instanceof ObMySql14xTablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        // TODO: 确定是否需要分区级 change 支持
        return null;
    } // compareTo

    @Override
    public boolean isCompositePartitioned() {
        // For example, level 0 with method "HASH" but a blank expression is not composite, while
        // level 2 is composite even without a method.
        return getPartLevel() > PART_LEVEL_1 || StringUtils.isNotBlank(getSubPartitionMethod()) && StringUtils.isNotBlank(getSubPartitionExpression());
    }

    /**
     * 各分区的子分区数是否相同
     */
    private boolean withEqualSubPartCount() {
        // Called only when deciding on the SUBPARTITIONS count form. An empty or missing map
        // counts as equal.
        Map<String, List<MySqlPartitionItem>> subPartMap = super.getTableSubPartitionMapping();
        if (MapUtils.isEmpty(subPartMap)) {
            return true;
        }

        // Every list is compared with the first one's size; sizes 4, 4 and 3 give false.
        int count = subPartMap.values().iterator().next().size();
        for (List<MySqlPartitionItem> items : subPartMap.values()) {
            if (items.size() != count) {
                return false;
            }
        }

        return true;
    }

    // getters and setters
    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    @Override
    public int getSubPartNum() {
        return subPartNum;
    }

    @Override
    public void setSubPartNum(int subPartNum) {
        this.subPartNum = subPartNum;
    }

    public int getPartLevel() {
        return partLevel;
    }

    public void setPartLevel(int partLevel) {
        this.partLevel = partLevel;
    }

    public boolean isSubPartTemplate() {
        return subPartTemplate;
    }

    public void setSubPartTemplate(boolean subPartTemplate) {
        this.subPartTemplate = subPartTemplate;
    }

}
