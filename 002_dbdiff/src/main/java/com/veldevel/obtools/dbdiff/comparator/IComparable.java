package com.veldevel.obtools.dbdiff.comparator;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;

import java.util.List;

/**
 * 当前对象与目标对象的比较
 */
public interface IComparable<T extends IComparable<?>> {
    /**
     * 当前对象与目标对象的比较
     *
     * @param target 目标对象
     * @return 差异对象定义列表
     */
    List<ObjectDefine> compareTo(T target);
}
