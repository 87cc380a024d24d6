/*
 * Builds the metadata model for a Lindorm wide-column store by running SQL-like statements through
 * jdbcTemplate. queryTableMapping reads the table list with "show tables" and keeps only filtered
 * tables of type Common. Then, on a thread pool, it fills each table's columns with "describe" and
 * its indexes with "show index from", and flags columns that appear in any index.
 * queryColumnMapping also sets the table's primary key as a side effect, so the per-table task
 * must call it for the key to exist. Dependencies are not queried and come back as an empty list.
 */
package com.veldevel.obtools.dbdiff.accessor.lindorm;

import com.google.common.collect.Maps;
import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.collect.Sets;
import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.MapUtils;
import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.MetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.AbstractDatabase;
import com.veldevel.obtools.dbdiff.model.AbstractDependency;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.AbstractTable;
import com.veldevel.obtools.dbdiff.model.base.KeyColumn;
import com.veldevel.obtools.dbdiff.model.lindorm.widecolumn.LindormWildColumnColumn;
import com.veldevel.obtools.dbdiff.model.lindorm.widecolumn.LindormWildColumnDatabase;
import com.veldevel.obtools.dbdiff.model.lindorm.widecolumn.LindormWildColumnIndex;
import com.veldevel.obtools.dbdiff.model.lindorm.widecolumn.LindormWildColumnPrimaryKey;
import com.veldevel.obtools.dbdiff.model.lindorm.widecolumn.LindormWildColumnSchema;
import com.veldevel.obtools.dbdiff.model.lindorm.widecolumn.LindormWildColumnTable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation of the metadata accessor for the Lindorm wildcolumn mode.
 */
