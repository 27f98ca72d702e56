package MivoVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class populates a template and writes a restlet schema file.
 */
public class RestletSchemaWriter extends RestletBase implements RecordListener, Describable
{
  // The attr template with the placeholders for populating values.
  // {0} is the column name to return.
  // {1} is the description of the column.
  // {2} is the data type, such as string, int, date, decimal
  // {3} the size, precision and scale attributes for the data type.
  // {4} the local path to the value.
  // {5} any other attributes, such as the percent flag.

  private static final String ATTR_TEMPLATE =
    "    <attr name=\"{0}\" desc=\"{1}\" xs:type=\"{2}\" {3} other:localpath=\"{4}\" {5}/>";

  /**
   * This is the number of attr lines emitted; selects split into two columns add 2. If it is still
   * zero after the search, no schema is written. It is also reported as "columns".
   */
  private int count = 0;
  private boolean useLabels = true;
  private boolean flattenSelects = true;
  private boolean decimalDoubles = true;
  /**
   * attr lines are gathered here by addColumn and placed inside the api:info block when the file
   * is assembled.
   */
  private StringBuilder body = new StringBuilder();
  /**
   * This list is shared by every makeUnique call, so attr names stay distinct across all columns
   * of the schema.
   */
  private List<String> columnNames = new ArrayList<String>();
  /**
   * Holds lower-cased names, with key and value equal. uniqueName uses it to give repeated paths a
   * numeric suffix.
   */
  private Hashtable<String, String> labelMap = new Hashtable<String, String>();

  // Methods.

  /**
   * Create a restlet schema file.
   *
   * @param context  The Context information.
   */
  @Override
  public void createSchema(ConnectionContext context) throws ConnectorException
  {
    // Runs before the first use of connection, requestParams or output below.
    this.initialize(context);

    // Must allow schema creation.
    if (!connection.isAllowed(2048))
      throw ErrorFactory.create("CreateSchemaStatement",
        "The provider does not allow the \"{0}\" operation.",
        new Object[] { "CreateRestletSchema" });

    // This decides whether currency, float and percent columns become decimal or double (see
    // sqlTypeOf).
    decimalDoubles = connection.getBoolean("ReportDoublesAsDecimal", decimalDoubles);

    String tableName = context.getInput("tablename");
    if (StringUtils.isEmpty(tableName))
      throw JapaneseMessages.createException("500", "Please specify a table name to save the reslet schema with.", new Object[0]);
    
    // The cleaned name is used for both the file name and the schema title.
    tableName = StringUtils.cleanName(tableName);

    // This is the schema description.
    String description = context.getInput("description");
    // For example, the table Orders gets the description "The Restlet table Orders.".
    if (StringUtils.isEmpty(description))
      description = "The Restlet table " + tableName + ".";

    String location = connection.getProperty("Location");
    if (StringUtils.isEmpty(location))
      throw JapaneseMessages.createException("CreateSavedSearchSchema", 
          "The Location connection string property must be set. The Location is the folder where schema files are " +
          "created and it must be specified to define new schemas.", new Object[0]);
    
    buildRestletUrl(context, requestParams, 0);
    String deploymentNum = context.getInput("deploymentnum");
    String scriptId = context.getInput("scriptid");
    String searchId = context.getInput("searchid");
    
    // The current field value is passed as the fallback for a missing input.
    useLabels = StringUtils.toBoolean(context.getInput("uselabels"), useLabels);
    flattenSelects = StringUtils.toBoolean(context.getInput("flattenSelects"), flattenSelects);

    applyOAuthParams(connection, requestParams);
    
    try
    {
      // count and body change only in addColumn, which this listener receives. Both therefore
      // reflect the columns of the response.
      this.executeWithSession(new PagedSearchReader(), context, requestParams, this);
    }
    catch (ConnectorException cex)
    {
      // Check for the common exception.
      if (StringUtils.messageOf(cex).contains("INVALID_PAGE_RANGE"))
      {
        // An INVALID_PAGE_RANGE error is reported as an empty restlet result. Every other error is
        // rethrown unchanged.
        throw JapaneseMessages.createException("500",
          "There were 0 results returned from the Restlet. A schema can " +
          "only be created if there is at least 1 result.", new Object[0]);
      }
      else
      {
        // Rethrow.
        throw cex;
      }
    }

    // Zero here means the search completed without reporting a single column.
    if (count == 0)
    {
      throw JapaneseMessages.createException("500",
        "Unable to read the Restlet response. Only restlets that " +
        "return a paged search result are supported at this time.",
        new Object[0]);
    }

    String schemaName = tableName + ".rsd";

    StringBuilder schema = new StringBuilder();

    schema.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\r\n\r\n");
    schema.append("  <api:info title=\"")
      .append(tableName).append("\" other:version=\"")
      .append("20")
      .append("\" description=\"")
      .append(StringUtils.escapeAttr(description))
      .append("\">\r\n\r\n");

    // The attr lines must sit inside api:info, before its closing tag.
    schema.append(body);
    
    schema.append("  </api:info>\r\n\r\n");
    
    // The ids are escaped because they are written into XML attribute values.
    schema.append("  <api:set attr=\"searchid\" value=\"").append(StringUtils.escapeAttr(searchId)).append("\"/>\r\n");
    schema.append("  <api:set attr=\"scriptid\" value=\"").append(StringUtils.escapeAttr(scriptId)).append("\"/>\r\n");    
    schema.append("  <api:set attr=\"deploymentnum\" value=\"").append(StringUtils.escapeAttr(deploymentNum)).append("\"/>\r\n\r\n");    

    // An inner GET script calls the restlet operation and pushes each result.
    schema.append("<api:script method='GET'>\r\n");
    schema.append("  <api:call op='netsuiteadoExecuteRestlet'>\r\n");
    schema.append("    <api:push/>\r\n");
    schema.append("  </api:call>\r\n");
    schema.append("\r\n</api:script>\r\n\r\n\r\n");

    schema.append("</api:script>");

    StringUtils.writeFile(output, schema.toString(), schemaName, false);

    output.put("result", "success");
    output.put("schemafile", location);
    output.put("columns", "" + count);

    output.addMessage("Schema: " + tableName + ".rsd", "The schema " + location + " was created.");
  }

