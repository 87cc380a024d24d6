package com.alipay.oceanbase.obproxy.data.partition;

import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.util.CommonUtils;

import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * HASH partitioning: the integer value of the expression modulo the partition count, with
 * partSpace above bit 28 as for KEY partitioning. partSpace 0, partNum 4 and value -7 give 3.
 */
public class ObHashPartDesc extends ObPartDesc {
    private static final Log logger    = LogFactory.getLog("commonLogger");

    private int              partSpace = 0;
    private int              partNum   = 0;

    public ObHashPartDesc() {
        setPartFuncType(ObPartFuncType.HASH);
    }

    public void setPartSpace(int partSpace) {
        this.partSpace = partSpace;
    }

    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    @Override
    public Long getRandomPartId() {
        return partNum > 0 ? toPartId(CommonUtils.getRandomNum(0, partNum)) : null;
    }

    /**
     * Takes a Number or the text of an integer; anything else gives null.
     */
    @Override
    public Long getPartId(Object value) {
        Long longValue = null;
        if (value instanceof Number) {
            longValue = ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                longValue = Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                logger.warn(String.format("not an integer for hash partition, value=%s", value));
            }
        }
        if (null == longValue || partNum <= 0) {
            return null;
        }
        return toPartId(Math.abs(longValue % partNum));
    }

    /**
     * The hash expression is a single value, so only the first one is used.
     */
    @Override
    public Long getPartId(List<Object> values) {
        if (null == values || values.isEmpty()) {
            return null;
        }
        return getPartId(values.get(0));
    }

    private Long toPartId(long index) {
        return ((long) partSpace << ObPartConstants.PART_ID_BITNUM) | index;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("partSpace", partSpace).append("partNum", partNum)
            .append("partFuncType", getPartFuncType()).append("partExpr", getPartExpr()).toString();
    }
}
