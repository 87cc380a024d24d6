/*
 * Models DRDS partitioning for a table or index as two optional levels, a database-level and a
 * table-level Partition, each holding a method, a policy, columns and a count. buildGrammar
 * renders whichever levels are set into a DBPARTITION BY / TBPARTITION BY clause, database level
 * first, appended to CREATE statements built elsewhere. Both levels are plain mutable fields
 * filled through the setters before rendering. The two static name sets are filled once in the
 * static block and are not read by the methods in this class.
 */
package com.veldevel.obtools.dbdiff.model.drds;

import com.google.common.collect.Sets;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractTablePartition;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AbstractDrdsPartition extends AbstractTablePartition {

    /**
     * Ten method names: HASH, the YYYY-prefixed date methods and their _OPT forms, UNI_HASH,
     * RIGHT_SHIFT and RANGE_HASH.
     */
    private static final Set<String> SUPPORTED_DB_PARTITION_METHODS;
    /**
     * The same ten names plus four more without a year prefix (MM, DD, WEEK, MMDD), so fourteen in
     * all.
     */
    private static final Set<String> SUPPORTED_TABLE_PARTITION_METHODS;

    /**
     * Either level may be null; buildGrammar skips a null level and isComposite needs both.
     */
    private Partition dbPartition;
    private Partition tablePartition;

    static {
        SUPPORTED_DB_PARTITION_METHODS = Sets.newHashSet();
        SUPPORTED_DB_PARTITION_METHODS.add("HASH");
        SUPPORTED_DB_PARTITION_METHODS.add("YYYYMM");
        SUPPORTED_DB_PARTITION_METHODS.add("YYYYWEEK");
        SUPPORTED_DB_PARTITION_METHODS.add("YYYYDD");
        SUPPORTED_DB_PARTITION_METHODS.add("YYYYMM_OPT");
        SUPPORTED_DB_PARTITION_METHODS.add("YYYYWEEK_OPT");
        SUPPORTED_DB_PARTITION_METHODS.add("YYYYDD_OPT");
        SUPPORTED_DB_PARTITION_METHODS.add("UNI_HASH");
        SUPPORTED_DB_PARTITION_METHODS.add("RIGHT_SHIFT");
        SUPPORTED_DB_PARTITION_METHODS.add("RANGE_HASH");

        SUPPORTED_TABLE_PARTITION_METHODS = Sets.newHashSet();
        SUPPORTED_TABLE_PARTITION_METHODS.add("HASH");
        SUPPORTED_TABLE_PARTITION_METHODS.add("MM");
        SUPPORTED_TABLE_PARTITION_METHODS.add("DD");
        SUPPORTED_TABLE_PARTITION_METHODS.add("WEEK");
        SUPPORTED_TABLE_PARTITION_METHODS.add("MMDD");
        SUPPORTED_TABLE_PARTITION_METHODS.add("YYYYMM");
        SUPPORTED_TABLE_PARTITION_METHODS.add("YYYYWEEK");
        SUPPORTED_TABLE_PARTITION_METHODS.add("YYYYDD");
        SUPPORTED_TABLE_PARTITION_METHODS.add("YYYYMM_OPT");
        SUPPORTED_TABLE_PARTITION_METHODS.add("YYYYWEEK_OPT");
        SUPPORTED_TABLE_PARTITION_METHODS.add("YYYYDD_OPT");
        SUPPORTED_TABLE_PARTITION_METHODS.add("UNI_HASH");
        SUPPORTED_TABLE_PARTITION_METHODS.add("RIGHT_SHIFT");
        SUPPORTED_TABLE_PARTITION_METHODS.add("RANGE_HASH");

    }

    public AbstractDrdsPartition(DrdsSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        // With neither level set, the result is an empty builder, so callers can append it without
        // checking.
        StringBuilder sb = new StringBuilder();
        if (getDbPartition() != null) {
            Partition dbPartition = getDbPartition();
            String partitionMethod = dbPartition.getPartitionMethod();
            // The policy, not the method, is the text written after the keyword, so it must be set
            // before rendering; a null policy would be appended as the word null.
            sb.append(" DBPARTITION BY ").append(dbPartition.getPartitionPolicy());
            // For RANGE_HASH and RIGHT_SHIFT only the policy is written, with no column list; the
            // literal-first equals also lets a null method fall through to the column branch.
            if (!"RANGE_HASH".equals(partitionMethod) && !"RIGHT_SHIFT".equals(partitionMethod)) {
                // Columns become wrap(a) + ", " + wrap(b) and then go through enclose; a null
                // column list would throw NullPointerException in the stream call.
                sb.append(enclose(joinPartitionColumns(dbPartition.getPartitionColumns())));
            }
        }
        if (getTablePartition() != null) {
            Partition tablePartition = getTablePartition();
            String partitionMethod = tablePartition.getPartitionMethod();
            sb.append(" TBPARTITION BY ").append(tablePartition.getPartitionPolicy());
            if (!"RANGE_HASH".equals(partitionMethod) && !"RIGHT_SHIFT".equals(partitionMethod)) {
                sb.append(enclose(joinPartitionColumns(tablePartition.getPartitionColumns())));
            }
            // The table level always ends with its count, so partitionNum 4 gives " tbpartitions
            // 4", and an unset count gives 0.
            sb.append(" tbpartitions ").append(tablePartition.getPartitionNum());
        }
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractTablePartition other) {
        // Only another DRDS partition may be compared; any other partition type raises
        // UnmatchedObjectTypeException.
        if (!(other instanceof AbstractDrdsPartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }
        return null;
    }

    /**
     * True only when both the database and the table level are set.
     */
    public boolean isComposite() {
        return dbPartition != null && tablePartition != null;
    }

    private String joinPartitionColumns(List<String> list) {
        return list.stream().map(e -> wrap(e)).collect(Collectors.joining(", "));
    }

    @Override
    public String getQuotaCharacter() {
        return "`";
    }

    public Partition getDbPartition() {
        return dbPartition;
    }

    public void setDbPartition(Partition dbPartition) {
        this.dbPartition = dbPartition;
    }

    public Partition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(Partition tablePartition) {
        this.tablePartition = tablePartition;
    }

    /**
     * One partitioning level. The constructor fixes method, columns and count; the policy, name
     * pattern, rules text and expression are set afterwards, and buildGrammar reads only policy,
     * method, columns and count.
     */
    public static class Partition {
        private String partitionPolicy;
        private String partitionMethod;
        private List<String> partitionColumns;
        private int partitionNum;
        private String namePattern;
        private String rulesStr;
        private String partitionExpress;

        public Partition(String partitionMethod, List<String> partitionColumns, int partitionNum) {
            this.partitionMethod = partitionMethod;
            this.partitionColumns = partitionColumns;
            this.partitionNum = partitionNum;
        }

        public String getPartitionPolicy() {
            return partitionPolicy;
        }

        public void setPartitionPolicy(String partitionPolicy) {
            this.partitionPolicy = partitionPolicy;
        }

        public String getPartitionMethod() {
            return partitionMethod;
        }

        public void setPartitionMethod(String partitionMethod) {
            this.partitionMethod = partitionMethod;
        }

        public List<String> getPartitionColumns() {
            return partitionColumns;
        }

        public void setPartitionColumns(List<String> partitionColumns) {
            this.partitionColumns = partitionColumns;
        }

        public int getPartitionNum() {
            return partitionNum;
        }

        public void setPartitionNum(int partitionNum) {
            this.partitionNum = partitionNum;
        }

        public String getNamePattern() {
            return namePattern;
        }

        public void setNamePattern(String namePattern) {
            this.namePattern = namePattern;
        }

        public String getRulesStr() {
            return rulesStr;
        }

        public void setRulesStr(String rulesStr) {
            this.rulesStr = rulesStr;
        }

        public String getPartitionExpress() {
            return partitionExpress;
        }

        public void setPartitionExpress(String partitionExpress) {
            this.partitionExpress = partitionExpress;
        }
    }
}
