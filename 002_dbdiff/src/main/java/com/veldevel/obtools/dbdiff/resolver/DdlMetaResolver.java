package com.veldevel.obtools.dbdiff.resolver;

import com.veldevel.obtools.dbdiff.exception.AntlrGrammarException;

/**
 * DDL meta 信息处理器
 */
public interface DdlMetaResolver {

    /**
     * 解析 ddl 的meta元数据信息
     *
     * @param ddl DDL 语句
     * @throws AntlrGrammarException 解析异常
     */
    void resolveMetaData(String ddl) throws AntlrGrammarException;

}