  @Override
  public String getSchemaName()
  {
  	return "";
  }

  /**
   * Add a column or formula column that is defined by the config source.
   * @param column, the config source with the info.
   */
  @Override
  public void addColumn(ConfigSource column) throws ConnectorException
  {
    String fType = column.getValue("type");
    String sqlType;
    String simpleName;
    String optionalText;
    int[] sizes;

    // Load all values to common variables.
    sizes = TypeMapper.getSizes(connection, Types.VARCHAR, null, null, null, false);

    if (!StringUtils.isEmpty(column.getValue("summary")))
    {
 
      // Gives a unique label such as "(amount)". The next column with the same name gives
      // "(amount_1)".
      simpleName = uniqueName("(" + columnPath(column, true, false, labelMap) + ")", labelMap);

      String summary = column.getValue("summary");
      // The summary group.
      if (summary.equals("GROUP")) {
    		
    		// A grouped select gets a text column and a value column. Any other grouped type gets
    		// one.
    		if (fType.equals("select"))
    		{
    			appendSummaryColumn(body, summary, simpleName, columnNames, useLabels, column, sizes, fType, flattenSelects);
    			
    			// Two columns are created.
    			count += 2; 
    		}
    		else 
    		{
    			appendSummaryColumn(body, summary, simpleName, columnNames, useLabels, column, sizes, fType, flattenSelects);
    			
    			// Only one column created.
    			count += 1;
    		}
    	}
    	else 
    	{
    		// COUNT returns int, SUM and AVERAGE return double, and any other summary returns
    		// string.
    		String returnType = "string";
    		if (summary.equals("COUNT"))
    			returnType = "int";
    		else if (summary.equals("SUM") || summary.equals("AVERAGE"))
      		returnType = "double";            

    		// Find out the sizes for the summary's return type.
    		sizes = TypeMapper.getSizes(connection, TypeMapper.toSqlType(returnType), null, null, null, false);
            
    		appendAggregateColumn(body, summary, simpleName, columnNames, useLabels, column, sizes, returnType);
    			
    		// One column is created.
    		count += 1;        	
    	}
    }
    else // No group or summary...
    {
      // Flattened select columns are added as a text and a value column.
      if (!StringUtils.isEmpty(fType) && fType.equals("select") && flattenSelects)
      {
        optionalText = columnPath(column, flattenSelects, false, labelMap);
        appendSelectColumn(body, columnNames, useLabels, column, sizes, optionalText);

        count += 2;
      }
      else
      {
        // Find out our sqlType and Length.
        sqlType = sqlTypeOf(column.getValue("type"), decimalDoubles);

        // Determine the sizes for the sqlType.
        sizes = TypeMapper.getSizes(connection, TypeMapper.toSqlType(sqlType), null, null, null, false);

        appendColumnAttr(body, columnNames, useLabels, column, sizes, sqlType, flattenSelects, labelMap);

        count++;
      }
    }

    // Each column's attr lines end with CRLF.
    body.append("\r\n");
  }

