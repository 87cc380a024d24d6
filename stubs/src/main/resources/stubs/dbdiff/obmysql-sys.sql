-- Stand-in for the OB server's own tables that 002_dbdiff's OB-MySQL statements read
-- (002_dbdiff/src/main/resources/meta/ob/obmysql*.xml) where information_schema does not answer, as plain
-- MariaDB tables in database `oceanbase` beside those of stubs' hosts/oceanbase-schema.sql (which it leaves
-- alone). Before 4.0 they are read as the sys tenant (the proxyro pool of dbdiff's CompositeDataSource), with
-- the tenant's name bound first; from 4.0 on the tenant itself reads the DBA_* views at the end. Only the
-- columns the statements read. Names and codes are chosen here: a table's kind in table_type (3 user table,
-- 5 index), the partition methods and index types as the text the models print ('RANGE COLUMNS', 'LOCAL'),
-- foreign key rules as their text, and ids unique per tenant across tables and tablegroups (a tablegroup's
-- partitions are rows of the partition tables under its id). The rows that describe a schema are the caller's
-- to insert.
CREATE DATABASE IF NOT EXISTS oceanbase DEFAULT CHARACTER SET utf8mb4;

-- The same table as in hosts/oceanbase-schema.sql (whichever file runs first creates it).
CREATE TABLE IF NOT EXISTS oceanbase.__all_tenant (
  tenant_id    BIGINT       NOT NULL,
  tenant_name  VARCHAR(128) NOT NULL,
  primary_zone VARCHAR(128) NOT NULL DEFAULT 'RANDOM',
  PRIMARY KEY (tenant_id)
);

CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_database (
  tenant_id     BIGINT       NOT NULL,
  database_id   BIGINT       NOT NULL,
  database_name VARCHAR(128) NOT NULL,
  PRIMARY KEY (tenant_id, database_id)
);

-- Tables and indexes; an index is named __idx_<data_table_id>_<index name>.
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_table (
  tenant_id            BIGINT        NOT NULL,
  table_id             BIGINT        NOT NULL,
  database_id          BIGINT        NOT NULL,
  table_name           VARCHAR(256)  NOT NULL,
  table_type           BIGINT        NOT NULL DEFAULT 3,
  data_table_id        BIGINT        NOT NULL DEFAULT 0,
  index_type           VARCHAR(32)   NOT NULL DEFAULT '',
  tablegroup_id        BIGINT        NOT NULL DEFAULT 0,
  part_level           BIGINT        NOT NULL DEFAULT 0,
  part_func_type       VARCHAR(32)   NOT NULL DEFAULT '',
  part_func_expr       VARCHAR(4096) NOT NULL DEFAULT '',
  part_num             BIGINT        NOT NULL DEFAULT 1,
  sub_part_func_type   VARCHAR(32)   NOT NULL DEFAULT '',
  sub_part_func_expr   VARCHAR(4096) NOT NULL DEFAULT '',
  sub_part_num         BIGINT        NOT NULL DEFAULT 0,
  is_sub_part_template BIGINT        NOT NULL DEFAULT 1,
  PRIMARY KEY (tenant_id, table_id)
);

-- column_flags: 1 virtual generated, 2 stored generated. extended_type_info: the values of an enum or set
-- column, as dbdiff's ObUtils.resolveColumnExtendedTypeInfo reads them.
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_column (
  tenant_id                   BIGINT        NOT NULL,
  table_id                    BIGINT        NOT NULL,
  column_id                   BIGINT        NOT NULL,
  column_name                 VARCHAR(128)  NOT NULL,
  prev_column_id              BIGINT        NOT NULL DEFAULT 0,
  zero_fill                   BIGINT        NOT NULL DEFAULT 0,
  on_update_current_timestamp BIGINT        NOT NULL DEFAULT 0,
  cur_default_value           VARCHAR(4096),
  column_flags                BIGINT        NOT NULL DEFAULT 0,
  extended_type_info          VARBINARY(4096),
  PRIMARY KEY (tenant_id, table_id, column_id)
);

CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_tablegroup (
  tenant_id              BIGINT       NOT NULL,
  tablegroup_id          BIGINT       NOT NULL,
  tablegroup_name        VARCHAR(128) NOT NULL,
  locality               VARCHAR(256) NOT NULL DEFAULT '',
  primary_zone           VARCHAR(128) NOT NULL DEFAULT '',
  `binding`              VARCHAR(8)   NOT NULL DEFAULT '',
  `comment`              VARCHAR(1024) NOT NULL DEFAULT '',
  part_level             BIGINT       NOT NULL DEFAULT 0,
  part_func_type         VARCHAR(32)  NOT NULL DEFAULT '',
  part_func_expr_num     BIGINT       NOT NULL DEFAULT 0,
  part_num               BIGINT       NOT NULL DEFAULT 0,
  sub_part_func_type     VARCHAR(32)  NOT NULL DEFAULT '',
  sub_part_func_expr_num BIGINT       NOT NULL DEFAULT 0,
  sub_part_num           BIGINT       NOT NULL DEFAULT 0,
  is_sub_part_template   BIGINT       NOT NULL DEFAULT 1,
  PRIMARY KEY (tenant_id, tablegroup_id)
);

