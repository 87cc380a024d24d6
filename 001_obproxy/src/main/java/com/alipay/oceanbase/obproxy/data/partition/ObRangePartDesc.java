package com.alipay.oceanbase.obproxy.data.partition;

import com.alipay.oceanbase.obproxy.data.ObComparableKV;
import com.alipay.oceanbase.obproxy.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * RANGE partitioning: each partition holds the values below its upper bound and not below the
 * previous one. With bounds 10, 20 and MAXVALUE, the value 10 lies in the second partition and
 * 1000 in the third.
 */
public class ObRangePartDesc extends ObPartDesc {
    private ArrayList<ObObjType>                             types  = null;
    /** Upper bounds in ascending order, each with its partition id. */
    private ArrayList<ObComparableKV<ObPartitionKey, Long>> bounds = null;

    public ObRangePartDesc() {
        setPartFuncType(ObPartFuncType.RANGE);
    }

    public ArrayList<ObObjType> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<ObObjType> types) {
        this.types = types;
    }

    /**
     * The bounds must be sorted ascending.
     */
    public void setBounds(ArrayList<ObComparableKV<ObPartitionKey, Long>> bounds) {
        this.bounds = bounds;
    }

    @Override
    public Long getRandomPartId() {
        if (null == bounds || bounds.isEmpty()) {
            return null;
        }
        return bounds.get(CommonUtils.getRandomNum(0, bounds.size())).value;
    }

    /**
     * The id of the first partition whose upper bound is above the values; null when the values
     * do not convert to the column types or lie at or above the last bound.
     */
    @Override
    public Long getPartId(List<Object> values) {
        ObPartitionKey key = ObPartitionKey.getObPartitionKey(types, values);
        if (null == key || null == bounds) {
            return null;
        }
        for (ObComparableKV<ObPartitionKey, Long> bound : bounds) {
            if (key.compareTo(bound.key) < 0) {
                return bound.value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("partFuncType", getPartFuncType())
            .append("partExpr", getPartExpr()).append("types", types).append("bounds", bounds)
            .toString();
    }
}
