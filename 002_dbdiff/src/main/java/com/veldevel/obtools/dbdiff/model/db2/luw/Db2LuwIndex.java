/*
 * Models one DB2 LUW index as a set of catalog attributes and turns it into a CREATE INDEX
 * statement. buildDefinition writes the head: CREATE, an optional uniqueness word, the qualified
 * index name, ON, the table and the joined column list, using helpers inherited from the
 * superclass. It then appends the tail from appendIndexOptions, which turns the partition flag,
 * XML pattern, index type, space settings and one-letter codes into clauses. The two code-to-text
 * maps feed safetyMapping for the page split and statistics codes. buildDefinition and
 * appendIndexOptions read none of the statistics fields (leaf counts, key cardinalities, cluster
 * ratios and so on), which only pass through their accessors.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.compare.result.ChangeInfo;
import com.veldevel.obtools.dbdiff.compare.result.CreateObjectDefine;
import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndex;
import com.veldevel.obtools.dbdiff.model.db2.AbstractDb2Index;
import com.veldevel.obtools.dbdiff.utils.ChangeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The uniqueness mapping, column joining, name getters and terminate used below are inherited, not
 * declared here. Many catalog values are held as String even where they are numbers, so they are
 * never parsed here.
 */
public class Db2LuwIndex extends AbstractDb2Index {
    /**
     * 所有者类型
     */
    private String ownerType;
    /**
     * 是否为支持约束而转换为唯一索引
     */
    private String madeUnique;
    /**
     * 惟一列的数目
     */
    private String uniqueColCount;

    /**
     * 条目类型
     */
    private String entryType;

    /**
     * 索引页预留空闲空间的百分比
     */
    private Integer pctFree;
    /**
     * 索引 ID
     */
    private String iid;
    /**
     * 叶页面的数目；如果未收集统计信息，则为 -1
     */
    private String nLeaf;
    /**
     * 索引树中级别的数目；如果未收集统计信息，则为 -1
     */
    private String nLevels;
    /**
     * 第一列中不同键值的数目
     */
    private String firstKeyCard;
    /**
     * 前两列中不同键值的数目
     */
    private String first2KeyCard;
    /**
     * 前三列中不同键值的数目
     */
    private String first3KeyCard;
    /**
     * 前四列中不同键值的数目
     */
    private String first4KeyCard;
    /**
     * 所有列中不同键值的数目
     */
    private String fullKeyCard;
    /**
     * 数据相对索引的聚簇程度
     */
    private String clusterRatio;
    /**
     * CLUSTERRATIO 的更详细度量
     */
    private String clusterFactor;
    /**
     * 按索引键顺序存放的叶页数目
     */
    private String sequentialPages;
    /**
     * 密度
     */
    private String density;
    /**
     * 是否为用户定义的索引
     */
    private String userDefined;
    /**
     * 是否为系统所需的索引
     */
    private String systemRequired;
    /**
     * 索引创建的时间
     */
    private String createTime;
    /**
     * 最近一次收集统计信息的时间
     */
    private String statsTime;
    /**
     * 页面获取对
     */
    private String pageFetchPairs;
    /**
     * 最小 PCTUSED 值
     */
    private Integer minPctUsed;

    /**
     * 索引允许逆向扫描的指示符
     * Y = 扫描可以逆向
     * N = 扫描不可逆向
     */
    private String reverseScans;
    /**
     * 内部格式
     */
    private String internalFormat;
    /**
     * 索引数据是否已压缩
     * Y = 索引数据已压缩
     * N = 索引数据未压缩
     */
    private String compression;
    /**
     * 索引扩展的模式名
     */
    private String ieSchema;
    /**
     * 索引扩展的名称
     */
    private String ieName;
    /**
     * 索引扩展的参数
     */
    private String ieArguments;
    /**
     * 索引对象标识符
     */
    private String indexObjectId;
    /**
     * 索引中 RID 的数目
     */
    private String numRids;
    /**
     * 标记为删除的 RID 的数目
     */
    private String numRidsDeleted;
    /**
     * 空叶页面的数目
     */
    private String numEmptyLeafs;

