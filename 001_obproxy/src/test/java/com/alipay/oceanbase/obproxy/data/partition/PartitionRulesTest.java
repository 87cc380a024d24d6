/*
 * Checks the partition id that a parsed statement yields for each kind of one-level partition
 * description, and checks the dummy table keys. Each test builds a description, wraps it in a
 * TableEntry with table(), then sends SQL through partId(): the statement is parsed, its
 * conditions are collected by a fresh ObPartExprVisitor and turned into an id by
 * ObPartIdCalculator. Several tests change the description after building the entry (collation,
 * bounds, sets) and expect different ids, so they rely on the entry reading those same objects
 * rather than copies.
 */
package com.alipay.oceanbase.obproxy.data.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alipay.oceanbase.obproxy.analyzer.ObPartExprVisitor;
import com.alipay.oceanbase.obproxy.analyzer.ObPartIdCalculator;
import com.alipay.oceanbase.obproxy.analyzer.SqlParser;
import com.alipay.oceanbase.obproxy.data.ObComparableKV;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Partition ids of given values, computed the way a routed statement computes them: the SQL is
 * parsed, its conditions collected by ObPartExprVisitor and turned into an id by
 * ObPartIdCalculator, over one-level tables described as TableEntryHelper describes them.
 */
public class PartitionRulesTest {

    @Test
    public void hashTableTakesValueModuloPartitionCount() {
        // Partition count 4: the id comes from c1 modulo 4, e.g. 7 gives 3.
        ObHashPartDesc desc = new ObHashPartDesc();
        desc.setPartFuncType(ObPartFuncType.getObPartFuncType(0));
        desc.setPartExpr("c1");
        desc.setPartNum(4);
        TableEntry entry = table("t_hash", desc, column("c1", ObObjType.LONG));

        // With null params, the value comes from the literal in the WHERE clause.
        assertEquals(Long.valueOf(3), partId(entry, "select * from t_hash where c1 = 7", null));
        // The value is bound through the placeholder; the expected id for -6 is 2, so a negative
        // value still lands in a partition numbered 0 to 3.
        assertEquals(Long.valueOf(2), partId(entry, "select * from t_hash where c1 = ?",
            Arrays.<Object> asList(-6L)));
        // c1 is found by name in the column list, not by position: it is second, and its value 5
        // gives 5 mod 4 = 1.
        assertEquals(Long.valueOf(1), partId(entry, "insert into t_hash (c2, c1) values ('x', 5)", null));
    }

    @Test
    public void keyTableHashesValuesByCollation() {
        ObKeyPartDesc desc = new ObKeyPartDesc();
        desc.setPartFuncType(ObPartFuncType.getObPartFuncType(1));
        desc.setPartExpr("c1,c2");
        desc.setPartNum(8);
        ObPartitionKeyColumn c2 = column("c2", ObObjType.STRING);
        TableEntry entry = table("t_key", desc, column("c1", ObObjType.LONG), c2);
        // The key description gets the entry's own column objects, so changing c2's collation
        // below reaches the hash.
        desc.setPartColumns(entry.getPartInfo().getPartColumns());

        // Both key columns must be bound for the id to be computed; the expected values are pinned
        // results of the hash, not derived here.
        Long partId = partId(entry, "select * from t_key where c1 = 1 and c2 = 'Abc '", null);
        assertEquals(Long.valueOf(6), partId);
        // utf8mb4_general_ci: case and trailing spaces do not count
        assertEquals(partId, partId(entry, "select * from t_key where c2 = 'ABC' and c1 = 1", null));
        // Changing only c1 moves the row to another partition, so c1 takes part in the hash too.
        assertEquals(Long.valueOf(3), partId(entry, "select * from t_key where c1 = 2 and c2 = 'abc'", null));
        // utf8mb4_bin: case counts
        c2.setCollationType(ObCollationType.CS_TYPE_UTF8MB4_BIN);
        // Under the binary collation 'Abc' and 'ABC' hash differently, and 'ABC' happens to give
        // the same id as the case-insensitive form did.
        assertEquals(Long.valueOf(5), partId(entry, "select * from t_key where c1 = 1 and c2 = 'Abc'", null));
        assertEquals(Long.valueOf(6), partId(entry, "select * from t_key where c1 = 1 and c2 = 'ABC'", null));
    }

    @Test
    public void rangeTableFindsFirstUpperBoundAboveValue() {
        ObRangePartDesc desc = new ObRangePartDesc();
        desc.setPartFuncType(ObPartFuncType.getObPartFuncType(3));
        desc.setPartExpr("c1");
        ArrayList<ObObjType> types = new ArrayList<ObObjType>(Arrays.asList(ObObjType.LONG));
        desc.setTypes(types);
        ArrayList<ObComparableKV<ObPartitionKey, Long>> bounds = new ArrayList<ObComparableKV<ObPartitionKey, Long>>();
        // Bounds are added out of order on purpose; Collections.sort puts them in the order (10),
        // (20), (MAXVALUE), which the removal at index 2 below depends on.
        bounds.add(bound(types, "(MAXVALUE)", 2L));
        bounds.add(bound(types, "(20)", 1L));
        bounds.add(bound(types, "(10)", 0L));
        Collections.sort(bounds);
        desc.setBounds(bounds);
        TableEntry entry = table("t_range", desc, column("c1", ObObjType.LONG));

        // The first bound greater than the value wins: 9 < 10 gives partition 0, while 10 is not
        // below 10 and falls to (20), partition 1.
        assertEquals(Long.valueOf(0), partId(entry, "select * from t_range where c1 = 9", null));
        assertEquals(Long.valueOf(1), partId(entry, "select * from t_range where c1 = 10", null));
        assertEquals(Long.valueOf(2), partId(entry, "select * from t_range where c1 = 1000", null));

        // Index 2 is MAXVALUE after the sort; the change reaches desc because desc holds this same
        // list.
        bounds.remove(2); // without MAXVALUE, a value above the last bound lies in no partition
        assertNull(partId(entry, "select * from t_range where c1 = 1000", null));
    }

