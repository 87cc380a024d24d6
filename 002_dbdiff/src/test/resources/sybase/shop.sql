-- System table rows of a Sybase ASE 15 database whose owner dbo holds:
--   create table customer (id int not null, name varchar(40) not null, constraint customer_pk primary key (id))
--   create table orders (id numeric(10,0) identity, customer_id int null, amount numeric(10,2) not null,
--     constraint orders_pk primary key nonclustered (id), foreign key (customer_id) references customer (id))
--   create index orders_cust_idx on orders (customer_id, amount desc)
--   create table events (day datetime not null, kind char(1) null) partition by range (day)
--     (p2024 values <= ('20241231'), p2025 values <= ('20251231'))
--   create view big_orders as select id, amount from orders where amount > 100
INSERT INTO sysusers (uid, gid, suid, name) VALUES (1, 0, 1, 'dbo');
INSERT INTO systypes (usertype, name) VALUES (1, 'char'), (2, 'varchar'), (7, 'int'), (10, 'numeric'), (12, 'datetime');
INSERT INTO sysobjects (id, uid, name, type, loginame) VALUES
    (100, 1, 'customer', 'U', 'sa'), (200, 1, 'orders', 'U', 'sa'), (300, 1, 'events', 'U', 'sa'),
    (400, 1, 'big_orders', 'V', 'sa'), (500, 1, 'orders_customer_fk', 'RI', 'sa');
-- status bit 8: nullable, bit 128: identity
INSERT INTO syscolumns (id, colid, name, usertype, length, prec, scale, status) VALUES
    (100, 1, 'id', 7, 4, NULL, NULL, 0), (100, 2, 'name', 2, 40, NULL, NULL, 0),
    (200, 1, 'id', 10, 6, 10, 0, 128), (200, 2, 'customer_id', 7, 4, NULL, NULL, 8), (200, 3, 'amount', 10, 6, 10, 2, 0),
    (300, 1, 'day', 12, 8, NULL, NULL, 0), (300, 2, 'kind', 1, 1, NULL, NULL, 8),
    (400, 1, 'id', 10, 6, 10, 0, 0), (400, 2, 'amount', 10, 6, 10, 2, 0);
-- status bit 2: unique, bit 2048: primary key; status2 bit 2: made for a constraint; keys1: see SybaseFunctions
INSERT INTO sysindexes (id, indid, name, status, status2, keycnt, keys1, partitiontype) VALUES
    (100, 0, 'customer', 0, 0, 0, NULL, 3), (100, 1, 'customer_pk', 2050, 2, 1, '1', NULL),
    (200, 0, 'orders', 0, 0, 0, NULL, 3), (200, 2, 'orders_pk', 2050, 2, 1, '1', NULL),
    (200, 3, 'orders_cust_idx', 0, 0, 2, '2,-3', NULL),
    (300, 0, 'events', 0, 0, 0, NULL, 1);
INSERT INTO sysreferences (constrid, tableid, reftabid, keycnt, fokey1, refkey1) VALUES (500, 200, 100, 1, 2, 1);
INSERT INTO syspartitionkeys (id, indid, position, colid) VALUES (300, 0, 1, 1);
INSERT INTO syspartitions (id, indid, partitionid, name, data_partitionid, conditionid) VALUES
    (100, 0, 1001, 'customer_1001', 1001, NULL), (200, 0, 2001, 'orders_2001', 2001, NULL),
    (300, 0, 3001, 'p2024', 3001, 301), (300, 0, 3002, 'p2025', 3002, 302);
INSERT INTO syscomments (id, colid, colid2, text) VALUES
    (301, 1, 0, 'VALUES <= (''20241231'')'), (302, 1, 0, 'VALUES <= (''20251231'')'),
    (400, 1, 0, 'create view big_orders as select id, amount from orders where amount > 100');
INSERT INTO sysdepends (id, depid) VALUES (400, 200);
