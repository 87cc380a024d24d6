-- Stand-in for the PolarX 1.0 (DRDS) rule catalogue: the tables PolarXRelay answers SHOW RULE, SHOW FULL RULE
-- and SHOW GLOBAL INDEX from. One row per partitioned table or global index of a database (TABLE_SCHEMA).
CREATE DATABASE IF NOT EXISTS polarx_standin;

CREATE TABLE IF NOT EXISTS polarx_standin.rule (
    TABLE_SCHEMA varchar(64) NOT NULL,
    TABLE_NAME varchar(64) NOT NULL,
    BROADCAST int NOT NULL DEFAULT 0,
    DB_PARTITION_KEY varchar(255),
    DB_PARTITION_POLICY varchar(64),
    DB_PARTITION_COUNT int,
    TB_PARTITION_KEY varchar(255),
    TB_PARTITION_POLICY varchar(64),
    TB_PARTITION_COUNT int,
    DB_NAME_PATTERN varchar(255),
    DB_RULES_STR varchar(255),
    TB_NAME_PATTERN varchar(255),
    TB_RULES_STR varchar(255),
    PRIMARY KEY (TABLE_SCHEMA, TABLE_NAME)
);

CREATE TABLE IF NOT EXISTS polarx_standin.global_index (
    TABLE_SCHEMA varchar(64) NOT NULL,
    TABLE_NAME varchar(64) NOT NULL,
    NON_UNIQUE int NOT NULL DEFAULT 1,
    KEY_NAME varchar(64) NOT NULL,
    INDEX_NAMES varchar(255),
    COVERING_NAMES varchar(255),
    INDEX_TYPE varchar(64),
    DB_PARTITION_KEY varchar(255),
    DB_PARTITION_POLICY varchar(64),
    DB_PARTITION_COUNT int,
    TB_PARTITION_KEY varchar(255),
    TB_PARTITION_POLICY varchar(64),
    TB_PARTITION_COUNT int,
    PRIMARY KEY (TABLE_SCHEMA, TABLE_NAME, KEY_NAME)
);
