/*
 * Translates a parsed SQL query into XML fragments for a record search web service: a columns
 * block, a criteria block and a count mode, plus side results such as a lone internal id,
 * lastModified date bounds and column aliases. Callers register record definitions and search
 * metadata by lower-cased table name, then call translate or buildQuery, which fill the column,
 * count and filter state in that order for the getters to read. WHERE comparisons are gathered
 * into Criterion objects keyed by field and merged into ranges or value lists before any XML is
 * written, so two comparisons on one field give one element. Join queries are grouped by the
 * search-order element each table is read through. A separate path builds posting summary fields
 * and filters from a SelectStatement.
 */
package MivoVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class NetsuiteQueryTranslator
{
    /**
     * Kind of search a table maps to, derived from the end of its search name by toSearchType. It
     * decides which implicit criteria collectCriteria adds, whether the criteria are wrapped in a
     * searchOrder element and a criteria element, and whether a transaction memorized flag is
     * written. UNKNOWN means no recognised name, and buildBasicCriteria then pushes no criteria
     * down at all; GETALL means only internal id comparisons are looked at.
     */
    enum SearchType
    {
        UNKNOWN,
        ADVANCED,
        STANDARD,
        BASIC,
        TRANSACTION,
        ITEM,
        GETALL
    }

    /**
     * Operand that also keeps the table alias a column was qualified with, as resolved by
     * resolveOperand through the query's alias table; literal and list operands leave it empty.
     */
    class Operand extends OperandBase
    {
        public String tableAlias = "";
    }

    /**
     * One search field being built from the WHERE clause. Scalar, string, boolean and enum fields
     * keep their values in values with up to two operators. Record-reference fields keep parallel
     * lists of internal ids, external ids, type ids and names, which appendCriteriaXml pairs by
     * position, entry j of each list going into the j-th search value.
     */
    class Criterion
    {
        /**
         * Search element name; empty until appendCriteriaFields first fills it, and a reused
         * criterion keeps the name it got from its first comparison unless an internal id range
         * renames it to internalIdNumber.
         */
        public String fieldName = "";
        /**
         * Criteria type taken from the column's other:criteriatype attribute, such as
         * SearchLongField; it selects the operator table in operatorFor, the merge rules in
         * appendCriteriaFields and the XML shape in appendCriteriaXml.
         */
        public String valueType = "";
        /**
         * Operator of the first comparison on the field; after two bounds are merged it is
         * replaced by between for numbers or within for dates.
         */
        public String operator = "";
        /**
         * Operator of a second comparison on the same field; once it is non-empty
         * appendCriteriaFields tries to fold both bounds into one range.
         */
        public String secondOperator = "";

        public java.util.List<String> values = new java.util.ArrayList<String>();
        public java.util.List<String> internalIds = new java.util.ArrayList<String>();
        public java.util.List<String> externalIds = new java.util.ArrayList<String>();
        public java.util.List<String> typeIds = new java.util.ArrayList<String>();
        public java.util.List<String> names = new java.util.ArrayList<String>();

        public Criterion()
        {
        }

        public Criterion(String fieldName, String valueType, String operator)
        {
            this.fieldName = fieldName;
            this.valueType = valueType;
            this.operator = operator;
        }

        public Criterion(
            String fieldName,
            String valueType,
            String operator,
            String secondOperator)
        {
            this.fieldName = fieldName;
            this.valueType = valueType;
            this.operator = operator;
            this.secondOperator = secondOperator;
        }

        public void addInternalId(String value)
        {
            addValue(internalIds, value);
        }

        public void addExternalId(String value)
        {
            addValue(externalIds, value);
        }

        public void addName(String value)
        {
            addValue(names, value);
        }

        public void addTypeId(String value)
        {
            addValue(typeIds, value);
        }

        // multi-select values arrive as a comma separated list
        private void addValue(java.util.List<String> values, String value)
        {
            // Multi-select values are split on commas before storing, so addInternalId with "1,2"
            // on a SearchMultiSelectField adds the two ids 1 and 2; every other value type stores
            // the string whole. Only the first element of the splitter's result, itself a list of
            // tokens, is read, and an empty value adds nothing.
            if (StringUtils.equalsIgnoreCase(
                valueType,
                "SearchMultiSelectCustomField")
                || StringUtils.equalsIgnoreCase(valueType, "SearchMultiSelectField"))
            {
                if (StringUtils.isEmpty(value)) return;
                    DelimitedSplitter splitter = new DelimitedSplitter(value, ",", false);

                java.util.Vector tokens = splitter.split();

                if (tokens.size() > 0)
                {
                    for (String token : (java.util.Vector<String>)tokens.get(0))
                    {
                        values.add(token);
                    }
                }
            }
            else
            {
                values.add(value);
            }
        }
    }

    /**
     * Criteria bound for one search-order element of a join search, such as basic or a join name.
     * criteria holds the standard fields and recordRefCriteria the custom fields, which
     * appendCriteriaXml writes inside a customFieldList after the standard ones.
     */
    class CriteriaGroup
    {
        public java.util.Hashtable<String, Criterion> criteria =
            new java.util.Hashtable<String, Criterion>();

        public java.util.Hashtable<String, Criterion> recordRefCriteria =
            new java.util.Hashtable<String, Criterion>();

        /**
         * Overwritten by each table added to the group, so the last table processed decides how
         * the group is rendered.
         */
        public SearchType searchType = SearchType.UNKNOWN;

        /**
         * Name of the search-order element the group is written under; it is also the group's key
         * in buildJoinCriteriaXml's table of groups.
         */
        public String key = "";
    }

    /**
     * Pattern for the ends of a date range that had to be shifted by a day during the range merge;
     * ends that were not shifted keep the text the query supplied.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Selects the first flag passed to DateTimeValue.parse in formatDateValue; set from the
     * convertdatetimetogmt property or the setter.
     */
    private boolean convertDateTimeToGmt = false;
    /**
     * Written as the memorized search value at the start of every transaction criteria element,
     * including one with no other criteria.
     */
    private boolean requestMemorizedTransactions = false;
    /**
     * True only while translate runs. Then every construct that cannot be pushed down throws, and
     * appendCriteriaXml also enforces value and id counts; otherwise the same constructs are left
     * out without error.
     */
    private boolean strictMode = false;
    /**
     * Copied from the query by translate and read by the column and join builders;
     * buildJoinCriteriaXml passes it as the validate flag, so join shape errors there are thrown
     * only when it is set.
     */
    private boolean useSelectedColumns = false;
    /**
     * Set by a wildcard in the select list or inside a function argument, and by
     * buildJoinColumnsXml for SELECT * alone; only setSelectAll clears it.
     */
    private boolean selectAll = false;
    /**
     * When true, enum multi-select criteria other than the implicit type, subType and
     * costingMethod filters are not pushed down.
     */
    private boolean supportEnhancedSql = true;

    /**
     * Value of a lone internalid = literal filter, for a caller that can fetch one record
     * directly; appendCriteriaFields clears it after any AND or OR node.
     */
    private String internalId = "";
    /**
     * Holds whichever of buildColumnsXml or buildJoinColumnsXml ran last; empty means no columns
     * element.
     */
    private String columnsXml = "";
    /**
     * Holds criteria XML from buildFilter, or the record-reference or period text from
     * applyJoinColumns and buildPeriodFilter, or whatever setFilterXml stored, depending on which
     * ran last.
     */
    private String filterXml = "";
    /**
     * CountOnly, InlineCount or empty; set by determineCountType and cleared by translate when the
     * result is Partial.
     */
    private String countType = "";
    /**
     * lastModified bounds written by collectLastModifiedBounds with a time-zone suffix; each stays
     * empty when the filter has no bound on that side.
     */
    private String upperDateBound = "";
    private String lowerDateBound = "";
    /**
     * Search name used for any table whose metadata has no other:searchname, see getSearchName.
     */
    private String defaultSearchName = "";

    /**
     * Schema version passed to the SearchDate lookup in loadPredefinedDates; readSettings replaces
     * it only with a non-empty Version property.
     */
    private String version = "2020_2";

    /** The posting summary statement, see setStatement. */
    private SelectStatement statement;

    /**
     * Entries of the form table=search-order name from buildJoinCriteria, set by buildQuery for
     * join queries and null until then.
     */
    private String[] joinColumns = null;

    /**
     * Predefined date range names, cached by loadPredefinedDates; null until a lookup finds a
     * SimpleDefinition.
     */
    private java.util.Vector<String> predefinedDates = null;

    /**
     * Column definitions per lower-cased table name; nearly every builder looks the main or joined
     * tables up here, so they must be registered before translation.
     */
    private java.util.Hashtable<String, ColumnCollection> recordDefinitions =
        new java.util.Hashtable<String, ColumnCollection>();

    /**
     * Search metadata per lower-cased table name, read for options such as other:searchname,
     * other:iscustomtable, other:internalid and the join type and name lists.
     */
    private java.util.Hashtable<String, ServiceEndpoint> searchMetadata =
        new java.util.Hashtable<String, ServiceEndpoint>();

    /**
     * Maps a table name, a dot and the lower-cased column name to every alias that column was
     * selected under; an alias is stored once per key.
     */
    private java.util.Hashtable<String, java.util.List<String>> columnAliases =
        new java.util.Hashtable<String, java.util.List<String>>();

    /**
     * Strict mode is on only during this call. Any exception turns the result into Partial instead
     * of propagating, and leaves no count to the search.
     */
    public TranslationResult translate(SearchQuery query)
    {
        // Strict mode makes each unsupported column, formula or filter throw out of buildQuery, so
        // a Complete result means none of those checks fired during this translation.
        this.strictMode = true;
        // The query's flag replaces any UseSelectedColumns value read by readSettings, and stays
        // in effect for later calls on this translator.
        this.useSelectedColumns = query.isSelectedColumns();

        TranslationResult result = TranslationResult.Complete;

        try
        {
            buildQuery(query);
        }
        catch (Exception ex)
        {
            result = TranslationResult.Partial;
            // The search cannot count rows that the driver still filters: the driver counts them.
            this.countType = "";
        }

        // Reset on both paths, so buildQuery or buildFilters called directly afterwards skip
        // unsupported parts instead of throwing.
        this.strictMode = false;

        return result;
    }

    public void buildQuery(SearchQuery query)
        throws ConnectorException
    {
        // The order matters for the shared state: columns first, then countType, then the filter,
        // whose path also loads the predefined dates that date criteria need.
        buildColumnsXml(query);
        determineCountType(query);
        buildFilter(query);

        if (query instanceof JoinQuery)
        {
            // For example a query on Main joined to Other through otherJoin stores the entries
            // Main=basic and Other=otherJoin. buildJoinCriteria is called with validate true here,
            // so an unsupported join throws even outside strict mode.
            this.joinColumns = StringUtils.split(
                buildJoinCriteria((JoinQuery)query,
                    "other:joincolumntypes",
                    "other:joincolumnnames",
                    "searchrowbasic",
                    true),
                    ',');
        }
    }

    public void applyJoinColumns(JoinQuery joinQuery)
        throws ConnectorException
    {
        // Both steps replace what buildQuery may have stored: columnsXml gets true flags for
        // reference columns and filterXml gets record-reference lists.
        buildJoinColumnsXml(joinQuery);

        this.filterXml = buildJoinReferencesXml(joinQuery);
    }

    public void applyCriteria(SearchQuery query)
        throws ConnectorException
    {
        // Only lastModified bounds are taken from the WHERE clause here; every other comparison is
        // ignored.
        collectLastModifiedBounds(query, query.getCriteria());
    }

    public ConfigSource buildSearchOptions(
        SearchQuery query,
        ConnectionContext context)
        throws ConnectorException
    {
        // The options require all entries; result defaults for selected columns are added first,
        // then literal values from AND-ed comparisons.
        ConfigSource searchOptions = context.newConfigSource();
        searchOptions.setRequireAll(true);

        applyResultOptions(searchOptions, query);
        applyFilterValues(searchOptions, query.getCriteria());

        return searchOptions;
    }

    public void registerRecordDefinition(
        String recordName,
        ColumnCollection recordDefinition)
    {
        // Keys are lower-cased so that lookups by any casing of the table name, which the builders
        // also lower-case, find the definition.
        this.recordDefinitions.put(
            recordName.toLowerCase(),
            recordDefinition);
    }

    public void registerSearchMetadata(
        String searchName,
        ServiceEndpoint searchMetadata)
    {
        this.searchMetadata.put(searchName.toLowerCase(), searchMetadata);
    }

    public String getColumnsXml()
    {
        return this.columnsXml;
    }

    public String getFilterXml()
    {
        return this.filterXml;
    }

    public String getCountType()
    {
        return this.countType;
    }

    public String getUpperDateBound()
    {
        return this.upperDateBound;
    }

    public String getLowerDateBound()
    {
        return this.lowerDateBound;
    }

    /**
     * null until buildQuery has run on a join query.
     */
    public String[] getJoinColumns()
    {
        return this.joinColumns;
    }

    public String getInternalId()
    {
        return this.internalId;
    }

    public boolean isSelectAll()
    {
        return this.selectAll;
    }

    public java.util.Hashtable<String, java.util.List<String>> getColumnAliases()
    {
        return this.columnAliases;
    }

    public void readSettings(ConnectionProperties properties)
    {
        // Property names are passed exactly as written, in mixed casing; an absent property falls
        // back to the default given in each call, and Version keeps the current value when the
        // property is empty.
        this.convertDateTimeToGmt = properties.getBooleanProperty(
            "convertdatetimetogmt",
            false);
        this.requestMemorizedTransactions = properties.getBooleanProperty(
            "RequestMemorizedTransactions",
            false);
        this.version = StringUtils.isEmpty(properties.getProperty("Version"))
            ? this.version
            : properties.getProperty("Version");
        this.useSelectedColumns = properties.getBooleanProperty(
            "UseSelectedColumns",
            false);
        this.supportEnhancedSql = properties.getBooleanProperty(
            "supportenhancedsql",
            true);
    }

    public void setConvertDateTimeToGmt(boolean convertDateTimeToGmt)
    {
        this.convertDateTimeToGmt = convertDateTimeToGmt;
    }

    public void setFilterXml(String filterXml)
    {
        this.filterXml = filterXml;
    }

    /**
     * Only used for tables whose metadata has no other:searchname, and it decides their search
     * type through toSearchType.
     */
    public void setDefaultSearchName(String defaultSearchName)
    {
        this.defaultSearchName = defaultSearchName;
    }

    public void setRequestMemorizedTransactions(boolean requestMemorizedTransactions)
    {
        this.requestMemorizedTransactions = requestMemorizedTransactions;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setConnection(ConnectionProperties properties)
    {
        // Same as readSettings, so values set earlier through the setters are overwritten by the
        // connection properties or their defaults.
        readSettings(properties);
    }

    /** The posting summary statement that buildFilters and getFields read. */
    public void setStatement(SelectStatement statement)
    {
        this.statement = statement;
    }

    /**
     * The posting summary's filters: a record reference list for each column of the WHERE clause
     * that maps to a summary field and is set = value or IN (values), through its ANDs.
     */
    public String buildFilters()
    {
        StringBuilder filters = new StringBuilder();
        // Needs setStatement and a record definition registered for the statement's table. Only
        // AND nodes are descended, so comparisons under an OR contribute no filter.
        appendSummaryFilters(this.statement.getCriteria(), filters);
        return filters.toString();
    }

    /**
     * The posting summary fields to group by: those of the columns the statement selects or filters
     * on; empty (the default fields) for SELECT * or a selected column that is not a summary field,
     * such as a converted amount.
     */
    public String getFields()
    {
        java.util.List<String> fields = new ArrayList<String>();
        for (ResolveRequest column : this.statement.getColumns())
        {
            // Returns at the first selected column that is a placeholder or has no summary field,
            // discarding anything gathered so far, so one such column switches the whole request
            // to the default fields.
            if (column instanceof SelectPlaceholder || summaryField(column.getName()) == null)
            {
                return "";
            }
            addSummaryField(column.getName(), fields);
        }
        // Filtered columns add to the same list after the selected ones; addSummaryField skips
        // amount and fields already listed.
        for (String column : ConnectionSetup.getColumnNames(this.statement.getCriteria()))
        {
            addSummaryField(column, fields);
        }
        StringBuilder xml = new StringBuilder();
        for (String field : fields)
        {
            // Each field becomes an element set to true, for example field department gives a
            // platformCore:department element containing true.
            xml.append("        <platformCore:" + field + ">true</platformCore:" + field + ">\r\n");
        }
        return xml.toString();
    }

    /** The summary field a column maps to (other:internalcolumnname), or null. */
    private String summaryField(String column)
    {
        // Uses the definition registered for the statement's table, lower-cased; a null column or
        // one missing from that definition maps to nothing.
        ColumnCollection schema = this.recordDefinitions.get(this.statement.getTableName().toLowerCase());
        ColumnDefinition definition = column == null || !schema.containsColumn(column) ? null : ConnectionSetup.findColumnDefinition(column, schema);
        String field = definition == null ? null : definition.getAttribute("other:internalcolumnname");
        // An empty attribute is treated like a missing one, so columns without an internal column
        // name are not summary fields.
        return StringUtils.isEmpty(field) ? null : field;
    }

    private void addSummaryField(String column, java.util.List<String> fields)
    {
        String field = summaryField(column);
        // amount is never grouped on, and a field reached from two columns, such as one both
        // selected and filtered, is listed once.
        if (field != null && !field.equals("amount") && !fields.contains(field))
        {
            fields.add(field);
        }
    }

    private void appendSummaryFilters(ExpressionNode filter, StringBuilder filters)
    {
        // AND branches are walked left then right, so filter elements appear in WHERE order; any
        // other boolean node is ignored with both its sides.
        if (filter instanceof BooleanExpression && ((BooleanExpression)filter).getOperator() == LogicalOperator.And)
        {
            appendSummaryFilters(((BooleanExpression)filter).getLeft(), filters);
            appendSummaryFilters(((BooleanExpression)filter).getRight(), filters);
        }
        else if (filter instanceof ComparisonExpression && ((ComparisonExpression)filter).getLeft() instanceof ColumnReference)
        {
            ComparisonExpression comparison = (ComparisonExpression)filter;
            String field = summaryField(comparison.getLeft().getName());
            // amount is dropped like an unmapped column, so a comparison on it writes no element.
            field = "amount".equals(field) ? null : field;
            // Only = and IN with a literal list give values: Dept = 3 gives one, Dept IN (3, 4)
            // gives two, and any other operator gives none, which skips the comparison.
            ExpressionNode[] values = comparison.getOperator() == ComparisonOperator.IN && comparison.getRight() instanceof ListExpression
                ? ((ListExpression)comparison.getRight()).getItems()
                : comparison.getOperator() == ComparisonOperator.EQUAL ? new ExpressionNode[] {comparison.getRight()} : new ExpressionNode[0];
            if (field == null || values.length == 0)
            {
                return;
            }
            filters.append("        <platformCore:" + field + ">\r\n");
            for (ExpressionNode value : values)
            {
                // Non-literal items and NULL literals are skipped inside the element, so IN (3,
                // NULL) writes a single recordRef; the element itself is still written.
                TypedValue id = value instanceof LiteralExpression ? value.getValue() : null;
                if (id != null && id.getType() != DataTypeKind.NULL)
                {
                    filters.append("          <platformCore:recordRef internalId=\"" + StringUtils.escapeXml(id.asString("", Locale.US)) + "\"/>\r\n");
                }
            }
            filters.append("        </platformCore:" + field + ">\r\n");
        }
    }

    public void setSelectAll(boolean selectAll)
    {
        this.selectAll = selectAll;
    }

    /**
     * Builds columnsXml from the select list. A query not flagged as having selected columns gets
     * one basic element built from the main table's search columns. A JoinQuery flagged as having
     * them gets one element per search-order name, each holding the columns of every table read
     * through that element. Any other query leaves columnsXml empty. Columns of joined tables that
     * cannot be searched are reported together at the end.
     */
    private void buildColumnsXml(SearchQuery query)
        throws ConnectorException
    {
        String columnsXml = "";

        StringBuffer searchOrderXml = new StringBuffer();
        StringBuilder unsupportedColumns = new StringBuilder();

        if (!query.isSelectedColumns())
        {
            java.util.List<String> columns = null;

            ColumnCollection schema = null;
            ServiceEndpoint searchMetadata = null;

            try
            {
                // Lookups use the lower-cased main table name, matching how
                // registerRecordDefinition and registerSearchMetadata store their keys.
                schema = this.recordDefinitions.get(query.getTable().getName().toLowerCase());
                searchMetadata = this.searchMetadata.get(query.getTable().getName().toLowerCase());
            }
            catch (Exception ex)
            {
                throw new ConnectorException("500", StringUtils.describe(ex));
            }

            // A custom record table's search needs a recType line naming its internal id;
            // appendColumns writes it right after the opening basic element.
            boolean customRecord = StringUtils.toBoolean(
                searchMetadata.findOption("other:iscustomtable"),
                false);

            String nameSpace = "";

            if (customRecord)
            {
                nameSpace = String.format(
                    "        <platformCommon:recType platformCore:internalId=\"%1$s\"/>\r\n",
                    StringUtils.defaultString(
                        searchMetadata.findOption("other:internalid"),
                        ""));
            }

            columns = new java.util.ArrayList<String>();

            for (ResolveRequest column : query.getColumns())
            {
                if (column instanceof FunctionCall)
                {
                    // Strict mode accepts only COUNT with exactly one plain column argument; any
                    // other function, or COUNT over anything else, throws here.
                    if (this.strictMode)
                    {
                        if (!StringUtils.equalsIgnoreCase(column.getName(), "count")
                            || ((FunctionCall)column).getArguments().size() != 1
                            || !(((FunctionCall)column).getArguments().get(0) instanceof ColumnReference))
                        {
                            throw new ConnectorException(
                                "NetsuiteSelect",
                                "Invalid Query. Unrecognized formula selected.");
                        }
                    }

                    // Column arguments of the function, including those of nested functions, join
                    // the requested columns and are aliased like plain ones.
                    collectFormulaColumns(
                        columns,
                        (FunctionCall)column,
                        query.getTable(),
                        query.isSelectedColumns());
                }
                else if (column instanceof WildcardColumn)
                {
                    // A wildcard requests nothing by itself here; it only flags selectAll for the
                    // caller.
                    this.selectAll = true;
                }
                else if (column instanceof ColumnReference)
                {
                    columns.add(column.getName());

                    // The alias is recorded under the table name, a dot and the lower-cased
                    // column, for example SELECT Total AS T from Sales adds T under Sales.total.
                    addColumnAlias(query.getTable().getName() +
                        "." +
                        column.getName().toLowerCase(),
                        column.getAlias());
                }
                else
                {
                    // Outside strict mode an unrecognised select item is skipped and the rest of
                    // the columns are still requested.
                    if (this.strictMode)
                    {
                        throw new ConnectorException(
                            "NetsuiteSelect",
                            "Invalid Query. Unrecognized column " + column.getName() + ".");
                    }
                }
            }

            // Whether a column without a search column throws or just drops the whole element
            // depends on useSelectedColumns, passed as includeAllXml.
            appendColumns(
                searchOrderXml,
                schema,
                columns,
                nameSpace,
                "basic",
                this.useSelectedColumns);
        }
        else if (query instanceof JoinQuery)
        {
            // Lower-cased table name to the lower-cased columns requested from it, each listed
            // once.
            java.util.Hashtable<String, java.util.ArrayList<String>> columns = new java.util.Hashtable<String, java.util.ArrayList<String>>();

            for (ResolveRequest column : query.getColumns())
            {
                if (column instanceof FunctionCall)
                {
                    if (this.strictMode)
                    {
                        throw new ConnectorException(
                            "NetsuiteSelect",
                            "Invalid Query. Formulas not available on joins.");
                    }

                    collectJoinFormulaColumns(
                        query,
                        columns,
                        (FunctionCall)column,
                        query.isSelectedColumns());
                }
                else if (column instanceof WildcardColumn)
                {
                    if (column.getTable() == null)
                    {
                        // An unqualified * requests every searchable column of every registered
                        // table, not only of the tables named in the query.
                        java.util.Enumeration<String> searchList = this.recordDefinitions.keys();

                        while (searchList.hasMoreElements())
                        {
                            String key = searchList.nextElement();

                            collectTableColumns(
                                columns,
                                query.getTableRef(key).getName(),
                                query.isSelectedColumns(),
                                key);
                        }
                    }
                    else
                    {
                        // A qualified * requests every searchable column of that one table.
                        collectTableColumns(
                            columns,
                            column.getTable().getName(),
                            query.isSelectedColumns(),
                            column.getTable().getAlias());
                    }
                }
                else if (column instanceof ColumnReference && column.getTable() != null)
                {
                    // Only qualified columns are accepted in a join select; an unqualified one
                    // falls to the strict-mode error below.
                    String tableName = column.getTable().getName().toLowerCase();

                    if (!columns.containsKey(tableName))
                    {
                        columns.put(tableName, new java.util.ArrayList<String>());
                    }

                    // A column selected twice is requested once, though each alias is still
                    // recorded.
                    if (!columns.get(tableName).contains(
                        column.getName().toLowerCase()))
                    {
                        columns.get(tableName).add(
                            column.getName().toLowerCase());
                    }

                    // Here both the key and the alias are table-qualified, for example Sales.total
                    // maps to Sales.T.
                    addColumnAlias(
                        column.getTable().getName() + "." +
                            column.getName().toLowerCase(),
                            column.getTable().getName() + "." + column.getAlias());
                }
                else
                {
                    if (this.strictMode)
                    {
                        throw new ConnectorException(
                            "NetsuiteSelect",
                            "Invalid Query. Unrecognized column " +
                            column.getName() +
                            ".");
                    }
                }
            }

            // Each entry is table=search-order name, the main table mapping to basic. Tables are
            // regrouped by search-order name below so that tables read through the same element
            // share one columns element.
            String[] joinCriteriaList = StringUtils.split(
                buildJoinCriteria(
                    (JoinQuery)query,
                    "other:joincolumntypes",
                    "other:joincolumnnames",
                    "searchrowbasic",
                    true),
                    ',');

            java.util.Hashtable<String, java.util.List<String>> tableOptions =
                new java.util.Hashtable<String, java.util.List<String>>();

            for (int i = 0; i < joinCriteriaList.length; i++)
            {
                // Splits at the first equals sign, so Other=otherJoin gives table Other and key
                // otherJoin.
                String childTable = joinCriteriaList[i].substring(0, joinCriteriaList[i].indexOf('='));
                String key = joinCriteriaList[i].substring(joinCriteriaList[i].indexOf('=') + 1);

                java.util.List<String> options = null;

                if (tableOptions.containsKey(key))
                {
                    options = tableOptions.get(key);
                }
                else
                {
                    options = new java.util.ArrayList<String>();

                    tableOptions.put(key, options);
                }

                options.add(childTable);
            }

            java.util.Enumeration<String> tableIds = tableOptions.keys();

            while (tableIds.hasMoreElements())
            {
                String searchOrder = tableIds.nextElement();
                java.util.List<String> tables = tableOptions.get(searchOrder);

                StringBuffer joinOrder = new StringBuffer();

                // The first table in the group whose search name is exactly
                // TransactionSearchAdvanced or ItemSearchAdvanced sets the type; later tables do
                // not change it.
                SearchType searchType = SearchType.UNKNOWN;

                // searchColumns holds finished XML lines for standard columns and customColumns
                // those for custom fields; both are shared by every table in the group.
                java.util.List<String> searchColumns = new java.util.ArrayList<String>();
                java.util.List<String> customColumns = new java.util.ArrayList<String>();

                for (int i = 0; i < tables.size(); i++)
                {
                    String tableName = tables.get(i);
                    boolean includeTable = true;
                    ServiceEndpoint tableOptions2 = null;
                    boolean customRecord = false;

                    try
                    {
                        // A table with no registered metadata fails here and is reported as a
                        // connector error.
                        tableOptions2 = this.searchMetadata.get(tableName.toLowerCase());

                        customRecord = StringUtils.toBoolean(
                            tableOptions2.findOption("other:iscustomtable"),
                            false);
                    }
                    catch (Exception ex)
                    {
                        throw new ConnectorException("500", StringUtils.describe(ex));
                    }

                    String nameSpace = "";

                    String searchName = getSearchName(tableOptions2);

                    if (searchType == SearchType.UNKNOWN
                        && !StringUtils.isEmpty(searchName))
                    {
                        if (searchName.equals("TransactionSearchAdvanced"))
                        {
                            searchType = SearchType.TRANSACTION;
                        }
                        else if (searchName.equals("ItemSearchAdvanced"))
                        {
                            searchType = SearchType.ITEM;
                        }
                    }

                    if (customRecord)
                    {
                        // The main custom table gets a recType line among its columns. A joined
                        // custom table is written as a complete customizationRef element instead,
                        // and none of its columns are requested.
                        if (tableName.equals(query.getTable().getName()))
                        {
                            nameSpace = String.format(
                                "        <platformCommon:recType platformCore:internalId=\"%1$s\"/>\r\n",
                                StringUtils.defaultString(
                                    tableOptions2.findOption("other:internalid"),
                                    ""));
                        }
                        else
                        {
                            joinOrder.append("      <platformSearch:" + searchOrder + ">\r\n");
                            joinOrder.append(String.format(
                                "        <platformCommon:customizationRef platformCore:scriptId=\"%1$s\"/>\r\n",
                                StringUtils.defaultString(
                                    tableOptions2.findOption("other:internalid"),
                                    ""),
                                StringUtils.defaultString(
                                    tableOptions2.findOption("other:internalid"),
                                    "")));
                            joinOrder.append("        <platformCommon:searchRowBasic type=\"platformCommon:CustomRecordSearchRowBasic\"/>\r\n");
                            joinOrder.append("      </platformSearch:" + searchOrder + ">\r\n");

                            includeTable = false;
                        }
                    }

                    if (includeTable)
                    {
                        if (columns.containsKey(tableName.toLowerCase())
                            && recordDefinitions.containsKey(tableName.toLowerCase()))
                        {
                            // Only tables with requested columns and a registered definition
                            // contribute. Requested columns that have no search column are added
                            // to unsupportedColumns, which is thrown after all groups are built.
                            collectColumnXml(
                                recordDefinitions.get(tableName.toLowerCase()),
                                columns.get(tableName.toLowerCase()),
                                searchOrder,
                                true,
                                searchColumns,
                                customColumns,
                                unsupportedColumns,
                                tableName);

                            // The recType line goes after the table's column lines in the shared
                            // list.
                            if (!StringUtils.isEmpty(nameSpace))
                            {
                                searchColumns.add(nameSpace);
                            }
                        }
                    }
                }

                // Transaction and item elements also request the type column, added once even when
                // a table already asked for it.
                if ((searchType == SearchType.TRANSACTION
                    || searchType == SearchType.ITEM)
                    && !searchColumns.contains("        <platformCommon:type/>\r\n"))
                {
                    searchColumns.add("        <platformCommon:type/>\r\n");
                }

                for (String column : searchColumns)
                {
                    // The opening tag is written at the first line, so a group with nothing
                    // requested and no customization element writes no element at all.
                    if (joinOrder.length() == 0)
                    {
                        joinOrder.append("      <platformSearch:" + searchOrder + ">\r\n");
                    }

                    joinOrder.append(column);
                }

                for (int i = 0; i < customColumns.size(); i++)
                {
                    String customColumn = customColumns.get(i);

                    if (joinOrder.length() == 0)
                    {
                        joinOrder.append("      <platformSearch:" + searchOrder + ">\r\n");
                    }

                    // The customFieldList wrapper opens before the first custom line and closes
                    // after the last one, inside the same search-order element.
                    if (i == 0)
                    {
                        joinOrder.append("        <platformCommon:customFieldList>\r\n");
                    }

                    joinOrder.append(customColumn);
                }

                if (customColumns.size() > 0)
                {
                    joinOrder.append("        " + "</platformCommon:customFieldList>\r\n");
                }

                // Closes only an element that was opened, leaving an empty group out of the
                // result.
                if (joinOrder.length() > 0)
                {
                    joinOrder.append(
                        "      </platformSearch:" + searchOrder + ">\r\n");
                }

                searchOrderXml.append(joinOrder);
            }
        }

        // Thrown even outside strict mode, once, so one message names every offending column as
        // table.column.
        if (unsupportedColumns.length() > 0)
        {
            throw JapaneseMessages.createException("500",
                "The columns [{0}] may not be selected in a join query.",
                    new Object[] {
                        unsupportedColumns.toString()});
        }

        if (searchOrderXml.length() > 0)
        {
            // With nothing written columnsXml stays the empty string, so no columns wrapper is
            // produced.
            columnsXml = "    <platformSearch:columns>\r\n" + searchOrderXml.toString() + "    </platformSearch:columns>";
        }

        this.columnsXml = columnsXml;
    }

    /**
     * Requests every column of the table's registered definition that has a search column, adding
     * each lower-cased name once. Aliases get the table name and an underscore as prefix when
     * containsFormula is true, for example Sales and Total give Sales_Total; otherwise the bare
     * column name is used. The table must have a registered definition.
     */
    private void collectTableColumns(
        Hashtable<String, ArrayList<String>> columns,
        String tableName,
        boolean containsFormula,
        String alias)
        throws ConnectorException
    {
        String key = tableName.toLowerCase();

        ColumnCollection schema = this.recordDefinitions.get(key);

        for (int j = 0; j < schema.size(); j++)
        {
            ColumnDefinition _column = schema.getColumn(j);
            String columnName = _column.getName().toLowerCase();

            if (!StringUtils.isEmpty(_column.getAttribute("other:searchcolumn")))
            {
                if (!columns.containsKey(key))
                {
                    columns.put(key, new java.util.ArrayList<String>());
                }

                if (!columns.get(key).contains(columnName))
                {
                    columns.get(key).add(columnName);
                }

                addColumnAlias(
                    tableName + "." + columnName,
                    (containsFormula
                        ? tableName + "_"
                        : "") + _column.getName());
            }
        }
    }

    /**
     * Appends an alias to the list kept for a column key, creating the list on first use and
     * ignoring an alias already present.
     */
    private void addColumnAlias(String columnName, String columnAlias)
    {
        java.util.List<String> references = null;

        if (this.columnAliases.containsKey(columnName))
        {
            references = this.columnAliases.get(columnName);
        }
        else
        {
            references = new java.util.ArrayList<String>();

            this.columnAliases.put(columnName, references);
        }

        if (!references.contains(columnAlias))
        {
            references.add(columnAlias);
        }
    }

    /**
     * Walks a function's arguments depth first, so COUNT(UPPER(Name)) requests Name. A * argument
     * sets selectAll. Column arguments are added even if already present, and their alias gets the
     * table name and a dot as prefix when containsFormula is true.
     */
    private void collectFormulaColumns(
        java.util.List<String> columns,
        FunctionCall function,
        TableRef tableRef,
        boolean containsFormula)
        throws ConnectorException
    {
        for (int i = 0; i < function.getArguments().size(); i++)
        {
            if (function.getArguments().get(i) instanceof FunctionCall)
            {
                collectFormulaColumns(
                    columns,
                    (FunctionCall)function.getArguments().get(i),
                    tableRef,
                    containsFormula);
            }
            else if (function.getArguments().get(i) instanceof WildcardColumn)
            {
                this.selectAll = true;
            }
            else if (function.getArguments().get(i) instanceof ColumnReference)
            {
                ColumnReference column = (ColumnReference)function.getArguments().get(i);

                columns.add(column.getName());

                addColumnAlias(
                    tableRef.getName() + "." + column.getName().toLowerCase(),
                    (containsFormula
                        ? tableRef.getName() + "."
                        : "") + column.getAlias());
            }
        }
    }

    /**
     * Like collectFormulaColumns, but files each qualified column under its lower-cased table.
     * Unqualified and * arguments are ignored, and a column already listed for its table is
     * skipped together with its alias registration.
     */
    private void collectJoinFormulaColumns(
        SearchQuery query,
        java.util.Hashtable<String, java.util.ArrayList<String>> columns,
        FunctionCall function,
        boolean containsFormula)
        throws ConnectorException
    {
        for (int i = 0; i < function.getArguments().size(); i++)
        {
            if (function.getArguments().get(i) instanceof FunctionCall)
            {
                collectJoinFormulaColumns(
                    query,
                    columns,
                    (FunctionCall)function.getArguments().get(i),
                    containsFormula);
            }
            else if (function.getArguments().get(i) instanceof ColumnReference)
            {
                ResolveRequest column = (ResolveRequest)function.getArguments().get(i);

                if (column.getTable() != null)
                {
                    String key = column.getTable().getName().toLowerCase();

                    if (!columns.containsKey(key))
                    {
                        columns.put(key, new java.util.ArrayList<String>());
                    }

                    String columnName = column.getName().toLowerCase();

                    if (!columns.get(key).contains(columnName))
                    {
                        columns.get(key).add(columnName);
                    }
                    else
                    {
                        continue;
                    }

                    addColumnAlias(
                        column.getTable().getName() + "." + column.getName().toLowerCase(),
                        (containsFormula
                            ? column.getTable().getName() + "."
                            : "") + column.getAlias());
                }
            }
        }
    }

    /**
     * Writes one childNode element for the named columns into an empty buffer: standard columns as
     * empty elements, custom columns in a customFieldList before the closing tag. Unknown names
     * are skipped and a repeated search column is written once. A known column without a search
     * column throws when includeAllXml is set; otherwise it clears the buffer, so no element is
     * produced for any column.
     */
    private static void appendColumns(
        StringBuffer searchOrderXml,
        ColumnCollection columnDefinitions,
        java.util.List<String> columnNames,
        String namespace,
        String childNode,
        boolean includeAllXml)
        throws ConnectorException
    {
        java.util.Vector searchColumns = new java.util.Vector();
        StringBuilder customColumnXml = new StringBuilder();

        boolean includeNode = true;

        java.util.List<String> unsupportedColumns =
            new java.util.ArrayList<String>();

        for (String field : columnNames)
        {
            ColumnDefinition column = ConnectionSetup.findColumnDefinition(
                field,
                columnDefinitions);

            if (column == null) continue;

            String searchColumn = column.getAttribute("other:searchcolumn");
            boolean customField = StringUtils.toBoolean(
                column.getAttribute("other:iscustom"),
                false);

            // The inner test holds only for an empty search column, because a non-empty one that
            // reaches here was already written; such repeats pass through without effect.
            if (StringUtils.isEmpty(searchColumn)
                || searchColumns.contains(searchColumn))
            {
                if (StringUtils.isEmpty(searchColumn)
                    || !searchColumns.contains(searchColumn))
                {
                    if (includeAllXml)
                    {
                        if (!unsupportedColumns.contains(column.getName()))
                        {
                            unsupportedColumns.add(column.getName());
                        }
                    }

                    includeNode = false;
                }
            }
            else
            {
                // The buffer is empty only before the first written column, so the opening tag and
                // any recType line are written once.
                if (searchOrderXml.length() == 0)
                {
                    searchOrderXml.append(
                        "      <platformSearch:" + childNode + ">\r\n");
                    searchOrderXml.append(namespace);
                }

                if (!customField)
                {
                    searchOrderXml.append(
                        String.format(
                            "        <platformCommon:%1$s/>\r\n",
                            searchColumn));
                    searchColumns.add(searchColumn);
                }
                else
                {
                    String type = StringUtils.defaultString(
                        column.getAttribute("other:selecttype"),
                        "");

                    String xml = searchColumn;

                    if (customColumnXml.length() == 0)
                    {
                        customColumnXml.append("        <platformCommon:customFieldList>\r\n");
                    }

                    // A custom column is sent as a customField whose internal id is its search
                    // column and whose xsi type comes from other:selecttype.
                    customColumnXml.append(String.format(
                        "          <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\"/>\r\n",
                        xml,
                        type));

                    searchColumns.add(searchColumn);
                }
            }
        }

        if (unsupportedColumns.size() > 0)
        {
            StringBuilder unsupportedColumnNames = new StringBuilder();

            for (String column : unsupportedColumns)
            {
                // Names are joined with commas and no spaces, for example Notes,Memo.
                unsupportedColumnNames.append((unsupportedColumnNames.length() > 0
                    ? ","
                    : "") + column);
            }

            throw JapaneseMessages.createException("500",
                "The column(s) [{0}] may not be selected from NetSuite.",
                    new Object[] {unsupportedColumnNames.toString()});
        }

        // Custom columns follow the standard ones, and the closing tag is added only when
        // something was written.
        if (includeNode)
        {
            if (customColumnXml.length() > 0)
            {
                customColumnXml.append("        </platformCommon:customFieldList>\r\n");
            }

            searchOrderXml.append(customColumnXml.toString());

            if (searchOrderXml.length() > 0)
            {
                searchOrderXml.append(
                    "      </platformSearch:" + childNode + ">\r\n");
            }
        }
        else
        {
            // One unsearchable column removes the whole element, so no columns are requested
            // rather than a partial set.
            searchOrderXml.setLength(0);
        }
    }

    /**
     * Adds XML lines for the requested columns of one table to lists shared across its
     * search-order group, walking the definition in schema order. An empty name list requests
     * every standard searchable column, while custom columns must be named. A requested column
     * without a search column is reported as tableAlias.column when includeAllColumns is set, and
     * both shared lists are then cleared, which also drops what other tables of the group had
     * added.
     */
    private static void collectColumnXml(
        ColumnCollection columnDefinitions,
        java.util.List<String> columnNames,
        String namespace,
        boolean includeAllColumns,
        java.util.List<String> searchColumns,
        java.util.List<String> customColumns,
        StringBuilder unsupportedColumns,
        String tableAlias)
        throws ConnectorException
    {
        // Search columns already handled for this table, so two definitions that share a search
        // column give one line.
        java.util.Vector processedColumns = new java.util.Vector();
        boolean includeTable = true;

        for (int i = 0; i < columnDefinitions.size(); i++)
        {
            ColumnDefinition column = columnDefinitions.getColumn(i);
            String searchColumn = column.getAttribute("other:searchcolumn");

            if (!StringUtils.isEmpty(searchColumn)
                && !StringUtils.toBoolean(column.getAttribute("other:iscustom"), false)
                && (columnNames.size() == 0
                    || columnNames.contains(column.getName().toLowerCase()))
                && !processedColumns.contains(searchColumn))
            {
                String xml = String.format(
                    "        <platformCommon:%1$s/>\r\n",
                    searchColumn);

                if (!searchColumns.contains(xml))
                {
                    searchColumns.add(xml);
                }

                processedColumns.add(searchColumn);
            }
            else if (!StringUtils.isEmpty(searchColumn)
                && columnNames.contains(column.getName().toLowerCase())
                && StringUtils.toBoolean(column.getAttribute("other:iscustom"), false)
                && !processedColumns.contains(searchColumn))
            {
                String type = StringUtils.defaultString(
                        column.getAttribute("other:selecttype"),
                        "");

                String xml = String.format(
                    "          <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\"/>\r\n",
                    searchColumn,
                    type);

                if (!customColumns.contains(xml))
                {
                    customColumns.add(xml);
                }

                processedColumns.add(searchColumn);
            }
            else if ((StringUtils.isEmpty(searchColumn)
                || !processedColumns.contains(searchColumn))
                && columnNames.contains(column.getName().toLowerCase()))
            {
                if (includeAllColumns)
                {
                    if (unsupportedColumns.length() > 0)
                    {
                        unsupportedColumns.append(", ");
                    }

                    unsupportedColumns.append(tableAlias + "." + column.getName());
                }

                includeTable = false;
            }
        }

        if (!includeTable)
        {
            searchColumns.clear();
            customColumns.clear();
        }
    }

    /**
     * Maps the main table and each joined table to the search-order element it is read through,
     * returning for example Main=basic,Other=otherJoin, or an empty string for a query with no
     * joins. The main table's metadata lists the allowed join types and join names in two comma
     * lists of equal length, read from the given option names. validate turns on checks that
     * reject child tables, custom record targets and unmatched joins.
     */
    private String buildJoinCriteria(
        JoinQuery query,
        String columnTypesOption,
        String columnNamesOption,
        String listNodeSuffix,
        boolean validate)
        throws ConnectorException
    {
        String joinCriteria = "";

        if (query.getJoins().size() > 0)
        {
            ServiceEndpoint tableOptions = null;

            try
            {
                tableOptions = this.searchMetadata.get(query.getTable().getName().toLowerCase());
            }
            catch (Exception ex)
            {
                throw new ConnectorException("500", StringUtils.describe(ex));
            }

            // With validate, a main table whose metadata names a child list cannot be joined from.
            if (validate)
            {
                if (!StringUtils.isEmpty(tableOptions.findOption(
                    "other:listname")))
                {
                    throw JapaneseMessages.createException("500",
                        "Joining with a child table is not supported.",
                        new Object[0]);
                }
            }

            String[] supportedColumnTypes = StringUtils.split(
                tableOptions.findOption(columnTypesOption),
                ',');
            String[] supportedColumnNames = StringUtils.split(
                tableOptions.findOption(columnNamesOption),
                ',');

            // Missing or mismatched join lists throw whatever validate is.
            if (supportedColumnTypes == null
                || supportedColumnNames == null
                || supportedColumnTypes.length == 0
                || supportedColumnNames.length == 0)
            {
                throw JapaneseMessages.createException("500",
                    "Joins are not supported for the table {0}.",
                    new Object[] {query.getTableName()});
            }
            else if (supportedColumnTypes.length != supportedColumnNames.length)
            {
                throw JapaneseMessages.createException("500",
                    "There was a problem retrieving join metadata for the {0} table.",
                    new Object[] {query.getTableName()});
            }

            // The main table always maps to basic and is listed first.
            joinCriteria += query.getTable().getName() + "=" + "basic";

            for (JoinClause join : query.getJoins())
            {
                // Every join must be LEFT OUTER, checked even when validate is false.
                if (join.getJoinType() != JoinType.LEFT)
                {
                    throw JapaneseMessages.createException("500",
                        "Only LEFT OUTER joins are supported by NetSuite.",
                        new Object[0]);
                }

                String tableName = join.getTarget().getName();
                String tableAlias = join.getTarget().getAlias();

                String columnAlias = "";

                ServiceEndpoint searchOrderOptions = null;

                try
                {
                    searchOrderOptions = this.searchMetadata.get(tableName.toLowerCase());
                }
                catch (Exception ex)
                {
                    throw new ConnectorException("500", StringUtils.describe(ex));
                }

                if (validate)
                {
                    if (!StringUtils.isEmpty(searchOrderOptions.findOption(
                        "other:listname")))
                    {
                        throw JapaneseMessages.createException("500",
                            "Joining with a child table is not supported.",
                            new Object[0]);
                    }

                    if (!StringUtils.isEmpty(searchOrderOptions.findOption(
                        "other:iscustomtable"))
                        && StringUtils.toBoolean(
                        searchOrderOptions.findOption(
                        "other:iscustomtable"),
                        false))
                    {
                        throw JapaneseMessages.createException("500",
                            "Joining to a custom record table is not currently supported.",
                            new Object[0]);
                    }
                }

                // Matching ignores case: for alias Other and suffix searchrowbasic, an entry typed
                // othersearchrowbasic or named otherjoin matches, and the first match wins.
                for (int i = 0; i < supportedColumnTypes.length; i++)
                {
                    if (supportedColumnTypes[i].toLowerCase().equals(tableAlias.toLowerCase() + listNodeSuffix)
                        || supportedColumnNames[i].toLowerCase().equals(tableAlias.toLowerCase() + "join"))
                    {
                        columnAlias = supportedColumnNames[i];
                        break;
                    }
                    else if ((supportedColumnTypes[i].toLowerCase().equals("transaction" + listNodeSuffix)
                        || supportedColumnTypes[i].toLowerCase().equals("item" + listNodeSuffix))
                        && searchOrderOptions != null)
                    {
                        // A transaction or item join entry matches any target whose own search
                        // name is the matching advanced search, whatever alias the target has.
                        String searchName = getSearchName(searchOrderOptions);

                        if ((searchName.equals("ItemSearchAdvanced")
                            && supportedColumnTypes[i].toLowerCase().equals("item" + listNodeSuffix))
                            || (searchName.equals("TransactionSearchAdvanced")
                            && supportedColumnTypes[i].toLowerCase().equals("transaction" + listNodeSuffix)))
                        {
                            columnAlias = supportedColumnNames[i];
                            break;
                        }
                    }
                }

                if (!columnAlias.equals(""))
                {
                    joinCriteria += "," + tableName + "=" + columnAlias;
                }
                else
                {
                    // Without validate an unmatched join is left out of the list, so its table
                    // gets no columns or criteria.
                    if (validate)
                    {
                        throw JapaneseMessages.createException("500",
                            "Unable to find a way to join the {0} table to the {1} table.",
                            new Object[] {query.getTableName(), tableAlias});
                    }
                }
            }
        }

        return joinCriteria;
    }

    /**
     * SELECT COUNT(x) alone gives CountOnly; COUNT(x) next to any other column, including another
     * function, gives InlineCount. Without a COUNT the field keeps its previous value.
     */
    public void determineCountType(SearchQuery query)
    {
        boolean countFunctionPresent = false;
        boolean nonCountFunctionPresent = false;

        for (ResolveRequest column : query.getColumns())
        {
            if (column instanceof FunctionCall
                && column.getName().toLowerCase().equals("count"))
            {
                countFunctionPresent = true;
            }
            else
            {
                nonCountFunctionPresent = true;
            }
        }

        if (countFunctionPresent)
        {
            this.countType = countFunctionPresent
                && nonCountFunctionPresent
                ? "InlineCount"
                : "CountOnly";
        }
    }

    private void buildFilter(SearchQuery query)
        throws ConnectorException
    {
        // Loaded before any criteria are rendered because formatDateValue matches values against
        // these names.
        loadPredefinedDates();

        // Advanced queries, queries without columns and join queries without joins use the
        // single-table path; a JoinQuery with joins uses the join path, and any other query keeps
        // the current filterXml.
        if ((query instanceof AdvancedQuery)
            || query.getColumns().size() == 0
            || (query instanceof JoinQuery
            && ((JoinQuery)query).getJoins().size() == 0))
        {
            this.filterXml = buildBasicCriteria(query);
        }
        else if (query instanceof JoinQuery)
        {
            this.filterXml = buildJoinCriteriaXml((JoinQuery)query);
        }
    }

    /**
     * Builds the criteria for the main table only. Implicit criteria from the table's metadata
     * come first, then the WHERE clause is merged in, and everything is rendered under basic.
     * Advanced, transaction and item searches are wrapped in a criteria element, basic searches
     * are returned bare, and other search types return nothing.
     */
    private String buildBasicCriteria(SearchQuery query)
        throws ConnectorException
    {
        StringBuilder filterXml = new StringBuilder();

        java.util.Hashtable<String, Criterion> criteriaList =
            new java.util.Hashtable<String, Criterion>();

        ServiceEndpoint tableOptions =
            this.searchMetadata.get(query.getTable().getName().toLowerCase());

        // The search name, or defaultSearchName when the metadata has none, decides the search
        // type and so every later branch.
        SearchType searchType = toSearchType(getSearchName(tableOptions));

        // Implicit type, costing method, subtype and recType criteria are added before the WHERE
        // clause, so user comparisons on the same fields extend them.
        collectCriteria(criteriaList, searchType, tableOptions, query);

        java.util.Hashtable<String, Criterion> customCriteriaList =
            new java.util.Hashtable<String, Criterion>();

        StringBuilder criteriaXml = new StringBuilder();

        if (searchType != SearchType.UNKNOWN && searchType != SearchType.GETALL)
        {
            // Advanced transaction queries add a mainLine criterion with value true; its key is
            // not lower-cased like the WHERE-derived keys.
            if (query instanceof AdvancedQuery
                && StringUtils.equalsIgnoreCase(
                    "TransactionSearchAdvanced",
                    StringUtils.defaultString(
                        tableOptions.findOption("other:searchname"),
                    "")))
            {
                Criterion filter = new Criterion("mainLine", "SearchBooleanField", "");
                filter.values.add("true");

                criteriaList.put("mainLine", filter);
            }

            if (query.getCriteria() != null)
            {
                // Standard comparisons go into criteriaList and custom-field comparisons into
                // customCriteriaList, which is rendered inside a customFieldList.
                appendCriteriaFields(
                    query.getCriteria(),
                    criteriaList,
                    customCriteriaList,
                    this.recordDefinitions.get(query.getTable().getName().toLowerCase()),
                    query,
                    false);
            }

            appendCriteriaXml(criteriaXml, criteriaList, customCriteriaList, searchType, "basic");
        }
        else if (searchType == SearchType.GETALL)
        {
            // For GetAll only internal id comparisons are accepted, and in strict mode anything
            // else throws. No criteria XML is produced on this path: getAll returns every record,
            // so the WHERE is left to the driver.
            if (query.getCriteria() != null)
            {
                collectInternalIdCriteria(
                    query,
                    query.getCriteria(),
                    criteriaList,
                    query.getColumns());

                if (this.strictMode)
                {
                    throw new ConnectorException("500", "Invalid query.");
                }
            }
        }
        else if (query.getCriteria() != null
            && this.strictMode)
        {
            // A table with no recognised search name cannot take criteria, so strict mode rejects
            // any WHERE clause.
            throw new ConnectorException("500", "Invalid query");
        }

        if (criteriaXml.length() > 0)
        {
            // Search types that get a searchOrder element are also wrapped in a criteria element;
            // basic criteria are sent unwrapped.
            if (searchType == SearchType.ADVANCED
                || searchType == SearchType.TRANSACTION
                || searchType == SearchType.ITEM)
            {
                filterXml.append("    <platformSearch:criteria>\r\n" +
                    criteriaXml +
                    "    </platformSearch:criteria>\r\n");
            }
            else if (searchType == SearchType.BASIC)
            {
                filterXml.append(criteriaXml);
            }
        }

        return filterXml.toString();
    }

    /**
     * Builds one criteria element per search-order name for a join. WHERE comparisons are first
     * split by the table they mention; then each table in the join list adds its implicit criteria
     * and its own comparisons to the group of its search order. Groups are rendered one after
     * another inside one criteria wrapper, which is left out when empty.
     */
    private String buildJoinCriteriaXml(JoinQuery query)
        throws ConnectorException
    {
        String filterXml = "";

        StringBuilder criteriaStringBuilder = new StringBuilder();

        java.util.Hashtable<String, java.util.ArrayList<ComparisonExpression>> joinPredicatesByTable =
            new java.util.Hashtable<String, java.util.ArrayList<ComparisonExpression>>();

        if (query.getCriteria() != null)
        {
            collectJoinPredicates(
                query,
                joinPredicatesByTable,
                query.getCriteria());
        }

        // Uses the criteria join lists and the searchbasic suffix, with validate following
        // useSelectedColumns, so a lenient call may drop joins it cannot match.
        String rootBasicCriteria = buildJoinCriteria(
            query,
            "other:joincriteriatypes",
            "other:joincriterianames",
            "searchbasic",
            useSelectedColumns);

        String[] criteriaList = StringUtils.split(rootBasicCriteria, ',');

        // When more tables carry comparisons than the join list has entries, each such table must
        // appear in the list or the query is rejected.
        if (joinPredicatesByTable.size() > criteriaList.length)
        {
            java.util.Enumeration<String> tableNames = joinPredicatesByTable.keys();

            while (tableNames.hasMoreElements())
            {
                String tableName = tableNames.nextElement();

                boolean exists = false;

                for (int i = 0; i < criteriaList.length; i++)
                {
                    if (tableName.equals(criteriaList[i].substring(0, criteriaList[i].indexOf('='))))
                    {
                        exists = true;

                        break;
                    }
                }

                if (!exists)
                {
                    throw JapaneseMessages.createException(
                        "NetSuiteProviderQueryValidation",
                        "Criteria could not be specified on the {0} table when joining from the {1} table. The query is not supported in the NetSuite Web API.",
                        new Object[] { tableName, query.getTableName() });
                }
            }
        }

        java.util.Hashtable<String, CriteriaGroup> criteriaGroups =
            new java.util.Hashtable<String, CriteriaGroup>();

        for (int i = 0; i < criteriaList.length; i++)
        {
            // Splits at the first equals sign into the table name and its search-order name, as in
            // buildColumnsXml.
            String childTable = criteriaList[i].substring(0, criteriaList[i].indexOf('='));
            String criteriaTarget = criteriaList[i].substring(criteriaList[i].indexOf('=') + 1);

            ServiceEndpoint searchOrderOptions = null;

            try
            {
                searchOrderOptions = this.searchMetadata.get(childTable.toLowerCase());
            }
            catch (Exception ex)
            {
                throw new ConnectorException("500", StringUtils.describe(ex));
            }

            String searchName = getSearchName(searchOrderOptions);

            // Tables without a search name add nothing. The others share a group per search-order
            // name, created on first use.
            if (!StringUtils.isEmpty(searchName))
            {
                CriteriaGroup criteria = null;

                if (criteriaGroups.containsKey(criteriaTarget))
                {
                    criteria = criteriaGroups.get(criteriaTarget);
                }
                else
                {
                    criteria = new CriteriaGroup();
                    criteria.key = criteriaTarget;

                    criteriaGroups.put(criteriaTarget, criteria);
                }

                // Any search name ending in TransactionSearchAdvanced or ItemSearchAdvanced
                // selects those types; every other non-empty name is treated as an advanced
                // search.
                if (searchName.endsWith("TransactionSearchAdvanced"))
                {
                    criteria.searchType = SearchType.TRANSACTION;
                }
                else if (searchName.endsWith("ItemSearchAdvanced"))
                {
                    criteria.searchType = SearchType.ITEM;
                }
                else
                {
                    criteria.searchType = SearchType.ADVANCED;
                }

                // Implicit criteria are added per table, so two tables read through one element
                // both add their type values to the same criterion.
                collectCriteria(criteria.criteria, criteria.searchType, searchOrderOptions, query);

                // Predicates were keyed by lower-cased table name; each one is merged using the
                // child table's own column definitions.
                if (joinPredicatesByTable.containsKey(childTable.toLowerCase()))
                {
                    java.util.ArrayList<ComparisonExpression> filters =
                        joinPredicatesByTable.get(childTable.toLowerCase());

                    if (query.getCriteria() != null)
                    {
                        for (ComparisonExpression condition : filters)
                        {
                            appendCriteriaFields(
                                condition,
                                criteria.criteria,
                                criteria.recordRefCriteria,
                                this.recordDefinitions.get(childTable.toLowerCase()),
                                query,
                                false);
                        }
                    }
                }
            }
        }

        // Hashtable enumeration order decides the order of the groups in the output.
        java.util.Enumeration<String> groupKeys = criteriaGroups.keys();

        while (groupKeys.hasMoreElements())
        {
            String key = groupKeys.nextElement();

            CriteriaGroup group = criteriaGroups.get(key);

            StringBuilder criteria = new StringBuilder();

            appendCriteriaXml(
                criteria,
                group.criteria,
                group.recordRefCriteria,
                group.searchType,
                group.key);

            criteriaStringBuilder.append(criteria);
        }

        if (criteriaStringBuilder.length() > 0)
        {
            filterXml = "    <platformSearch:criteria>\r\n" +
                criteriaStringBuilder +
                "    </platformSearch:criteria>\r\n";
        }

        return filterXml;
    }

    /**
     * Adds criteria implied by the table rather than by the WHERE clause. Transaction and item
     * tables with other:searchtype get that value in an anyOf type filter; item tables also get a
     * costingMethod filter from a comma list, without repeats, and a subType filter. A custom
     * record table whose metadata prefix equals the query's table name gets a recType record
     * reference to its internal id.
     */
    private void collectCriteria(
        java.util.Hashtable<String, Criterion> criteriaList,
        SearchType searchType,
        ServiceEndpoint tableOptions,
        SearchQuery query)
        throws ConnectorException
    {
        if ((searchType == SearchType.TRANSACTION
            || searchType == SearchType.ITEM)
            && !StringUtils.isEmpty(getSearchTypeName(tableOptions)))
        {
            Criterion letter = null;

            if (criteriaList.containsKey("type"))
            {
                letter = criteriaList.get("type");
            }
            else
            {
                letter = new Criterion("type", "SearchEnumMultiSelectField", "anyOf");
                criteriaList.put("type", letter);
            }

            // Appended without a repeat check, so the same type can appear twice when several
            // tables of a group add it.
            letter.values.add(getSearchTypeName(tableOptions));

            if (searchType == SearchType.ITEM)
            {
                if (!StringUtils.isEmpty(
                    tableOptions.findOption("other:costingmethod")))
                {
                    if (criteriaList.containsKey("costingMethod"))
                    {
                        letter = criteriaList.get("costingMethod");
                    }
                    else
                    {
                        letter = new Criterion("costingMethod", "SearchEnumMultiSelectField", "anyOf");
                        criteriaList.put("costingMethod", letter);
                    }

                    // A comma list such as A,B adds A and B, each only if not already present.
                    String[] methods = StringUtils.split(
                        StringUtils.defaultString(
                            tableOptions.findOption("other:costingmethod"),
                            ""),
                            ',');

                    for (int i = 0; i < methods.length; i++)
                    {
                        if (!letter.values.contains(methods[i]))
                        {
                            letter.values.add(methods[i]);
                        }
                    }
                }

                if (!StringUtils.isEmpty(
                    tableOptions.findOption("other:subtype")))
                {
                    if (criteriaList.containsKey("subType"))
                    {
                        letter = criteriaList.get("subType");
                    }
                    else
                    {
                        letter = new Criterion("subType", "SearchEnumMultiSelectField", "anyOf");
                        criteriaList.put("subType", letter);
                    }

                    letter.values.add(
                        StringUtils.defaultString(
                            tableOptions.findOption("other:subtype"),
                            ""));
                }
            }
        }

        boolean isCustom = false;

        if (!StringUtils.isEmpty(tableOptions.findOption("other:iscustomtable")))
        {
            isCustom = StringUtils.toBoolean(
                tableOptions.findOption("other:iscustomtable"),
                false);
        }

        // Only the table the query is on gets the recType reference; a joined custom table sharing
        // the criteria table does not.
        if (query.getTableName().equalsIgnoreCase(tableOptions.getPrefix()) && isCustom)
        {
            Criterion letter;

            if (criteriaList.containsKey("recType"))
            {
                letter = criteriaList.get("recType");
            }
            else
            {
                letter = new Criterion("recType", "RecordRef", "");
                criteriaList.put("recType", letter);
            }

            letter.internalIds.add(
                StringUtils.defaultString(tableOptions.findOption("other:internalid"), ""));
        }
    }

    /**
     * Merges one WHERE node into the criteria tables, recursing through AND and through NOT with
     * not tracking negation. Each comparison must pair a column with a literal or list; it is
     * mapped through the column definition to a search field and value type, given an operator by
     * operatorFor, and stored under the lower-cased field name. A second comparison on a field
     * becomes a range or extends a multi-select list. Anything that cannot be expressed throws in
     * strict mode and is otherwise left out.
     */
    private void appendCriteriaFields(
        ExpressionNode filter,
        java.util.Hashtable<String, Criterion> criteriaFields,
        java.util.Hashtable<String, Criterion> recordRefCriteriaFields,
        ColumnCollection recordDefinition,
        SearchQuery query,
        boolean not)
        throws ConnectorException
    {
        if (filter instanceof BooleanExpression)
        {
            // NOT over AND or OR cannot be written as separate criteria, because negating each
            // side alone would change the meaning.
            if (not)
            {
                if (this.strictMode)
                {
                    throw new ConnectorException(
                        "500",
                        "Invalid Query. Using NOT (a AND b) is not supported.");
                }
                else
                {
                    return;
                }
            }

            BooleanExpression filterExpression = (BooleanExpression)filter;

            if (filterExpression.getOperator() == LogicalOperator.And)
            {
                if (filterExpression.getLeft() != null)
                {
                    appendCriteriaFields(
                        filterExpression.getLeft(),
                        criteriaFields,
                        recordRefCriteriaFields,
                        recordDefinition,
                        query,
                        not);
                }

                if (filterExpression.getRight() != null)
                {
                    appendCriteriaFields(
                        filterExpression.getRight(),
                        criteriaFields,
                        recordRefCriteriaFields,
                        recordDefinition,
                        query,
                        not);
                }
            }
            else
            {
                // Outside strict mode an OR node adds nothing from either side; only AND-ed
                // comparisons are pushed down.
                if (this.strictMode)
                {
                    throw new ConnectorException(
                        "500",
                        "Invalid Query. Using OR in the filter is not supported.");
                }
            }

            // Cleared after every AND or OR node, so internalId keeps a value only when no such
            // node is present and the filter is one internalid comparison.
            this.internalId = "";
        }
        else if (filter instanceof NotCondition)
        {
            // Each NOT flips the flag, so NOT NOT x is handled as x.
            appendCriteriaFields(
                ((NotCondition)filter).getOperand(),
                criteriaFields,
                recordRefCriteriaFields,
                recordDefinition,
                query,
                !not);
        }
        else if (filter instanceof ComparisonExpression)
        {
            ComparisonExpression filterExpression = (ComparisonExpression)filter;

            Operand left = new Operand();
            Operand right = new Operand();

            if (filterExpression.getLeft() instanceof ColumnReference)
            {
                left = resolveOperand(
                    query,
                    (ColumnReference)filterExpression.getLeft());
            }
            else if (filterExpression.getLeft() instanceof LiteralExpression)
            {
                left = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getLeft(),
                    new Operand());
            }

            if (filterExpression.getRight() instanceof ColumnReference)
            {
                right = resolveOperand(
                    query,
                    (ColumnReference)(filterExpression).getRight());
            }
            else if (filterExpression.getRight() instanceof LiteralExpression)
            {
                right = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getRight(),
                    new Operand());
            }
            else if (filterExpression.getRight() instanceof ListExpression)
            {
                right = (Operand)ConnectionSetup.toOperand(
                    (ListExpression)filterExpression.getRight(),
                    new Operand());
            }

            boolean processNode = false;

            // Accepted shapes are column op literal, column op list and literal op column;
            // comparisons between two columns or two literals are not pushed down.
            if ((filterExpression.getLeft() instanceof ColumnReference
                    && filterExpression.getRight() instanceof LiteralExpression)
                || (filterExpression.getLeft() instanceof ColumnReference
                && filterExpression.getRight() instanceof ListExpression)
                || (filterExpression.getRight() instanceof ColumnReference
                && filterExpression.getLeft() instanceof LiteralExpression))
            {
                processNode = true;
            }

            ComparisonOperator operand = filterExpression.getOperator();

            // literal on the left: swap the operands and mirror the comparison
            if (filterExpression.getRight() instanceof ColumnReference
                && filterExpression.getLeft() instanceof LiteralExpression)
            {
                Operand swap = left;

                left = right;
                right = swap;

                if (operand == ComparisonOperator.BIGGER)
                {
                    operand = ComparisonOperator.SMALLER;
                }
                else if (operand == ComparisonOperator.SMALLER)
                {
                    operand = ComparisonOperator.BIGGER;
                }
                else if (operand == ComparisonOperator.SMALLER_EQUAL)
                {
                    operand = ComparisonOperator.BIGGER_EQUAL;
                }
                else if (operand == ComparisonOperator.BIGGER_EQUAL)
                {
                    operand = ComparisonOperator.SMALLER_EQUAL;
                }
            }

            // Uses the mirrored operator, so 5 = InternalId is captured the same way as InternalId
            // = 5.
            if (processNode && operand == ComparisonOperator.EQUAL)
            {
                if (left.kind == ConnectionSetup.ValueKind.COLUMN
                    && StringUtils.equalsIgnoreCase(left.value, "internalid"))
                {
                    this.internalId = right.value;
                }
            }

            if (!processNode)
            {
                if (this.strictMode)
                {
                    throw new ConnectorException("500", "Unsupported query.");
                }
                else
                {
                    return;
                }
            }

            ColumnDefinition field = null;

            try
            {
                // The lookup uses the resolved column name, so a misspelled or joined-table column
                // reaches the unknown-column path.
                field = ConnectionSetup.findColumnDefinition(left.value, recordDefinition);
                // an unknown column is not pushed down: the driver's evaluation names it
                if (field == null) throw new ConnectorException("500", "Invalid Query.");
            }
            catch (Exception ex)
            {
                if (this.strictMode)
                {
                    throw new ConnectorException("500", "Invalid Query.");
                }
                else
                {
                    return;
                }
            }

            String fieldName = "";

            // Custom fields are addressed by their internal column name and standard fields by
            // their criteria column name.
            boolean custom = StringUtils.toBoolean(
                field.getAttribute("other:iscustom"),
                false);

            if (custom)
            {
                fieldName = StringUtils.defaultString(
                    field.getAttribute("other:internalcolumnname"),
                    "");
            }
            else
            {
                fieldName = StringUtils.defaultString(
                    field.getAttribute("other:criteriacolumnname"),
                    "");
            }

            String valueType = StringUtils.defaultString(
                field.getAttribute("other:criteriatype"),
                "");
            java.util.Hashtable<String, Criterion> fields = criteriaFields;

            String columnName = "";

            // Custom fields go to the custom table under lower-cased names. For multi-select
            // custom fields a .internalid, .externalid or .typeid suffix picks the id list, for
            // example custfield.externalid gives field custfield matched on external ids, and no
            // suffix matches names.
            if (custom)
            {
                fieldName = fieldName.toLowerCase();

                fields = recordRefCriteriaFields;

                if (valueType.equalsIgnoreCase("SearchMultiSelectCustomField"))
                {
                    if (fieldName.toLowerCase().endsWith(".internalid"))
                    {
                        fieldName = fieldName.substring(0,
                            fieldName.length() - ".internalid".length());
                        columnName = "internalid";
                    }
                    else if (fieldName.toLowerCase().endsWith(".externalid"))
                    {
                        fieldName = fieldName.substring(0,
                            fieldName.length() - ".externalid".length());
                        columnName = "externalid";
                    }
                    else if (fieldName.toLowerCase().endsWith(".typeid"))
                    {
                        fieldName = fieldName.substring(0,
                            fieldName.length() - ".typeid".length());
                        columnName = "typeid";
                    }
                    else
                    {
                        columnName = "name";
                    }
                }
            }
            else
            {
                // A standard criteria name may carry the matching sub-column after a comma or a
                // dot, for example entity.externalId gives field entity and sub-column externalId;
                // without one, internalId is used.
                if (fieldName.indexOf(',') > 0)
                {
                    columnName += fieldName.substring(fieldName.indexOf(',') + 1);
                    fieldName = fieldName.substring(0, fieldName.indexOf(','));
                }

                if (fieldName.indexOf('.') > 0)
                {
                    columnName += fieldName.substring(fieldName.indexOf('.') + 1);
                    fieldName = fieldName.substring(0, fieldName.indexOf('.'));
                }

                if (columnName.equals(""))
                {
                    columnName = "internalId";
                }
            }

            // A column without a criteria type or field name cannot be filtered on.
            if (StringUtils.isEmpty(valueType) || StringUtils.isEmpty(fieldName))
            {
                if (this.strictMode)
                {
                    throw new ConnectorException(
                        "500",
                        "Invalid Query. The column " +
                        fieldName +
                        " may not be used in the filter.");
                }
                else
                {
                    return;
                }
            }

            if (fieldName.equalsIgnoreCase("addressLabel")
                && this.strictMode
                && this.searchMetadata.containsKey("customer_addressbooklist"))
            {
                throw new ConnectorException("500",
                    "While address label can be supported, the response is a superset and must be filtered.");
            }

            Criterion criterion = null;

            // A repeated boolean or string field cannot hold two conditions and is rejected; other
            // types reuse the stored criterion for a range or more list values.
            if (fields.containsKey(fieldName.toLowerCase()))
            {
                if (valueType.equalsIgnoreCase("SearchBooleanField")
                    || valueType.equalsIgnoreCase("SearchStringField"))
                {
                    processNode = false;
                }
                else
                {
                    criterion = fields.get(fieldName.toLowerCase());
                }
            }
            else
            {
                criterion = new Criterion();
            }

            if (!processNode)
            {
                if (this.strictMode)
                {
                    throw new ConnectorException(
                        "500",
                        "Invalid Query. Criteria is not supported.");
                }
                else
                {
                    return;
                }
            }

            // Numeric and date comparisons need a non-empty value; a failure here is acted on by
            // the check after operatorFor.
            if (right.listValues != null)
            {
                for (String value : right.listValues)
                {
                    if (processNode)
                    {
                        // Once one item fails, the guard keeps processNode false for the rest of
                        // the list.
                        processNode = isValueRequired(valueType, value);
                    }
                }
            }
            else
            {
                processNode = isValueRequired(valueType, right.value);
            }

            if (StringUtils.isEmpty(criterion.fieldName))
            {
                criterion.fieldName = fieldName;
            }

            // A range on internalId is sent as a number comparison, for example InternalId > 100
            // becomes internalIdNumber greaterThan 100.
            if (StringUtils.equalsIgnoreCase(
                    fieldName,
                    "internalId")
                && (operand == ComparisonOperator.BIGGER
                    || operand == ComparisonOperator.BIGGER_EQUAL
                    || operand == ComparisonOperator.SMALLER
                    || operand == ComparisonOperator.SMALLER_EQUAL))
            {
                criterion.fieldName = "internalIdNumber";

                valueType = "SearchLongField";

                criterion.valueType = valueType;
            }

            String operator = operatorFor(
                valueType,
                    operand,
                    right.value,
                    criterion.fieldName,
                    not);

            // An empty operator means operatorFor has no mapping for this type and comparison;
            // boolean marks a boolean field, whose element is written without an operator.
            if (operator.equals(""))
            {
                processNode = false;
            }
            else if (operator.equals("boolean"))
            {
                operator = "";
            }

            if (!processNode)
            {
                if (this.strictMode)
                {
                    throw new ConnectorException(
                        "500",
                        "Invalid Query. Criteria is not supported.");
                }
                else
                {
                    return;
                }
            }

            criterion.valueType = valueType;

            String value = right.value;

            // Wildcards are trimmed after operatorFor has seen them: '%abc%' and 'abc%' both send
            // abc, the second as startsWith, while a lone '%' is kept.
            if (filterExpression.getOperator() == ComparisonOperator.LIKE
                || filterExpression.getOperator() == ComparisonOperator.CONTAINS)
            {
                if (value.indexOf('%') == 0 && value.length() > 1)
                {
                    value = value.substring(1);
                }

                if (value.lastIndexOf('%') == value.length() - 1 && value.length() > 1)
                {
                    value = value.substring(0, value.length() - 1);
                }
            }

            if (valueType.equalsIgnoreCase("SearchEnumMultiSelectField")
                || valueType.equalsIgnoreCase("SearchMultiSelectField")
                || valueType.equalsIgnoreCase("SearchEnumMultiSelectCustomField")
                || valueType.equalsIgnoreCase("SearchMultiSelectCustomField"))
            {
                // All comparisons on one multi-select field must share an operator; a mix is
                // rejected even outside strict mode.
                if (StringUtils.isEmpty(criterion.operator)
                    || criterion.operator.equals(operator))
                {
                    criterion.operator = operator;

                    if (valueType.equals("SearchEnumMultiSelectField")
                        || valueType.equalsIgnoreCase("SearchEnumMultiSelectCustomField"))
                    {
                        if (right.listValues == null)
                        {
                            criterion.values.add(right.value);
                        }
                        else
                        {
                            // An IN list replaces earlier enum values rather than adding to them.
                            criterion.values = right.listValues;
                        }
                    }
                    else if (right.listValues != null)
                    {
                        // List items are routed by sub-column; an unknown sub-column leaves
                        // processNode false, so a new criterion is not stored.
                        for (String value2 : right.listValues)
                        {
                            if (columnName.equalsIgnoreCase("internalId"))
                            {
                                criterion.internalIds.add(value2);
                            }
                            else if (columnName.equalsIgnoreCase("externalId"))
                            {
                                criterion.externalIds.add(value2);
                            }
                            else if (columnName.equalsIgnoreCase("type")
                                || columnName.equalsIgnoreCase("typeId"))
                            {
                                criterion.typeIds.add(value2);
                            }
                            else if (columnName.equalsIgnoreCase("name"))
                            {
                                criterion.names.add(value2);
                            }
                            else
                            {
                                processNode = false;
                            }
                        }
                    }
                    else
                    {
                        // Single values go through the add helpers, so a comma list on a
                        // multi-select field is split into several ids or names.
                        if (columnName.equalsIgnoreCase("internalId"))
                        {
                            criterion.addInternalId(value);
                        }
                        else if (columnName.equalsIgnoreCase("externalId"))
                        {
                            criterion.addExternalId(value);
                        }
                        else if (columnName.equalsIgnoreCase("type")
                            || columnName.equalsIgnoreCase("typeId"))
                        {
                            criterion.addTypeId(value);
                        }
                        else if (columnName.equalsIgnoreCase("name"))
                        {
                            criterion.addName(value);
                        }
                        else
                        {
                            processNode = false;
                        }
                    }
                }
                else
                {
                    throw JapaneseMessages.createException(
                        "NetSuiteProviderQueryValidation",
                        "Found two different operators when querying for {0}. All of the operators for values of {0} must be the same.",
                        new Object[] { fieldName });
                }

            }
            else if (StringUtils.isEmpty(criterion.operator))
            {
                // The first comparison fills operator and the second secondOperator; a third
                // comparison on the same field is dropped.
                criterion.operator = operator;

                criterion.values.add(value);
            }
            else if (StringUtils.isEmpty(criterion.secondOperator))
            {
                criterion.secondOperator = operator;

                criterion.values.add(value);
            }
            else
            {
                processNode = false;
            }

            // two bounds on one field become a single range criterion
            if (!StringUtils.isEmpty(criterion.secondOperator))
            {
                // A lower and an upper bound on a numeric field become between, in either order.
                if ((valueType.equalsIgnoreCase("SearchLongField")
                        || valueType.equalsIgnoreCase("SearchLongCustomField")
                        || valueType.equalsIgnoreCase("SearchTextNumberField")
                        || valueType.equalsIgnoreCase("SearchTextNumberCustomField")
                        || valueType.equalsIgnoreCase("SearchDoubleField")
                        || valueType.equalsIgnoreCase("SearchDoubleCustomField"))
                    && ((criterion.operator.equals("greaterThan")
                        || criterion.operator.equals("greaterThanOrEqualTo"))
                        && (criterion.secondOperator.equals("lessThan")
                            || criterion.secondOperator.equals("lessThanOrEqualTo"))
                            || ((criterion.operator.equals("lessThan")
                            || criterion.operator.equals("lessThanOrEqualTo"))
                            && (criterion.secondOperator.equals("greaterThan")
                            || criterion.secondOperator.equals("greaterThanOrEqualTo")))))
                {
                    // For example Qty < 50 AND Qty >= 10 stores values 50 and 10; they are swapped
                    // here to 10.0 and 50.0, a swap rewriting both values as doubles.
                    criterion.operator = "between";

                    double firstValue = Double.parseDouble(criterion.values.get(0));
                    double secondValue = Double.parseDouble(criterion.values.get(1));

                    if (firstValue > secondValue)
                    {
                        criterion.values.set(0, secondValue + "");
                        criterion.values.set(1, firstValue + "");
                    }
                }
                else if ((valueType.equalsIgnoreCase("SearchDateField")
                    || valueType.equalsIgnoreCase("SearchDateCustomField"))
                    && ((criterion.operator.equals("after") || criterion.operator.equals("onOrAfter"))
                    && (criterion.secondOperator.equals("before") || criterion.secondOperator.equals("onOrBefore"))
                    || (criterion.operator.equals("before") || criterion.operator.equals("onOrBefore"))
                    && (criterion.secondOperator.equals("after") || criterion.secondOperator.equals("onOrAfter"))))
                {
                    // A strict after moves its day forward one and a strict before moves its day
                    // back one, so after day D and before day E become within D plus one day and E
                    // minus one day.
                    String leftDateValue = criterion.values.get(0);
                    String rightDateValue = criterion.values.get(1);

                    DateTimeValue leftDate = DateTimeValue.parse(leftDateValue, false, true).copy();
                    DateTimeValue rightDate = DateTimeValue.parse(rightDateValue, false, true).copy();

                    boolean adjusted = false;

                    if (criterion.operator.equals("after"))
                    {
                        leftDate.addDays(1);

                        adjusted = true;
                    }
                    else if (criterion.operator.equals("before"))
                    {
                        leftDate.addDays(-1);

                        adjusted = true;
                    }

                    if (criterion.secondOperator.equals("after"))
                    {
                        rightDate.addDays(1);

                        adjusted = true;
                    }
                    else if (criterion.secondOperator.equals("before"))
                    {
                        rightDate.addDays(-1);

                        adjusted = true;
                    }

                    criterion.operator = "within";

                    // Values keep the query's text unless a day was shifted; in every branch the
                    // earlier date ends up first.
                    if (!adjusted && StringUtils.compare(leftDate.toMillis(),
                        rightDate.toMillis()) > 0)
                    {
                        criterion.values.set(0, rightDateValue);
                        criterion.values.set(1, leftDateValue);
                    }
                    else if (adjusted && StringUtils.compare(leftDate.toMillis(),
                        rightDate.toMillis()) > 0)
                    {
                        criterion.values.set(0, rightDate.format(DATE_FORMAT));
                        criterion.values.set(1, leftDate.format(DATE_FORMAT));
                    }
                    else if (adjusted && StringUtils.compare(leftDate.toMillis(),
                        rightDate.toMillis()) <= 0)
                    {
                        criterion.values.set(0, leftDate.format(DATE_FORMAT));
                        criterion.values.set(1, rightDate.format(DATE_FORMAT));
                    }
                }
                else
                {
                    // Any other pair, such as two lower bounds or bounds on a type with no range
                    // form, cannot be merged.
                    if (this.strictMode)
                    {
                        throw new ConnectorException(
                            "500",
                            "Invalid Query. Criteria is not supported.");
                    }

                    processNode = false;
                }
            }

            if (processNode)
            {
                // A reused criterion is already in the table, so only a new one is put.
                if (!fields.containsKey(fieldName.toLowerCase()))
                {
                    fields.put(fieldName.toLowerCase(), criterion);
                }
            }
        }
        else
        {
            if (this.strictMode)
            {
                throw new ConnectorException("500", "Invalid query.");
            }
        }
    }

    /**
     * Turns a column reference into a COLUMN operand, resolving its table alias through the query
     * and keeping the alias as written when that gives nothing. The value is the name of the
     * column the query finds for that alias and name, so the declared spelling is used when one is
     * found.
     */
    private Operand resolveOperand(SearchQuery query, ColumnReference column)
    {
        Operand value = new Operand();
        value.kind = ConnectionSetup.ValueKind.COLUMN;

        if (column.getTable() != null)
        {
            value.tableAlias = query.resolveAlias(column.getTableAlias());

            if (StringUtils.isEmpty(value.tableAlias))
            {
                value.tableAlias = column.getTableAlias();
            }
        }

        ResolveRequest _column = query.findColumn(value.tableAlias, column.getName());

        if (_column != null)
        {
            value.value = _column.getName();
        }
        else
        {
            value.value = column.getName();
        }

        return value;
    }

    /**
     * Renders standard criteria, then custom ones inside one customFieldList, into criteriaOrder
     * under the searchOrder element. Advanced, transaction, item and standard searches open that
     * element before the first criterion and close it at the end, while basic searches get
     * neither. Transaction elements carry a memorized flag even with no criteria. A criterion that
     * cannot be written throws in strict mode and is dropped otherwise.
     */
    private void appendCriteriaXml(
        StringBuilder criteriaOrder,
        java.util.Hashtable<String, Criterion> criteriaList,
        java.util.Hashtable<String, Criterion> customCriteriaList,
        SearchType searchType,
        String searchOrder)
        throws ConnectorException
    {
        java.util.Enumeration<String> criteriaNames = criteriaList.keys();

        while (criteriaNames.hasMoreElements())
        {
            String key = criteriaNames.nextElement();

            Criterion criterion = criteriaList.get(key);
            String fieldType = criterion.valueType;

            // With supportEnhancedSql only the implicit type, subType and costingMethod enum
            // filters are written.
            if (fieldType.equalsIgnoreCase("SearchEnumMultiSelectField")
                && this.supportEnhancedSql
                && !criterion.fieldName.equals("type")
                && !criterion.fieldName.equals("subType")
                && !criterion.fieldName.equals("costingMethod"))
            {
                if (strictMode)
                {
                    throw new ConnectorException(
                        "500",
                        "Unable to support enumerations in the filter with SupportEnhancedSQL set to true.");
                }
                else
                {
                    continue;
                }
            }

            StringBuilder criterionXml = new StringBuilder();

            boolean processNode = true;

            if (criteriaOrder.length() == 0 &&
                (searchType == SearchType.ADVANCED
                || searchType == SearchType.TRANSACTION
                || searchType == SearchType.ITEM
                || searchType == SearchType.STANDARD))
            {
                // The element opens at the first criterion, so a search type in this list with no
                // criteria at all produces no element unless it is a transaction.
                criteriaOrder.append(String.format("      <platformSearch:%1$s>\r\n", searchOrder));

                if (searchType == SearchType.TRANSACTION)
                {
                    criteriaOrder.append(
                        "        <platformCommon:memorized>\r\n" +
                        "          <platformCore:searchValue>" +
                        (this.requestMemorizedTransactions
                            ? "true"
                            : "false") +
                        "</platformCore:searchValue>\r\n" +
                        "        </platformCommon:memorized>\r\n");
                }
            }

            // Boolean elements have no operator attribute, and record references are written whole
            // further down.
            if (fieldType.equalsIgnoreCase("SearchBooleanField"))
            {
                criterionXml.append(
                    String.format(
                        "        <platformCommon:%1$s>\r\n",
                        criterion.fieldName));
            }
            else if (!fieldType.equalsIgnoreCase("RecordRef"))
            {
                criterionXml.append(
                    String.format(
                        "        <platformCommon:%1$s platformCommon:operator=\"%2$s\">\r\n",
                        criterion.fieldName,
                        criterion.operator));
            }

            // A null value is written as an empty searchValue element.
            if (fieldType.equalsIgnoreCase("SearchBooleanField")
                || fieldType.equalsIgnoreCase("SearchStringField")
                || fieldType.equalsIgnoreCase("SearchEnumMultiSelectField"))
            {
                for (int j = 0; j < criterion.values.size(); j++)
                {
                    if (criterion.values.get(j) != null)
                    {
                        criterionXml.append(
                            String.format(
                                "          <platformCore:searchValue>%1$s</platformCore:searchValue>\r\n",
                            StringUtils.escapeXml(criterion.values.get(j))));
                    }
                    else
                    {
                        criterionXml.append("          <platformCore:searchValue/>\r\n");
                    }
                }
            }
            else if (fieldType.equalsIgnoreCase("SearchMultiSelectField"))
            {
                // Ids are paired by position: internalIds 1 and 2 with the single name A give two
                // search values, the first with a name, the second without. The count is the
                // longer id list, so a reference needs at least one internal or external id.
                int count = criterion.externalIds.size() > criterion.internalIds.size()
                    ? criterion.externalIds.size()
                    : criterion.internalIds.size();

                // In strict mode more type ids or names than ids is rejected rather than silently
                // dropping the extra entries.
                if (count <= 0
                    || (count < criterion.typeIds.size() && strictMode)
                    || (count < criterion.names.size() && strictMode))
                {
                    processNode = false;
                }

                String internalId = "";
                String externalId = "";
                String typeId = "";
                String name = "";

                for (int j = 0; j < count; j++)
                {
                    internalId = (criterion.internalIds.size() > j
                        ? "platformCore:internalId=\"" + StringUtils.escapeXml(criterion.internalIds.get(j)) + "\" "
                        : "");
                    externalId = (criterion.externalIds.size() > j
                        ? "platformCore:externalId=\"" + StringUtils.escapeXml(criterion.externalIds.get(j)) + "\" "
                        : "");
                    typeId = (criterion.typeIds.size() > j
                        ? "platformCore:type=\"platformCoreTyp:" + StringUtils.escapeXml(criterion.typeIds.get(j)) + "\" "
                        : "");
                    name = (criterion.names.size() > j
                        ? "<platformCore:name>" + StringUtils.escapeXml(criterion.names.get(j)) + "</platformCore:name>"
                        : "");

                    criterionXml.append(String.format(
                        "            <platformCore:searchValue %1$s%2$s%3$s>%4$s</platformCore:searchValue>\r\n",
                        internalId,
                        externalId,
                        typeId,
                        name));
                }
            }
            else if (fieldType.equalsIgnoreCase("RecordRef"))
            {
                // Same pairing as the multi-select case, but each reference is an element named
                // after the field carrying the attributes, and one closing tag follows them all.
                int count = criterion.externalIds.size() > criterion.internalIds.size()
                    ? criterion.externalIds.size()
                    : criterion.internalIds.size();

                if (count <= 0
                    || (count < criterion.typeIds.size() && strictMode)
                    || (count < criterion.names.size() && strictMode))
                {
                    processNode = false;
                }

                String internalId = "";
                String externalId = "";
                String typeId = "";
                String name = "";

                for (int j = 0; j < count; j++)
                {
                    internalId = (criterion.internalIds.size() > j
                        ? "platformCore:internalId=\"" + StringUtils.escapeXml(criterion.internalIds.get(j)) + "\" "
                        : "");
                    externalId = (criterion.externalIds.size() > j
                        ? "platformCore:externalId=\"" + StringUtils.escapeXml(criterion.externalIds.get(j)) + "\" "
                        : "");
                    typeId = (criterion.typeIds.size() > j
                        ? "platformCore:type=\"platformCoreTyp:" + StringUtils.escapeXml(criterion.typeIds.get(j)) + "\" "
                        : "");
                    name = (criterion.names.size() > j
                        ? "<platformCore:name>" + StringUtils.escapeXml(criterion.names.get(j)) + "</platformCore:name>"
                        : "");

                    criterionXml.append(String.format(
                            "        <platformCommon:%1$s %2$s%3$s%4$s>%5$s",
                            criterion.fieldName,
                            internalId,
                            externalId,
                            typeId,
                            name));
                }
            }
            else
            {
                // At most two values are allowed in strict mode; they are written as searchValue
                // and searchValue2, as for between 10 and 50.
                if (this.strictMode && criterion.values.size() > 2)
                {
                    throw new SearchException(
                        "There cannot be more than two values specified for " +
                        criterion.fieldName);
                }

                for (int j = 0; j < criterion.values.size(); j++)
                {
                    String value = criterion.values.get(j);
                    boolean custom = false;

                    // empty and notEmpty take no value, so an empty or NULL placeholder is not
                    // written.
                    if ((StringUtils.isEmpty(value) || value.equals("NULL"))
                        && (criterion.operator.equals("empty")
                            || criterion.operator.equals("notEmpty")))
                    {
                        continue;
                    }

                    if (fieldType.equalsIgnoreCase("SearchDateField"))
                    {
                        value = formatDateValue(
                            value,
                            criterion.operator,
                            this.convertDateTimeToGmt);

                        // formatDateValue shifts the day for onOrBefore and onOrAfter, and this
                        // turns the operator already written into its strict form, so onOrBefore
                        // day D is sent as before day D plus one.
                        rewriteDateOperator(criterionXml, criterion);

                        // A predefined range name is written as predefinedSearchValue instead of a
                        // date.
                        if (value.startsWith("predef="))
                        {
                            value = value.substring(7);

                            custom = true;
                        }
                    }

                    criterionXml.append(String.format(
                        "          <platformCore:" + (custom
                            ? "predefinedSearchValue"
                            : "searchValue") + "%1$s" +
                            ">" + "%2$s" + "</platformCore:" + (custom
                            ? "predefinedSearchValue"
                            : "searchValue") + "%1$s" + ">\r\n",
                        (j > 0
                        ? "" + (j + 1)
                        : ""),
                        StringUtils.escapeXml(value)));
                }
            }

            criterionXml.append(String.format(
                "        </platformCommon:%1$s>\r\n",
                criterion.fieldName));

            // Only the multi-select and record-reference branches can clear processNode, when a
            // criterion has no usable ids.
            if (processNode)
            {
                criteriaOrder.append(criterionXml);
            }
            else
            {
                if (strictMode)
                {
                    throw new SearchException(
                        "Either the ExternalId or InternalId must be specified when filtering by record references.");
                }
            }
        }

        java.util.Enumeration<String> customCriteriaNames = customCriteriaList.keys();
        int customCriteriaCount = 0;

        while (customCriteriaNames.hasMoreElements())
        {
            String key = customCriteriaNames.nextElement();

            Criterion criterion = customCriteriaList.get(key);

            StringBuilder criterionXml = new StringBuilder();
            boolean processNode = true;

            if (criteriaOrder.length() == 0 &&
                (searchType == SearchType.ADVANCED
                || searchType == SearchType.TRANSACTION
                || searchType == SearchType.ITEM
                || searchType == SearchType.STANDARD))
            {
                criteriaOrder.append(String.format("      <platformSearch:%1$s>\r\n", searchOrder));

                if (searchType == SearchType.TRANSACTION)
                {
                    criteriaOrder.append(
                        "        <platformCommon:memorized>\r\n" +
                        "          <platformCore:searchValue>" +
                        (this.requestMemorizedTransactions
                            ? "true"
                            : "false") +
                        "</platformCore:searchValue>\r\n" +
                        "        </platformCommon:memorized>\r\n");
                }
            }

            String fieldType = criterion.valueType;

            // The list opens with the first kept custom criterion. A rejected one decrements the
            // count before the shared increment, so the count is unchanged and the next criterion
            // opens the list again.
            if (customCriteriaCount == 0)
            {
                criterionXml.append("        <platformCommon:customFieldList>\r\n");
            }

            if (fieldType.equalsIgnoreCase("SearchBooleanCustomField"))
            {
                criterionXml.append(String.format(
                    "          <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\">\r\n",
                    criterion.fieldName,
                    criterion.valueType));
            }
            else
            {
                criterionXml.append(String.format(
                    "          <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\" platformCommon:operator=\"%3$s\">\r\n",
                    criterion.fieldName,
                    criterion.valueType,
                    criterion.operator));
            }

            if (fieldType.equalsIgnoreCase("SearchBooleanCustomField")
                || fieldType.equalsIgnoreCase("SearchStringCustomField")
                || fieldType.equalsIgnoreCase("SearchEnumMultiSelectCustomField"))
            {
                for (int j = 0; j < criterion.values.size(); j++)
                {
                    criterionXml.append(String.format(
                        "            <platformCore:searchValue>%1$s</platformCore:searchValue>\r\n",
                        StringUtils.escapeXml(criterion.values.get(j))));
                }
            }
            else if (fieldType.equalsIgnoreCase("SearchMultiSelectCustomField"))
            {
                int count = criterion.externalIds.size() > criterion.internalIds.size()
                    ? criterion.externalIds.size()
                    : criterion.internalIds.size();

                if (count <= 0
                    || (count < criterion.typeIds.size() && strictMode)
                    || (count < criterion.names.size() && strictMode))
                {
                    processNode = false;

                    customCriteriaCount--;
                }

                String internalId = "";
                String externalId = "";
                String typeId = "";
                String name = "";

                for (int j = 0; j < count; j++)
                {
                    internalId = (criterion.internalIds.size() > j
                        ? "platformCore:internalId=\"" + StringUtils.escapeXml(criterion.internalIds.get(j)) + "\" "
                        : "");
                    externalId = (criterion.externalIds.size() > j
                        ? "platformCore:externalId=\"" + StringUtils.escapeXml(criterion.externalIds.get(j)) + "\" "
                        : "");
                    // Custom multi-select references carry a typeId attribute rather than the type
                    // attribute used for standard ones.
                    typeId = (criterion.typeIds.size() > j
                        ? "platformCore:typeId=\"" + StringUtils.escapeXml(criterion.typeIds.get(j)) + "\" "
                        : "");
                    name = (criterion.names.size() > j
                        ? "<platformCore:name>" + StringUtils.escapeXml(criterion.names.get(j)) + "</platformCore:name>"
                        : "");

                    criterionXml.append(String.format(
                        "            <platformCore:searchValue %1$s%2$s%3$s>%4$s</platformCore:searchValue>\r\n",
                        internalId,
                        externalId,
                        typeId,
                        name));
                }
            }
            else
            {
                if (this.strictMode && criterion.values.size() > 2)
                {
                    throw new SearchException(
                        "There cannot be more than two values specified for " +
                        criterion.fieldName);
                }

                for (int j = 0; j < criterion.values.size(); j++)
                {
                    String value = criterion.values.get(j);

                    boolean custom = false;

                    if ((StringUtils.isEmpty(value) || value.equals("NULL"))
                        && (criterion.operator.equals("empty")
                            || criterion.operator.equals("notEmpty")))
                    {
                        continue;
                    }

                    // Custom date fields get the same day shift and operator rewrite as standard
                    // date fields.
                    if (fieldType.equalsIgnoreCase("SearchDateCustomField"))
                    {
                        value = formatDateValue(
                            value,
                            criterion.operator,
                            this.convertDateTimeToGmt);

                        rewriteDateOperator(criterionXml, criterion);

                        if (value.startsWith("predef="))
                        {
                            value = value.substring(7);

                            custom = true;
                        }
                    }

                    criterionXml.append(String.format(
                        "            <platformCore:" + (custom
                            ? "predefinedSearchValue"
                            : "searchValue") + "%1$s" +
                            ">" + "%2$s" + "</platformCore:" + (custom
                            ? "predefinedSearchValue"
                            : "searchValue") + "%1$s" + ">\r\n",
                            (j > 0
                            ? "" + (j + 1)
                            : ""),
                        StringUtils.escapeXml(value)));
                }
            }

            criterionXml.append(String.format(
                "          </platformCore:customField>\r\n",
                criterion.fieldName));

            customCriteriaCount++;

            if (processNode)
            {
                criteriaOrder.append(criterionXml);
            }
            else
            {
                if (strictMode)
                {
                    throw new SearchException(
                        "Either the ExternalId or InternalId must be specified when filtering by record references.");
                }
            }
        }

        // Transaction searches always send the memorized flag, even when every criterion was
        // dropped.
        if (criteriaOrder.length() == 0 && searchType == SearchType.TRANSACTION)
        {
            criteriaOrder.append(String.format("      <platformSearch:%1$s>\r\n", searchOrder));

            criteriaOrder.append(
                "        <platformCommon:memorized>\r\n" +
                "          <platformCore:searchValue>" +
                (this.requestMemorizedTransactions
                    ? "true"
                    : "false") +
                "</platformCore:searchValue>\r\n" +
                "        </platformCommon:memorized>\r\n");
        }

        // Closed once, after all custom criteria, when at least one was kept.
        if (customCriteriaCount > 0)
        {
            criteriaOrder.append("        </platformCommon:customFieldList>\r\n");
        }

        if (criteriaOrder.length() != 0
            && searchType != SearchType.BASIC)
        {
            criteriaOrder.append(
                String.format(
                    "      </platformSearch:%1$s>\r\n",
                    searchOrder));
        }
    }

    /**
     * Groups WHERE comparisons by the table they refer to, under its lower-cased name. Both sides
     * of every boolean node are walked, whatever the operator. A comparison is kept only when
     * exactly one side is a qualified column of a known table and the other a literal or list;
     * unqualified columns, column-to-column comparisons and literal-to-literal ones are skipped.
     */
    private void collectJoinPredicates(
        SearchQuery query,
        java.util.Hashtable<String, java.util.ArrayList<ComparisonExpression>> predicates,
        ExpressionNode filter)
        throws ConnectorException
    {
        if (filter instanceof BooleanExpression)
        {
            collectJoinPredicates(
                query,
                predicates,
                ((BooleanExpression)filter).getLeft());

            collectJoinPredicates(
                query,
                predicates,
                ((BooleanExpression)filter).getRight());
        }
        else if (filter instanceof ComparisonExpression)
        {
            ComparisonExpression filterExpression = (ComparisonExpression)filter;

            boolean processNode = true;

            if (!(filterExpression.getLeft() instanceof ColumnReference)
                && !(filterExpression.getLeft() instanceof LiteralExpression))
            {
                processNode = false;
            }
            else if (!(filterExpression.getRight() instanceof ColumnReference)
                && !(filterExpression.getRight() instanceof LiteralExpression)
                && !(filterExpression.getRight() instanceof ListExpression))
            {
                processNode = false;
            }
            else if (filterExpression.getLeft() instanceof LiteralExpression
                && filterExpression.getRight() instanceof LiteralExpression)
            {
                processNode = false;
            }

            String leftTableName = "";
            String rightTableName = "";

            if (filterExpression.getLeft() instanceof ColumnReference)
            {
                ColumnReference column = (ColumnReference)filterExpression.getLeft();

                if (!StringUtils.isEmpty(column.getTableAlias()))
                {
                    TableRef joinedTable = column.getTable();

                    if (joinedTable == null)
                    {
                        processNode = false;
                    }
                    else
                    {
                        leftTableName = joinedTable.getName();
                    }
                }
                else
                {
                    processNode = false;
                }
            }

            if (filterExpression.getRight() instanceof ColumnReference)
            {
                ColumnReference column = (ColumnReference)filterExpression.getRight();

                if (!StringUtils.isEmpty(column.getTableAlias()))
                {
                    TableRef joinedTable = column.getTable();

                    if (joinedTable == null)
                    {
                        processNode = false;
                    }
                    else
                    {
                        rightTableName = joinedTable.getName();
                    }
                }
                else
                {
                    processNode = false;
                }
            }

            String tableName = "";

            // Two columns from different tables leave tableName empty, so the comparison is not
            // assigned to either table.
            if (!leftTableName.equals("") && !rightTableName.equals(""))
            {
                // a comparison between columns of the same table is skipped
                if (leftTableName.equalsIgnoreCase(rightTableName))
                {
                    processNode = false;
                }
            }
            else if (leftTableName.equals("") && !rightTableName.equals(""))
            {
                tableName = rightTableName;
            }
            else if (!leftTableName.equals("") && rightTableName.equals(""))
            {
                tableName = leftTableName;
            }

            if (!tableName.equals("") && processNode)
            {
                if (!predicates.containsKey(tableName.toLowerCase()))
                {
                    predicates.put(
                        tableName.toLowerCase(),
                        new java.util.ArrayList<ComparisonExpression>());
                }

                predicates.get(tableName.toLowerCase()).add(filterExpression);
            }
        }
    }

    /**
     * Collects comparisons on internalid for a get-all table into one internalid criterion: a
     * literal adds one id and an IN list adds each item, whatever the comparison operator. Other
     * comparison shapes are skipped, a comparison on another column throws in strict mode, and OR
     * throws in strict mode and is otherwise ignored with both its sides.
     */
    private void collectInternalIdCriteria(
        SearchQuery query,
        ExpressionNode filter,
        java.util.Hashtable<String, Criterion> criteria,
        ArgumentList<ResolveRequest> columns)
        throws ConnectorException
    {
        if (filter instanceof BooleanExpression)
        {
            BooleanExpression filterExpression = (BooleanExpression)filter;

            if (filterExpression.getOperator() == LogicalOperator.And)
            {
                if (filterExpression.getLeft() != null)
                {
                    collectInternalIdCriteria(
                        query,
                        filterExpression.getLeft(),
                        criteria,
                        columns);
                }

                if (filterExpression.getRight() != null)
                {
                    collectInternalIdCriteria(
                        query,
                        filterExpression.getRight(),
                        criteria,
                        columns);
                }
            }
            else if (this.strictMode)
            {
                throw new ConnectorException(
                    "500",
                    "Invalid Query. The OR condition is not available.");
            }
        }
        else if (filter instanceof ComparisonExpression)
        {
            ComparisonExpression filterExpression = (ComparisonExpression)filter;

            boolean processNode = false;

            if (filterExpression.getLeft() instanceof ColumnReference
                && filterExpression.getRight() instanceof LiteralExpression)
            {
                processNode = true;
            }
            else if (filterExpression.getRight() instanceof ColumnReference
                && filterExpression.getLeft() instanceof LiteralExpression)
            {
                processNode = true;
            }
            else if (filterExpression.getLeft() instanceof ColumnReference
                && filterExpression.getRight() instanceof ListExpression
                && filterExpression.getOperator() == ComparisonOperator.IN)
            {
                processNode = true;
            }

            if (!processNode)
            {
                return;
            }

            Operand left = new Operand();
            Operand right = new Operand();

            if (filterExpression.getLeft() instanceof ColumnReference)
            {
                left = resolveOperand(
                    query,
                    (ColumnReference)filterExpression.getLeft());
            }
            else if (filterExpression.getLeft() instanceof LiteralExpression)
            {
                left = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getLeft(),
                    new Operand());
            }

            if (filterExpression.getRight() instanceof ColumnReference)
            {
                right = resolveOperand(
                    query,
                    (ColumnReference)(filterExpression).getRight());
            }
            else if (filterExpression.getRight() instanceof LiteralExpression)
            {
                right = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getRight(),
                    new Operand());
            }
            else if (filterExpression.getOperator() == ComparisonOperator.IN
                && filterExpression.getRight() instanceof ListExpression)
            {
                right = (Operand)ConnectionSetup.toOperand(
                    (ListExpression)filterExpression.getRight(),
                    new Operand());
            }

            if (left.kind == ConnectionSetup.ValueKind.COLUMN
                && !StringUtils.equalsIgnoreCase(left.value, "internalid"))
            {
                processNode = false;
            }

            if (right.kind == ConnectionSetup.ValueKind.COLUMN
                && !StringUtils.equalsIgnoreCase(right.value, "internalid"))
            {
                processNode = false;
            }

            if (!processNode)
            {
                if (this.strictMode)
                {
                    throw new ConnectorException("500", "Invalid query.");
                }
                else
                {
                    return;
                }
            }

            Criterion criterion = null;

            // One criterion under the key internalid collects ids from every matching comparison.
            if (criteria.containsKey("internalid"))
            {
                criterion = criteria.get("internalid");
            }
            else
            {
                criterion = new Criterion();
                criteria.put("internalid", criterion);
            }

            // The literal side supplies the id, as in 7 = InternalId or InternalId = 7; list items
            // are added directly.
            if (left.kind == ConnectionSetup.ValueKind.STRING)
            {
                criterion.addInternalId(left.value);
            }
            else if (right.kind == ConnectionSetup.ValueKind.STRING)
            {
                criterion.addInternalId(right.value);
            }
            else if (right.kind == ConnectionSetup.ValueKind.LIST)
            {
                for (String value : right.listValues)
                {
                    criterion.internalIds.add(value);
                }
            }
        }
        else
        {
            if (this.strictMode)
            {
                throw new ConnectorException("500", "Invalid query");
            }
        }
    }

    /**
     * Maps a SQL comparison to a search operator name for the given value type, with NOT folded
     * in: equality and IS are inverted first, and range and LIKE operators pick their not forms.
     * An empty result means no mapping for that type and comparison; boolean marks a boolean
     * equality that is written without an operator.
     */
    private static String operatorFor(
        String valueType,
        ComparisonOperator operator,
        String value,
        String fieldName,
        boolean negated)
        throws ConnectorException
    {
        String criteriaOperator = "";

        ComparisonOperator operand = operator;

        if (negated)
        {
            if (operand == ComparisonOperator.EQUAL)
            {
                operand = ComparisonOperator.NOT_EQUAL;
            }
            else if (operand == ComparisonOperator.NOT_EQUAL)
            {
                operand = ComparisonOperator.EQUAL;
            }
            else if (operand == ComparisonOperator.IS)
            {
                operand = ComparisonOperator.IS_NOT;
            }
            else if (operand == ComparisonOperator.IS_NOT)
            {
                operand = ComparisonOperator.IS;
            }
        }

        if (valueType.equalsIgnoreCase("SearchStringField")
            || valueType.equalsIgnoreCase("SearchStringCustomField"))
        {
            // 'abc%' gives startsWith; '%abc', '%abc%' and a value without % give contains.
            if ((operand == ComparisonOperator.LIKE
                || operand == ComparisonOperator.CONTAINS)
                && !negated)
            {
                criteriaOperator = "contains";

                if (value.lastIndexOf('%') == value.length() - 1
                    && value.indexOf('%') != 0)
                {
                    criteriaOperator = "startsWith";
                }
            }
            else if ((operand == ComparisonOperator.LIKE
                || operand == ComparisonOperator.CONTAINS)
                && negated)
            {
                criteriaOperator = "doesNotContain";

                if (value.lastIndexOf('%') == value.length() - 1
                    && value.indexOf('%') != 0)
                {
                    criteriaOperator = "doesNotStartWith";
                }
            }
            else if (((operand == ComparisonOperator.IS
                && (value == null || value.equals("")))
                || (operand == ComparisonOperator.EQUAL
                && (value == null || value.equals("")))))
            {
                criteriaOperator = "empty";
            }
            else if ((operand == ComparisonOperator.IS
                || operand == ComparisonOperator.EQUAL))
            {
                criteriaOperator = "is";
            }
            else if (((operand == ComparisonOperator.IS_NOT
                && (value == null || value.equals("")))
                || (operand == ComparisonOperator.NOT_EQUAL
                && (value == null || value.equals("")))))
            {
                criteriaOperator = "notEmpty";
            }
            else if ((operand == ComparisonOperator.IS_NOT
                || operand == ComparisonOperator.NOT_EQUAL))
            {
                criteriaOperator = "isNot";
            }
        }
        else if (valueType.equalsIgnoreCase("SearchLongField")
            || valueType.equalsIgnoreCase("SearchTextNumberField")
            || valueType.equalsIgnoreCase("SearchDoubleField")
            || valueType.equalsIgnoreCase("SearchLongCustomField")
            || valueType.equalsIgnoreCase("SearchDoubleCustomField"))
        {
            if ((operand == ComparisonOperator.IS
                || operand == ComparisonOperator.EQUAL)
                && StringUtils.isEmpty(value))
            {
                criteriaOperator = "empty";
            }
            else if ((operand == ComparisonOperator.IS_NOT
                || operand == ComparisonOperator.NOT_EQUAL)
                && StringUtils.isEmpty(value))
            {
                criteriaOperator = "notEmpty";
            }
            else if (operand == ComparisonOperator.EQUAL)
            {
                criteriaOperator = "equalTo";
            }
            else if (operand == ComparisonOperator.NOT_EQUAL)
            {
                criteriaOperator = "notEqualTo";
            }
            else if (operand == ComparisonOperator.BIGGER && !negated)
            {
                criteriaOperator = "greaterThan";
            }
            else if (operand == ComparisonOperator.BIGGER && negated)
            {
                criteriaOperator = "notGreaterThan";
            }
            else if (operand == ComparisonOperator.BIGGER_EQUAL && !negated)
            {
                criteriaOperator = "greaterThanOrEqualTo";
            }
            else if (operand == ComparisonOperator.BIGGER_EQUAL && negated)
            {
                criteriaOperator = "notGreaterThanOrEqualTo";
            }
            else if (operand == ComparisonOperator.SMALLER && !negated)
            {
                criteriaOperator = "lessThan";
            }
            else if (operand == ComparisonOperator.SMALLER && negated)
            {
                criteriaOperator = "notLessThan";
            }
            else if (operand == ComparisonOperator.SMALLER_EQUAL && !negated)
            {
                criteriaOperator = "lessThanOrEqualTo";
            }
            else if (operand == ComparisonOperator.SMALLER_EQUAL && negated)
            {
                criteriaOperator = "notLessThanOrEqualTo";
            }
        }
        else if (valueType.equals("SearchDateField")
            || valueType.equals("SearchDateCustomField"))
        {
            if (((operand == ComparisonOperator.IS)
                && StringUtils.isEmpty(value)))
            {
                criteriaOperator = "empty";
            }
            else if (((operand == ComparisonOperator.IS_NOT)
                && StringUtils.isEmpty(value)))
            {
                criteriaOperator = "notEmpty";
            }
            else if (operand == ComparisonOperator.BIGGER && !negated)
            {
                criteriaOperator = "after";
            }
            else if (operand == ComparisonOperator.BIGGER && negated)
            {
                criteriaOperator = "notAfter";
            }
            else if (operand == ComparisonOperator.BIGGER_EQUAL && !negated)
            {
                criteriaOperator = "onOrAfter";
            }
            else if (operand == ComparisonOperator.BIGGER_EQUAL && negated)
            {
                criteriaOperator = "notOnOrAfter";
            }
            else if (operand == ComparisonOperator.SMALLER && !negated)
            {
                criteriaOperator = "before";
            }
            else if (operand == ComparisonOperator.SMALLER && negated)
            {
                criteriaOperator = "notBefore";
            }
            else if (operand == ComparisonOperator.SMALLER_EQUAL && !negated)
            {
                criteriaOperator = "onOrBefore";
            }
            else if (operand == ComparisonOperator.SMALLER_EQUAL && negated)
            {
                criteriaOperator = "notOnOrBefore";
            }
            else if (operand == ComparisonOperator.EQUAL)
            {
                criteriaOperator = "on";
            }
            else if (operand == ComparisonOperator.NOT_EQUAL)
            {
                criteriaOperator = "notOn";
            }
        }
        else if (valueType.equals("SearchEnumMultiSelectField")
            || valueType.equals("SearchMultiSelectField")
            || valueType.equals("SearchMultiSelectCustomField")
            || valueType.equals("SearchEnumMultiSelectCustomField"))
        {
            // Multi-select comparisons map = and IN to anyOf and != and NOT IN to noneOf.
            if ((operand == ComparisonOperator.EQUAL
                || operand == ComparisonOperator.IN))
            {
                criteriaOperator = "anyOf";
            }
            else if ((operand == ComparisonOperator.NOT_EQUAL
                || operand == ComparisonOperator.NOT_IN))
            {
                criteriaOperator = "noneOf";
            }
        }
        else if (valueType.equals("SearchBooleanField")
            || valueType.equals("SearchBooleanCustomField"))
        {
            if (operand == ComparisonOperator.EQUAL
                || operand == ComparisonOperator.IS)
            {
                criteriaOperator = "boolean";
            }
        }

        return criteriaOperator;
    }

    /**
     * Builds columnsXml as a list of true flags for reference columns of the main table. SELECT *
     * alone flags every column whose name ends in _internalid and sets selectAll; otherwise each
     * selected name containing an underscore, including columns inside functions, is flagged by
     * its internal column name. The result replaces any earlier columnsXml.
     */
    private void buildJoinColumnsXml(JoinQuery query)
        throws ConnectorException
    {
        StringBuffer selectAllXml = new StringBuffer();

        ColumnCollection schema = this.recordDefinitions.get(query.getTable().getName().toLowerCase());

        if (query.getColumns().size() == 1 && query.getColumns().get(0) instanceof WildcardColumn)
        {
            this.selectAll = true;

            for (int i = 0; i < schema.size(); i++)
            {
                ColumnDefinition column = schema.getColumn(i);

                if (column.getName().toLowerCase().endsWith("_internalid"))
                {
                    String fieldName = StringUtils.defaultString(
                        column.getAttribute("other:internalcolumnname"),
                        "");

                    // For example a column Account_InternalId whose internal column name is
                    // account gives a platformCore:account element containing true.
                    selectAllXml.append(String.format(
                        "        <platformCore:%1$s>true</platformCore:%1$s>\r\n",
                        fieldName));
                }
            }
        }
        else
        {
            java.util.List<String> columnNames = new java.util.ArrayList<String>();

            for (ResolveRequest column : query.getColumns())
            {
                if (column instanceof FunctionCall)
                {
                    collectFormulaColumns(
                        columnNames,
                        (FunctionCall)column,
                        query.getTable(),
                        false);
                }
                else if (!(column instanceof WildcardColumn) && column instanceof ColumnReference)
                {
                    columnNames.add(column.getName());

                    addColumnAlias(query.getTable().getName() +
                        "." +
                        column.getName().toLowerCase(),
                        column.getAlias());
                }
            }

            for (String field : columnNames)
            {
                if (field.indexOf('_') > -1)
                {
                    ColumnDefinition column = ConnectionSetup.findColumnDefinition(
                        field,
                        schema);
                    String fieldName = StringUtils.defaultString(
                        column.getAttribute("other:internalcolumnname"),
                        "");

                    selectAllXml.append(String.format(
                        "        <platformCore:%1$s>true</platformCore:%1$s>\r\n",
                        fieldName));
                }
            }
        }

        this.columnsXml = selectAllXml.toString();
    }

    /**
     * Turns WHERE comparisons on _internalid columns into record-reference lists, one element per
     * referenced name; for example Account_InternalId IN (7, 9) gives an account element holding
     * two recordRef lines.
     */
    private String buildJoinReferencesXml(JoinQuery query)
    {
        StringBuilder joinCriteriaStringBuilder = new StringBuilder();

        java.util.Hashtable<String, Criterion> joins =
            new java.util.Hashtable<String, Criterion>();

        if (query.getCriteria() != null)
        {
            collectJoinReferences(query, query.getCriteria(), joins);
        }

        java.util.Enumeration<String> tableNames = joins.keys();
        while (tableNames.hasMoreElements())
        {
            String key = tableNames.nextElement();

            Criterion criterion = joins.get(key);

            // A name with no collected values writes nothing, not even an empty element.
            if (criterion.values.size() > 0)
            {
                joinCriteriaStringBuilder.append(
                    String.format(
                    "        <platformCore:%1$s>\r\n",
                    StringUtils.escapeXml(key)));
            }

            for (int i = 0; i < criterion.values.size(); i++)
            {
                joinCriteriaStringBuilder.append(
                    String.format(
                    "          <platformCore:recordRef internalId=\"%1$s\"/>\r\n",
                    StringUtils.escapeXml(criterion.values.get(i))));
            }

            if (criterion.values.size() > 0)
            {
                joinCriteriaStringBuilder.append(
                    String.format(
                    "        </platformCore:%1$s>\r\n",
                    StringUtils.escapeXml(key)));
            }
        }

        return joinCriteriaStringBuilder.toString();
    }

    /**
     * Walks every boolean node regardless of operator and files the literal or list values of
     * comparisons on columns ending in _internalid under the lower-cased part before that suffix.
     * The comparison operator is not checked, and other shapes or columns are skipped.
     */
    private void collectJoinReferences(
        SearchQuery query,
        ExpressionNode filter,
        java.util.Hashtable<String, Criterion> joins)
    {
        if (filter instanceof BooleanExpression)
        {
            BooleanExpression filterExpression = (BooleanExpression)filter;

            if (filterExpression.getLeft() != null)
            {
                collectJoinReferences(
                    query,
                    filterExpression.getLeft(),
                    joins);
            }

            if (filterExpression.getRight() != null)
            {
                collectJoinReferences(
                    query,
                    filterExpression.getRight(),
                    joins);
            }
        }
        else if (filter instanceof ComparisonExpression)
        {
            ComparisonExpression filterExpression = (ComparisonExpression)filter;

            boolean processNode = false;

            if (filterExpression.getLeft() instanceof ColumnReference
                && filterExpression.getRight() instanceof LiteralExpression)
            {
                processNode = true;
            }
            else if (filterExpression.getRight() instanceof ColumnReference
                && filterExpression.getLeft() instanceof LiteralExpression)
            {
                processNode = true;
            }
            else if (filterExpression.getLeft() instanceof ColumnReference
                && filterExpression.getRight() instanceof ListExpression
                && filterExpression.getOperator() == ComparisonOperator.IN)
            {
                processNode = true;
            }

            if (!processNode)
            {
                return;
            }

            Operand left = new Operand();
            Operand right = new Operand();

            if (filterExpression.getLeft() instanceof ColumnReference)
            {
                left = resolveOperand(
                    query,
                    (ColumnReference)filterExpression.getLeft());
            }
            else if (filterExpression.getLeft() instanceof LiteralExpression)
            {
                left = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getLeft(),
                    new Operand());
            }

            if (filterExpression.getRight() instanceof ColumnReference)
            {
                right = resolveOperand(
                    query,
                    (ColumnReference)filterExpression.getRight());
            }
            else if (filterExpression.getRight() instanceof LiteralExpression)
            {
                right = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getRight(),
                    new Operand());
            }
            else if (filterExpression.getRight() instanceof ListExpression)
            {
                right = (Operand)ConnectionSetup.toOperand(
                    (ListExpression)filterExpression.getRight(),
                    new Operand());
            }

            if (left.kind == ConnectionSetup.ValueKind.COLUMN
                && !left.value.toLowerCase().endsWith("_internalid"))
            {
                processNode = false;
            }

            if (right.kind == ConnectionSetup.ValueKind.COLUMN
                && !right.value.toLowerCase().endsWith("_internalid"))
            {
                processNode = false;
            }

            if (!processNode)
            {
                return;
            }

            Criterion criterion = null;
            String columnName = "";

            if (left.kind == ConnectionSetup.ValueKind.COLUMN)
            {
                columnName = left.value;
            }
            else if (right.kind == ConnectionSetup.ValueKind.COLUMN)
            {
                columnName = right.value;
            }

            columnName = columnName.toLowerCase();

            // For example account_internalid gives the key account.
            String tableName = columnName.substring(
                0,
                columnName.indexOf("_internalid"));

            if (joins.containsKey(tableName))
            {
                criterion = joins.get(tableName);
            }
            else
            {
                criterion = new Criterion();
                joins.put(tableName, criterion);
            }

            if (left.kind == ConnectionSetup.ValueKind.STRING)
            {
                criterion.values.add(left.value);
            }
            else if (right.kind == ConnectionSetup.ValueKind.STRING)
            {
                criterion.values.add(right.value);
            }
            else if (right.kind == ConnectionSetup.ValueKind.LIST)
            {
                for (String value : right.listValues)
                {
                    criterion.values.add(value);
                }
            }
        }
    }

    /**
     * Sets filterXml from _internalid comparisons. A periodname comparison replaces everything
     * with the text periodname: followed by its first value. Otherwise each referenced name
     * becomes one element named by the internal column name of NAME_INTERNALID with its first
     * value, and when any names are present period or parent must be among them.
     */
    public void buildPeriodFilter(JoinQuery query)
        throws ConnectorException
    {
        StringBuilder filters = new StringBuilder();

        java.util.Hashtable<String, Criterion> filterValues =
            new java.util.Hashtable<String, Criterion>();

        java.util.ArrayList<String> values = new java.util.ArrayList<String>();

        if (query.getCriteria() != null)
        {
            collectPeriodReferences(query, query.getCriteria(), filterValues);
        }

        ColumnCollection filterColumns = this.recordDefinitions.get(
            query.getTable().getName().toLowerCase());

        java.util.Enumeration<String> keys = filterValues.keys();

        while (keys.hasMoreElements())
        {
            String name = keys.nextElement();

            values.add(name);

            Criterion criterion = filterValues.get(name);

            // Whenever periodname is met, the result is only the period name, whatever other names
            // were processed before it.
            if (name.equals("periodname"))
            {
                this.filterXml = "periodname:" + StringUtils.escapeXml(criterion.values.get(0));
                return;
            }

            // The definition lookup uses the upper-cased form, so period looks up
            // PERIOD_INTERNALID.
            ColumnDefinition filterColumn = filterColumns.getColumn(
                name.toUpperCase() + "_INTERNALID");

            if (criterion.values.size() > 0)
            {
                filters.append(String.format(
                    "        <platformCore:%1$s internalId=\"%2$s\" />\r\n",
                    StringUtils.defaultString(
                        filterColumn.getAttribute("other:internalcolumnname"),
                        ""),
                    StringUtils.escapeXml(criterion.values.get(0))));
            }
        }

        if (values.size() > 0
            && !values.contains("period")
            && !values.contains("parent"))
        {
            throw JapaneseMessages.createException("500",
                "{0} column is required in the WHERE clause.",
                new Object[] {"period_internalid"});
        }

        this.filterXml = filters.toString();
    }

    /**
     * Collects values of _internalid comparisons under the name before the suffix, walking every
     * boolean node, as collectJoinReferences does, with periodname also accepted.
     */
    private void collectPeriodReferences(
        SearchQuery query,
        ExpressionNode filter,
        java.util.Hashtable<String, Criterion> values)
    {
        if (filter instanceof BooleanExpression)
        {
            BooleanExpression filterExpression = (BooleanExpression)filter;

            if (filterExpression.getLeft() != null)
            {
                collectPeriodReferences(
                    query,
                    filterExpression.getLeft(),
                    values);
            }

            if (filterExpression.getRight() != null)
            {
                collectPeriodReferences(
                    query,
                    filterExpression.getRight(),
                    values);
            }
        }
        else if (filter instanceof ComparisonExpression)
        {
            ComparisonExpression filterExpression = (ComparisonExpression)filter;

            boolean processNode = false;

            if (filterExpression.getLeft() instanceof ColumnReference
                && filterExpression.getRight() instanceof LiteralExpression)
            {
                processNode = true;
            }
            else if (filterExpression.getRight() instanceof ColumnReference
                && filterExpression.getLeft() instanceof LiteralExpression)
            {
                processNode = true;
            }
            else if (filterExpression.getLeft() instanceof ColumnReference
                && filterExpression.getRight() instanceof ListExpression
                && filterExpression.getOperator() == ComparisonOperator.IN)
            {
                processNode = true;
            }

            if (!processNode)
            {
                return;
            }

            OperandBase left = new OperandBase();
            OperandBase right = new OperandBase();

            if (filterExpression.getLeft() instanceof ColumnReference)
            {
                left = resolveOperand(
                    query,
                    (ColumnReference)filterExpression.getLeft());
            }
            else if (filterExpression.getLeft() instanceof LiteralExpression)
            {
                left = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getLeft(),
                    new Operand());
            }

            if (filterExpression.getRight() instanceof ColumnReference)
            {
                right = resolveOperand(
                    query,
                    (ColumnReference)filterExpression.getRight());
            }
            else if (filterExpression.getRight() instanceof LiteralExpression)
            {
                right = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getRight(),
                    new Operand());
            }
            else if (filterExpression.getRight() instanceof ListExpression)
            {
                right = (Operand)ConnectionSetup.toOperand(
                    (ListExpression)filterExpression.getRight(),
                    new Operand());
            }

            // a period name filter is keyed like the period reference column
            if (left.value.toLowerCase().equals("periodname"))
            {
                left.value = "periodname_internalid";
            }

            if (left.kind == ConnectionSetup.ValueKind.COLUMN
                && !left.value.toLowerCase().endsWith("_internalid"))
            {
                processNode = false;
            }

            if (right.kind == ConnectionSetup.ValueKind.COLUMN
                && !right.value.toLowerCase().endsWith("_internalid"))
            {
                processNode = false;
            }

            if (!processNode)
            {
                return;
            }

            Criterion criterion = null;
            String columnName = "";

            if (left.kind == ConnectionSetup.ValueKind.COLUMN)
            {
                columnName = left.value;
            }
            else if (right.kind == ConnectionSetup.ValueKind.COLUMN)
            {
                columnName = right.value;
            }

            columnName = columnName.toLowerCase();

            String fieldName = columnName.substring(
                0,
                columnName.indexOf("_internalid"));

            if (values.containsKey(fieldName))
            {
                criterion = values.get(fieldName);
            }
            else
            {
                criterion = new Criterion();
                values.put(fieldName, criterion);
            }

            if (left.kind == ConnectionSetup.ValueKind.STRING)
            {
                criterion.values.add(left.value);
            }
            else if (right.kind == ConnectionSetup.ValueKind.STRING)
            {
                criterion.values.add(right.value);
            }
            else if (right.kind == ConnectionSetup.ValueKind.LIST)
            {
                for (String value : right.listValues)
                {
                    criterion.values.add(value);
                }
            }
        }
    }

    /**
     * Records the lastModified range from comparisons of lastmodified or lastmodifieddate with a
     * literal, walking every boolean node. Equality and other operators set nothing, and a later
     * comparison overwrites an earlier bound on the same side. A value that does not parse as a
     * date throws a SearchException.
     */
    private void collectLastModifiedBounds(
        SearchQuery query,
        ExpressionNode filter)
        throws ConnectorException
    {
        if (filter instanceof BooleanExpression)
        {
            BooleanExpression filterExpression = (BooleanExpression)filter;

            if (filterExpression.getLeft() != null)
            {
                collectLastModifiedBounds(
                    query,
                    filterExpression.getLeft());
            }

            if (filterExpression.getRight() != null)
            {
                collectLastModifiedBounds(
                    query,
                    filterExpression.getRight());
            }
        }
        else if (filter instanceof ComparisonExpression)
        {
            ComparisonExpression filterExpression = (ComparisonExpression)filter;

            boolean processNode = false;

            if (filterExpression.getLeft() instanceof ColumnReference
                && filterExpression.getRight() instanceof LiteralExpression)
            {
                processNode = true;
            }
            else if (filterExpression.getRight() instanceof ColumnReference
                && filterExpression.getLeft() instanceof LiteralExpression)
            {
                processNode = true;
            }

            if (!processNode)
            {
                return;
            }

            Operand left = new Operand();
            Operand right = new Operand();

            if (filterExpression.getLeft() instanceof ColumnReference)
            {
                left = resolveOperand(
                    query,
                    (ColumnReference)filterExpression.getLeft());
            }
            else if (filterExpression.getLeft() instanceof LiteralExpression)
            {
                left = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getLeft(),
                    new Operand());
            }

            if (filterExpression.getRight() instanceof ColumnReference)
            {
                right = resolveOperand(
                    query,
                    (ColumnReference)filterExpression.getRight());
            }
            else if (filterExpression.getRight() instanceof LiteralExpression)
            {
                right = (Operand)ConnectionSetup.toOperand(
                    (LiteralExpression)filterExpression.getRight(),
                    new Operand());
            }

            if (left.kind == ConnectionSetup.ValueKind.COLUMN
                && !left.value.toLowerCase().equals("lastmodified")
                && !left.value.toLowerCase().equals("lastmodifieddate"))
            {
                processNode = false;
            }

            if (right.kind == ConnectionSetup.ValueKind.COLUMN
                && !right.value.toLowerCase().equals("lastmodified")
                && !right.value.toLowerCase().equals("lastmodifieddate"))
            {
                processNode = false;
            }

            if (!processNode)
            {
                return;
            }

            String value = "";
            String timestamp = "";

            try
            {
                timestamp = "";

                if (left.kind == ConnectionSetup.ValueKind.STRING)
                {
                    timestamp = left.value;
                }
                else
                {
                    timestamp = right.value;
                }

                DateTimeValue dateValue = DateTimeValue.parse(timestamp, false, true);

                // Written with a time-zone suffix, unlike criteria dates, which use a literal Z.
                value = dateValue.format("yyyy-MM-dd'T'HH:mm:sszzz");
            }
            catch (Exception ex)
            {
                throw new SearchException(ex);
            }

            if (!StringUtils.isEmpty(value))
            {
                boolean smaller = filterExpression.getOperator() == ComparisonOperator.SMALLER
                    || filterExpression.getOperator() == ComparisonOperator.SMALLER_EQUAL;
                boolean bigger = filterExpression.getOperator() == ComparisonOperator.BIGGER
                    || filterExpression.getOperator() == ComparisonOperator.BIGGER_EQUAL;

                // A literal on the left mirrors the comparison.
                if (filterExpression.getLeft() instanceof LiteralExpression ? bigger : smaller)
                {
                    // For example LastModified < X and X > LastModified both set the upper bound.
                    this.upperDateBound = value;
                }
                else if (filterExpression.getLeft() instanceof LiteralExpression ? smaller : bigger)
                {
                    this.lowerDateBound = value;
                }
            }
        }
    }

    /**
     * False for an empty value on a numeric or date type, which appendCriteriaFields then rejects;
     * every other case gives true.
     */
    private static boolean isValueRequired(String valueType, String value)
    {
        boolean processNode = true;

        if ((valueType.equalsIgnoreCase("SearchLongField")
            || valueType.equalsIgnoreCase("SearchTextNumberField")
            || valueType.equalsIgnoreCase("SearchDoubleField")
            || valueType.equalsIgnoreCase("SearchLongCustomField")
            || valueType.equalsIgnoreCase("SearchDoubleCustomField"))
            && StringUtils.isEmpty(value))
        {
            processNode = false;
        }

        if ((valueType.equals("SearchDateField")
            || valueType.equals("SearchDateCustomField"))
            && StringUtils.isEmpty(value))
        {
            processNode = false;
        }

        return processNode;
    }

    /**
     * Copies the enumeration of the SearchDate definition for the configured version, once per
     * translator. If the definition is not a SimpleDefinition nothing is cached and the lookup
     * repeats on the next call; changing version after a successful load does not reload.
     */
    private void loadPredefinedDates()
        throws ConnectorException
    {
        if (this.predefinedDates == null)
        {
            RecordDefinition tableDefinition = NetSuiteRequestBuilder.findTableDefinition(
                "SearchDate",
                this.version,
                false);

            SimpleDefinition dateList = null;

            if (tableDefinition instanceof SimpleDefinition)
            {
                dateList = (SimpleDefinition)tableDefinition;

                this.predefinedDates = (java.util.Vector<String>)dateList.enumerations.clone();
            }
        }
    }

    /**
     * Turns a criteria value into either predef= plus a predefined range name, matched ignoring
     * case and returned in its listed spelling, or a date in the Z-suffixed pattern. Inclusive
     * operators are shifted one day, onOrBefore and notOnOrBefore forward and onOrAfter and
     * notOnOrAfter back, to pair with rewriteDateOperator. An empty value gives an empty string.
     */
    private String formatDateValue(
        String value,
        String operator,
        boolean convertToGmt)
        throws ConnectorException
    {
        String output = "";

        if (!StringUtils.isEmpty(value))
        {
            char test = value.charAt(0);

            // a value starting with a letter may name a predefined date range
            if ((test > 'a' && test < 'z')
                || (test > 'A' && test < 'Z'))
            {
                String dateValue = value.toLowerCase();

                for (int i = 0; i < this.predefinedDates.size(); i++)
                {
                    if (dateValue.equals(this.predefinedDates.elementAt(i).toLowerCase()))
                    {
                        output = "predef=" + this.predefinedDates.elementAt(i);

                        break;
                    }
                }
            }

            if (output.equals(""))
            {
                DateTimeValue date = null;

                if (convertToGmt)
                {
                    date = DateTimeValue.parse(value, true, true).copy();
                }
                else
                {
                    date = DateTimeValue.parse(value, false, true).copy();
                }

                // The shift matches the strict operator rewriteDateOperator writes, so onOrAfter
                // day D becomes after day D minus one.
                if (operator.equals("onOrBefore") || operator.equals("notOnOrBefore"))
                {
                    date.addDays(1);
                }
                else if (operator.equals("onOrAfter") || operator.equals("notOnOrAfter"))
                {
                    date.addDays(-1);
                }

                output = date.format("yyyy-MM-dd'T'HH:mm:ss'Z'");
            }
        }

        return output;
    }

    /**
     * Replaces the last occurrence of the criterion's inclusive operator in the XML built so far
     * with its strict form. At the first value only the element start with its operator attribute
     * has been written, so that attribute is the occurrence replaced. Other operators are left
     * unchanged.
     */
    private void rewriteDateOperator(
        StringBuilder criterionXml,
        Criterion criterion)
    {
        String oldOperator = "";

        if (criterion.operator.equals("onOrBefore"))
        {
            oldOperator = "before";
        }
        else if (criterion.operator.equals("notOnOrBefore"))
        {
            oldOperator = "notBefore";
        }
        else if (criterion.operator.equals("onOrAfter"))
        {
            oldOperator = "after";
        }
        else if (criterion.operator.equals("notOnOrAfter"))
        {
            oldOperator = "notAfter";
        }

        if (!StringUtils.isEmpty(oldOperator))
        {
            int start = criterionXml.lastIndexOf(criterion.operator);

            criterionXml.delete(start, start + criterion.operator.length());
            criterionXml.insert(start, oldOperator);
        }
    }

    /**
     * Falls back to defaultSearchName, which may itself be empty.
     */
    private String getSearchName(ServiceEndpoint tableOptions)
        throws ConnectorException
    {
        String searchName = tableOptions.findOption("other:searchname");

        if (StringUtils.isEmpty(searchName))
        {
            searchName = this.defaultSearchName;
        }

        return searchName;
    }

    private String getSearchTypeName(ServiceEndpoint tableOptions)
        throws ConnectorException
    {
        String searchTypeName = StringUtils.defaultString(
            tableOptions.findOption("other:searchtype"),
            "");

        return searchTypeName;
    }

    /**
     * Suffix tests run from most specific to least: ContactSearchAdvanced gives ADVANCED,
     * ContactSearch STANDARD and ContactSearchBasic BASIC, while only the exact name GetAll gives
     * GETALL.
     */
    private SearchType toSearchType(String searchName)
        throws ConnectorException
    {
        SearchType searchType = SearchType.UNKNOWN;

        if (!StringUtils.isEmpty(searchName))
        {
            if (searchName.endsWith("TransactionSearchAdvanced"))
            {
                searchType = SearchType.TRANSACTION;
            }
            else if (searchName.endsWith("ItemSearchAdvanced"))
            {
                searchType = SearchType.ITEM;
            }
            else if (searchName.endsWith("SearchAdvanced"))
            {
                searchType = SearchType.ADVANCED;
            }
            else if (searchName.endsWith("Search"))
            {
                searchType = SearchType.STANDARD;
            }
            else if (searchName.endsWith("SearchBasic"))
            {
                searchType = SearchType.BASIC;
            }
            else if (searchName.equals("GetAll"))
            {
                searchType = SearchType.GETALL;
            }
        }

        return searchType;
    }

    /**
     * Adds one typed value per selected column known to the main table, keyed by lower-cased name,
     * with the column's literal value as default. A name#n suffix on a list column picks entry n
     * counted from one, for example Phone#2 gives Phone at order 1; non-list columns are forced to
     * order 0.
     */
    private void applyResultOptions(ConfigSource resultOptions, SearchQuery query)
        throws ConnectorException
    {
        ColumnCollection schema = this.recordDefinitions.get(query.getTable().getName().toLowerCase());

        for (ResolveRequest column : query.getColumns())
        {
            String name = column.getName();
            int order = 0;

            // a "name#n" column addresses the n-th entry of a list column
            if (name.indexOf('#') > 0 && name.indexOf('#') < name.length() - 1)
            {
                // A non-numeric suffix leaves the name whole, so the column is looked up with its
                // # part.
                String value = name.substring(name.indexOf('#') + 1);
                if (StringUtils.isNumeric(value))
                {
                    order = (StringUtils.parseInt(value) - 1);
                    name = name.substring(0, name.indexOf('#'));
                }
            }

            if (schema.containsColumn(name))
            {
                ColumnDefinition _column = ConnectionSetup.findColumnDefinition(name, schema);

                if (!StringUtils.toBoolean(_column.getAttribute("other:islist"), false))
                {
                    order = 0;
                }

                String defaultValue = "";

                // A value that is NULL-typed or cannot be read leaves the default empty.
                try
                {
                    TypedValue _value = column.getValue();
                    if (_value.getType() != DataTypeKind.NULL)
                    {
                        defaultValue = _value.asString("", Locale.US);
                    }
                }
                catch (Exception e)
                {
                    // ignore
                }

                resultOptions.addTypedValue(
                    name.toLowerCase(),
                    defaultValue,
                    order);
            }
        }
    }

    /**
     * Records column and literal pairs from AND-ed comparisons, the right branch before the left,
     * keyed by lower-cased column. The comparison operator is not checked, a NULL literal is
     * stored as null, and OR nodes are skipped with both their sides.
     */
    private void applyFilterValues(ConfigSource filterValues, ExpressionNode filter)
        throws ConnectorException
    {
        if (filter instanceof BooleanExpression)
        {
            BooleanExpression filterExpression = (BooleanExpression)filter;

            if (filterExpression.getOperator() == LogicalOperator.And)
            {
                applyFilterValues(
                    filterValues,
                    filterExpression.getRight());
                applyFilterValues(
                    filterValues,
                    filterExpression.getLeft());
            }
        }
        else if (filter instanceof ComparisonExpression)
        {
            ComparisonExpression filterExpression = (ComparisonExpression)filter;

            if ((filterExpression.getRight() instanceof ColumnReference
                    && filterExpression.getLeft() instanceof LiteralExpression)
                    || (filterExpression.getLeft() instanceof ColumnReference
                    && filterExpression.getRight() instanceof LiteralExpression))
            {
                String column = null;
                String value = null;
                TypedValue literal = null;

                if (filterExpression.getRight() instanceof ColumnReference)
                {
                    column = ((ColumnReference)filterExpression.getRight()).getName();
                    literal = ((LiteralExpression)filterExpression.getLeft()).getValue();
                }
                else
                {
                    column = ((ColumnReference)filterExpression.getLeft()).getName();
                    literal = ((LiteralExpression)filterExpression.getRight()).getValue();
                }

                if (literal.getType() != DataTypeKind.NULL)
                {
                    value = literal.asString("", Locale.US);
                }

                filterValues.addFilterValue(column.toLowerCase(), value);
            }
        }
    }
}
