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
-- OAuth 2.0: an integration's client id and secret with the authorization code and refresh token a user gave it.
CREATE TABLE oauth2 (client_id VARCHAR, client_secret VARCHAR, code VARCHAR, refresh_token VARCHAR, user_id INT, role_id INT);
INSERT INTO oauth2 VALUES ('0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c',
  '5ec20a2c5ec20a2c5ec20a2c5ec20a2c5ec20a2c5ec20a2c5ec20a2c5ec20a2c', 'c0de0001', 'feed0001feed0001feed0001feed0001', 5, 3);

-- Records, one table per record type, named after the record type (RecordRef type, getAll and
-- getDeleted name), columns named after the record's fields (the XSDs in wsdl/ declare the same).
-- Every record table starts with internalId and externalId; its third column is the name shown
-- in RecordRefs to it. A foreign key makes a column a RecordRef. A table <record>_<line> holds the
-- lines of the record's <line>List (SalesOrder itemList: salesOrder_item), its column <record>
-- pointing at the record.
CREATE TABLE record_type (tbl VARCHAR PRIMARY KEY, xmlType VARCHAR, prefix VARCHAR, ns VARCHAR, search VARCHAR);
INSERT INTO record_type VALUES
  ('customer', 'Customer', 'listRel', 'urn:relationships_%s.lists.webservices.netsuite.com', 'Customer'),
  ('salesOrder', 'SalesOrder', 'tranSales', 'urn:sales_%s.transactions.webservices.netsuite.com', 'Transaction'),
  ('subsidiary', 'Subsidiary', 'listAcct', 'urn:accounting_%s.lists.webservices.netsuite.com', 'Subsidiary'),
  ('currency', 'Currency', 'listAcct', 'urn:accounting_%s.lists.webservices.netsuite.com', NULL),
  ('accountingPeriod', 'AccountingPeriod', 'listAcct', 'urn:accounting_%s.lists.webservices.netsuite.com', NULL),
  ('inventoryItem', 'InventoryItem', 'listAcct', 'urn:accounting_%s.lists.webservices.netsuite.com', 'Item'),
  ('consolidatedExchangeRate', 'ConsolidatedExchangeRate', 'listAcct', 'urn:accounting_%s.lists.webservices.netsuite.com',
   'ConsolidatedExchangeRate'),
  ('entityCustomField', 'EntityCustomField', 'setupCustom', 'urn:customization_%s.setup.webservices.netsuite.com', NULL);
-- Search and posting-summary field names that differ from the column they filter or group by.
CREATE TABLE field_alias (tbl VARCHAR, field VARCHAR, col VARCHAR);
INSERT INTO field_alias VALUES ('salesOrder', 'period', 'postingPeriod'), ('consolidatedExchangeRate', 'period', 'postingPeriod'),
  ('deleted', 'type', 'recordType');

CREATE TABLE currency (internalId INT PRIMARY KEY, externalId VARCHAR UNIQUE, name VARCHAR NOT NULL, symbol VARCHAR,
  exchangeRate DECIMAL(12, 4));
INSERT INTO currency VALUES (1, NULL, 'USA', 'USD', 1), (2, NULL, 'British pound', 'GBP', 1.27);
CREATE TABLE subsidiary (internalId INT PRIMARY KEY, externalId VARCHAR UNIQUE, name VARCHAR NOT NULL,
  currency INT REFERENCES currency (internalId), country VARCHAR, isInactive BOOLEAN DEFAULT FALSE);
INSERT INTO subsidiary VALUES (1, NULL, 'Parent Company', 1, '_unitedStates', FALSE),
  (2, NULL, 'UK Branch', 2, '_unitedKingdom', FALSE);
CREATE TABLE accountingPeriod (internalId INT PRIMARY KEY, externalId VARCHAR UNIQUE, periodName VARCHAR NOT NULL,
  startDate TIMESTAMP, endDate TIMESTAMP);
INSERT INTO accountingPeriod VALUES (1, NULL, 'Jan 2024', TIMESTAMP '2024-01-01 00:00:00', TIMESTAMP '2024-01-31 00:00:00'),
  (2, NULL, 'Feb 2024', TIMESTAMP '2024-02-01 00:00:00', TIMESTAMP '2024-02-29 00:00:00');