-- Partitions of a table or tablegroup: high_bound_val holds a range bound, list_val a value list.
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_part (
  tenant_id      BIGINT        NOT NULL,
  table_id       BIGINT        NOT NULL,
  part_id        BIGINT        NOT NULL,
  part_name      VARCHAR(128)  NOT NULL,
  high_bound_val VARCHAR(4096) NOT NULL DEFAULT '',
  list_val       VARCHAR(4096) NOT NULL DEFAULT '',
  PRIMARY KEY (tenant_id, table_id, part_id)
);

CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_sub_part (
  tenant_id      BIGINT        NOT NULL,
  table_id       BIGINT        NOT NULL,
  part_id        BIGINT        NOT NULL,
  sub_part_id    BIGINT        NOT NULL,
  sub_part_name  VARCHAR(128)  NOT NULL,
  high_bound_val VARCHAR(4096) NOT NULL DEFAULT '',
  list_val       VARCHAR(4096) NOT NULL DEFAULT '',
  PRIMARY KEY (tenant_id, table_id, part_id, sub_part_id)
);

-- The subpartition template of a table or tablegroup.
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_def_sub_part (
  tenant_id      BIGINT        NOT NULL,
  table_id       BIGINT        NOT NULL,
  sub_part_id    BIGINT        NOT NULL,
  sub_part_name  VARCHAR(128)  NOT NULL,
  high_bound_val VARCHAR(4096) NOT NULL DEFAULT '',
  list_val       VARCHAR(4096) NOT NULL DEFAULT '',
  PRIMARY KEY (tenant_id, table_id, sub_part_id)
);

CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_foreign_key (
  tenant_id        BIGINT       NOT NULL,
  foreign_key_id   BIGINT       NOT NULL,
  foreign_key_name VARCHAR(128) NOT NULL,
  child_table_id   BIGINT       NOT NULL,
  parent_table_id  BIGINT       NOT NULL,
  update_rule      VARCHAR(32)  NOT NULL DEFAULT 'RESTRICT',
  delete_rule      VARCHAR(32)  NOT NULL DEFAULT 'RESTRICT',
  PRIMARY KEY (tenant_id, foreign_key_id)
);

CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_foreign_key_column (
  tenant_id        BIGINT NOT NULL,
  foreign_key_id   BIGINT NOT NULL,
  child_column_id  BIGINT NOT NULL,
  parent_column_id BIGINT NOT NULL,
  position         BIGINT NOT NULL,
  PRIMARY KEY (tenant_id, foreign_key_id, position)
);

-- Which object of a database refers to which: obj_type and ref_type as the dependency model names them
-- ('VIEW', 'TABLE').
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_dependency (
  tenant_id   BIGINT       NOT NULL,
  database_id BIGINT       NOT NULL,
  obj_type    VARCHAR(32)  NOT NULL,
  obj_name    VARCHAR(128) NOT NULL,
  ref_type    VARCHAR(32)  NOT NULL,
  ref_owner   VARCHAR(128) NOT NULL,
  ref_name    VARCHAR(128) NOT NULL
);

-- From 4.0 on: the tenant's own views of tablegroups and of partitioned indexes (OWNER and
-- TABLEGROUP_NAME as the tenant sees them).
CREATE TABLE IF NOT EXISTS oceanbase.DBA_OB_TABLEGROUPS (
  TABLEGROUP_NAME           VARCHAR(128) NOT NULL PRIMARY KEY,
  PARTITIONING_TYPE         VARCHAR(32)  NOT NULL DEFAULT 'NONE',
  SUBPARTITIONING_TYPE      VARCHAR(32)  NOT NULL DEFAULT 'NONE',
  PARTITION_COUNT           BIGINT,
  DEF_SUBPARTITION_COUNT    BIGINT,
  PARTITIONING_KEY_COUNT    BIGINT,
  SUBPARTITIONING_KEY_COUNT BIGINT
);

CREATE TABLE IF NOT EXISTS oceanbase.DBA_OB_TABLEGROUP_PARTITIONS (
  TABLEGROUP_NAME    VARCHAR(128)  NOT NULL,
  PARTITION_NAME     VARCHAR(128)  NOT NULL,
  PARTITION_POSITION BIGINT        NOT NULL,
  HIGH_VALUE         VARCHAR(4096),
  PRIMARY KEY (TABLEGROUP_NAME, PARTITION_POSITION)
);

CREATE TABLE IF NOT EXISTS oceanbase.DBA_OB_TABLEGROUP_SUBPARTITIONS (
  TABLEGROUP_NAME       VARCHAR(128)  NOT NULL,
  PARTITION_POSITION    BIGINT        NOT NULL,
  SUBPARTITION_NAME     VARCHAR(128)  NOT NULL,
  SUBPARTITION_POSITION BIGINT        NOT NULL,
  HIGH_VALUE            VARCHAR(4096),
  PRIMARY KEY (TABLEGROUP_NAME, PARTITION_POSITION, SUBPARTITION_POSITION)
);

