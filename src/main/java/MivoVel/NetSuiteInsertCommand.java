/*
 * Turns one insert or upsert statement, or a bulk batch of rows, into record requests. It reads
 * the table's endpoint options, gathers the source rows, and picks add or upsert listeners,
 * switching them to async variants when UseAsyncServices is on. Rows for list child tables are
 * grouped by their owner's internal id, external id or tranid and merged into owner records.
 * Owners found by internal id are sent as updates; the others are sent as new records. This object
 * is handed to the builders as a RecordListener, so rows reaching addRecord collect in recordList,
 * which writeAffectedRows then emits.
 */
package MivoVel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Executes insert and upsert requests, including requests on list child
 * tables and on custom records.
 */
public class NetSuiteInsertCommand extends NetSuiteRequestBuilder implements
		RecordListener, Describable {

	@Override
	public String getPrefix() {
		return "";
	}

	/**
	 * Set at the start of execute and read by writeAffectedRows, so that method needs execute to
	 * have run on this instance.
	 */
	private ConnectionContext activeContext;

	@Override
	public void execute(ConnectionContext cntxt) throws ConnectorException {
		activeContext = cntxt;
		initialize(cntxt);
		RecordListener insertListener = null;
		boolean useUpserts = false;
		useUpserts = connection.getBoolean("UseUpserts", false);
		// Plain inserts use add operations unless UseUpserts (false by default) is on; then
		// inserts, like upserts, use upsert operations. Any other request type is rejected with
		// code 500.
		if (query.getRequestType() == RequestType.INSERT && useUpserts == false) {
			insertListener = new AddListOperation();
		} else if (query.getRequestType() == RequestType.UPSERT
				|| (query.getRequestType() == RequestType.INSERT && useUpserts == true)) {
			insertListener = new UpsertListOperation();
		} else {
			throw JapaneseMessages.createException("500",
					"Unsupported request: {0}.", new Object[] { query.getQueryText() });
		}
		String listName = "";

		// The comparison ignores case, and the check runs before any endpoint lookup.
		if (StringUtils.equalsIgnoreCase("Address", query.getTable().getName())) {
			throw JapaneseMessages
					.createException(
							"500",
							"Address is not available for insert/update/delete operations. Use the appropriate child tables such as Customer_addressbookList to insert/update/delete addressses.",
							new Object[] { query.getQueryText() });
		}

		ServiceEndpoint endpoint = ConnectionSetup
				.getEndpoint((ConfigProperties) cntxt.getProperty("connection"), null, null,
						query.getTable().getName(), true, true);

		if (endpoint.isHidden()) {
			throw JapaneseMessages
					.createException(
							"Insert",
							"The table {0} is currently marked as hidden. To display child tables, set the IncludeChildTables connection property to True.",
							new Object[] { endpoint.getPrefix() });
		}

		Hashtable<Integer, Integer> bulkValues = new Hashtable<Integer, Integer>();
		boolean isCustomTable = StringUtils.toBoolean(
				endpoint.findOption("other:iscustomtable"), false);
		boolean isBulk = false;

		// An explicit list name wins; otherwise a custom table whose search name is GetList is
		// treated as the list customValueList.
		if (!StringUtils.isNullOrEmpty(endpoint
				.findOption("other:listname"))) {
			listName = endpoint
					.findOption("other:listname");
		} else if (isCustomTable && "GetList".equals(endpoint
				.findOption("other:searchname"))) {
			listName = "customValueList";
		}

		String customInternalId = "";
		if (isCustomTable) {
			customInternalId = StringUtils.valueOrDefault(endpoint.findOption("other:internalid"),
					"");
		}

		String namespaceid = StringUtils.valueOrDefault(
				endpoint.findOption("other:namespaceuri"), "");
		Vector colDefs = new Vector();
		Vector<String> columnNames = new Vector<String>();
		Hashtable aggregateColumns = new Hashtable();

		// Fills colDefs, columnNames and aggregateColumns, which are reused later for search
		// columns, aggregate records and the final builds.
		loadColumns(colDefs, columnNames, aggregateColumns, activeContext, endpoint.getPrefix());
		boolean useasync = false;
		if (!StringUtils.isNullOrEmpty(connection
				.getString("UseAsyncServices"))) {
			useasync = StringUtils.toBoolean(
					connection.getString("UseAsyncServices"), false);
		}

		ConfigSource[] records = new ConfigSource[1];
		String bulkrecordtype = null;

		// With no source query, the statement's own values form a single record and async services
		// are turned off. Otherwise every row of the bulk source is read, its table name is kept
		// as bulkrecordtype, and the call is marked bulk.
		if (((query.getRequestType() == RequestType.INSERT && query.getInsert()
				.getSource() == null) || (query.getRequestType() == RequestType.UPSERT && query
				.getUpsert().getSource() == null))) {
			useasync = false;
			NetsuiteQueryTranslator translator = new NetsuiteQueryTranslator();
			translator.registerSearchMetadata(query.getTable().getSchema()
					.getName(), ConnectionSetup.getEndpoint(
					this.connection,
					null,
					null,
					query.getTable().getName(),
					true,
					true
					));
			translator.registerRecordDefinition(
					query.getTable().getSchema().getName(),
					ConnectionSetup.getRecordDefinition(cntxt,
							query.getTable().getName()));
			translator.readSettings(connection);

			records[0] = translator.buildSearchOptions(query.getTable(),
					context);

		} else {
			if (query.getRequestType() == RequestType.INSERT) {
				BulkTable bulkTable = query.getInsert().getSource().getTable();
				ArgumentList arguments = query.getInsert()
						.getSource().getArguments();
				bulkrecordtype = bulkTable.getName();
				records = readBulkResults(bulkTable,
						bulkValues, true, arguments,
						query.getTable().getColumns());
			} else {
				BulkTable bulkTable = query.getUpsert().getSource().getTable();
				ArgumentList arguments = query.getUpsert()
						.getSource().getArguments();
				bulkrecordtype = bulkTable.getName();
				records = readBulkResults(bulkTable,
						bulkValues, true, arguments,
						query.getTable().getColumns());
			}

			isBulk = true;
		}

		// Existing owners always go through updateListener; with async on, both listeners are
		// replaced by their async counterparts.
		RecordListener updateListener = null;
		if (useasync) {
			updateListener = new AsyncRequestProcessor();
			if (insertListener instanceof AddListOperation) {
				insertListener = new AddListAsyncOperation();
			}
			if (insertListener instanceof SyncRequestProcessor) {
				insertListener = new AsyncRequestProcessor();
			}
			if (insertListener instanceof UpsertListOperation) {
				insertListener = new UpsertListAsyncOperation();
			}
		} else {
			updateListener = new SyncRequestProcessor();
		}

		// Value reported in the listid column; stays 1 unless a single existing owner already
		// holds more list entries.
		int ft = 1;

		// Custom records without a list name skip all owner grouping and are built in one call.
		if (isCustomTable && listName.equals("")) {
			buildInsertRecords(query.getTable().getColumns(), "CustomRecord",
					namespaceid, endpoint.getPrefix(), customInternalId,
					records, insertListener, this, StringUtils.isNullOrEmpty(listName),
					bulkValues, useasync, isBulk, records.length);
		} else {
			String baseTableName = endpoint.getPrefix();
			if (!StringUtils.isNullOrEmpty(listName)) {
				requestParams.setValue("listnames", listName);
				// For a list child table, the owner table is the part of the prefix before the
				// first underscore; for example, Customer_addressbookList gives Customer.
				if (endpoint.getPrefix().indexOf('_') > -1) {
					baseTableName = endpoint.getPrefix().substring(0,
							endpoint.getPrefix().indexOf('_'));
				}
			}
			RecordDefinition insertTable = null;

			if (isCustomTable) {
				insertTable = this.findTable("customList");
			} else {
				insertTable = this.findTable(baseTableName);
			}
			Vector<ConfigSource> existingRecords = new Vector<ConfigSource>();
			Vector<ConfigSource> newRecords = new Vector<ConfigSource>();
			Hashtable<String, ConfigSource> searchResults = new Hashtable<String, ConfigSource>();
			// Read below by the index of each row in records.
			Vector<ConfigSource> aggregateRecords = buildAggregateRecords(
					aggregateColumns, records, insertTable, listName);

			Vector<String> internalIds = new Vector<String>();
			int currentkeyidx = -1;

			// Without a list name no owner matching happens, and every aggregate record is written
			// as a new record.
			if (StringUtils.isNullOrEmpty(listName)) {
				newRecords = aggregateRecords;
			} else {
				Vector<String> keyValues = new Vector<String>();
				// Order matters: index 0 means externalid and index 1 means tranid.
				String[] keyNames = new String[] {
						"externalid", "tranid" };
				// Rows with an internal id name an existing owner, and each id is collected once.
				// Otherwise the first row carrying externalid or tranid fixes which key the later
				// rows are read by. Rows without that key, or with no key at all, become new records.
				if (!isCustomTable) {
					// rows are matched to their list owner by internal id, or else by external id or tranid
					for (int i = 0; i < records.length; ++i) {
						ConfigSource record = records[i];
						if (!StringUtils.isNullOrEmpty(record.getValue(
								"internalid"))) {
							if (!internalIds.contains(record.getValue(
									"internalid"))) {
								internalIds.add(record.getValue(
										"internalid"));
							}

						} else if (currentkeyidx != -1
								? !StringUtils.isNullOrEmpty(record.getValue(
										keyNames[currentkeyidx]))
								: (!StringUtils.isNullOrEmpty(record.getValue(
										"externalid"))
								|| !StringUtils.isNullOrEmpty(record.getValue(
										"tranid")))) {
							if (currentkeyidx != -1) {
								if (!internalIds.contains(record.getValue(
										keyNames[currentkeyidx]))) {
									keyValues.add(record.getValue(
											keyNames[currentkeyidx]));
								}
							} else {

								// If a row carries both keys, the loop leaves the index on tranid
								// but adds both values; for example, externalid A1 with tranid T9
								// gives index 1 and key values A1 and T9.
								for (int j = 0; j < keyNames.length; ++j) {
									if (!StringUtils.isNullOrEmpty(record.getValue(
											keyNames[j]))) {
										currentkeyidx = j;
										keyValues.add(record.getValue(
												keyNames[j]));
									}
								}
							}
						} else {

							newRecords.add(record);
							// aggregateRecords can be shorter than records, and rows past its end
							// keep only their own values.
							if (aggregateRecords.size() > i) {
								// The aggregate row is taken by the row's index in records.
								ConfigSource lastRecord = newRecords.lastElement();
								ConfigSource aggregateRecord = aggregateRecords
										.elementAt(i);
								String names[] = aggregateRecord.getNames();
								for (int k = 0; k < names.length; ++k) {
									for (int n = 0; n < aggregateRecord.getValueCount(names[k]); ++n) {
										lastRecord.setValueAt(names[k],
												aggregateRecord.getValueAt(
														names[k],
														n), n);
									}
								}
							}
						}
					}
				} else if (listName.equals("customValueList")) {
					// A custom value list is tied to the custom record's own internal id, so its
					// owner is looked up by that id.
					internalIds.add(customInternalId);
				}

				// Owner lookup runs only when an owner key was found or the table is custom.
				if (internalIds.size() > 0 || isCustomTable
						|| currentkeyidx > -1) {
					Vector<String> searchColumns = new Vector<String>();

					// With internal ids, the owners are fetched and searchColumns is filled by the
					// search; without them only the column names are gathered, so the merge starts
					// from empty owners.
					if (internalIds.size() > 0) {
						searchResults = buildSearchCriteria(colDefs,
								insertTable, endpoint,
								internalIds, searchColumns, this, listName, isCustomTable);
					} else {

						collectColumnNames(isCustomTable, null,
								searchColumns, colDefs,
								insertTable, listName);
					}

					Hashtable<String, Vector<ConfigSource>> groups = new Hashtable<String, Vector<ConfigSource>>();

					for (int m = 0; m < records.length; ++m) {
						ConfigSource record = records[m];

						if (isCustomTable) {
							Vector<ConfigSource> customValues = null;
							// All custom rows share one group under the key customList, created on
							// the first row.
							if (groups.size() > 0) {
								customValues = groups
										.get("customList");
							} else {
								customValues = new Vector<ConfigSource>();
								groups.put("customList",
										customValues);
							}

							// Only value, isinactive and abbreviation are carried into each list
							// entry.
							ConfigSource customValue = context
									.createRecord();
							customValue.setValue("value", record.getValue("value"));
							customValue.setValue("isinactive", record.getValue("isinactive"));
							customValue.setValue("abbreviation", record.getValue("abbreviation"));
							customValues.add(customValue);
						} else {
							// A row is grouped by internal id and, when a key column was fixed,
							// also by that key.
							groupRecordByKey(m, internalIds,
									"internalid", record,
									groups, aggregateRecords);

							if (currentkeyidx > -1) {
								groupRecordByKey(m, keyValues,
										keyNames[currentkeyidx],
										record, groups, aggregateRecords);
							}

						}
					}

					// Owners are keyed by the fixed key column when one was found and by
					// internalid otherwise; this name is also written into owners created during
					// the merge.
					mergeRecords(searchResults, groups, searchColumns,
							currentkeyidx > -1 ? keyNames[currentkeyidx]
									: "internalid");

				}

			}

			// Owners fetched by internal id go out as updates; owners built only from external ids
			// or tranids go out as new records.
			if (internalIds.size() > 0) {
				existingRecords = sortedRecords(searchResults);
			} else if (currentkeyidx > -1) {
				for (ConfigSource found : sortedRecords(searchResults)) {
					newRecords.add(found);
				}
			}

			if (listName.equals("")) {
				addAggregateColumns(aggregateColumns, endpoint.getPrefix(),
						this, columnNames, colDefs, existingRecords, newRecords);

			}

			else {
				// With exactly one existing owner, ft becomes the largest value count among its
				// fields named after the list; for example, three list entries give 3.
				if (existingRecords != null && existingRecords.size() == 1) {
					ConfigSource record = existingRecords
							.get(0);

					String names[] = record.findNames(listName + "_*");

					for (String name : names) {
						if (record.getValueCount(name) > ft) {
							ft = record.getValueCount(name);
						}

					}
				}
			}
			// Emptied before the builders run, so it holds only the records received through
			// addRecord during this call.
			recordList.clear();

			// Both builds pass the total row count of records; new records use insertListener and
			// existing owners use updateListener.
			buildRecordsXml(colDefs, insertTable, newRecords, namespaceid,
					isCustomTable ? StringUtils.valueOrDefault(endpoint.findOption("other:internalid"), "") : "",
					"", insertListener, endpoint.getPrefix(), this,
					StringUtils.isNullOrEmpty(listName), bulkrecordtype,
					bulkValues, useasync, isBulk, records.length);

			buildRecordsXml(colDefs, insertTable, existingRecords, namespaceid,
					isCustomTable ? StringUtils.valueOrDefault(endpoint.findOption("other:internalid"), "") : "",
					"", updateListener, endpoint.getPrefix(), this,
					StringUtils.isNullOrEmpty(listName), bulkrecordtype,
					bulkValues, useasync, isBulk, records.length);

		}
		// Bulk calls write no affected-rows output here.
		if (!isBulk) {
			writeAffectedRows(!StringUtils.isNullOrEmpty(listName), "" + ft);
		}
	}

	/**
	 * Appends each group's rows onto its owner in records, creating an owner that holds only the
	 * key when none was found. Column values land after the entries the owner already has. offset
	 * starts at the largest value count over columns and grows by each row's largest count, at
	 * least 1. For example, an owner with 2 entries and two single-value rows receives them at
	 * positions 2 and 3. Fields outside columns are overwritten when their value differs.
	 */
	private void mergeRecords(
			Hashtable<String, ConfigSource> records,
			Hashtable<String, Vector<ConfigSource>> groups, Vector<String> columns,
			String idname) throws ConnectorException {
		String names[] = null;
		Enumeration<String> keys = groups.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			Vector<ConfigSource> group = groups.get(key);
			ConfigSource merged = records.get(key);
			if (merged == null) {
				merged = context
						.createRecord();
				// A created owner copies the nested flag and schema key of the group's first row.
				if (group.get(0).isNested()) {
					merged.setNested(true);
					merged.setSchemaKey(group.get(0)
							.getSchemaKey());
				}
				merged.setValue(idname, key);
				records.put(key, merged);
			}

			int offset = 0;
			for (int i = 0; i < columns.size(); ++i) {
				if (merged.getValueCount(columns.elementAt(i)) > offset) {
					offset = merged
							.getValueCount(columns.elementAt(i));
				}
			}

			for (int j = 0; j < group.size(); ++j) {
				ConfigSource source = group.elementAt(j);
				// names comes from the first row seen and is then refreshed only by non-nested
				// rows, so a nested row reuses the previous list of names.
				if (names == null) {
					names = source.getNames();
				} else if (!source.isNested()) {
					names = source.getNames();
				}

				int used = 1;
				for (int k = 0; k < names.length; ++k) {
					// Names are lower-cased before the lookup, so columns has to hold lower-case
					// column names to match.
					if (columns.contains(names[k].toLowerCase())) {
						if (source.getValueCount(names[k]) > used) {
							used = source.getValueCount(names[k]);
						}
						for (int m = 0; m < source.getValueCount(names[k]); ++m) {
							merged.setValueAt(names[k], source.getValueAt(
									names[k], m), offset + m);
						}
					} else if (!source.getValue(names[k]).equals(
							merged.getValue(names[k]))) {
						merged.setValue(names[k], source.getValue(names[k]));
					}
				}
				offset += used;
			}

		}
	}

	/**
	 * Adds record to the group for its value of keyname. Before that, the aggregate row at recnum
	 * is merged in when that row's first keyname value matches. For internalid the value must be
	 * in keyvalues; for other key names any non-empty value forms a group. Rows with an empty key
	 * value are skipped.
	 */
	private void groupRecordByKey(int recnum, Vector<String> keyvalues, String keyname,
			ConfigSource record, Hashtable<String, Vector<ConfigSource>> groups,
			Vector<ConfigSource> aggregateRecords) throws ConnectorException {
		if (keyvalues.contains(record.getValue(keyname))
				|| !keyname.equals("internalid")) {
			if (!StringUtils.isNullOrEmpty(record
					.getValue(keyname))) {
				Vector<ConfigSource> group = new Vector<ConfigSource>();
				if (groups.containsKey(record.getValue(keyname))) {
					group = groups.get(record
							.getValue(keyname));
				}

				if (aggregateRecords.size() > recnum) {
					ConfigSource aggregateRecord = aggregateRecords.elementAt(recnum);
					if (aggregateRecord.getValueAt(keyname, 0).equals(
							record.getValue(keyname))) {
						String names[] = aggregateRecord.getNames();
						for (int j = 0; j < names.length; ++j) {
							for (int k = 0; k < aggregateRecord
									.getValueCount(names[j]); ++k) {
								record.setValueAt(names[j],
										aggregateRecord.getValueAt(names[j], k),
										k);
							}
						}

					}

				}
				group.add(record);
				// Putting the group back stores it when it was newly created.
				groups.put(record.getValue(keyname), group);
			}
		}
	}

	private void writeAffectedRows(boolean listid, String count)
			throws ConnectorException {
		activeContext.setColumn("@affectedrows", "" + this.recordList.size());
		activeContext.writeRow();
		for (int i = 0; i < recordList.size(); ++i) {
			ConfigSource row = this.recordList
					.elementAt(i);
			activeContext.getCurrentRow().setNested(true);
			if (i == 0) {
				activeContext.getCurrentRow().setSchemaKey(row.getSchemaKey());
			}
			activeContext.getCurrentRow().setRowData(row.getRowData());
			if (!StringUtils.isNullOrEmpty(row.getValue("baseref_internalid"))) {
				activeContext.setColumn("internalid", row.getValue("baseref_internalid"));
			}
			if (listid) {
				activeContext.setColumn("listid", count);
			}
			activeContext.writeRow();
		}

	}

	@Override
	public void addRecord(ConfigSource row) throws ConnectorException {
		recordList.add(row);

	}

}
