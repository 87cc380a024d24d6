package com.veldevel.obtools.dbdiff.comparator;

import com.veldevel.obtools.dbdiff.compare.result.ObjectDefine;

import java.util.List;

/**
 * 数据库对象比较器
 */
public interface DatabaseComparator {
    /**
     * 数据库对象转换
     *
     * @return 差异对象定义列表
     */
    List<ObjectDefine> convert();

    /**
     * 数据库对象比较
     *
     * @return 差异对象定义列表
     */
    List<ObjectDefine> compare();
}
