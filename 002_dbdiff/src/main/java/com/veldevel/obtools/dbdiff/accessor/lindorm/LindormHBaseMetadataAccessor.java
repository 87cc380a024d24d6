/*
 * Reads table metadata from an HBase-compatible store through an HBase client Connection taken
 * from the configured DataSource, and packs it into a LindormHbaseDatabase. queryMetadata builds a
 * single schema and, when tables are checked, fills the database's table map from
 * queryTableMapping. That method gets table names from an Admin or from the table filter. It then
 * fetches each table descriptor on a thread pool and records every column family's TTL and min/max
 * versions. All worker tasks share one connection, and their results are gathered in a concurrent
 * map that is returned after the pool has been waited on.
 */
package com.veldevel.obtools.dbdiff.accessor.lindorm;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;
import com.veldevel.obtools.common.collect.Lists;
import com.veldevel.obtools.common.template.ExecutorTemplate;
import com.veldevel.obtools.common.utils.CollectionUtils;
import com.veldevel.obtools.common.utils.StringUtils;
import com.veldevel.obtools.dbdiff.accessor.AbstractMetadataAccessor;
import com.veldevel.obtools.dbdiff.accessor.MetadataAccessor;
import com.veldevel.obtools.dbdiff.configure.Configure;
import com.veldevel.obtools.dbdiff.datasource.HbaseConnection;
import com.veldevel.obtools.dbdiff.enums.ObjectType;
import com.veldevel.obtools.dbdiff.model.AbstractDependency;
import com.veldevel.obtools.dbdiff.model.AbstractSchema;
import com.veldevel.obtools.dbdiff.model.lindorm.hbase.LindormHbaseDatabase;
import com.veldevel.obtools.dbdiff.model.lindorm.hbase.LindormHbaseSchema;
import com.veldevel.obtools.dbdiff.model.lindorm.hbase.LindormHbaseTable;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.SneakyThrows;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.Table;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LindormHBaseMetadataAccessor extends AbstractMetadataAccessor {

    private static final Logger log = LoggerFactory.getLogger(LindormHBaseMetadataAccessor.class);
    /**
     * Schema name used when the configuration gives a blank one.
     */
    private static final String DEFAULT_SCHEMA = "default";

    /**
     * HBase client connection shared by the admin call and by every per-table task.
     */
    private final Connection connection;

    @SneakyThrows
    public LindormHBaseMetadataAccessor(Configure configure) {
        super(configure);
        DataSource dataSource = configure.getDataSource();
        // Rejects any DataSource whose connection is not an HbaseConnection, since the class needs
        // the HBase client API rather than plain JDBC.
        if (!(dataSource.getConnection() instanceof HbaseConnection)) {
            throw new UnsupportedOperationException("The connection must be a hbase connection");
        }
        this.connection = (HbaseConnection) dataSource.getConnection();
    }

    @Override
    public MetadataAccessor init() {
        return this;
    }

    @Override
    public LindormHbaseDatabase queryMetadata() throws Exception {
        Stopwatch stopWatch = Stopwatch.createUnstarted();

        // Query the schema info.
        String schemaName = StringUtils.isNotBlank(this.configure.getSchemaName()) ? this.configure.getSchemaName()
                : DEFAULT_SCHEMA;
        // Only one schema is built; its name is the configured one, or "default" when that is
        // blank.
        LindormHbaseSchema schema = new LindormHbaseSchema(this.configure.getGlobal(), this.configure.getDbType(),
                schemaName);

        // Initialize the database info
        LindormHbaseDatabase database = new LindormHbaseDatabase(schema);

        if (this.isChecked(ObjectType.TABLE)) {
            // The stopwatch is reset before starting so the logged time covers only the table
            // query.
            stopWatch.reset().start();
            database.getTableMapping().putAll(this.queryTableMapping(schema));
            log.info("Query {} tables elapsed {}", database.getTableMapping().size(), stopWatch);
        }

        return database;
    }

    @Override
    @SneakyThrows
    public Map<String, LindormHbaseTable> queryTableMapping(AbstractSchema schema) throws SQLException {
        List<TableName> tableNames;
        try (Admin admin = connection.getAdmin()) {
            Set<String> tables = this.getFilterValue(ObjectType.TABLE);
            // A non-empty table filter is turned straight into TableName values; only with no
            // filter are all tables listed from the Admin, which is closed once the names are in
            // hand.
            tableNames = CollectionUtils.isNotEmpty(tables) ?
                    tables.stream().map(TableName::valueOf).collect(Collectors.toList()) :
                    Lists.newArrayList(admin.listTableNames());
        }

        if (CollectionUtils.isEmpty(tableNames)) {
            log.warn("No tables were found");
            return Maps.newLinkedHashMap();
        }

        ExecutorTemplate<Object> template = new ExecutorTemplate<>("DBCat-ThreadPool-");
        // Concurrent map because every worker task inserts into it at once; keys are table names
        // as strings.
        Map<String, LindormHbaseTable> tableMapping = new ConcurrentHashMap<>();
        // Counts down as each table finishes, only to show the remaining count in the log.
        AtomicInteger total = new AtomicInteger(tableNames.size());
        for (TableName tableName : tableNames) {
            template.submit(() -> {
                try {
                    LindormHbaseTable table = new LindormHbaseTable(schema);
                    table.setObjectName(tableName.getNameAsString());
                    HTableDescriptor descriptor;
                    // Each task opens and closes its own Table handle just to read the descriptor.
                    try (Table hbaseTable = connection.getTable(tableName)) {
                        descriptor = hbaseTable.getTableDescriptor();
                    }
                    HColumnDescriptor[] cfs = descriptor.getColumnFamilies();
                    // One ColumnFamily entry per family, in the order the descriptor returns them,
                    // carrying TTL and min/max versions.
                    for (HColumnDescriptor cf : cfs) {
                        LindormHbaseTable.ColumnFamily columnFamily =
                                new LindormHbaseTable.ColumnFamily(cf.getNameAsString());
                        columnFamily.setTtl(cf.getTimeToLive());
                        columnFamily.setMaxVersion(cf.getMaxVersions());
                        columnFamily.setMinVersion(cf.getMinVersions());
                        table.getColumnFamilies().add(columnFamily);
                    }

                    tableMapping.put(table.getObjectName(), table);
                    log.info("Query table: \"{}\" attr finished. Remain: {}", table.getObjectName(),
                            total.decrementAndGet());
                } catch (IOException e) {
                    // An IOException for one table is logged and that table is left out of the
                    // result; the other tasks carry on.
                    log.error("Failed to query metadata for table [{}]", tableName.getNameAsString());
                }
            });
        }

        // Must come before the return, because the map is filled from the pool threads.
        template.waitForResult();

        return tableMapping;
    }


    @Override
    public Collection<? extends AbstractDependency> queryDependencies(AbstractSchema schema) throws SQLException {
        // If the hbase database, the method can be empty implemented.
        return Lists.newArrayList();
    }
}
