/*
 * Models the partition clause of a Sybase ASE table. SybaseaseTable calls buildGrammar after
 * closing its column list. The partition type drives every branch: it decides whether a key list
 * is written and whether the partition items or just the partition count follow. Items are kept in
 * a nested value class with field-based equality.
 */
package com.veldevel.obtools.dbdiff.model.sybasease;

import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class SybaseaseTablePartition extends AbstractTablePartition {
    // 分区方式
    private String partitionType;
    // 分区列
    private String partitionKeys;
    // 分区数量
    private int partitions;
    // 分区项
    private List<SybaseaseTablePartitionItem> partitionItems = new ArrayList<>();

    /**
     * 创建一个具备结构信息的表子分区
     *
     */
    public SybaseaseTablePartition(SybaseaseSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();
        sb.append("partition by ").append(getPartitionType());
        // The type is compared case-insensitively; every type except ROUNDROBIN gets its keys in
        // parentheses, for example partition by HASH(c1).
        if (!"ROUNDROBIN".equalsIgnoreCase(this.getPartitionType())) {
            sb.append("(").append(getPartitionKeys()).append(")");
        }

        // A RANGE type with keys c1 and items p1 and p2 yields partition by RANGE(c1), then a line
        // with an opening parenthesis, then each item as a tab-indented name and expression with a
        // comma between them, then a closing parenthesis line. A HASH type with 4 partitions
        // yields partition by HASH(c1) 4, and ROUNDROBIN with 3 yields partition by ROUNDROBIN 3.
        if (isHasPartitionItems()) {
            // 存在分区项时，应该打印出来
            sb.append("\n").append("(").append(buildPartitionItem()).append("\n)");
        } else {
            // 当分区项不存在时，应该打印分区的数量
            sb.append(" ").append(getPartitions());
        }
        return sb;
    }

    /**
     * Items appear in list order, not sorted by partitionPosition. An empty list returns an empty
     * builder, so a RANGE or LIST partition without items still prints the empty parenthesized
     * block.
     */
    private StringBuilder buildPartitionItem() {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.isNotEmpty(this.getPartitionItems())) {
            Iterator<SybaseaseTablePartitionItem> iter = this.getPartitionItems().iterator();
            while (iter.hasNext()) {
                SybaseaseTablePartitionItem item = iter.next();
                sb.append("\n\t").append(item.getPartitionName()); // 分区名
                sb.append(" ").append(item.getPartitionExpr()); // 表达式

                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition per) {
        if (!(per instanceof SybaseaseTablePartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        // 暂不比较差异，返回 null
        return null;
    }

    /**
     * 当分区类型为range或者list的时候打印分区项的表达式，因此是否拥有分区项是由分区的类型来决定的
     */
    public boolean isHasPartitionItems() {
        return "RANGE".equalsIgnoreCase(getPartitionType())
                || "LIST".equalsIgnoreCase(getPartitionType());
    }


    public String getPartitionType() {
        return partitionType;
    }

    public void setPartitionType(String partitionType) {
        this.partitionType = partitionType;
    }

    public String getPartitionKeys() {
        return partitionKeys;
    }

    public void setPartitionKeys(String partitionKeys) {
        this.partitionKeys = partitionKeys;
    }

    public int getPartitions() {
        return partitions;
    }

    public void setPartitions(int partitions) {
        this.partitions = partitions;
    }

    /**
     * Returns the live list, so a loader adds items to it directly; there is no setter for it.
     */
    public List<SybaseaseTablePartitionItem> getPartitionItems() {
        return partitionItems;
    }

    /**
     * Plain value holder for one partition. Equality and hash both cover name, expression and
     * position, so two items match only when all three agree.
     */
    public static class SybaseaseTablePartitionItem {
        // 分区名称
        private String partitionName;
        // 分区表达式
        private String partitionExpr;
        // 分区表达式在分区器值中的位置
        private int partitionPosition;

        @Override
        public int hashCode() {
            return Objects.hash(this.partitionName, this.partitionExpr, this.partitionPosition);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SybaseaseTablePartitionItem after = (SybaseaseTablePartitionItem) obj;

            // deepEquals on the int position boxes both sides and compares the Integer values, so
            // it behaves like ==.
            return Objects.deepEquals(after.partitionName, this.partitionName)
                    && Objects.deepEquals(after.partitionExpr, this.partitionExpr)
                    && Objects.deepEquals(after.partitionPosition, this.partitionPosition);
        }

        public String getPartitionName() {
            return partitionName;
        }

        public void setPartitionName(String partitionName) {
            this.partitionName = partitionName;
        }

        public String getPartitionExpr() {
            return partitionExpr;
        }

        public void setPartitionExpr(String partitionExpr) {
            this.partitionExpr = partitionExpr;
        }

        public int getPartitionPosition() {
            return partitionPosition;
        }

        public void setPartitionPosition(int partitionPosition) {
            this.partitionPosition = partitionPosition;
        }
    }

}
