/*
 * Wraps the id-to-SQL map built by XmlParser and answers lookups by id, failing when an id has no
 * usable statement.
 */
package com.veldevel.obtools.dbdiff.xmlparser;

import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.exception.InvalidStatementException;

import java.util.Map;

public class SqlMapper {

    private final Map<String, String> sqlMap;

    public SqlMapper(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }

    /**
     * A missing id and a blank stored statement both throw InvalidStatementException, so callers
     * never receive null.
     */
    public String getSql(String sqlId) {
        String sql = sqlMap.get(sqlId);
        if (StringUtils.isBlank(sql)) {
            throw new InvalidStatementException("sql is null, SqlId=" + sqlId);
        }
        return sql;
    }

}
