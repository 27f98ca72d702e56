-- Seed data for the stand-in of NetSuite's SuiteTalk web service (stubs/java/netsuitestub),
-- used by the tests and the README's start. Run into an in-memory H2 database.

CREATE TABLE account (id VARCHAR PRIMARY KEY, name VARCHAR);
CREATE TABLE role (id INT PRIMARY KEY, name VARCHAR);
CREATE TABLE users (id INT PRIMARY KEY, account VARCHAR, email VARCHAR, password VARCHAR, name VARCHAR);
CREATE TABLE user_role (user_id INT, role_id INT, is_default BOOLEAN);
-- Token-based auth: an integration (consumer key and secret) and an access token (id and secret)
-- bound to one user and role.
CREATE TABLE token (token_id VARCHAR PRIMARY KEY, token_secret VARCHAR, consumer_key VARCHAR, consumer_secret VARCHAR,
  user_id INT, role_id INT);

INSERT INTO account VALUES ('1234567', 'Stand-in Company');
INSERT INTO role VALUES (3, 'Administrator'), (18, 'Full Access'), (1001, 'Sales Reader');
INSERT INTO users VALUES (5, '1234567', 'admin@example.com', 'Adm1n!pass', 'Ada Admin'),
  (6, '1234567', 'sales@example.com', 'Sa1es!pass', 'Sam Sales');
INSERT INTO user_role VALUES (5, 3, TRUE), (5, 18, FALSE), (6, 1001, TRUE);
INSERT INTO token VALUES
  ('a1b2c3d4e5f60718293a4b5c6d7e8f901a2b3c4d5e6f708192a3b4c5d6e7f809', 'f0e1d2c3b4a5968778695a4b3c2d1e0ff0e1d2c3b4a5968778695a4b3c2d1e0f',
   'c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00', '5ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2', 5, 3),
  ('b1b2c3d4e5f60718293a4b5c6d7e8f901a2b3c4d5e6f708192a3b4c5d6e7f809', 'e0e1d2c3b4a5968778695a4b3c2d1e0ff0e1d2c3b4a5968778695a4b3c2d1e0f',
   'c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00', '5ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2', 6, 1001);

-- Records, one table per record type, columns named after the record's fields in lower case.
CREATE TABLE customer (internalid INT PRIMARY KEY, externalid VARCHAR, entityid VARCHAR, companyname VARCHAR,
  email VARCHAR, phone VARCHAR, isinactive BOOLEAN, datecreated TIMESTAMP, lastmodifieddate TIMESTAMP);
INSERT INTO customer VALUES
  (101, 'CUST-101', 'Acme Corp', 'Acme Corp', 'orders@acme.example', '555-0101', FALSE,
   TIMESTAMP '2024-01-15 09:30:00', TIMESTAMP '2024-03-01 12:00:00'),
  (102, NULL, 'Globex', 'Globex Corporation', 'buy@globex.example', '555-0102', FALSE,
   TIMESTAMP '2024-02-20 14:05:00', TIMESTAMP '2024-02-20 14:05:00');
