-- Stand-in for the system tables an OB server keeps in its database `oceanbase`, as 001_obproxy
-- (data.TableEntryHelper, resource.ObServerStateProcessor) and 003_calculator
-- (helper.TableEntryExtractor) read them: plain MariaDB tables with the columns those queries name.
-- Rows describe the scenario a test or the example sets up; StandinCluster registers the observers.
-- Value codes: role 1 leader, 2 follower; spare1 of __all_virtual_proxy_schema is the replica type
-- (0 FULL); table_type 3 is a user table; part_type, part_key_type and the collation in spare1 of
-- __all_virtual_proxy_partition_info are the codes of 001's data.partition enums.
CREATE DATABASE IF NOT EXISTS oceanbase DEFAULT CHARACTER SET utf8mb4;

-- One row per replica of each partition (partition_id 0 for a table with one partition); a 4.x
-- server lists each tablet under tablet_id instead (leaving partition_id 0).
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_proxy_schema (
  tenant_name    VARCHAR(128) NOT NULL,
  database_name  VARCHAR(128) NOT NULL,
  table_name     VARCHAR(256) NOT NULL,
  partition_id   BIGINT       NOT NULL DEFAULT 0,
  tablet_id      BIGINT       NOT NULL DEFAULT 0,
  svr_ip         VARCHAR(46)  NOT NULL,
  sql_port       BIGINT       NOT NULL,
  table_id       BIGINT       NOT NULL,
  table_type     BIGINT       NOT NULL DEFAULT 3,
  role           BIGINT       NOT NULL,
  part_num       BIGINT       NOT NULL DEFAULT 1,
  replica_num    BIGINT       NOT NULL DEFAULT 1,
  schema_version BIGINT       NOT NULL DEFAULT 0,
  spare1         BIGINT       NOT NULL DEFAULT 0,
  PRIMARY KEY (tenant_name, database_name, table_name, partition_id, tablet_id, svr_ip, sql_port)
);

-- One row per partition key column of a partitioned table; the part and sub_part columns repeat.
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_proxy_partition_info (
  table_id                   BIGINT        NOT NULL,
  part_level                 BIGINT        NOT NULL DEFAULT 1,
  part_num                   BIGINT        NOT NULL DEFAULT 1,
  part_type                  BIGINT        NOT NULL DEFAULT 0,
  part_space                 BIGINT        NOT NULL DEFAULT 0,
  part_expr                  TEXT          NOT NULL DEFAULT '',
  part_range_type            VARCHAR(1024) NOT NULL DEFAULT '',
  part_interval_bin          BLOB,
  interval_start_bin         BLOB,
  sub_part_num               BIGINT        NOT NULL DEFAULT 0,
  sub_part_type              BIGINT        NOT NULL DEFAULT 0,
  sub_part_space             BIGINT        NOT NULL DEFAULT 0,
  sub_part_range_type        VARCHAR(1024) NOT NULL DEFAULT '',
  def_sub_part_interval_bin  BLOB,
  def_sub_interval_start_bin BLOB,
  sub_part_expr              TEXT          NOT NULL DEFAULT '',
  part_key_name              VARCHAR(128)  NOT NULL,
  part_key_type              BIGINT        NOT NULL,
  part_key_idx               BIGINT        NOT NULL DEFAULT 0,
  part_key_extra             TEXT          NOT NULL DEFAULT '',
  spare1                     BIGINT        NOT NULL DEFAULT 45,
  PRIMARY KEY (table_id, part_key_name)
);

-- First-level partitions of range and list tables: high_bound_val is a range partition's upper bound
-- "(v1,v2)", one value per column (MAXVALUE: no bound), or a list partition's values "(v1,v2,...)"
-- ("(DEFAULT)" for the values no other partition lists).
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_proxy_partition (
  table_id       BIGINT        NOT NULL,
  part_id        BIGINT        NOT NULL,
  part_name      VARCHAR(128)  NOT NULL,
  high_bound_val TEXT          NOT NULL DEFAULT '',
  PRIMARY KEY (table_id, part_id)
);

-- Second-level partitions of range and list tables; part_id -1 holds the template all parts share.
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_proxy_sub_partition (
  table_id       BIGINT        NOT NULL,
  part_id        BIGINT        NOT NULL DEFAULT -1,
  sub_part_id    BIGINT        NOT NULL,
  part_name      VARCHAR(128)  NOT NULL,
  high_bound_val TEXT          NOT NULL DEFAULT '',
  PRIMARY KEY (table_id, part_id, sub_part_id)
);

-- Zones: status ACTIVE or INACTIVE, spare4 the IDC, spare5 the zone type (ReadWrite or ReadOnly).
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_zone_stat (
  zone       VARCHAR(128) NOT NULL,
  is_merging BIGINT       NOT NULL DEFAULT 0,
  status     VARCHAR(64)  NOT NULL DEFAULT 'ACTIVE',
  region     VARCHAR(128) NOT NULL DEFAULT '',
  spare4     VARCHAR(128) NOT NULL DEFAULT '',
  spare5     VARCHAR(128) NOT NULL DEFAULT 'ReadWrite',
  PRIMARY KEY (zone)
);

-- Observers: svr_port is the SQL port (a relay port of the stand-in); status ACTIVE, INACTIVE or DELETING.
CREATE TABLE IF NOT EXISTS oceanbase.__all_virtual_proxy_server_stat (
  svr_ip             VARCHAR(46)  NOT NULL,
  svr_port           BIGINT       NOT NULL,
  zone               VARCHAR(128) NOT NULL,
  status             VARCHAR(64)  NOT NULL DEFAULT 'ACTIVE',
  start_service_time BIGINT       NOT NULL DEFAULT 0,
  stop_time          BIGINT       NOT NULL DEFAULT 0,
  PRIMARY KEY (svr_ip, svr_port)
);

-- Tenants: primary_zone is a zone list, or RANDOM.
CREATE TABLE IF NOT EXISTS oceanbase.__all_tenant (
  tenant_id    BIGINT       NOT NULL,
  tenant_name  VARCHAR(128) NOT NULL,
  primary_zone VARCHAR(128) NOT NULL DEFAULT 'RANDOM',
  PRIMARY KEY (tenant_id)
);

-- Resource pools: unit_count units in each zone, for the tenant tenant_id (-1 while unused).
CREATE TABLE IF NOT EXISTS oceanbase.__all_resource_pool (
  resource_pool_id BIGINT NOT NULL,
  unit_count       BIGINT NOT NULL DEFAULT 1,
  tenant_id        BIGINT NOT NULL DEFAULT -1,
  PRIMARY KEY (resource_pool_id)
);
