/*
 * Holds catalog values for one partition of a DB2 LUW index, with locality starting as LOCAL.
 * buildGrammar renders only a space and the locality, so the default gives " LOCAL". The other
 * fields pass through their accessors only. compareTo checks only that the other partition has the
 * same class.
 */
package com.veldevel.obtools.dbdiff.model.db2.luw;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;
import com.veldevel.obtools.dbdiff.exception.UnmatchedObjectTypeException;
import com.veldevel.obtools.dbdiff.exception.UnsupportedGrammarException;
import com.veldevel.obtools.dbdiff.model.AbstractIndexPartition;

import java.util.List;

public class Db2LuwIndexPartition extends AbstractIndexPartition {
    /**
     * 分区索引的作用范围，缺省为 LOCAL
     */
    private String locality = "LOCAL";
    /**
     * 索引基数
     */
    private String indCard;
    /**
     * 空叶页面的数目
     */
    private String numEmptyLeafs;
    /**
     * 索引中 RID 的数目
     */
    private String numRids;
    /**
     * 标记为删除的 RID 的数目
     */
    private String numRidsDeleted;
    /**
     * 索引页预留空闲空间的百分比
     */
    private String pctFree;
    /**
     * 页面获取对
     */
    private String pageFetchPairs;
    /**
     * 密度
     */
    private String density;
    /**
     * 索引数据是否已压缩
     * Y = 索引数据已压缩
     * N = 索引数据未压缩
     */
    private String compression;

    public Db2LuwIndexPartition(Db2LuwSchema schema) {
        super(schema);
    }

    @Override
    public StringBuilder buildGrammar() throws UnsupportedGrammarException {
        StringBuilder sb = new StringBuilder();

        // For locality "GLOBAL" the result is " GLOBAL". The leading space lets callers append the
        // grammar straight onto an existing clause.
        return sb.append(" ").append(getLocality());
    }

    @Override
    public List<ObjectDefine> compareTo(AbstractIndexPartition other) {
        // Null also fails instanceof, so a missing partition raises UnmatchedObjectTypeException
        // just as a partition from another database model does.
        if (!(other instanceof Db2LuwIndexPartition)) {
            throw new UnmatchedObjectTypeException("Raw type is not matched");
        }

        return null;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getIndCard() {
        return indCard;
    }

    public void setIndCard(String indCard) {
        this.indCard = indCard;
    }

    public String getNumEmptyLeafs() {
        return numEmptyLeafs;
    }

    public void setNumEmptyLeafs(String numEmptyLeafs) {
        this.numEmptyLeafs = numEmptyLeafs;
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

    public String getPctFree() {
        return pctFree;
    }

    public void setPctFree(String pctFree) {
        this.pctFree = pctFree;
    }

    public String getPageFetchPairs() {
        return pageFetchPairs;
    }

    public void setPageFetchPairs(String pageFetchPairs) {
        this.pageFetchPairs = pageFetchPairs;
    }

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public String getCompression() {
        return compression;
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }
}