  /**
   * Append a group summary column to the schema file.
   */
  public static void appendSummaryColumn(StringBuilder schema, String summary, String simpleName, 
  		  List<String> columnNames, boolean useLabels, ConfigSource column, int[] sizes, String fType, boolean flattenSelects)
      throws ConnectorException
  {
    // localName is bracketed when it contains '.' or '/' past the first character. For example,
    // GROUP(cust.email) becomes [GROUP(cust.email)]. Every grouped column is typed string.
    String localName = internalIdAttr(summary + simpleName);
    
    // A select is added as two columns, one for its text and one for its value.
    if (fType.equals("select"))
    {
    	schema.append(
              StringUtils.format(ATTR_TEMPLATE,
              new String[] {
                  StringUtils.toColumnName(
                      StringUtils.makeUnique(columnNames,
                           (useLabels ? StringUtils.cleanName(column.getValue("label")) :
                           column.getValue("name")) + "_text", true),
                           false, true),          // Attribute name that is returned.
                  summary + simpleName,        // The desc
                  "string",                 // The data type in the Arc universe.
                  ConnectionSetup.sizeAttributes(Types.VARCHAR, sizes[0], sizes[1], sizes[2]),
                  localName + (!flattenSelects ? "[0]" : "") + "/text", // The local path to this attribute.
                  ""
              }));

    	// New line.
      schema.append("\r\n");
        
    	schema.append(
              StringUtils.format(ATTR_TEMPLATE,
              new String[] {
                  StringUtils.toColumnName(
                      StringUtils.makeUnique(columnNames,
                           (useLabels ? StringUtils.cleanName(column.getValue("label")) :
                           column.getValue("name")) + "_value", true),
                           false, true),          // Attribute name that is returned.
                   summary + simpleName,        // The desc
                  "string",                 // The data type in the Arc universe.
                  ConnectionSetup.sizeAttributes(Types.VARCHAR, sizes[0], sizes[1], sizes[2]),
                  localName + (!flattenSelects ? "[0]" : "") + "/value", // The local path to this attribute.
                  ""
              }));
    }
    else
    {
    	schema.append(
              StringUtils.format(ATTR_TEMPLATE,
              new String[] {
                  StringUtils.toColumnName(
                      StringUtils.makeUnique(columnNames,
                           (useLabels ? StringUtils.cleanName(column.getValue("label")) :
                           column.getValue("name")), true),
                           false, true),          // Attribute name that is returned.
                   summary + simpleName,        // The desc
                  "string",                 // The data type in the Arc universe.
                  ConnectionSetup.sizeAttributes(Types.VARCHAR, sizes[0], sizes[1], sizes[2]),
                  localName, // The local path to this attribute.
                  ""
              }));
    }
  }