public class LindormWildColumnMetadataAccessor extends AbstractMetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(LindormWildColumnMetadataAccessor.class);

    /**
     * Statement templates; the table name is formatted straight into the %s placeholder.
     */
    private static final String QUERY_ALL_TABLES = "show tables";
    private static final String QUERY_TABLE = "describe %s";
    private static final String QUERY_INDEX = "show index from %s";

    public LindormWildColumnMetadataAccessor(Configure configure) {
        super(configure);
    }

    @Override
    public MetadataAccessor init() {

        return this;
    }

    @Override
    public AbstractDatabase queryMetadata() throws Exception {
        // Construct the schema
        LindormWildColumnSchema schema = new LindormWildColumnSchema(this.getGlobal(), this.getDbType(),
                this.getSchemaName());

        // Construct the database
        LindormWildColumnDatabase database = new LindormWildColumnDatabase(schema);

        // Tables are only queried when TABLE is among the checked object types; otherwise the
        // database holds just its schema.
        if (this.isChecked(ObjectType.TABLE)) {
            // Query the table list
            database.getTableMapping().putAll(this.queryTableMapping(schema));
        }

        return database;
    }

    @Override
    public Map<String, LindormWildColumnTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        // Copied into a set so the membership test below is a hash lookup; an empty filter means
        // all tables are kept.
        Set<String> tableNames = Sets.newHashSet(this.getFilterValue(ObjectType.TABLE));

        Map<String, LindormWildColumnTable> tableMap =
                this.jdbcTemplate.queryMap(QUERY_ALL_TABLES, new Object[]{}, rs -> {
                    Map<String, LindormWildColumnTable> map = new LinkedHashMap<>();
                    while (rs.next()) {
                        String tableName = rs.getString("TABLE_NAME");
                        // Filtering happens client-side: every table is listed, and names not in a
                        // non-empty filter are skipped.
                        if (CollectionUtils.isNotEmpty(tableNames) && !tableNames.contains(tableName)) {
                            continue;
                        }

                        String tableType = rs.getString("TABLE_TYPE");
                        // only support common table
                        if (!"Common".equalsIgnoreCase(tableType)) {
                            // Any type other than Common, compared case-insensitively, is logged
                            // and skipped, so it never reaches the column or index queries.
                            log.warn("Table [{}] type is [{}] that do not support conversion", tableName, tableType);
                            continue;
                        }

                        LindormWildColumnTable lindormTable = new LindormWildColumnTable(schema);
                        lindormTable.setObjectName(tableName);

                        map.put(tableName, lindormTable);
                    }

                    return map;
                });
        // An empty result, whether from no tables or from everything filtered out, returns a fresh
        // empty map before any pool is created.
        if (MapUtils.isEmpty(tableMap)) {
            log.warn("No tables were found in the schema [ {} ]", this.getSchemaName());
            return Maps.newLinkedHashMap();
        }

        ExecutorTemplate<Object> template = new ExecutorTemplate<>("DBCat-ThreadPool-");
        Collection<LindormWildColumnTable> tables = tableMap.values();
        AtomicInteger total = new AtomicInteger(tables.size());
        for (LindormWildColumnTable table : tables) {
            // Each table is filled in its own task; tasks mutate only their own table, and the
            // LinkedHashMap itself is not changed after this point, so the order from "show
            // tables" is kept.
            template.submit(() -> {
                table.getColumnMapping().putAll(this.queryColumnMapping(table));
                table.getIndexMapping().putAll(this.queryIndexMapping(table));
                // Columns must be loaded before this step: the set gathers every column name used
                // by any index, e.g. indexes on (a,b) and (b,c) give {a,b,c}, and each column's
                // indexed flag is set by membership.
                Set<String> indexColumns = table.getIndexMapping().values().stream()
                        .flatMap(index -> index.getIndexColumns().stream())
                        .map(KeyColumn::getColumnName)
                        .collect(Collectors.toSet());

                table.getColumnMapping().values()
                        .forEach(column -> column.setIndexed(indexColumns.contains(column.getColumnName())));

                log.info("Query table: \"{}\" attr finished. Remain: {}", table.getObjectName(),
                        total.decrementAndGet());
                // Returning null makes the lambda a value-returning task, which lets the
                // SQLException thrown by the query methods escape the lambda.
                return null;
            });
        }

        template.waitForResult();

        return tableMap;
    }

    @Override
    public Map<String, LindormWildColumnColumn> queryColumnMapping(AbstractTable table) throws SQLException {
        String sql = String.format(QUERY_TABLE, table.getObjectName());

        return this.jdbcTemplate.queryMap(sql, new Object[]{}, rs -> {
            Map<String, LindormWildColumnColumn> columnMap = new LinkedHashMap<>();
            LindormWildColumnSchema schema = (LindormWildColumnSchema) table.getSchema();
            LindormWildColumnPrimaryKey primaryKey = new LindormWildColumnPrimaryKey(schema);
            // Primary key positions start at 1 and follow the order in which describe returns the
            // key columns.
            int pkOrder = 0;

            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                String columnType = rs.getString("TYPE");
                // parseBoolean gives true only for the text "true" in any case; null or other
                // values count as not part of the key.
                boolean isPrimaryKey = Boolean.parseBoolean(rs.getString("IS_PRIMARY_KEY"));
                if (isPrimaryKey) {
                    KeyColumn pkCol = new KeyColumn(columnName, ++pkOrder);
                    primaryKey.getConstraintColumns().add(pkCol);
                }
                LindormWildColumnColumn column = new LindormWildColumnColumn(schema);
                // The column's object name is set to its table's name, not the column's.
                column.setObjectName(table.getObjectName());
                column.setColumnName(columnName);
                column.setColumnType(columnType);

                // Process the column type
                this.processColumnType(column, columnType);

                columnMap.put(columnName, column);
            }

            ((LindormWildColumnTable) table).setPrimaryKey(primaryKey);

            // The primary key has already been stored on the table at this point, even when it has
            // no columns.
            return columnMap;
        });
    }

    /**
     * Splits a type like "DECIMAL(10, 2)" into data type DECIMAL, precision 10 and scale 2, and
     * "VARCHAR(64)" into VARCHAR with maximum length 64; a type with no parentheses, such as
     * "INT", keeps the whole text as its data type.
     */
    private void processColumnType(LindormWildColumnColumn column, String columnType) {
        column.setDataType(columnType);
        if (columnType.contains("(") && columnType.contains(")")) {
            column.setDataType(columnType.substring(0, columnType.indexOf("(")));
            String typePart = columnType.substring(columnType.indexOf("(") + 1, columnType.indexOf(")"));
            // With a comma, only the first two parts are read as precision and scale; a single
            // number is taken as a character length.
            if (typePart.contains(",")) {
                String[] arr = typePart.split(",");
                column.setNumericPrecision(Integer.parseInt(arr[0].trim()));
                column.setNumericScale(Integer.parseInt(arr[1].trim()));
            } else {
                column.setCharacterMaximumLength(Integer.parseInt(typePart.trim()));
            }
        }
    }

    @Override
    public Map<String, LindormWildColumnIndex> queryIndexMapping(AbstractTable table) throws SQLException {
        String sql = String.format(QUERY_INDEX, table.getObjectName());

        return this.jdbcTemplate.queryMap(sql, new Object[]{}, rs -> {
            Map<String, LindormWildColumnIndex> indexMap = new LinkedHashMap<>();
            while (rs.next()) {
                String indexName = rs.getString("INDEX_NAME");
                String indexType = rs.getString("INDEX_TYPE");
                // As with primary keys, only a case-insensitive "true" marks the index as covered.
                boolean indexCovered = Boolean.parseBoolean(rs.getString("INDEX_COVERED"));
                String indexColumn = rs.getString("INDEX_COLUMN");

                LindormWildColumnIndex index = new LindormWildColumnIndex(table.getSchema());
                index.setObjectName(table.getObjectName());
                index.setIndexName(indexName);
                index.setIndexType(indexType);
                index.setIndexCovered(indexCovered);

                // Column positions here start at 0, in the order listed in INDEX_COLUMN.
                String[] indexColumns = indexColumn.split(",");
                for (int i = 0; i < indexColumns.length; i++) {
                    index.getIndexColumns().add(new KeyColumn(indexColumns[i], i));
                }

                // Rows are keyed by index name, so a repeated name replaces the earlier index
                // while keeping its original position.
                indexMap.put(indexName, index);
            }

            return indexMap;
        });
    }

    @Override
    public Collection<? extends AbstractDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        return Lists.newArrayList();
    }
}