-- Rates from one subsidiary's currency into another's, per period (the subsidiaries and the period as
-- internal ids in text fields).
CREATE TABLE consolidatedExchangeRate (internalId INT PRIMARY KEY, externalId VARCHAR UNIQUE, postingPeriod VARCHAR,
  fromSubsidiary VARCHAR, toSubsidiary VARCHAR, fromCurrency VARCHAR, toCurrency VARCHAR, currentRate DOUBLE,
  averageRate DOUBLE, historicalRate DOUBLE);
INSERT INTO consolidatedExchangeRate VALUES (1, NULL, '1', '2', '1', 'GBP', 'USD', 1.27, 1.26, 1.25),
  (2, NULL, '2', '2', '1', 'GBP', 'USD', 1.28, 1.27, 1.25);
CREATE TABLE inventoryItem (internalId INT PRIMARY KEY, externalId VARCHAR UNIQUE, itemId VARCHAR NOT NULL,
  displayName VARCHAR, basePrice DECIMAL(12, 2));
INSERT INTO inventoryItem VALUES (201, 'ITEM-201', 'WIDGET', 'Widget', 10.00), (202, NULL, 'GADGET', 'Gadget', 25.50);

-- 25 customers: two named ones and 103..125 made by a range (every fifth inactive).
CREATE TABLE customer (internalId INT PRIMARY KEY, externalId VARCHAR UNIQUE, entityId VARCHAR, companyName VARCHAR NOT NULL,
  email VARCHAR, phone VARCHAR, isInactive BOOLEAN DEFAULT FALSE, subsidiary INT REFERENCES subsidiary (internalId),
  dateCreated TIMESTAMP, lastModifiedDate TIMESTAMP);
INSERT INTO customer VALUES
  (101, 'CUST-101', 'Acme Corp', 'Acme Corp', 'orders@acme.example', '555-0101', FALSE, 1,
   TIMESTAMP '2024-01-15 09:30:00', TIMESTAMP '2024-03-01 12:00:00'),
  (102, NULL, 'Globex', 'Globex Corporation', 'buy@globex.example', '555-0102', FALSE, 2,
   TIMESTAMP '2024-02-20 14:05:00', TIMESTAMP '2024-02-20 14:05:00');
INSERT INTO customer SELECT X, 'CUST-' || X, 'Customer ' || X, 'Company ' || X, 'c' || X || '@example.com', NULL, MOD(X, 5) = 0,
  1 + MOD(X, 2), DATEADD(DAY, X - 100, TIMESTAMP '2024-03-01 08:00:00'), DATEADD(DAY, X - 100, TIMESTAMP '2024-04-01 08:00:00')
  FROM SYSTEM_RANGE(103, 125);

CREATE TABLE salesOrder (internalId INT PRIMARY KEY, externalId VARCHAR UNIQUE, tranId VARCHAR,
  entity INT NOT NULL REFERENCES customer (internalId), subsidiary INT REFERENCES subsidiary (internalId),
  currency INT REFERENCES currency (internalId), postingPeriod INT REFERENCES accountingPeriod (internalId),
  tranDate TIMESTAMP, memo VARCHAR, total DECIMAL(12, 2), lastModifiedDate TIMESTAMP);
INSERT INTO salesOrder VALUES
  (501, 'SO-501', 'SO1001', 101, 1, 1, 1, TIMESTAMP '2024-01-10 00:00:00', 'First order', 45.50, TIMESTAMP '2024-01-10 10:00:00'),
  (502, NULL, 'SO1002', 102, 2, 2, 1, TIMESTAMP '2024-01-20 00:00:00', NULL, 100.00, TIMESTAMP '2024-01-20 11:00:00'),
  (503, NULL, 'SO1003', 101, 1, 1, 2, TIMESTAMP '2024-02-05 00:00:00', 'Repeat', 20.00, TIMESTAMP '2024-02-05 09:00:00');
CREATE TABLE salesOrder_item (salesOrder INT NOT NULL REFERENCES salesOrder (internalId), line INT, item INT NOT NULL
  REFERENCES inventoryItem (internalId), description VARCHAR, quantity DOUBLE, rate DECIMAL(12, 2), amount DECIMAL(12, 2));
INSERT INTO salesOrder_item VALUES (501, 1, 201, 'Widget', 2, 10.00, 20.00), (501, 2, 202, 'Gadget', 1, 25.50, 25.50),
  (502, 1, 201, 'Widget', 10, 10.00, 100.00), (503, 1, 201, NULL, 2, 10.00, 20.00);

