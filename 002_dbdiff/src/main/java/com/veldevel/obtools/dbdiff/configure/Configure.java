package com.veldevel.obtools.dbdiff.configure;

import com.veldevel.obtools.common.collect.Sets;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.enums.DbType;
import com.veldevel.obtools.dbdiff.enums.ObjectType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.NonNull;

public class Configure {

    /** The comparison parameters */
    private Global global;

    /** The database type */
    private final DbType dbType;

    /** The mode of the database type */
    private final String dbTypeMode;

    private final String schemaName;

    private DataSource dataSource;

    /** The object types to include, never null. */
    private Set<String> includeObjectTypes;

    /** Whether to ignore cyclic dependencies */
    private boolean ignoreCycleReference;

    /** Whether to ignore inspections */
    private boolean ignoreCheckReference;

    /** The config of blacklist */
    private final Map<ObjectType, Set<String>> blackListMap = new HashMap<>();

    /** The config of whitelist */
    private final Map<ObjectType, Set<String>> whiteListMap = new HashMap<>();

    /**
     * Leaves dbTypeMode unset, and starts with no data source and no object types to include.
     */
    public Configure(@NonNull Global global, @NonNull DbType dbType, @NonNull String schemaName) {
        this(global, dbType, schemaName, null, null);
    }

    public Configure(
            @NonNull Global global, @NonNull DbType dbType, @NonNull String schemaName,
            DataSource dataSource, Set<String> includeObjectTypes) {
        this(global, dbType, null, schemaName, dataSource, includeObjectTypes);
    }

    public Configure(
            @NonNull Global global,
            @NonNull DbType dbType,
            final String dbTypeMode,
            @NonNull String schemaName,
            DataSource dataSource, Set<String> includeObjectTypes) {
        this.global = global;
        this.dbType = dbType;
        this.dbTypeMode = dbTypeMode;
        this.dataSource = dataSource;
        this.schemaName = schemaName;
        // A null set becomes an empty modifiable set, so includeObjectTypes is never null.
        this.includeObjectTypes = includeObjectTypes == null ? new HashSet<>() : includeObjectTypes;
    }


    /**
     * Used to configure blacklist rules.
     *
     * <p>For example, the format is
     * <pre>
     *     {
     *         TABLE: [table1, table2],
     *     }
     * </pre>
     * </p>
     * <p>Blank names are removed before the rules are added.</p>
     *
     * @param blackListMap the blacklist map
     */
    public void setBlackListMap(Map<ObjectType, Set<String>> blackListMap) {
        // putAll replaces any rules already held for the same object type rather than merging the
        // names. Blank names are removed from the caller's own sets, so those sets must be
        // modifiable.
        this.blackListMap.putAll(removeEmpty(blackListMap));
    }

    /**
     * Used to configure whitelist rules, the configuration format is the same as blacklist.
     *
     * @param whiteListMap The whitelist config.
     */
    public void setWhiteListMap(Map<ObjectType, Set<String>> whiteListMap) {
        this.whiteListMap.putAll(removeEmpty(whiteListMap));
    }

    /**
     * Returns the value of the filter condition,
     * one of `IN`, `NOT IN`, `IS NOT NULL` or `IS NULL`.
     *
     * @param objectType The object type like TABLE.
     * @return The filter string, like `IN (?,?)`.
     */
    public String getFilterString(ObjectType objectType) {
        // Both lists are copied so that removeAll below never changes the stored rules.
        Set<String> whitelist = Sets.newHashSet(whiteListMap.getOrDefault(objectType, Sets.newHashSet()));
        Set<String> blacklist = Sets.newHashSet(blackListMap.getOrDefault(objectType, Sets.newHashSet()));

        // With no whitelist, the blacklist alone decides. With neither list, no filter applies.
        if (CollectionUtils.isEmpty(whitelist)) {
            if (CollectionUtils.isEmpty(blacklist)) {
                return "IS NOT NULL";
            }
            return "NOT IN (" + joinValueString(blacklist) + ")";
        }

        // The whitelist minus the blacklist is used. For example, whitelist {t1, t2} and blacklist
        // {t2} give "IN (?)".
        if (CollectionUtils.isNotEmpty(blacklist)) {
            whitelist.removeAll(blacklist);
            // If the blacklist removes every whitelisted name, the result is "IS NULL", which
            // matches no object.
            if (CollectionUtils.isEmpty(whitelist)) {
                return "IS NULL";
            }
        }
        return "IN (" + joinValueString(whitelist) + ")";
    }

    /**
     * Returns the configured filter dimensions.
     *
     * @param objectType The object type, like TABLE.
     * @return The set of objects, empty when no filter applies.
     */
    public Set<String> getFilterValue(ObjectType objectType) {
        // This must follow the same branches as getFilterString. The size of the returned set
        // equals the number of placeholders that method produces, one value per "?".
        Set<String> whitelist = Sets.newHashSet(whiteListMap.getOrDefault(objectType, Sets.newHashSet()));
        Set<String> blacklist = Sets.newHashSet(blackListMap.getOrDefault(objectType, Sets.newHashSet()));

        if (CollectionUtils.isEmpty(whitelist)) {
            if (CollectionUtils.isEmpty(blacklist)) {
                return Collections.emptySet();
            }
            return blacklist;
        }

        if (CollectionUtils.isNotEmpty(blacklist)) {
            whitelist.removeAll(blacklist);
            if (CollectionUtils.isEmpty(whitelist)) {
                return Collections.emptySet();
            }
        }
        return whitelist;
    }

    /**
     * Each element becomes one placeholder, so three names give "?,?,?". The values themselves are
     * bound separately.
     */
    private String joinValueString(Collection<String> collection) {
        return collection.stream()
                .map(e -> "?")
                .collect(Collectors.joining(","));
    }

    /**
     * A null map gives a new empty map. Null sets are skipped and kept. Blank names are removed in
     * place, and the same map is returned.
     */
    private Map<ObjectType, Set<String>> removeEmpty(Map<ObjectType, Set<String>> map) {
        if (map == null) {
            return new HashMap<>(16);
        }
        for (Set<String> collect : map.values()) {
            if (collect == null) {
                continue;
            }
            Iterator<String> iter = collect.iterator();
            while (iter.hasNext()) {
                if (StringUtils.isBlank(iter.next())) {
                    iter.remove();
                }
            }
        }
        return map;
    }

    public Global getGlobal() {
        return global;
    }

    public void setGlobal(Global global) {
        this.global = global;
    }

    public DbType getDbType() {
        return dbType;
    }

    public String getDbTypeMode() {
        return dbTypeMode;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public Set<String> getIncludeObjectTypes() {
        return includeObjectTypes;
    }

    public void setIgnoreCycleReference(boolean ignoreCycleReference) {
        this.ignoreCycleReference = ignoreCycleReference;
    }

    public boolean isIgnoreCycleReference() {
        return ignoreCycleReference;
    }

    public void setIgnoreCheckReference(boolean ignoreCheckReference) {
        this.ignoreCheckReference = ignoreCheckReference;
    }

    public boolean isIgnoreCheckReference() {
        return ignoreCheckReference;
    }

    /**
     * This returns the live map, so entries put here skip the blank-name removal done by
     * setBlackListMap.
     */
    public Map<ObjectType, Set<String>> getBlackListMap() {
        return blackListMap;
    }

    public Map<ObjectType, Set<String>> getWhiteListMap() {
        return whiteListMap;
    }
}