CREATE TABLE IF NOT EXISTS oceanbase.DBA_OB_TABLEGROUP_TABLES (
  TABLEGROUP_NAME VARCHAR(128) NOT NULL,
  OWNER           VARCHAR(128) NOT NULL,
  TABLE_NAME      VARCHAR(256) NOT NULL,
  PRIMARY KEY (OWNER, TABLE_NAME)
);

-- LOCALITY 'LOCAL' or 'GLOBAL'.
CREATE TABLE IF NOT EXISTS oceanbase.DBA_PART_INDEXES (
  OWNER                     VARCHAR(128) NOT NULL,
  INDEX_NAME                VARCHAR(128) NOT NULL,
  TABLE_NAME                VARCHAR(256) NOT NULL,
  PARTITIONING_TYPE         VARCHAR(32)  NOT NULL,
  SUBPARTITIONING_TYPE      VARCHAR(32)  NOT NULL DEFAULT 'NONE',
  PARTITION_COUNT           BIGINT,
  DEF_SUBPARTITION_COUNT    BIGINT,
  PARTITIONING_KEY_COUNT    BIGINT,
  SUBPARTITIONING_KEY_COUNT BIGINT,
  LOCALITY                  VARCHAR(8)   NOT NULL,
  ALIGNMENT                 VARCHAR(16),
  DEF_TABLESPACE_NAME       VARCHAR(128),
  PRIMARY KEY (OWNER, INDEX_NAME)
);

CREATE TABLE IF NOT EXISTS oceanbase.DBA_IND_PARTITIONS (
  INDEX_OWNER        VARCHAR(128) NOT NULL,
  INDEX_NAME         VARCHAR(128) NOT NULL,
  TABLE_NAME         VARCHAR(256) NOT NULL,
  PARTITION_NAME     VARCHAR(128) NOT NULL,
  PARTITION_POSITION BIGINT       NOT NULL,
  COMPOSITE          VARCHAR(3)   NOT NULL DEFAULT 'NO',
  SUBPARTITION_COUNT BIGINT       NOT NULL DEFAULT 0,
  HIGH_VALUE         VARCHAR(4096),
  HIGH_VALUE_LENGTH  BIGINT,
  TABLESPACE_NAME    VARCHAR(128),
  LOGGING            VARCHAR(7),
  COMPRESSION        VARCHAR(13),
  DOMIDX_OPSTATUS    VARCHAR(6),
  PARAMETERS         VARCHAR(1000),
  `INTERVAL`         VARCHAR(3)   NOT NULL DEFAULT 'NO',
  PRIMARY KEY (INDEX_OWNER, INDEX_NAME, PARTITION_POSITION)
);

CREATE TABLE IF NOT EXISTS oceanbase.DBA_IND_SUBPARTITIONS (
  INDEX_OWNER           VARCHAR(128) NOT NULL,
  INDEX_NAME            VARCHAR(128) NOT NULL,
  TABLE_NAME            VARCHAR(256) NOT NULL,
  PARTITION_NAME        VARCHAR(128) NOT NULL,
  SUBPARTITION_NAME     VARCHAR(128) NOT NULL,
  SUBPARTITION_POSITION BIGINT       NOT NULL,
  HIGH_VALUE            VARCHAR(4096),
  HIGH_VALUE_LENGTH     BIGINT,
  TABLESPACE_NAME       VARCHAR(128),
  LOGGING               VARCHAR(7),
  COMPRESSION           VARCHAR(13),
  PRIMARY KEY (INDEX_OWNER, INDEX_NAME, PARTITION_NAME, SUBPARTITION_POSITION)
);

-- OBJECT_TYPE 'TABLE' or 'INDEX'; NAME the table's or index's name.
CREATE TABLE IF NOT EXISTS oceanbase.DBA_PART_KEY_COLUMNS (
  OWNER           VARCHAR(128) NOT NULL,
  NAME            VARCHAR(128) NOT NULL,
  OBJECT_TYPE     VARCHAR(5)   NOT NULL,
  COLUMN_NAME     VARCHAR(128) NOT NULL,
  COLUMN_POSITION BIGINT       NOT NULL,
  PRIMARY KEY (OWNER, NAME, OBJECT_TYPE, COLUMN_POSITION)
);

CREATE TABLE IF NOT EXISTS oceanbase.DBA_SUBPART_KEY_COLUMNS (
  OWNER           VARCHAR(128) NOT NULL,
  NAME            VARCHAR(128) NOT NULL,
  OBJECT_TYPE     VARCHAR(5)   NOT NULL,
  COLUMN_NAME     VARCHAR(128) NOT NULL,
  COLUMN_POSITION BIGINT       NOT NULL,
  PRIMARY KEY (OWNER, NAME, OBJECT_TYPE, COLUMN_POSITION)
);