  /**
   * Append an aggregated summary column to the schema file.
   */
  public static void appendAggregateColumn(StringBuilder schema, String summary, String simpleName, 
  		  List<String> columnNames, boolean useLabels, ConfigSource column, int[] sizes, String fType)
      throws ConnectorException
  {
    // The column name is prefixed with the summary, as in SUM_Amount. The local path is the
    // summary plus simpleName with no bracketing.
    schema.append(
            StringUtils.format(ATTR_TEMPLATE,
            new String[] {
                StringUtils.toColumnName(
                    StringUtils.makeUnique(columnNames,
                         summary + "_" + (useLabels ? StringUtils.cleanName(column.getValue("label")) :
                         column.getValue("name")), true),
                         false, true),          // Attribute name that is returned.
                    summary + simpleName,        // The desc
                fType,                 // The data type in the Arc universe.
                ConnectionSetup.sizeAttributes(TypeMapper.toSqlType(fType), sizes[0], sizes[1], sizes[2]),
                summary + simpleName, // The local path to this attribute.
                ""
            }));
  }

  /**
   * Append a non-summary select column to the schema file.
   */
  public static void appendSelectColumn(StringBuilder schema, List<String> columnNames,  boolean useLabels,
          ConfigSource column, int[] sizes, String optionalText)
      throws ConnectorException
  {
     // Both columns are strings. Their paths use the ".0.text" and ".0.value" form, and their
     // names get "_text" and "_value" suffixes.
     String sqlType = "string";

      schema.append(
              StringUtils.format(ATTR_TEMPLATE,
              new String[] {
                  StringUtils.toColumnName(
                      StringUtils.makeUnique(columnNames,
                           (useLabels ? StringUtils.cleanName(column.getValue("label")) : 
                           column.getValue("name")) + "_text", true),
                           false, true),          // Attribute name that is returned.
                  column.getValue("name"),        // The desc
                  sqlType,                 // The data type in the Arc universe.
                  ConnectionSetup.sizeAttributes(Types.VARCHAR, sizes[0], sizes[1], sizes[2]),
                  optionalText + ".0.text", // The local path to this attribute.
                  ""
              }));

      // New line.
      schema.append("\r\n");
        
	    schema.append(
	            StringUtils.format(ATTR_TEMPLATE,
	            new String[] {
	                StringUtils.toColumnName(
	                    StringUtils.makeUnique(columnNames,
	                         (useLabels ? StringUtils.cleanName(column.getValue("label"))
	                                    : column.getValue("name")) + "_value", true),
	                         false, true),          // Attribute name that is returned.
	                column.getValue("name"),        // The desc
	                sqlType,                 // The data type in the Arc universe.
	                ConnectionSetup.sizeAttributes(Types.VARCHAR, sizes[0], sizes[1], sizes[2]),
	                optionalText + ".0.value", // The local path to this attribute.
	                ""
	            }));
        
  }

  /**
   *  This method appends an attribute tag (<attr>) to the schema buffer.
   */
  public static void appendColumnAttr(StringBuilder schema, List<String> columnNames, boolean useLabels, 
          ConfigSource column, int[] sizes, String sqlType, boolean flattenSelects, Hashtable<String, String> labelMap)
      throws ConnectorException
  {
    // Percent columns get the ispercent attribute in the last template slot.
    schema.append(
            StringUtils.format(ATTR_TEMPLATE,
            new String[] {
                StringUtils.toColumnName(
                    StringUtils.makeUnique(columnNames,
                         useLabels ? StringUtils.cleanName(column.getValue("label")) : column.getValue("name"), true),
                         false, true),          // Attribute name that is returned.
                column.getValue("name"),        // The desc
                sqlType,                 // The data type in the Arc universe.
                ConnectionSetup.sizeAttributes(TypeMapper.toSqlType(sqlType), sizes[0], sizes[1], sizes[2]),
                columnPath(column, flattenSelects, labelMap), // The local path to this attribute.
                percentFlag(column)
            }));
  }