    @Test
    public void listTableFallsBackToDefaultPartition() {
        ObListPartDesc desc = new ObListPartDesc();
        desc.setPartFuncType(ObPartFuncType.getObPartFuncType(5));
        desc.setPartExpr("c1,c2");
        List<ObObjType> types = Arrays.asList(ObObjType.LONG, ObObjType.STRING);
        desc.setTypes(types);
        Map<ObPartitionKey, Long> sets = new HashMap<ObPartitionKey, Long>();
        // high_bound_val "(1,'a'),(2,'b,c')" split as TableEntryHelper splits it
        sets.put(ObPartitionKey.getObPartitionKey(types, "1,'a'"), 0L);
        // The comma inside 'b,c' must stay part of the string, so this key has two values, 2 and
        // "b,c", not three.
        sets.put(ObPartitionKey.getObPartitionKey(types, "2,'b,c'"), 1L);
        // The default key catches any combination that matches no listed key.
        sets.put(ObPartDesc.DEFAULT_PART_KEY, 2L);
        desc.setSets(sets);
        TableEntry entry = table("t_list", desc, column("c1", ObObjType.LONG),
            column("c2", ObObjType.STRING));

        assertEquals(Long.valueOf(0), partId(entry, "select * from t_list where c1 = 1 and c2 = 'a'", null));
        // The placeholders bind in statement order: c2 gets "b,c" and c1 gets 2, which together
        // match the key of partition 1.
        assertEquals(Long.valueOf(1), partId(entry, "update t_list set c3 = 0 where c2 = ? and c1 = ?",
            Arrays.<Object> asList("b,c", 2)));
        // (1, 'b') matches neither listed key, so it falls to the default partition 2.
        assertEquals(Long.valueOf(2), partId(entry, "select * from t_list where c1 = 1 and c2 = 'b'", null));

        sets.remove(ObPartDesc.DEFAULT_PART_KEY);
        assertNull(partId(entry, "select * from t_list where c1 = 1 and c2 = 'b'", null));
    }

    @Test
    public void dummyKeysNameTheTenantsServerTable() {
        TableEntryKey dummy = TableEntryKey.getDummyEntryKey("cluster1", "tenant1");
        TableEntryKey sysDummy = TableEntryKey.getSysDummyEntryKey("cluster1");

        assertTrue(dummy.isAllDummy());
        assertFalse(dummy.isSysAllDummy());
        // The sys dummy key is also an all-dummy key.
        assertTrue(sysDummy.isAllDummy() && sysDummy.isSysAllDummy());
        assertFalse(new TableEntryKey("cluster1", "sys", "oceanbase", "t1").isSysAllDummy());

        Map<TableEntryKey, String> cache = new HashMap<TableEntryKey, String>();
        cache.put(sysDummy, "sys servers");
        // A key built from its four parts must equal the sys dummy key and hash the same way, or
        // this map lookup misses.
        assertEquals("sys servers", cache.get(new TableEntryKey("cluster1", "sys", "oceanbase", "__all_dummy")));
        // The cluster name takes part in equality, so another cluster's sys dummy key finds
        // nothing.
        assertNull(cache.get(TableEntryKey.getSysDummyEntryKey("cluster2")));
    }

    private static Long partId(TableEntry entry, String sql, List<Object> params) {
        // A new visitor for each statement, so conditions from one query never mix into the next.
        ObPartExprVisitor visitor = new ObPartExprVisitor();
        visitor.addTableEntry(entry);
        // Only the first parsed statement is used.
        SqlParser.parseStatements(sql).get(0).accept(visitor);
        return new ObPartIdCalculator(entry, visitor).calculatePartId(params, false);
    }

    /**
     * Builds a one-level entry in fixed cluster, tenant and database names; the partition number
     * is always 8, whatever the description says, so the ids come from desc itself.
     */
    private static TableEntry table(String name, ObPartDesc desc, ObPartitionKeyColumn... columns) {
        ObPartitionInfo info = new ObPartitionInfo();
        info.setLevel(ObPartitionLevel.LEVEL_ONE);
        info.setFirstPartDesc(desc);
        for (ObPartitionKeyColumn column : columns) {
            // Columns are added in argument order, which is the order the key parts take.
            info.addColumn(column);
        }
        TableEntry entry = new TableEntry();
        entry.setClusterName("cluster1");
        entry.setTenantName("tenant1");
        entry.setDatabaseName("db1");
        entry.setTableName(name);
        entry.setPartitionNum(8L);
        entry.setPartInfo(info);
        return entry;
    }

    private static ObPartitionKeyColumn column(String name, ObObjType type) {
        ObPartitionKeyColumn column = new ObPartitionKeyColumn();
        column.setName(name);
        column.setType(type);
        return column;
    }

    private static ObComparableKV<ObPartitionKey, Long> bound(List<ObObjType> types, String highBound,
                                                             Long partId) {
        // Each bound's high_bound_val is parsed with the same column types as the description.
        return new ObComparableKV<ObPartitionKey, Long>(ObPartitionKey.getObPartitionKey(types, highBound), partId);
    }
}