    /**
     * 平均随机获取页数
     */
    private String averageRandomFetchPages;
    /**
     * 平均随机页数
     */
    private String averageRandomPages;
    /**
     * 平均顺序间隔
     */
    private String averageSequenceGap;
    /**
     * 平均顺序获取间隔
     */
    private String averageSequenceFetchGap;
    /**
     * 平均顺序页数
     */
    private String averageSequencePages;
    /**
     * 平均顺序获取页数
     */
    private String averageSequenceFetchPages;
    /**
     * 存放索引的表空间的名称
     */
    private String tbSpace;
    /**
     * 第二级空闲页百分比
     */
    private Integer level2PctFree;
    /**
     * 页拆分方式
     * L - PAGE SPLIT LOW
     * H - PAGE SPLIT HIGH
     */
    private String pageSplit;

    /**
     * 分区平均聚簇比
     */
    private String avgPartitionClusterRatio;
    /**
     * 分区平均聚簇因子
     */
    private String avgPartitionClusterFactor;
    /**
     * 分区平均页面获取对
     */
    private String avgPartitionPageFetchPairs;

    /**
     * 索引压缩节省页面的百分比
     */
    private String pctPagesSaved;
    /**
     * 数据分区聚簇因子
     */
    private String dataPartitionClusterFactor;
    /**
     * 索引基数
     */
    private String indCard;
    /**
     * 叶级键的平均大小
     */
    private String avgLeafKeySize;
    /**
     * 非叶级键的平均大小
     */
    private String avgNleafKeySize;
    /**
     * OS 页指针的大小
     */
    private String osPtrSize;
    /**
     * 索引统计信息收集方式
     * Y - COLLECT STATISTICS
     * S - COLLECT SAMPLED DETAILED STATISTICS
     * D - COLLECT UNSAMPLED DETAILED STATISTICS
     */
    private String collectStatistcs;
    /**
     * 最后一次使用索引的日期
     */
    private String lastUsed;
    /**
     * 期间名称
     */
    private String periodName;
    /**
     * 期间策略
     */
    private String periodPolicy;
    /**
     * 是否使用 WITHOUT OVERLAPS 创建
     */
    private String madeWithoutOverlaps;
    /**
     * Only the exact value "N" makes appendIndexOptions emit EXCLUDE NULL KEYS. "Y", null or any
     * other text adds nothing.
     */
    private String nullkeys;
    /**
     * 表达式索引的函数路径
     */
    private String funcPath;

    private String viewSchema;
    private String viewName;
    private String envStringUnits;
    private String collationSchema;
    private String collationName;
    private String pindName;
    private String pindId;
    private String typeModel;
    /**
     * Used only when xmlPattern is not blank, as the SQL type after AS SQL. length and scale then
     * decide the parenthesised suffix.
     */
    private String dataType;
    private String hashed;
    private Integer length;
    private Integer scale;
    private String xmlPatternId;
    private String xmlPattern;
    /**
     * When false, appendIndexOptions writes no partition clause at all, whatever indexPartition
     * holds.
     */
    private boolean tablePartitioned;

    /**
     * appendIndexOptions only checks whether this is null. Its locality and statistics do not
     * reach the index statement built here.
     */
    private Db2LuwIndexPartition indexPartition;
    /**
     * Maps the pageSplit code L or H to its clause text. Each value starts with a space so it can
     * be appended straight after the previous clause. The map belongs to this instance, as an
     * anonymous HashMap subclass filled in its initializer block.
     */
    private final Map<String, String> pageSplitMapping = new HashMap<String, String>() {
        // Needed because the anonymous subclass inherits Serializable from HashMap.
        private static final long serialVersionUID = -7628907154462652588L;

        {
            put("L", " PAGE SPLIT LOW");
            put("H", " PAGE SPLIT HIGH");
        }
    };
    /**
     * Maps the collectStatistcs codes Y, S and D to their clause texts, each with a leading space,
     * in the same way as pageSplitMapping.
     */
    private final Map<String, String> collectStatistcsMapping = new HashMap<String, String>() {
        private static final long serialVersionUID = 871868581512925309L;

        {
            put("Y", " COLLECT STATISTICS");
            put("S", " COLLECT SAMPLED DETAILED STATISTICS");
            put("D", " COLLECT UNSAMPLED DETAILED STATISTICS");
        }
    };

