/*
 * Builds the column list for one table, writing each column into the shared context as a set of
 * properties closed by commit. loadColumns first reads an optional internal definition file, whose
 * header row sets the record name, custom field type and record type, and whose typed rows become
 * columns through addColumnDetail. It then adds six standard columns and queries stored custom
 * fields by record type, or queries custom fields by field type, or, for ENTITY and EVENT,
 * requests all customizations through typeIdAttr. Each request passes this reader as the
 * RecordListener, whose onRecord maps rows to addColumn.
 */
package MivoVel;

import java.util.Hashtable;
import java.util.List;

public class ColumnMetadataReader extends NetSuiteRequestBuilder implements RecordListener, Describable {
	/**
	 * Table name stamped on every column, set from the file's header row or the endpoint prefix;
	 * it is still null for typed rows read before any header.
	 */
	private String recordName = null;
	/**
	 * Suffix of the appliesto property checked in customization mode, e.g. record supportcase
	 * gives label case and property appliestocase.
	 */
	private String recordTypeLabel = null;
	private List<ConfigSource> fields = null;
	/**
	 * Set by typeIdAttr before its request so that onRecord reads customization rows instead of
	 * query rows.
	 */
	private boolean customFieldMode = false;
	/**
	 * When false, custom columns are named from their descriptions and made unique against
	 * columnLabels.
	 */
	private boolean useInternalNames = true;
	/**
	 * Lowercased column names already taken, stored with empty values; used only when naming by
	 * label.
	 */
	private Hashtable<String, String> columnLabels = new Hashtable<String,String>();

	/**
	 * Property key under which a column's script id is kept when the column is named by label.
	 */
	public static String internalIdKey = "other:internalid";

	public ColumnMetadataReader() {
		super();
	}

	@Override
	public String getName() {
		return ""; // $NON-NLS-1$
	}