-- Records deleted before the stand-in started (deleteList adds more), as getDeleted lists them.
CREATE TABLE deleted (recordType VARCHAR, internalId INT, name VARCHAR, deletedDate TIMESTAMP);
INSERT INTO deleted VALUES ('customer', 99, 'Old Customer', TIMESTAMP '2024-02-01 10:00:00'),
  ('salesOrder', 499, 'SO0999', TIMESTAMP '2024-02-15 16:30:00');
-- SuiteQL's view of deleted records.
CREATE VIEW deletedrecord AS SELECT LOWER(recordType) AS recordtypeid, internalId AS id, name, deletedDate AS deleteddate FROM deleted;

-- The File Cabinet: its folders, and the files that add stores (content in base64) and get reads.
INSERT INTO record_type VALUES ('file', 'File', 'docFileCab', 'urn:filecabinet_%s.documents.webservices.netsuite.com', NULL);
CREATE TABLE folder (internalId INT PRIMARY KEY, externalId VARCHAR UNIQUE, name VARCHAR NOT NULL);
INSERT INTO folder VALUES (1, NULL, 'Documents');
CREATE TABLE file (internalId INT PRIMARY KEY, externalId VARCHAR UNIQUE, name VARCHAR NOT NULL,
  folder INT NOT NULL REFERENCES folder (internalId), content VARCHAR);
-- What attach recorded: a reference (attachedRecord, contact, contactRole) attached to a record.
CREATE TABLE attachment (attachToType VARCHAR, attachTo INT, reference VARCHAR, recordType VARCHAR, internalId INT);
-- The saved searches of each search type, as getSavedSearch lists them.
CREATE TABLE savedSearch (internalId INT PRIMARY KEY, scriptId VARCHAR, name VARCHAR, searchType VARCHAR);
INSERT INTO savedSearch VALUES (11, 'customsearch_active', 'Active Customers', 'customer'),
  (12, 'customsearch_vip', 'VIP Customers', 'customer'), (21, 'customsearch_open_orders', 'Open Orders', 'transaction');

-- SuiteQL's customfield table: the custom fields of custom record type 1 (a pet).
CREATE TABLE customfield (scriptid VARCHAR, name VARCHAR, fieldvaluetype VARCHAR, fieldtype VARCHAR, recordtype INT, isstored CHAR(1));
INSERT INTO customfield VALUES ('CUSTRECORD_PET_SPECIES', 'Species', 'Free-Form Text', 'RECORD', 1, 'T'),
  ('CUSTRECORD_PET_WEIGHT', 'Weight', 'Decimal Number', 'RECORD', 1, 'T'), ('CUSTRECORD_PET_NOTES', 'Notes', 'Long Text', 'RECORD', 1, 'T');
-- The custom fields of entities, as getCustomizationId lists them and getList gives them.
CREATE TABLE entityCustomField (internalId INT PRIMARY KEY, scriptId VARCHAR, label VARCHAR, fieldType VARCHAR,
  appliesToCustomer BOOLEAN, appliesToVendor BOOLEAN, isInactive BOOLEAN);
INSERT INTO entityCustomField VALUES (31, 'custentity_vip', 'VIP', '_checkBox', TRUE, FALSE, FALSE),
  (32, 'custentity_vendor_code', 'Vendor Code', '_freeFormText', FALSE, TRUE, FALSE),
  (33, 'custentity_old_tier', 'Old Tier', '_freeFormText', TRUE, FALSE, TRUE);
-- The custom field values that records hold, in their customFieldList.
CREATE TABLE customFieldValue (recordType VARCHAR, record INT, field INT REFERENCES entityCustomField (internalId), fieldValue VARCHAR);
INSERT INTO customFieldValue VALUES ('customer', 101, 31, 'true'), ('customer', 102, 31, 'false'), ('customer', 105, 31, 'true');
-- The saved search that a RESTlet (script 7, deployment 1) pages through.
CREATE TABLE restlet (script VARCHAR, deploy VARCHAR, searchId VARCHAR, query VARCHAR);
INSERT INTO restlet VALUES ('7', '1', 'customsearch_active',
  'SELECT entityId AS entity_id, companyName AS company_name, dateCreated AS date_created FROM customer WHERE NOT isInactive ORDER BY internalId');