    /**
     * The schema is handed to the superclass. Every attribute starts unset and is filled through
     * the setters before buildDefinition runs.
     */
    public Db2LuwIndex(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public List<ObjectDefine> buildDefinition() throws UnsupportedGrammarException {
        // The statement starts as bare CREATE. Every later piece brings its own leading space, so
        // no separators are added between pieces.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE");

        /*
        是否唯一索引
         */
        sb.append(safetyMapping(getUniqueRuleMapping(), getUniqueness()));

        // The uniqueness code is checked against the same map used on the line above. Only a code
        // that is a key there also calls addUniqueAttribute; an absent or unknown code adds no
        // unique attribute.
        if (getUniqueRuleMapping().containsKey(getUniqueness())) {
            addUniqueAttribute();
        }

        // The schema-qualified name goes into the statement and into the discard warning. The
        // simple name is used for the result object.
        String indexName = getSchemaIndexName();
        sb.append(" INDEX ").append(indexName).append(" ON ");
        // 索引列
        StringBuilder indexColumns = joinIndexColumns();

        // With no index columns no DDL is produced. A DISCARD warning is logged under
        // ObjectType.TABLE with getSchemaObjectName(), and an empty list is returned, so callers
        // must accept zero definitions.
        if (indexColumns.length() == 0) {
            ChangeUtils.warn(ObjectType.TABLE, getSchemaObjectName(), ChangeInfo.ChangeType.DISCARD,
                "CREATE INDEX " + indexName + " ... -> [NULL]");
            return new ArrayList<ObjectDefine>();
        }
        // 表
        sb.append(getDefinitionSchemaObjectName()).append(indexColumns);

        // DB2 索引属性设置
        sb.append(appendIndexOptions());

        // On success the list holds exactly one CreateObjectDefine of type INDEX, carrying the
        // index type, the unqualified name and the terminated statement.
        return Lists.newArrayList(
            new CreateObjectDefine(ObjectType.INDEX, getIndexType(),
                getSimpleIndexName(), terminate(sb))
        );
    }

    /**
     * Builds the clause tail that follows the column list, always in this order: partitioning, XML
     * key, CLUSTER, PCTFREE, LEVEL2 PCTFREE, MINPCTUSED, reverse scans, page split, statistics,
     * compression, null keys. For example, pctFree 10, level2PctFree 0, minPctUsed null and
     * reverseScans "N" give " PCTFREE 10 DISALLOW REVERSE SCANS", followed by whatever the two
     * mapped codes add.
     */
    protected StringBuilder appendIndexOptions() {
        StringBuilder sb = new StringBuilder();
        Db2LuwIndexPartition partition = getIndexPartition();

        // PARTITIONED 子句
        if (isTablePartitioned()) {
            // On a partitioned table the choice depends only on whether a partition object is
            // attached: present gives PARTITIONED, null gives NOT PARTITIONED.
            if (partition != null) {
                sb.append(" PARTITIONED");
            } else {
                sb.append(" NOT PARTITIONED");
            }
        }

        String xmlPattern = getXmlPattern();
        // A blank or null pattern skips the whole XML clause, including the data type, length and
        // scale. Otherwise the pattern is placed as is between single quotes, followed by AS SQL
        // and the data type.
        if (StringUtils.isNotBlank(xmlPattern)) {
            sb.append(" GENERATE KEY USING XMLPATTERN ");
            sb.append("'").append(xmlPattern).append("'");
            sb.append(" AS SQL ").append(getDataType());
            Integer length = getLength();

            // A positive length adds the suffix: length 20 with scale 0 gives (20), and length 10
            // with scale 2 gives (10,2). A null or non-positive length omits the suffix even when
            // a scale is set.
            if (length != null && length > 0) {
                sb.append("(").append(length);
                Integer scale = getScale();
                if (scale != null && scale > 0) {
                    sb.append(",").append(scale);
                }
                sb.append(")");
            }
        }

        // 聚簇索引
        if ("CLUS".equals(getIndexType())) {
            // Only the exact index type code "CLUS" produces CLUSTER; other codes add nothing
            // here.
            sb.append(" CLUSTER");
        }

        // PCTFREE is written for zero too (the test is >= 0), so an explicit PCTFREE 0 survives. A
        // null or negative value omits it.
        Integer pctFree = getPctFree();
        // 索引叶预留空间
        if (pctFree != null && pctFree >= 0) {
            sb.append(" PCTFREE ").append(pctFree);
        }
        // 索引中间节点预留空间
        Integer level2PctFree = getLevel2PctFree();
        // Unlike PCTFREE, zero is omitted here: only values above zero produce LEVEL2 PCTFREE.
        if (level2PctFree != null && level2PctFree > 0) {
            sb.append(" LEVEL2 PCTFREE ").append(level2PctFree);
        }
        // 叶页最小使用百分比
        Integer minPctUsed = getMinPctUsed();
        // MINPCTUSED follows the same rule: null or zero writes nothing.
        if (minPctUsed != null && minPctUsed > 0) {
            sb.append(" MINPCTUSED ").append(minPctUsed);
        }
        // 是否允许索引反向扫描
        if ("N".equals(getReverseScans())) {
            // Only "N" emits the clause. "Y", null or other text adds nothing, and the comparison
            // is case-sensitive.
            sb.append(" DISALLOW REVERSE SCANS");
        }
        // 页拆分方式
        sb.append(safetyMapping(getPageSplitMapping(), getPageSplit()));

        // 索引统计方式
        sb.append(safetyMapping(getCollectStatistcsMapping(), getCollectStatistcs()));

        // 是否压缩索引
        if ("Y".equals(getCompression())) {
            // Only "Y" adds COMPRESS YES. "N" adds nothing rather than an explicit COMPRESS NO.
            sb.append(" COMPRESS YES");
        }

        // 是否排除空值键
        if ("N".equals(getNullkeys())) {
            // Placed last, so EXCLUDE NULL KEYS always ends the tail when present.
            sb.append(" EXCLUDE NULL KEYS");
        }
        // A new builder is returned on each call, and buildDefinition appends it after the column
        // list.
        return sb;
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndex other) {
        // The other index must be a Db2LuwIndex. Any other AbstractIndex subclass, and null (which
        // fails instanceof), raises UnmatchedObjectTypeException before any comparison.
        if (!(other instanceof Db2LuwIndex)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getMadeUnique() {
        return madeUnique;
    }

    public void setMadeUnique(String madeUnique) {
        this.madeUnique = madeUnique;
    }

    public String getUniqueColCount() {
        return uniqueColCount;
    }

    public void setUniqueColCount(String uniqueColCount) {
        this.uniqueColCount = uniqueColCount;
    }

    public String getEntryType() {
        return entryType;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    /**
     * Integer rather than String because appendIndexOptions tests its range before writing
     * PCTFREE.
     */
    public Integer getPctFree() {
        return pctFree;
    }

    /**
     * Null or a negative value makes appendIndexOptions leave PCTFREE out; zero and above are
     * written.
     */
    public void setPctFree(Integer pctFree) {
        this.pctFree = pctFree;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getNLeaf() {
        return nLeaf;
    }

    public void setNLeaf(String nLeaf) {
        this.nLeaf = nLeaf;
    }

    public String getNLevels() {
        return nLevels;
    }

    public void setNLevels(String nLevels) {
        this.nLevels = nLevels;
    }

    public String getFirstKeyCard() {
        return firstKeyCard;
    }

    public void setFirstKeyCard(String firstKeyCard) {
        this.firstKeyCard = firstKeyCard;
    }

    public String getFirst2KeyCard() {
        return first2KeyCard;
    }

    public void setFirst2KeyCard(String first2KeyCard) {
        this.first2KeyCard = first2KeyCard;
    }

    public String getFirst3KeyCard() {
        return first3KeyCard;
    }

    public void setFirst3KeyCard(String first3KeyCard) {
        this.first3KeyCard = first3KeyCard;
    }

    public String getFirst4KeyCard() {
        return first4KeyCard;
    }

    public void setFirst4KeyCard(String first4KeyCard) {
        this.first4KeyCard = first4KeyCard;
    }

    public String getFullKeyCard() {
        return fullKeyCard;
    }

    public void setFullKeyCard(String fullKeyCard) {
        this.fullKeyCard = fullKeyCard;
    }

    public String getClusterRatio() {
        return clusterRatio;
    }

    public void setClusterRatio(String clusterRatio) {
        this.clusterRatio = clusterRatio;
    }

    public String getClusterFactor() {
        return clusterFactor;
    }

    public void setClusterFactor(String clusterFactor) {
        this.clusterFactor = clusterFactor;
    }

    public String getSequentialPages() {
        return sequentialPages;
    }

    public void setSequentialPages(String sequentialPages) {
        this.sequentialPages = sequentialPages;
    }

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public String getUserDefined() {
        return userDefined;
    }

    public void setUserDefined(String userDefined) {
        this.userDefined = userDefined;
    }

    public String getSystemRequired() {
        return systemRequired;
    }

    public void setSystemRequired(String systemRequired) {
        this.systemRequired = systemRequired;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStatsTime() {
        return statsTime;
    }

    public void setStatsTime(String statsTime) {
        this.statsTime = statsTime;
    }

    public String getPageFetchPairs() {
        return pageFetchPairs;
    }

    public void setPageFetchPairs(String pageFetchPairs) {
        this.pageFetchPairs = pageFetchPairs;
    }

    public Integer getMinPctUsed() {
        return minPctUsed;
    }

    public void setMinPctUsed(Integer minPctUsed) {
        this.minPctUsed = minPctUsed;
    }

    public String getReverseScans() {
        return reverseScans;
    }

    /**
     * Only "N" changes the generated statement, producing DISALLOW REVERSE SCANS.
     */
    public void setReverseScans(String reverseScans) {
        this.reverseScans = reverseScans;
    }

    public String getInternalFormat() {
        return internalFormat;
    }

    public void setInternalFormat(String internalFormat) {
        this.internalFormat = internalFormat;
    }

    public String getCompression() {
        return compression;
    }

    /**
     * Only "Y" changes the generated statement, producing COMPRESS YES.
     */
    public void setCompression(String compression) {
        this.compression = compression;
    }

    public String getIeSchema() {
        return ieSchema;
    }

    public void setIeSchema(String ieSchema) {
        this.ieSchema = ieSchema;
    }

    public String getIeName() {
        return ieName;
    }

    public void setIeName(String ieName) {
        this.ieName = ieName;
    }

    public String getIeArguments() {
        return ieArguments;
    }

    public void setIeArguments(String ieArguments) {
        this.ieArguments = ieArguments;
    }

    public String getIndexObjectId() {
        return indexObjectId;
    }

    public void setIndexObjectId(String indexObjectId) {
        this.indexObjectId = indexObjectId;
    }

    public String getNumRids() {
        return numRids;
    }

    public void setNumRids(String numRids) {
        this.numRids = numRids;
    }

    public String getNumRidsDeleted() {
        return numRidsDeleted;
    }

    public void setNumRidsDeleted(String numRidsDeleted) {
        this.numRidsDeleted = numRidsDeleted;
    }

    public String getNumEmptyLeafs() {
        return numEmptyLeafs;
    }

    public void setNumEmptyLeafs(String numEmptyLeafs) {
        this.numEmptyLeafs = numEmptyLeafs;
    }

    public String getAverageRandomFetchPages() {
        return averageRandomFetchPages;
    }

    public void setAverageRandomFetchPages(String averageRandomFetchPages) {
        this.averageRandomFetchPages = averageRandomFetchPages;
    }

    public String getAverageRandomPages() {
        return averageRandomPages;
    }

    public void setAverageRandomPages(String averageRandomPages) {
        this.averageRandomPages = averageRandomPages;
    }

    public String getAverageSequenceGap() {
        return averageSequenceGap;
    }

    public void setAverageSequenceGap(String averageSequenceGap) {
        this.averageSequenceGap = averageSequenceGap;
    }

    public String getAverageSequenceFetchGap() {
        return averageSequenceFetchGap;
    }

    public void setAverageSequenceFetchGap(String averageSequenceFetchGap) {
        this.averageSequenceFetchGap = averageSequenceFetchGap;
    }

    public String getAverageSequencePages() {
        return averageSequencePages;
    }

    public void setAverageSequencePages(String averageSequencePages) {
        this.averageSequencePages = averageSequencePages;
    }

    public String getAverageSequenceFetchPages() {
        return averageSequenceFetchPages;
    }

    public void setAverageSequenceFetchPages(String averageSequenceFetchPages) {
        this.averageSequenceFetchPages = averageSequenceFetchPages;
    }

    public String getTbSpace() {
        return tbSpace;
    }

    public void setTbSpace(String tbSpace) {
        this.tbSpace = tbSpace;
    }

    public Integer getLevel2PctFree() {
        return level2PctFree;
    }

    /**
     * Values above zero are written as LEVEL2 PCTFREE; null or zero omits the clause.
     */
    public void setLevel2PctFree(Integer level2PctFree) {
        this.level2PctFree = level2PctFree;
    }

    public String getPageSplit() {
        return pageSplit;
    }

    /**
     * Expected codes are L and H, the keys of pageSplitMapping, and the value is passed to
     * safetyMapping with that map.
     */
    public void setPageSplit(String pageSplit) {
        this.pageSplit = pageSplit;
    }

    public String getAvgPartitionClusterRatio() {
        return avgPartitionClusterRatio;
    }

    public void setAvgPartitionClusterRatio(String avgPartitionClusterRatio) {
        this.avgPartitionClusterRatio = avgPartitionClusterRatio;
    }

    public String getAvgPartitionClusterFactor() {
        return avgPartitionClusterFactor;
    }

    public void setAvgPartitionClusterFactor(String avgPartitionClusterFactor) {
        this.avgPartitionClusterFactor = avgPartitionClusterFactor;
    }

    public String getAvgPartitionPageFetchPairs() {
        return avgPartitionPageFetchPairs;
    }

    public void setAvgPartitionPageFetchPairs(String avgPartitionPageFetchPairs) {
        this.avgPartitionPageFetchPairs = avgPartitionPageFetchPairs;
    }

    public String getPctPagesSaved() {
        return pctPagesSaved;
    }

    public void setPctPagesSaved(String pctPagesSaved) {
        this.pctPagesSaved = pctPagesSaved;
    }

    public String getDataPartitionClusterFactor() {
        return dataPartitionClusterFactor;
    }

    public void setDataPartitionClusterFactor(String dataPartitionClusterFactor) {
        this.dataPartitionClusterFactor = dataPartitionClusterFactor;
    }

    public String getIndCard() {
        return indCard;
    }

    public void setIndCard(String indCard) {
        this.indCard = indCard;
    }

    public String getAvgLeafKeySize() {
        return avgLeafKeySize;
    }

    public void setAvgLeafKeySize(String avgLeafKeySize) {
        this.avgLeafKeySize = avgLeafKeySize;
    }

    public String getAvgNleafKeySize() {
        return avgNleafKeySize;
    }

    public void setAvgNleafKeySize(String avgNleafKeySize) {
        this.avgNleafKeySize = avgNleafKeySize;
    }

    public String getOsPtrSize() {
        return osPtrSize;
    }

    public void setOsPtrSize(String osPtrSize) {
        this.osPtrSize = osPtrSize;
    }

    public String getCollectStatistcs() {
        return collectStatistcs;
    }

    /**
     * Expected codes are Y, S and D, the keys of collectStatistcsMapping, and the value is
     * resolved through safetyMapping.
     */
    public void setCollectStatistcs(String collectStatistcs) {
        this.collectStatistcs = collectStatistcs;
    }

    public String getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(String lastUsed) {
        this.lastUsed = lastUsed;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public String getPeriodPolicy() {
        return periodPolicy;
    }

    public void setPeriodPolicy(String periodPolicy) {
        this.periodPolicy = periodPolicy;
    }

    public String getMadeWithoutOverlaps() {
        return madeWithoutOverlaps;
    }

    public void setMadeWithoutOverlaps(String madeWithoutOverlaps) {
        this.madeWithoutOverlaps = madeWithoutOverlaps;
    }

    public String getNullkeys() {
        return nullkeys;
    }

    /**
     * Set to "N" to have EXCLUDE NULL KEYS appended.
     */
    public void setNullkeys(String nullkeys) {
        this.nullkeys = nullkeys;
    }

    public String getFuncPath() {
        return funcPath;
    }

    public void setFuncPath(String funcPath) {
        this.funcPath = funcPath;
    }

    public String getViewSchema() {
        return viewSchema;
    }

    public void setViewSchema(String viewSchema) {
        this.viewSchema = viewSchema;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getEnvStringUnits() {
        return envStringUnits;
    }

    public void setEnvStringUnits(String envStringUnits) {
        this.envStringUnits = envStringUnits;
    }

    public String getCollationSchema() {
        return collationSchema;
    }

    public void setCollationSchema(String collationSchema) {
        this.collationSchema = collationSchema;
    }

    public String getCollationName() {
        return collationName;
    }

    public void setCollationName(String collationName) {
        this.collationName = collationName;
    }

    public String getPindName() {
        return pindName;
    }

    public void setPindName(String pindName) {
        this.pindName = pindName;
    }

    public String getPindId() {
        return pindId;
    }

    public void setPindId(String pindId) {
        this.pindId = pindId;
    }

    public String getTypeModel() {
        return typeModel;
    }

    public void setTypeModel(String typeModel) {
        this.typeModel = typeModel;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getHashed() {
        return hashed;
    }

    public void setHashed(String hashed) {
        this.hashed = hashed;
    }

    public Integer getLength() {
        return length;
    }

    /**
     * Only a positive length is written, in parentheses after the XML key data type.
     */
    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getScale() {
        return scale;
    }

    /**
     * Read only when length is positive, and only a positive scale is written after the comma.
     */
    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public String getXmlPatternId() {
        return xmlPatternId;
    }

    public void setXmlPatternId(String xmlPatternId) {
        this.xmlPatternId = xmlPatternId;
    }

    public String getXmlPattern() {
        return xmlPattern;
    }

    /**
     * Setting a non-blank pattern turns on the GENERATE KEY USING XMLPATTERN clause, which also
     * reads dataType, length and scale.
     */
    public void setXmlPattern(String xmlPattern) {
        this.xmlPattern = xmlPattern;
    }

    public boolean isTablePartitioned() {
        return tablePartitioned;
    }

    /**
     * Must be true for any PARTITIONED or NOT PARTITIONED clause to be written.
     */
    public void setTablePartitioned(boolean tablePartitioned) {
        this.tablePartitioned = tablePartitioned;
    }

    public Db2LuwIndexPartition getIndexPartition() {
        return indexPartition;
    }

    /**
     * Only null versus non-null matters to appendIndexOptions, and only when tablePartitioned is
     * true.
     */
    public void setIndexPartition(Db2LuwIndexPartition indexPartition) {
        this.indexPartition = indexPartition;
    }

    /**
     * Returns this instance's own map, not a copy, so entries a caller adds or removes change the
     * page split text appendIndexOptions emits.
     */
    public Map<String, String> getPageSplitMapping() {
        return pageSplitMapping;
    }

    /**
     * Also the live map, so changes made by a caller affect the statistics clause of later builds.
     */
    public Map<String, String> getCollectStatistcsMapping() {
        return collectStatistcsMapping;
    }
}
