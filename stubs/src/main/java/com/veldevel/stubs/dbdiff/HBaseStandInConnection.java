/*
 * Connections share a catalog keyed by the quorum text, and a missing quorum puts them all under
 * "null". Descriptors are copied on the way in and out, so a caller who changes one leaves the
 * catalog as it was.
 */
package com.veldevel.stubs.dbdiff;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableExistsException;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.TableNotFoundException;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.BufferedMutator;
import org.apache.hadoop.hbase.client.BufferedMutatorParams;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.RegionLocator;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.security.User;

/**
 * Stand-in for an HBase 1.x cluster behind the client's Connection: the HBase ConnectionFactory
 * builds it when the configuration names it in hbase.client.connection.impl. It holds table
 * descriptors in memory, one catalog per hbase.zookeeper.quorum, so every connection to the same
 * quorum sees the same tables. Its Admin creates and lists tables; its Table gives its descriptor.
 * Both close without any work.
 * No other call is served (UnsupportedOperationException): the stand-in keeps no rows.
 */
public class HBaseStandInConnection implements Connection {

    private static final Map<String, Map<TableName, HTableDescriptor>> CLUSTERS = new ConcurrentHashMap<>();

    private final Configuration conf;
    private final Map<TableName, HTableDescriptor> tables;
    private volatile boolean closed;

    /**
     * The constructor the HBase ConnectionFactory calls.
     */
    public HBaseStandInConnection(Configuration conf, boolean managed, ExecutorService pool, User user) {
        this.conf = conf;
        this.tables = CLUSTERS.computeIfAbsent(String.valueOf(conf.get("hbase.zookeeper.quorum")),
                quorum -> new ConcurrentSkipListMap<>());
    }

    @Override
    public Configuration getConfiguration() {
        return conf;
    }

    @Override
    public Admin getAdmin() {
        return (Admin) Proxy.newProxyInstance(Admin.class.getClassLoader(), new Class<?>[]{Admin.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        // Only the no-argument listTableNames is served here; the pattern and
                        // regex forms throw, unlike HBase, which filters the names.
                        case "listTableNames":
                            if (args == null) {
                                return tables.keySet().toArray(new TableName[0]);
                            }
                            break;
                        // Only the single-descriptor createTable is served here; the forms with
                        // split keys or a region count throw, unlike HBase, which creates a
                        // pre-split table.
                        case "createTable":
                            if (args.length == 1) {
                                HTableDescriptor descriptor = (HTableDescriptor) args[0];
                                if (tables.putIfAbsent(descriptor.getTableName(), new HTableDescriptor(descriptor)) != null) {
                                    throw new TableExistsException(descriptor.getTableName());
                                }
                                return null;
                            }
                            break;
                        case "close":
                            return null;
                        default:
                    }
                    throw new UnsupportedOperationException("Admin." + method.getName());
                });
    }

    @Override
    public Table getTable(TableName tableName) {
        return (Table) Proxy.newProxyInstance(Table.class.getClassLoader(), new Class<?>[]{Table.class},
                (proxy, method, args) -> {
                    if ("getTableDescriptor".equals(method.getName())) {
                        return descriptor(tableName);
                    }
                    if ("close".equals(method.getName())) {
                        return null;
                    }
                    throw new UnsupportedOperationException("Table." + method.getName());
                });
    }

    @Override
    public Table getTable(TableName tableName, ExecutorService pool) {
        return getTable(tableName);
    }

    private HTableDescriptor descriptor(TableName tableName) throws TableNotFoundException {
        HTableDescriptor descriptor = tables.get(tableName);
        if (descriptor == null) {
            throw new TableNotFoundException(tableName);
        }
        return new HTableDescriptor(descriptor);
    }

    @Override
    public BufferedMutator getBufferedMutator(TableName tableName) throws IOException {
        throw new UnsupportedOperationException("getBufferedMutator");
    }

    @Override
    public BufferedMutator getBufferedMutator(BufferedMutatorParams params) throws IOException {
        throw new UnsupportedOperationException("getBufferedMutator");
    }

    @Override
    public RegionLocator getRegionLocator(TableName tableName) throws IOException {
        throw new UnsupportedOperationException("getRegionLocator");
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Here isAborted is also true after a plain close, unlike HBase, which reports only an abort.
     */
    @Override
    public void abort(String why, Throwable e) {
        closed = true;
    }

    @Override
    public boolean isAborted() {
        return closed;
    }
}
