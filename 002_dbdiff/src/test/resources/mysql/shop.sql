CREATE TABLE customer (
  id INT NOT NULL AUTO_INCREMENT,
  name VARCHAR(50) NOT NULL COMMENT 'full name',
  email VARCHAR(100) COLLATE utf8mb4_general_ci,
  created TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (id),
  UNIQUE KEY uk_email (email)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin COMMENT='buyers'
;;
CREATE TABLE orders (
  id INT NOT NULL,
  customer_id INT NOT NULL,
  amount DECIMAL(10,2) NOT NULL DEFAULT 0,
  status VARCHAR(10) DEFAULT 'new',
  note VARCHAR(20) DEFAULT 'it''s',
  PRIMARY KEY (id),
  KEY idx_status (status(4)),
  CONSTRAINT fk_orders_customer FOREIGN KEY (customer_id) REFERENCES customer (id) ON DELETE CASCADE,
  CONSTRAINT chk_amount CHECK (amount >= 0)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
;;
CREATE TABLE events (
  id INT NOT NULL,
  day DATE NOT NULL,
  PRIMARY KEY (id, day)
) ENGINE=InnoDB PARTITION BY RANGE (YEAR(day)) (PARTITION p2024 VALUES LESS THAN (2025), PARTITION pmax VALUES LESS THAN MAXVALUE)
;;
CREATE VIEW big_orders AS SELECT id, amount FROM orders WHERE amount > 100
;;
CREATE FUNCTION add_tax(x DECIMAL(10,2)) RETURNS DECIMAL(10,2) DETERMINISTIC RETURN x * 1.2
;;
CREATE PROCEDURE touch_customer(IN cid INT) BEGIN UPDATE customer SET name = name WHERE id = cid; END
;;
CREATE TRIGGER orders_bi BEFORE INSERT ON orders FOR EACH ROW SET NEW.status = COALESCE(NEW.status, 'new')