	@Override
	public void loadColumns(ConnectionContext context) throws ConnectorException {
		initialize(context);

		String customFieldType = null;
		String recordType = null;
		// Defaults to true; when false, the standard columns are still added but no custom field
		// request is made.
		boolean includeCustomFields = connection.getBooleanOption("IncludeCustomFieldColumns", true);
		
		// Determine the name mapping to use.
		if (!connection.getBooleanOption("UseInternalNamesForCustomizations", true)
				 && connection.getBooleanOption("LabelBypass", false)) {
			// Label naming needs both settings: UseInternalNamesForCustomizations off and
			// LabelBypass on.
			useInternalNames = false;
		}

		// Try to create columns based on the internal .rsd file.
		try {
			RecordDefinitionReader rsdReader = new RecordDefinitionReader(connection, null);
			// The file is named from the tablename parameter plus _internal.rsd; without the file
			// this step adds nothing.
			if (rsdReader.findFile(context.getParameter("tablename") + "_internal.rsd") != null) {
				for (ConfigSource column : rsdReader.readColumns(rsdReader.findFile(context.getParameter("tablename") + "_internal.rsd"))) {
					// A row with other:isinternal is the header describing the table, so it must
					// come before the typed rows that use its recordName.
					if (!StringUtils.isEmpty(column.getValue("other:isinternal"))) {
						customFieldType = column.getValue("other:customfieldtype");
						recordType = column.getValue("other:recordtype");
						this.recordName = column.getValue("info:name");
						// Three records use a different label: calendarevent gives event,
						// supportcase gives case and searchcampaign gives campaign; others use the
						// record name.
						if (this.recordName.equals("calendarevent")) {
							this.recordTypeLabel = "event";
						} else if (this.recordName.equals("supportcase")) {
							this.recordTypeLabel = "case";
						} else if (this.recordName.equals("searchcampaign")) {
							this.recordTypeLabel = "campaign";
						} else if (this.recordName.equals("calendarevent")) {
							this.recordTypeLabel = "event";
						} else if (this.recordName.equals("searchcampaign")) {
							this.recordTypeLabel = "campaign";
						} else if (this.recordName.equals("supportcase")) {
							this.recordTypeLabel = "case";
						} else {
							this.recordTypeLabel = recordName;
						}
					} else if (!StringUtils.isEmpty(column.getValue("info:datatype"))) {
						// Only rows with a data type become columns; rows with neither a header
						// flag nor a type are skipped.
						addColumnDetail(
								recordName,
								column.getValue("info:name"),
								column.getValue("info:description"),
								column.getValue("other:internaltype"),
								column.getValue("info:datatype"),
								column.getValue("info:precision"),
								column.getValue("info:scale"),
								column.getValue("info:columnsize"),
								StringUtils.toBoolean(column.getValue("info:iskey"), false));
					}
				}
			}
		} catch (ConnectorException e) {
			// A ConnectorException passes through unchanged, and any other failure while reading
			// the file is wrapped as unchecked.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		String query = null;

		// No custom field type means no header row was read.
		if (StringUtils.isEmpty(customFieldType)) {
			ServiceEndpoint ep = ConnectionSetup.resolveEndpoint(connection, context.getParameter("tablename"), true);
			// The endpoint prefix replaces any record name taken from the file.
			this.recordName = ep.getPrefix();

			query = "{\"q\":" + StringUtils.escape("SELECT fieldvaluetype, name, scriptid FROM customfield WHERE isstored='T' AND recordtype=" + ep.findOption(RecordConstants.RECORD_TYPE)) + "}";
			// The six standard columns are added before the includeCustomFields check, so they
			// appear either way.
			internalIdAttr(this.recordName);
			if (!includeCustomFields) {
				return;
			}
		} else {
			if (!includeCustomFields) {
				return;
			}

			// ENTITY and EVENT are fetched as customizations rather than by query, and nothing
			// below runs for them.
			if (customFieldType.equals("ENTITY") || customFieldType.equals("EVENT")) {
				typeIdAttr(customFieldType);
				return;
			}
			// Other types filter by field type, narrowed by record type only when the header gave
			// one.
			query = "{\"q\":" + StringUtils.escape("SELECT fieldvaluetype, name, scriptid FROM customfield WHERE isstored='T' AND fieldtype='" + customFieldType + "'" + (StringUtils.isEmpty(recordType) ? "" : " AND recordtype=" + recordType)) + "}";
		}

		SuiteQlUtil.addRequestParams(this.requestParams, this.connection, query);

		// Page through the results.
		int pageSize = 1000;
		// Pages hold 1000 rows, and the offset grows until a response reports no more rows or an
		// empty page; e.g. 2500 rows are read at offsets 0, 1000 and 2000.
		int offset = 0;
		boolean hasMore = true;

		while (hasMore) {
			this.requestParams.put("url", SuiteQlUtil.buildSuiteQlUrl(connection.getOption("AccountId"), pageSize, offset));
			SuiteQlResponse page = new SuiteQlResponse();

			executeRequest(page, context, this.requestParams, this);
			if (!page.hasMore() || page.getCount() <= 0) {
				hasMore = false;
			} else {
				// Adds the literal 1000, so this step and pageSize must change together.
				offset += 1000;
			}
		}
	}

	public void internalIdAttr(String recordName) throws ConnectorException {
		// Fixed columns for a table resolved through its endpoint; only id is a key.
		addColumn(recordName, "id", "The id of the record.", "Integer Number", true, null);
		addColumn(recordName, "name", "Name of the record.", "string", false, null);
		addColumn(recordName, "created", "The created date.", "Date", false, null);
		addColumn(recordName, "lastmodified", "The last modified date.", "Date", false, null);
		addColumn(recordName, "isinactive", "Indicates if the record is inactive.", "Check Box", false, null);
		addColumn(recordName, "owner", "The owner id of the record.", "Integer Number", false, null);
	}

	public void addColumn(String recordName, String columnName, String description, String dataType, boolean isKey, String scriptId) throws ConnectorException {
		// Skip data types that are not exposed as columns.
		if (!StringUtils.equalsIgnoreCase("Long Text", dataType) &&
			!StringUtils.equalsIgnoreCase("_longText", dataType) &&
			!StringUtils.equalsIgnoreCase("Help", dataType) &&
			!StringUtils.equalsIgnoreCase("_help", dataType) &&
			!StringUtils.equalsIgnoreCase("Inline HTML", dataType) &&
			!StringUtils.equalsIgnoreCase("_inlineHTML", dataType) &&
			!StringUtils.equalsIgnoreCase("Image", dataType) &&
			!StringUtils.equalsIgnoreCase("_image", dataType) &&
			!StringUtils.equalsIgnoreCase("Rich Text", dataType) &&
			!StringUtils.equalsIgnoreCase("_richText", dataType) &&
			!StringUtils.equalsIgnoreCase("Document", dataType) &&
			!StringUtils.equalsIgnoreCase("_document", dataType) &&
			!StringUtils.equalsIgnoreCase("Password", dataType) &&
			!StringUtils.equalsIgnoreCase("_password", dataType) &&
			!StringUtils.equalsIgnoreCase("Time Of Day", dataType) &&
			!StringUtils.equalsIgnoreCase("_timeOfDay", dataType)) {

			// In label mode a field without a script id keeps its name and reserves it in
			// lowercase, while a field with one is renamed from its description by makeUniqueKey
			// against the reserved names.
			if (!useInternalNames && StringUtils.isEmpty(scriptId)) {
				columnLabels.put(columnName.toLowerCase(), "");
			} else if (!useInternalNames) {
				columnName = SuiteQlUtil.makeUniqueKey(columnLabels, description);
			}

			// Unknown types become string.
			String columnType = externalIdAttr(dataType);
			
			context.set("BaseCatalogName", connection.getCatalogName());
			context.set("BaseSchemaName", connection.getSchemaName());
			context.set("IsKey", isKey ? "true" : "false");
			context.set("TableName", recordName);
			context.set("ColumnName", columnName);
			// When columns are named by label, keep the script id as well.
			if (!useInternalNames && !StringUtils.isEmpty(scriptId)) {
				context.set(internalIdKey, scriptId);
			}
			context.set("Description", description);
			context.set("SystemDataType", columnType);

			// Only the spelled-out names get a fixed precision and scale, Currency 17 and 5 and
			// Decimal Number 20 and 9; _currency and _decimalNumber map to decimal without them.
			if (StringUtils.equalsIgnoreCase("Currency", dataType)) {
				context.set("NumericPrecision", "17");
				context.set("NumericScale", "5");
			} else if (StringUtils.equalsIgnoreCase("Decimal Number", dataType)) {
				context.set("NumericPrecision", "20");
				context.set("NumericScale", "9");
			}
			// Every property set since the last commit belongs to this one column.
			context.commit();
		}
	}

	/**
	 * Commits a column from definition-file values as given, without addColumn's type filter or
	 * type mapping.
	 */
	public void addColumnDetail(String recordName, String columnName, String description, String internalType, String dataType, String precision, String scale, String columnSize, boolean isKey) throws ConnectorException {
		if (!useInternalNames) {
			// Reserves the name so that later label-derived names are made unique against it.
			columnLabels.put(columnName.toLowerCase(), "");
		}

		context.set("BaseCatalogName", connection.getCatalogName());
		context.set("BaseSchemaName", connection.getSchemaName());
		context.set("IsKey", isKey ? "true" : "false");
		context.set("TableName", recordName);
		context.set("ColumnName", columnName);
		context.set("Description", description);
		context.set("SystemDataType", dataType);

		// Empty scale, precision or size values are left unset.
		if (!StringUtils.isEmpty(scale)) {
			context.set("NumericScale", scale);
		}

		if (!StringUtils.isEmpty(precision)) {
			context.set("NumericPrecision", precision);
		}

		if (!StringUtils.isEmpty(columnSize)) {
			context.set("ColumnSize", columnSize);
		} else if (StringUtils.equalsIgnoreCase("Decimal Number", internalType)) {
			// Without a column size, Decimal Number sets 20 and 9 after the file's values,
			// overriding them; a precision of 10 with no size ends as 20.
			context.set("NumericPrecision", "20");
			context.set("NumericScale", "9");
		}
		
		context.commit();
	}

	@Override
	public void onRecord(ConfigSource column) throws ConnectorException {
		if (!customFieldMode) {
			// In query mode the lowercased script id is the column name and the field name is its
			// description.
			addColumn(this.recordName, column.getValue("scriptid").toLowerCase(), column.getValue("name"), column.getValue("fieldvaluetype"), false, column.getValue("scriptid"));
		} else if (StringUtils.toBoolean(column.getValue("appliesto" + this.recordTypeLabel), false)) {
			// In customization mode a field is added only when its appliesto property for
			// recordTypeLabel is true, and then label and fieldtype are used instead.
			addColumn(this.recordName, column.getValue("scriptid").toLowerCase(), column.getValue("label"), column.getValue("fieldtype"), false, column.getValue("scriptid"));
		}
	}

	/**
	 * Accepts both spelled-out and underscore type names; List/Record becomes int, and anything
	 * unmatched stays string.
	 */
	public String externalIdAttr(String internalId) {
		String output = "string";

		if (StringUtils.equalsIgnoreCase(internalId, "Check Box") ||
			StringUtils.equalsIgnoreCase(internalId, "_checkBox")) {
			output = "boolean";
		} else if (StringUtils.equalsIgnoreCase(internalId, "Currency") ||
				   StringUtils.equalsIgnoreCase(internalId, "_currency") ||
				   StringUtils.equalsIgnoreCase(internalId, "Decimal Number") ||
				   StringUtils.equalsIgnoreCase(internalId, "_decimalNumber")) {
			output = "decimal";
		} else if (StringUtils.equalsIgnoreCase(internalId, "Date") ||
				   StringUtils.equalsIgnoreCase(internalId, "_date") ||
				   StringUtils.equalsIgnoreCase(internalId, "Date/Time") ||
				   StringUtils.equalsIgnoreCase(internalId, "_datetime")) {
			output = "date";
		} else if (StringUtils.equalsIgnoreCase(internalId, "Integer Number") ||
				   StringUtils.equalsIgnoreCase(internalId, "_integerNumber") ||
				   StringUtils.equalsIgnoreCase(internalId, "List/Record") ||
				   StringUtils.equalsIgnoreCase(internalId, "_listRecord")) {
			output = "int";
		} else if (StringUtils.equalsIgnoreCase(internalId, "Percent") ||
				   StringUtils.equalsIgnoreCase(internalId, "_percent")) {
			output = "double";
		}

		return output;
	}

	public void typeIdAttr(String fieldType) throws ConnectorException {
		// Any field type other than ENTITY uses crmCustomField.
		String customizationType = "crmCustomField";

		if (fieldType.equals("ENTITY")) {
			customizationType = "entityCustomField";
		}

		String acctId = connection.getOption("AccountId");

		if (!StringUtils.isEmpty(acctId)) {
			// The account id is lowercased, with underscores turned into hyphens, for the host
			// name; e.g. 123_SB1 becomes 123-sb1.
			acctId = acctId.toLowerCase().replace('_', '-');
		}

		// Must be set before executeRequest so that rows from this request take the customization
		// branch of onRecord.
		customFieldMode = true;
		this.requestParams.put("customizationtype", customizationType);
		this.requestParams.put("includeinactives", "false");
		this.requestParams.put("webservicesurl", "https://" + acctId + ".suitetalk.api.netsuite.com");
		executeRequest(new GetAllCustomizationsOperation(), context, this.requestParams, this);
	}
}
