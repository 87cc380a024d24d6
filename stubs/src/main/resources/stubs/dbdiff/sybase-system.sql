-- Stand-in for the system tables of a Sybase ASE database, for an H2 database in MSSQLServer mode:
-- one table per system table that meta/sybase/sybase*.xml reads, with only the columns it reads,
-- and the system functions index_col and index_colorder (com.veldevel.stubs.dbdiff.SybaseFunctions,
-- which also tells how sysindexes.keys1 holds the key columns here). The rows that describe a
-- database are the caller's to insert.
CREATE TABLE sysusers (
    uid INTEGER, gid INTEGER, suid INTEGER, name VARCHAR(128)
);
CREATE TABLE sysobjects (
    id INTEGER, uid INTEGER, name VARCHAR(128), type VARCHAR(128), loginame VARCHAR(128)
);
CREATE TABLE syscolumns (
    id INTEGER, colid INTEGER, name VARCHAR(128), usertype INTEGER, length INTEGER, prec INTEGER, scale INTEGER,
    status INTEGER, cdefault INTEGER, computedcol INTEGER, status3 INTEGER
);
CREATE TABLE systypes (
    usertype INTEGER, name VARCHAR(128)
);
CREATE TABLE syscomments (
    id INTEGER, colid INTEGER, colid2 INTEGER, text VARCHAR(4000)
);
CREATE TABLE sysindexes (
    id INTEGER, indid INTEGER, name VARCHAR(128), status INTEGER, status2 INTEGER, keycnt INTEGER,
    keys1 VARCHAR(128), partitiontype INTEGER
);
CREATE TABLE sysreferences (
    constrid INTEGER, tableid INTEGER, reftabid INTEGER, keycnt INTEGER, fokey1 INTEGER, fokey2 INTEGER,
    fokey3 INTEGER, fokey4 INTEGER, fokey5 INTEGER, fokey6 INTEGER, fokey7 INTEGER, fokey8 INTEGER,
    fokey9 INTEGER, fokey10 INTEGER, fokey11 INTEGER, fokey12 INTEGER, fokey13 INTEGER, fokey14 INTEGER,
    fokey15 INTEGER, fokey16 INTEGER, refkey1 INTEGER, refkey2 INTEGER, refkey3 INTEGER, refkey4 INTEGER,
    refkey5 INTEGER, refkey6 INTEGER, refkey7 INTEGER, refkey8 INTEGER, refkey9 INTEGER, refkey10 INTEGER,
    refkey11 INTEGER, refkey12 INTEGER, refkey13 INTEGER, refkey14 INTEGER, refkey15 INTEGER, refkey16 INTEGER
);
CREATE TABLE sysconstraints (
    constrid INTEGER, tableid INTEGER, status INTEGER, colid INTEGER
);
CREATE TABLE sysdepends (
    id INTEGER, depid INTEGER
);
CREATE TABLE syspartitionkeys (
    id INTEGER, indid INTEGER, position INTEGER, colid INTEGER
);
CREATE TABLE syspartitions (
    id INTEGER, indid INTEGER, partitionid INTEGER, name VARCHAR(128), data_partitionid INTEGER,
    conditionid INTEGER
);
CREATE ALIAS index_col FOR 'com.veldevel.stubs.dbdiff.SybaseFunctions.indexCol';
CREATE ALIAS index_colorder FOR 'com.veldevel.stubs.dbdiff.SybaseFunctions.indexColorder';
