/*
 * Holds one z/OS Db2 tablespace's catalog attributes as mutable bean properties and turns them
 * into a single CREATE TABLESPACE statement. buildDefinition reads the properties in a fixed order
 * and appends a clause only when its value is set or positive. It falls back to defaults for
 * CLOSE, COMPRESS, GBPCACHE and TRACKMOD. Beyond the plain fields, it also reads the per-instance
 * lock code map and the ordered set of partition items, and the CCSID clause needs the owning
 * schema to be a Db2ZosSchema. compareTo only checks the other object's class and yields no
 * differences.
 */
package com.veldevel.obtools.dbdiff.model.db2.zos;

import com.google.common.collect.Lists;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTablespace;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2TablePartition.Db2TablePartitionItem;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Tablespace;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class Db2ZosTablespace extends AbstractDb2Tablespace {

    /**
     * Log code for which buildDefinition writes no logging clause, the same as for any value other
     * than Y or N.
     */
    private static final String XML_LOG_ATTR = "X";

    /**
     * Translates the one-letter lockRule codes into the LOCKSIZE keyword. It is filled by an
     * instance initializer, so each tablespace has its own map. Example: lockRule P yields
     * LOCKSIZE PAGE.
     */
    private final Map<String, String> lockRuleMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 601560632428386895L;

        {
            put("A", "ANY");
            put("R", "ROW");
            put("L", "LOB");
            put("P", "PAGE");
            put("T", "TABLE");
            put("S", "TABLESPACE");
        }
    };

    @Getter
    @Setter
    private String name;

    @Getter
    @Setter
    private String creator;

    /**
     * DATABASE名字
     */
    @Getter
    @Setter
    private String dbName;

    /**
     * 数据库描述符内部标识(DBID)
     */
    @Getter
    @Setter
    private Integer dbId;

    @Getter
    @Setter
    private Integer obId;

    /**
     * 空间编号ID(PSID)
     */
    @Getter
    @Setter
    private Integer psId;

    /**
     * 缓冲池名称(BPOOL)
     */
    @Getter
    @Setter
    private String bpool;

    /**
     * 分区数量(PARTITIONS)
     */
    @Getter
    @Setter
    private Integer partitions;

    /**
     * R:ROW  P:PAGE  L:LOB  T:TABLE  A:ANY  S:TABLESPACE
     */
    @Getter
    @Setter
    private String lockRule;

    /**
     * 页面的大小(PGSIZE)
     */
    @Getter
    @Setter
    private Integer pgSize;

    /**
     * 对应Y/N的数据擦除(ERASE)
     */
    @Getter
    @Setter
    private String eraseRule;

    /**
     * A/S/T(STATUS)
     */
    @Getter
    @Setter
    private String status;

    /**
     * Y/N，表空间是隐式创建还是显式创建(IMPLICIT)
     */
    @Getter
    @Setter
    private String implicit;

    @Getter
    @Setter
    private Integer ntables;

    @Getter
    @Setter
    private Integer nactive;

    @Getter
    @Setter
    private String closeRule;

    /**
     * 空间
     */
    @Getter
    @Setter
    private Integer space;

    @Getter
    @Setter
    private String ibmreqd;

    @Getter
    @Setter
    private Integer segSize;

    @Getter
    @Setter
    private String createdBy;

    @Getter
    @Setter
    private Timestamp statsTime;

    @Getter
    @Setter
    private Integer lockMax;

    /**
     * 表空间类型(TYPE)
     */
    @Getter
    @Setter
    private String type;

    @Getter
    @Setter
    private Timestamp createdTs;

    @Getter
    @Setter
    private Timestamp alteredTs;

    @Getter
    @Setter
    private String encodingScheme;

    @Getter
    @Setter
    private Integer sbcsCcsid;

    @Getter
    @Setter
    private Integer dbcsCcsid;

    @Getter
    @Setter
    private Integer mixedCcsid;

    @Getter
    @Setter
    private Integer maxRows;

    @Getter
    @Setter
    private String log;

    @Getter
    @Setter
    private BigDecimal nactivef;

    @Getter
    @Setter
    private Integer dsSize;

    @Getter
    @Setter
    private Integer oldestVersion;

    @Getter
    @Setter
    private Integer currentVersion;

    @Getter
    @Setter
    private Integer avgRowLen;

    @Getter
    @Setter
    private BigDecimal spacef;

    @Getter
    @Setter
    private String creatorType;

    @Getter
    @Setter
    private String relCreated;

    @Getter
    @Setter
    private Integer instance;

    @Getter
    @Setter
    private String clone;

    @Getter
    @Setter
    private Integer maxPartitions;

    @Getter
    @Setter
    private String memberCluster;

    @Getter
    @Setter
    private String organizationType;

    @Getter
    @Setter
    private BigDecimal hashSpace;

    @Getter
    @Setter
    private BigDecimal hashDataPages;

    @Getter
    @Setter
    private String pageNum;

    @Getter
    @Setter
    private Integer insertAlg;

    @Getter
    @Setter
    private Integer pqty;

    @Getter
    @Setter
    private String storType;

    @Getter
    @Setter
    private String storName;

    @Getter
    @Setter
    private String vcatName;

    @Getter
    @Setter
    private Integer freePage;

    @Getter
    @Setter
    private Integer pctFree;

    @Getter
    @Setter
    private String compress;

    @Getter
    @Setter
    private String gbpCache;

    @Getter
    @Setter
    private String trackMod;

    @Getter
    @Setter
    private Integer secqtyi;

    @Getter
    @Setter
    private Integer pctFreeUpd;

    @Getter
    @Setter
    private Integer pctFreeUpdCalc;

    @Getter
    @Setter
    private Integer compressRatio;

    /**
     * Partition entries kept in insertion order. The set is final and has no setter, so callers
     * fill it through the getter, and buildDefinition writes the entries only for type R.
     */
    @Getter
    private final LinkedHashSet<Db2TablePartitionItem> partitionItems = new LinkedHashSet<>();

    /**
     * Creates a tablespace belonging to the given schema.
     *
     * @param schema Schema
     */
    public Db2ZosTablespace(AbstractSchema schema) {
        // When an encoding scheme is set, buildDefinition casts the schema passed here to
        // Db2ZosSchema, so only that schema type can produce the CCSID clause.
        super(schema);
    }

    /**
     * @return List<ObjectDefine>
     * @throws UnsupportedGrammarException 不支持的DDL语法
     */
    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // Taken once so the DDL text and the returned define carry the same name.
        String objectName = getObjectName();

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE");
        // Type O switches the statement to CREATE LOB TABLESPACE. Every other type, null included,
        // gives plain CREATE TABLESPACE.
        if ("O".equals(getType())) {
            sb.append(" LOB");
        }
        sb.append(" TABLESPACE ").append(objectName);
        if (StringUtils.isNotBlank(getDbName())) {
            sb.append(" IN ").append(getDbName());
        }
        Integer partitions = getPartitions();
        Integer maxPartitions = getMaxPartitions();
        // MAXPARTITIONS is written only for type G with a positive value, while NUMPARTS below is
        // written for any type. Example: type G, maxPartitions 10 and partitions 0 give
        // MAXPARTITIONS 10 and no NUMPARTS.
        if ("G".equals(getType())) {
            if (maxPartitions != null && maxPartitions.intValue() > 0) {
                sb.append(" MAXPARTITIONS ").append(maxPartitions);
            }
        }
        if (partitions != null && partitions.intValue() > 0) {
            sb.append(" NUMPARTS ").append(partitions);
        }

        // Items are written in the insertion order of the LinkedHashSet. The loop stops at the
        // first item whose number is null or 0, and no later items are written. A comma separates
        // consecutive written items.
        if ("R".equals(getType()) && CollectionUtils.isNotEmpty(getPartitionItems())) {
            sb.append(" (");
            Iterator<Db2TablePartitionItem> iter = getPartitionItems().iterator();
            boolean first = true;
            // Example: item numbers 1, 2, null, 3 produce PARTITION 1 and PARTITION 2 separated by
            // a comma, and item 3 is never reached.
            while (iter.hasNext()) {
                Db2TablePartitionItem item = iter.next();
                Integer partitionNum = item.getPartitionNumber();
                if (partitionNum == null || partitionNum.intValue() == 0) {
                    break;
                }

                // The first flag keeps the separator off the first written item.
                if (!first) {
                    sb.append(",").append("\n");
                }
                sb.append("\n\t").append("PARTITION ").append(partitionNum);
                first = false;
            }
            sb.append(")").append("\n");
        }

        if (StringUtils.isNotBlank(getMemberCluster())) {
            sb.append(" MEMBER CLUSTER");
        }

        if (StringUtils.isNotBlank(getBpool())) {
            sb.append(" BUFFERPOOL ").append(getBpool());
        }

        String encodingSchema = getEncodingScheme();
        if (StringUtils.isNotBlank(encodingSchema)) {
            Db2ZosSchema schema = (Db2ZosSchema) getSchema();
            // The CCSID text is looked up in the schema's encoding-scheme map using the raw
            // encodingScheme value as the key.
            sb.append(" CCSID ").append(schema.getEncodingSchemeMapping().get(encodingSchema));
        }

        // Only Y gives CLOSE YES, and N, null or any other value gives CLOSE NO. The COMPRESS
        // check below follows the same rule.
        if ("Y".equals(getCloseRule())) {
            sb.append(" CLOSE YES");
        } else {
            sb.append(" CLOSE NO");
        }

        if ("Y".equals(getCompress())) {
            sb.append(" COMPRESS YES");
        } else {
            sb.append(" COMPRESS NO");
        }

        Integer dsSize = getDsSize();
        if (dsSize != null && dsSize.intValue() > 0) {
            sb.append(" DSSIZE ").append(dsSize);
        }

        Integer freePage = getFreePage();
        if (freePage != null && freePage.intValue() > 0) {
            sb.append(" FREEPAGE ").append(freePage);
        }

        Integer pctFree = getPctFree();
        if (pctFree != null && pctFree.intValue() > 0) {
            sb.append(" PCTFREE ").append(pctFree);
        }

        String gbpCache = getGbpCache();
        // A, N and S map to ALL, NONE and SYSTEM. Every other value, null included, falls through
        // to GBPCACHE CHANGED.
        if ("A".equals(gbpCache)) {
            sb.append(" GBPCACHE ALL");
        } else if ("N".equals(gbpCache)) {
            sb.append(" GBPCACHE NONE");
        } else if ("S".equals(gbpCache)) {
            sb.append(" GBPCACHE SYSTEM");
        } else {
            sb.append(" GBPCACHE CHANGED");
        }

        // Positive values are written as a number and -1 as SYSTEM, so the two checks never both
        // fire. Zero and other negative values add no LOCKMAX clause. Example: lockMax 500 gives
        // LOCKMAX 500.
        Integer lockMax = getLockMax();
        if (lockMax != null && lockMax.intValue() > 0) {
            sb.append(" LOCKMAX ").append(lockMax);
        }

        if (lockMax != null && lockMax.intValue() == -1) {
            sb.append(" LOCKMAX SYSTEM");
        }

        if (StringUtils.isNotBlank(getLockRule())) {
            // The keyword comes from lockRuleMapping, which holds the six known codes.
            sb.append(" LOCKSIZE ").append(this.getLockRuleMapping().get(getLockRule()));
        }

        // Y and N pick LOGGED or NOT LOGGED, and null adds nothing.
        if ("Y".equals(getLog())) {
            sb.append(" LOGGED");
        } else if ("N".equals(getLog())) {
            sb.append(" NOT LOGGED");
        } else if (XML_LOG_ATTR.equals(getLog())) {
            sb.append("");
        }

        Integer maxRows = getMaxRows();
        if (maxRows != null && maxRows.intValue() > 0) {
            sb.append(" MAXROWS ").append(maxRows);
        }

        Integer segSize = getSegSize();
        if (segSize != null && segSize.intValue() > 0) {
            sb.append(" SEGSIZE ").append(segSize);
        }

        // TRACKMOD defaults to YES, and only N writes TRACKMOD NO.
        if ("N".equals(getTrackMod())) {
            sb.append(" TRACKMOD NO");
        } else {
            sb.append(" TRACKMOD YES");
        }

        String vcatName = getVcatName();
        if (StringUtils.isNotBlank(vcatName)) {
            sb.append(" USING VCAT ").append(vcatName);
        }
        // PRIQTY, SECQTY and ERASE are nested under this check, so they are written only when
        // storName is non-blank. A non-blank vcatName on its own never brings them in.
        String storName = getStorName();
        if (StringUtils.isNotBlank(storName)) {
            sb.append(" USING STOGROUP ").append(storName);

            Integer pgty = getPqty();
            if (pgty != null && pgty.intValue() > 0) {
                sb.append(" PRIQTY ").append(pgty);
            }
            Integer secqtyi = getSecqtyi();
            if (secqtyi != null && secqtyi.intValue() > 0) {
                sb.append(" SECQTY ").append(secqtyi);
            }

            String eraseRule = getEraseRule();
            // Only Y or N adds an ERASE clause, and any other eraseRule value writes none.
            if ("Y".equals(eraseRule)) {
                sb.append(" ERASE YES");
            } else if ("N".equals(eraseRule)) {
                sb.append(" ERASE NO");
            }
        }

        // The statement text goes through the inherited terminate before it is wrapped. The result
        // is a one-element list holding a TABLESPACE define named by objectName.
        return Lists.newArrayList(new CreateObjectDefine(ObjectType.TABLESPACE, objectName, terminate(sb)));
    }

    /**
     * 不生成表空间级别的差异
     *
     * @param other AbstractTablespace
     * @return null
     */
    @Override
    public List<ObjectDefine> compareTo(AbstractTablespace other) {
        // Another kind of tablespace raises UnmatchedObjectTypeException before the null return is
        // reached, so a mismatched comparison fails instead of reporting nothing.
        if (!(other instanceof Db2ZosTablespace)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    /**
     * Hand-written accessor for the final map, and buildDefinition reads the map through it.
     */
    public Map<String, String> getLockRuleMapping() {
        return lockRuleMapping;
    }
}
