DELETE FROM oceanbase.__all_tenant WHERE tenant_id = 2002
;;
DELETE FROM oceanbase.__all_virtual_database WHERE tenant_id = 2002
;;
DELETE FROM oceanbase.__all_virtual_table WHERE tenant_id = 2002
;;
DELETE FROM oceanbase.__all_virtual_column WHERE tenant_id = 2002
;;
DELETE FROM oceanbase.__all_virtual_part WHERE tenant_id = 2002
;;
DELETE FROM oceanbase.__all_virtual_tablegroup WHERE tenant_id = 2002
;;
DELETE FROM oceanbase.__all_virtual_foreign_key WHERE tenant_id = 2002
;;
DELETE FROM oceanbase.__all_virtual_foreign_key_column WHERE tenant_id = 2002
;;
DELETE FROM oceanbase.__all_virtual_dependency WHERE tenant_id = 2002
;;
DELETE FROM oceanbase.DBA_OB_TABLEGROUPS WHERE TABLEGROUP_NAME LIKE 'obmysql002%'
;;
DELETE FROM oceanbase.DBA_PART_INDEXES WHERE OWNER LIKE 'obmysql002%'
;;
DELETE FROM oceanbase.DBA_IND_PARTITIONS WHERE INDEX_OWNER LIKE 'obmysql002%'
;;
DELETE FROM oceanbase.DBA_PART_KEY_COLUMNS WHERE OWNER LIKE 'obmysql002%'
;;
INSERT INTO oceanbase.__all_tenant (tenant_id, tenant_name) VALUES (2002, 'obmysql002')
;;
INSERT INTO oceanbase.__all_virtual_database (tenant_id, database_id, database_name) VALUES (2002, 1, 'obmysql002_v3')
;;
INSERT INTO oceanbase.__all_virtual_table (tenant_id, table_id, database_id, table_name, table_type, data_table_id,
    index_type, tablegroup_id, part_level, part_func_type, part_func_expr, part_num) VALUES
  (2002, 1001, 1, 'customer', 3, 0, '', 0, 0, '', '', 1),
  (2002, 1002, 1, 'orders', 3, 0, '', 0, 0, '', '', 1),
  (2002, 1003, 1, 'events', 3, 0, '', 1100, 1, 'RANGE COLUMNS', '`happened`', 2),
  (2002, 1004, 1, '__idx_1002_idx_customer', 5, 1002, 'GLOBAL', 0, 0, '', '', 1),
  (2002, 1005, 1, '__idx_1001_uk_email', 5, 1001, 'LOCAL UNIQUE', 0, 0, '', '', 1)
;;
INSERT INTO oceanbase.__all_virtual_column (tenant_id, table_id, column_id, column_name, prev_column_id,
    extended_type_info) VALUES
  (2002, 1001, 16, 'id', 0, NULL),
  (2002, 1001, 17, 'name', 16, NULL),
  (2002, 1001, 18, 'email', 17, NULL),
  (2002, 1001, 19, 'kind', 18, X'020672657461696c0005747261646500'),
  (2002, 1002, 16, 'id', 0, NULL),
  (2002, 1002, 17, 'customer_id', 16, NULL)
;;
INSERT INTO oceanbase.__all_virtual_part (tenant_id, table_id, part_id, part_name, high_bound_val) VALUES
  (2002, 1003, 0, 'p2024', '''2025-01-01'''),
  (2002, 1003, 1, 'pmax', 'MAXVALUE'),
  (2002, 1100, 0, 'p2024', '''2025-01-01'''),
  (2002, 1100, 1, 'pmax', 'MAXVALUE')
;;
INSERT INTO oceanbase.__all_virtual_tablegroup (tenant_id, tablegroup_id, tablegroup_name, part_level,
    part_func_type, part_func_expr_num, part_num) VALUES (2002, 1100, 'obmysql002_tg', 1, 'RANGE COLUMNS', 1, 2)
;;
INSERT INTO oceanbase.__all_virtual_foreign_key (tenant_id, foreign_key_id, foreign_key_name, child_table_id,
    parent_table_id, update_rule, delete_rule) VALUES (2002, 1200, 'fk_orders_customer', 1002, 1001, 'RESTRICT', 'CASCADE')
;;
INSERT INTO oceanbase.__all_virtual_foreign_key_column (tenant_id, foreign_key_id, child_column_id, parent_column_id,
    position) VALUES (2002, 1200, 17, 16, 1)
;;
INSERT INTO oceanbase.__all_virtual_dependency (tenant_id, database_id, obj_type, obj_name, ref_type, ref_owner,
    ref_name) VALUES (2002, 1, 'VIEW', 'big_orders', 'TABLE', 'obmysql002_v3', 'orders')
;;
INSERT INTO oceanbase.DBA_OB_TABLEGROUPS (TABLEGROUP_NAME) VALUES ('obmysql002_tg4')
;;
INSERT INTO oceanbase.DBA_PART_INDEXES (OWNER, INDEX_NAME, TABLE_NAME, PARTITIONING_TYPE, PARTITION_COUNT,
    PARTITIONING_KEY_COUNT, LOCALITY) VALUES ('obmysql002_v4', 'idx_customer', 'orders', 'HASH', 2, 1, 'GLOBAL')
;;
INSERT INTO oceanbase.DBA_IND_PARTITIONS (INDEX_OWNER, INDEX_NAME, TABLE_NAME, PARTITION_NAME, PARTITION_POSITION)
    VALUES ('obmysql002_v4', 'idx_customer', 'orders', 'p0', 1), ('obmysql002_v4', 'idx_customer', 'orders', 'p1', 2)
;;
INSERT INTO oceanbase.DBA_PART_KEY_COLUMNS (OWNER, NAME, OBJECT_TYPE, COLUMN_NAME, COLUMN_POSITION)
    VALUES ('obmysql002_v4', 'idx_customer', 'INDEX', 'customer_id', 1)