  /**
   * Unknown field types map to string. fType must not be null because equals is called on it.
   */
  public static String sqlTypeOf(String fType, boolean decimalDoubles)
  {
    // Determine the sqlType.
    String sqlType = "string";
    if (fType.equals("date"))
      sqlType = "date";
    else if (fType.equals("datetime") || 
    				fType.equals("datetimetz"))
      sqlType = "datetime";
    else if ((fType.equals("timeofday")))
      sqlType = "time";
    else if ((fType.equals("currency")) || 
    				(fType.equals("float")) || 
    				(fType.equals("percent")))
      sqlType = (decimalDoubles ? "decimal" : "double"); 
    else if (fType.equals("integer"))
      sqlType = "int";
    else if (fType.equals("checkbox"))
      sqlType = "boolean";

    return sqlType;
  }

  /**
   * Return the column path for a column config source.
   * @param column the column config source.
   * @return the path for the value or text for selects.
   */
  public static String columnPath(ConfigSource column, boolean asText, Hashtable<String, String> labelMap)
      throws ConnectorException
  {
    return columnPath(column, asText, false, labelMap);
  }

  
  /**
   * Return the column path for a column config source.
   * @param column the column config source.
   * @param uniqueLabel, if true then ensures the label is unique.
   * @return the path for the value or text for selects.
   */
  public static String columnPath(ConfigSource column, boolean asText, boolean uniqueLabel, Hashtable<String, String> labelMap)
      throws ConnectorException
  {
    // A joined column becomes "join.name", which internalIdAttr brackets. For example, join
    // "cust", name "email", type select, asText false gives "[cust.email][0]".
    String optionalText = "";
    String fallbackPath;

    // If the column has a join, use join.name.
    if (!StringUtils.isEmpty(column.getValue("join")))
      // In the case of uniqueLabel, we need to add the join alias with a period, which makes it the top namespace
      // so the join field is accessed by JOIN_NAME.NAME
      if (uniqueLabel)
        fallbackPath = internalIdAttr(uniqueName(column.getValue("join") +
                      "." + column.getValue("name"), labelMap));
      else
        fallbackPath = internalIdAttr(column.getValue("join") +
                      "." + column.getValue("name"));
    else
      if (uniqueLabel)
        fallbackPath = internalIdAttr(uniqueName(column.getValue("name"), labelMap));
      else
        fallbackPath = internalIdAttr(column.getValue("name"));

    // The column type must not be null. Selects read as values, not text, index their first
    // element.
    if (!asText && column.getValue("type").equals("select"))
      optionalText = "[0]";

    return fallbackPath + optionalText;
    }

  /**
   * Return the percent flag if the column is a percent type.
   */
  public static String percentFlag(ConfigSource column)
      throws ConnectorException
  {
    // The trailing space keeps this attribute apart from the closing "/>" of the template.
    String percentFlag = "";

    // If it is a percentage, then add an extra attribute symbolising this.
    String fType = column.getValue("type");
    if (!StringUtils.isEmpty(fType) && fType.equals("percent"))
      percentFlag = "other:ispercent=\"true\" ";

    return percentFlag;
  }

  /**
   * Used by the Schema creators to correctly flag a string to be an internal ID field element.
   * @param s, the column string.
   * @return the correctly formatted string.
   */
  public static String internalIdAttr(String s)
  {
    // A '.' or '/' at index 0 does not cause bracketing: "a.b" becomes "[a.b]", while ".b" stays
    // unchanged.
    if (s.indexOf('.') > 0 || s.indexOf('/') > 0)
      return "[" + s + "]";

    return s;
  }

  /**
   * Return a unique name.
   */
  public static String uniqueName(String name, Hashtable<String, String> labelMap)
  {
    int count;
    String lcName = name.toLowerCase();

    // contains() checks values, but keys and values are stored equal, so this is a
    // case-insensitive name check. "Amount" followed by "amount" returns "amount_1".
    if (labelMap.contains(lcName))
    {
      count = 1;
      boolean found = false;
      while (!found)
      {
        // Suffixes start at 1 and skip any already taken. The original case of the name is kept.
        if (!labelMap.containsKey(lcName + "_" + count))
        {
          lcName += "_" + count;
          name += "_" + count;

          found = true;
        }

        count++;
      }
    }

    // The lower-cased form is recorded so later calls see this name as taken.
    labelMap.put(lcName, lcName);

    return name;
  }

}
