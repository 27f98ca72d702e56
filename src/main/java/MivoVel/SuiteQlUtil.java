/*
 * Helpers that turn a parsed SQL query into a SuiteQL REST request: the request URL, POST
 * parameters and Authorization header, plus rewritten query trees. resolveQueryColumns walks each
 * query block through resolveScope, which resolves the block's table first and then its select
 * list, where, having, conditions, sort items and joins. Two hashtables are shared through that
 * walk: aliasTables maps each SuiteQL table name back to the original name, and columnTables
 * caches loaded column metadata per original name. Because resolveScope resolves the table before
 * any column, aliasTables is filled before resolveColumnRef reads it. A separate walk,
 * resolveFields, checks function names and rewrites boolean and some date literals, while
 * toDeletedRecordQuery and bindParameters produce a copy of a query with parameter values bound.
 */
package MivoVel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class SuiteQlUtil {
    /**
     * The account id becomes the host prefix, lowercased with underscores turned into hyphens. For
     * example, account "ABC_SB1" with maxResults 1000 and from 0 gives a host starting with
     * "abc-sb1" and a query string ending in "limit=1000&offset=0". An empty or null id skips the
     * normalization and is appended unchanged.
     */
    public static String buildSuiteQlUrl(String accountId, int maxResults, int from)
    {
        StringBuilder sb = new StringBuilder(200);
        if(!StringUtils.isEmpty(accountId))
        {
            accountId = accountId.toLowerCase().replace('_','-');
        }
        sb.append("https://").append(accountId).append(".suitetalk.api.netsuite.com/services/rest/query/v1/suiteql?limit=")
                .append(maxResults).append("&offset=").append(from);
        return sb.toString();
    }
    //sets the headers, paths, post data and OAuth credentials of a SuiteQL POST request
    public static void addRequestParams(ConfigSource request, ConfigProperties configProps, String postData) throws ConnectorException {
        // The header is given as two separate entries, one keyed for its name and one for its
        // value, which together carry "prefer: transient".
        request.setHeader("header:name","prefer");
        request.setHeader("header:value","transient");
        String[] detailPaths = SuiteQlPageSource.DETAIL_PATHS;
        String[] errorPaths = SuiteQlPageSource.ERROR_CODE_PATHS;
        StringUtils.addPaths(request,detailPaths,errorPaths);
        // Marks /json/items as the repeating path, the items array in which SuiteQL returns its
        // result rows.
        request.setParam("repeatpath", "/json/items");
        request.setParam("postdata", postData);
        request.setParam("httpmethod","POST");
        // The four OAuth values are read from the connection properties on every call, and each is
        // passed on exactly as getProperty returns it.
        request.setParam("client_id", configProps.getProperty("oauthclientid"));
        request.setParam("client_secret", configProps.getProperty("oauthclientsecret"));
        request.setParam("token", configProps.getProperty("oauthaccesstoken"));
        request.setParam("token_secret", configProps.getProperty("oauthaccesstokensecret"));
    }

    /**
     * Returns the value to use for the Authorization header for the given request.
     *
     * @param context Includes all request properties, including url, account Id, etc.
     * @param request The request that is signed.
     * @param httpMethod Uppercase HTTP method (e.g. POST).
     * @return The value for the Authorization header to use for the request.
     */
    protected static String buildAuthorizationHeader(ConnectionContext context, ConfigSource request , String httpMethod) throws ConnectorException {
        String authHeader;
        Hashtable<String, String> oauthParams;
        String signature;
        ConfigProperties configProps = (ConfigProperties) context.getAttribute("connection");
        // HMAC signing happens only when the resolved OAuth version is exactly "1.0" and the
        // context holds a client_id. Any other version, or a missing client_id, falls back to a
        // bearer token.
        if( !StringUtils.isEqual(NetsuiteAuthConfig.resolveOAuthVersion(configProps),"1.0") || StringUtils.isEmpty(context.getValue("client_id")))
        {
            // Without an access token the header value is an empty string rather than null.
            if (!StringUtils.isEmpty(configProps.getProperty("oauthaccesstoken"))) {
                authHeader = "Bearer " + configProps.getProperty("oauthaccesstoken");
            } else {
                authHeader = "";
            }
        }
        else
        {
            // The signer is built from the request and given the context, so the signature covers
            // the request's parameters, using HMAC-SHA256.
            HmacSigner hmacSigner = HmacSigner.create(request);
            hmacSigner.setContext(context);
            hmacSigner.setAlgorithm("HMAC-SHA256");
            oauthParams = new Hashtable<String, String>();
            // The realm is the account id passed through normalizeKey, and the signed URL is the
            // one stored in the context, not one rebuilt here.
            String realm = NetSuiteRequestBuilder.normalizeKey(context.getValue("accountid"));
            String urlString = context.getValue("url");
            signature = SignatureUtil.sign(hmacSigner, httpMethod, urlString);
            // The realm is appended to the signed header value
            authHeader = signature + ",realm=\"" + realm + "\"";
        }

        return authHeader;
    }

    /**
     * Creates a unique key for the given field name based on whether it is already in use.
     *
     * @param tableNames Fields already used.
     * @param desiredName The desired field name.
     * @return The unique field name to use.
     */
    public static String makeUniqueKey(Hashtable<String, String> tableNames, String desiredName) {
        // Keys are compared in lowercase, so "Amount" and "amount" collide, and numbering starts
        // at 2. For example, if "name" and "name2" are taken, desired "Name" checks "name", then
        // "Name2", then returns "Name3" and records "name3". The returned key keeps the desired
        // casing.
        String key = desiredName;
        int index = 2;
        while (tableNames.containsKey(key.toLowerCase())) {
            key = desiredName + index;
            index++;
        }
        // Registering the key means the next call with the same desired name moves on to the next
        // suffix. Only the keys matter; the value is an empty placeholder.
        tableNames.put(key.toLowerCase(), "");
        return key;
    }

    /**
     * Every clause is visited (select list, conditions, sort items, having and where), so
     * functions are checked and literals rewritten wherever they appear. The column type -99
     * matches no rewrite rule, so a date literal is only converted when a comparison supplies a
     * column's type.
     */
    public static void resolveFields(SelectStatement SFSelectQ, Hashtable<String, ColumnCollection> SFColumns)throws ConnectorException
    {
        for(ResolveRequest fieldExp : SFSelectQ.getSelectList()) {
            // We ignore regular column references since they are directly used in the transformed query.
            if (fieldExp instanceof NotCondition) {
                resolveTerm((NotCondition) fieldExp, SFSelectQ, SFColumns, -99);
            } else if (fieldExp instanceof FunctionCall) {
                resolveFormula((FunctionCall) fieldExp, SFSelectQ, SFColumns);
            }
        }
        for (ExpressionNode term : SFSelectQ.getConditions())
        {
            resolveExpression(term, SFSelectQ, SFColumns, -99);
        }
        for (SortItem sort : SFSelectQ.getSortItems())
        {
            resolveExpression(sort.getExpression(), SFSelectQ, SFColumns, -99);
        }
        // A null having clause does nothing, since null matches none of the instanceof branches in
        // resolveExpression.
        resolveExpression(SFSelectQ.getHaving(), SFSelectQ, SFColumns, -99);
        if (SFSelectQ.getWhere() != null) {
            resolveExpression(SFSelectQ.getWhere(), SFSelectQ, SFColumns, -99);
        }
    }
    /**
     * Requires the negated operand to be an OperatorExpression; the caller's column type is passed
     * through to both of its sides.
     */
    public static void resolveTerm(NotCondition exp, ResolveContext resolveContext,
                                    Hashtable<String, ColumnCollection> columnTables,int columnType)throws ConnectorException
    {
        OperatorExpression operEx = (OperatorExpression)exp.getOperand();
        resolveCondition(operEx, resolveContext, columnTables,columnType);
    }

    /**
     * Both operands get the caller's column type unchanged; only a ComparisonExpression further
     * down replaces it.
     */
    public static void resolveCondition(OperatorExpression operEx, ResolveContext resolveContext,
                                         Hashtable<String, ColumnCollection> columnTables,int columnType)throws ConnectorException
    {
        resolveExpression(operEx.getLeft(), resolveContext, columnTables,columnType);
        resolveExpression(operEx.getRight(), resolveContext, columnTables,columnType);
    }
    /**
     * A name that is not in FormulaRegistry.SUPPORTED_FUNCTIONS stops the whole resolve with a
     * FormulaException. Arguments are resolved with -99, so a column type from outside the call
     * never reaches them; a date literal in an argument is converted only when that argument
     * compares it with a column.
     */
    public static void resolveFormula(FunctionCall formEx, ResolveContext context,
                                       Hashtable<String, ColumnCollection> resolveColumns) throws ConnectorException
    {
        if (!StringUtils.matchesAny(FormulaRegistry.SUPPORTED_FUNCTIONS, formEx.getName(), true)) {
            throw new ConnectorException("FormulaException",
                    "Unsupported formula [" + formEx.getName() + "].");
        }
        for(ExpressionNode exp : formEx.getArguments()){
            resolveExpression(exp,context,resolveColumns, -99);
        }
    }

    public static void resolveExpression(ExpressionNode exp, ResolveContext context,
                                          Hashtable<String, ColumnCollection> columnTables,int columnType)throws ConnectorException
    {
        // Both sides of an AND/OR keep the column type that came from above.
        if(exp instanceof BooleanExpression) {
            BooleanExpression binExp = (BooleanExpression)exp;
            resolveExpression(binExp.getLeft(), context, columnTables,columnType);
            resolveExpression(binExp.getRight(), context, columnTables,columnType);
        }
        else if(exp instanceof ComparisonExpression)
        {
            // The column type is taken from whichever side is a column reference, and the caller's
            // type is dropped. A literal compared with a column therefore sees that column's type,
            // while one compared with another literal sees -99.
            ComparisonExpression caseExpr = (ComparisonExpression)exp;
            int colType = -99;
            if(caseExpr.getLeft() instanceof ColumnReference)
            {
                // getColumnType returns the column's SQL type from the cached ColumnCollection.
                // Both branches of the CASE are then resolved with that value.
                colType = getColumnType((ColumnReference)caseExpr.getLeft(),context,columnTables);
            }
            // When both sides are column references, the right side's type overwrites the left's.
            if(caseExpr.getRight() instanceof ColumnReference)
            {
                colType = getColumnType((ColumnReference)caseExpr.getRight(),context,columnTables);
            }
            resolveExpression(caseExpr.getLeft(),context,columnTables,colType);
            resolveExpression(caseExpr.getRight(),context,columnTables,colType);
        }
        else if(exp instanceof UnaryExpression)
        {
            // A unary operand keeps the inherited column type, so a negated literal is handled
            // like the literal itself.
            resolveExpression(((UnaryExpression)exp).getOperand(), context, columnTables,columnType);
        }
        else if(exp instanceof FunctionCall)
        {
            resolveFormula((FunctionCall) exp, context, columnTables);
        }
        else if(exp instanceof NotCondition)
            resolveTerm((NotCondition)exp,context,columnTables,columnType);
        else if(exp instanceof OperatorExpression)
            resolveCondition((OperatorExpression)exp,context,columnTables,columnType);
        else if (exp instanceof LiteralExpression) {
            LiteralExpression litExpr = (LiteralExpression) exp;
            // Literals of value type 16 are replaced by the strings "T" or "F", according to their
            // truth value evaluated with true. If evaluation throws, the literal is left as it
            // was.
            if (litExpr.getValueType() == 16) {
                try {
                    if (litExpr.getTruthValue().evaluate(true) == true) {
                        litExpr.setValue(new TypedValue(DataTypeKind.STRING,"T"));
                    } else {
                        litExpr.setValue(new TypedValue(DataTypeKind.STRING,"F"));
                    }
                } catch (Exception e1) { }
            } else if (litExpr.getValueType() == 12 && litExpr.getFormat() != null) {
                // Such literals are rewritten as MM-dd-yyyy strings only for column types 91 and 93
                if (columnType == 91 || columnType == 93) {
                    // A raw value that DateTimeValue cannot parse leaves the literal unchanged,
                    // because the exception is swallowed.
                    try {
                        DateTimeValue date = DateTimeValue.fromValue(litExpr.getRawValue());
                        litExpr.setValue(new TypedValue(DataTypeKind.STRING, date.format("MM-dd-yyyy")));
                    } catch (Exception e) {}
                }
            }
        }
    }
    /**
     * Returns -99 when no type can be found. A qualified reference is looked up through the
     * context's table of that name and then in that table's cached collection. An unqualified one
     * is typed only when exactly one table is cached, because with several tables the column could
     * belong to any of them.
     */
    public static int getColumnType(ColumnReference crExpr, ResolveContext context,
                                     Hashtable<String, ColumnCollection> columnTables)throws ConnectorException
    {
        int ct = -99;
        TableRef tableRef = crExpr.getTableRef();
        if(tableRef!=null) {
            // If the context does not know the qualifier, tableRef becomes null, and the reference
            // is then treated like an unqualified one by the single-table branch below.
            tableRef = context.lookupTable(tableRef.getName());
        }
        if(columnTables!=null && tableRef!=null && columnTables.containsKey(tableRef.getName())){
            ColumnCollection res = (ColumnCollection)columnTables.get(tableRef.getName());
            if(res.containsColumn(crExpr.getColumnName())){
                ct = res.getColumn(crExpr.getColumnName()).getSqlType();
            }
        }else if(columnTables!=null && tableRef==null){
            if(columnTables.size() == 1){
                Enumeration<String> columnEnum = columnTables.keys();
                ColumnCollection res = columnTables.get(columnEnum.nextElement());
                if(res.containsColumn(crExpr.getColumnName())){
                    ct = res.getColumn(crExpr.getColumnName()).getSqlType();
                }
            }
        }
        return ct;
    }
    public static Query toDeletedRecordQuery(Query query, ParameterList params) {
        // The text comes from the root block when there is one, otherwise from the deleted clause,
        // so at least one of them must be present. Parsing that text again gives a separate query
        // object, leaving the caller's query untouched.
        String body = query.getRoot() != null
                ? query.getRoot().toString()
                : query.getDeletedClause().toString();
        Query rewritten = Query.parse(body);
        // Parameters are bound on the reparsed copy. When a deleted clause exists, that copy is
        // replaced below, so the bound values are kept only for ordinary queries.
        bindParameters(rewritten, params);
        if((query.getDeletedClause())!=null){
            String dateClause = query.getDeletedClause().getDateText();
            // buildRange yields an operator in range[0] and a value in range[1], or null when the
            // date clause gives no range, in which case no date filter is added.
            String[] range = DateFilterUtil.buildRange(dateClause, "lastmodifieddate");
            String recordTypeId = query.getDeletedClause().getTable().getName().toLowerCase();
            if(range==null)
            {
                // For table "Customer" this produces a select of name AS entityid from
                // deletedrecord with recordtypeid = 'customer'. escapeLiteral keeps a quote inside
                // the name from ending the literal.
                String qText = "SELECT name AS entityid FROM deletedrecord WHERE recordtypeid = '"
                        + escapeLiteral(recordTypeId)+"'";
                rewritten = Query.parse(qText);
            }
            else
            {
                // With range {">", X} the filter becomes "AND DeletedDate > 'X'". The operator is
                // inserted as-is, and only the value is quoted and escaped.
                String qText = "SELECT name AS entityid FROM deletedrecord WHERE recordtypeid = '"
                        + escapeLiteral(recordTypeId)+"' AND DeletedDate "+range[0]+" '"+escapeLiteral(range[1])+"'";
                rewritten = Query.parse(qText);
            }
        }
        // The query keeps no LIMIT or OFFSET of its own; buildSuiteQlUrl puts limit and offset on
        // the request URL.
        rewritten.getRoot().setLimitExpression(null);
        rewritten.getRoot().setOffsetExpression(null);

        if (containsAggregate(rewritten.getRoot().getSelectList())
                && rewritten.getRoot().getConditions().size() == 0
                && rewritten.getRoot().getWhere() == null) {
            // An aggregate select with no conditions and no where gets the numeric literal 1 added
            // to its conditions, so that list is never empty for such queries.
            rewritten.getRoot().getConditions().add(new LiteralExpression(new TypedValue(DataTypeKind.NUMBER, "1")));

        }
        return rewritten;
    }

    /**
     * Doubles each single quote, so o'neil becomes o''neil; null stays null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns without changes for a null query, body, parameter list or bindings. Bound literals
     * are matched to parameters by name when the query has neither offset nor limit, and by
     * position otherwise. Every bound value is built with the same date format spec.
     */
    public static void bindParameters(Query query, ParameterList params) {
        if (query == null || query.getBody() == null || params == null) {
            return;
        }
        DateFormatSpec dateFormatSpec = new DateFormatSpec("MM-dd-yyyy","MM-dd-yyyy", "HH:mm:ss");
        ArgumentList bindings = query.getBody().getBindings();
        if (bindings == null) {
            return;
        }
        Parameter p;
        if (query.getOffset() == null && query.getLimit() == null) {
            for (Object o : bindings) {
                LiteralExpression le = (LiteralExpression)o;
                // Literals that are not parameter markers are skipped, and so is a marker with no
                // parameter of that name, which stays unbound.
                if (!le.isBound()) continue;
                p = findParameterByName(params, le.getParamName());
                if (p == null) continue;
                le.setValue(new TypedValue(p.getType(), p.getValue(), dateFormatSpec));
            }
        } else {
            // The position i counts only bound literals that received a parameter. For example,
            // with three markers and two parameters, the first two get parameters 0 and 1, while
            // the third finds none and stays unbound.
            int i = 0;
            for (Object o : bindings) {
                LiteralExpression le = (LiteralExpression) o;
                if (!le.isBound()) continue;
                p = findParameterByIndex(params, i);
                if (p == null) continue;
                le.setValue(new TypedValue(p.getType(), p.getValue(), dateFormatSpec));
                i++;
            }
        }
    }

    private static Parameter findParameterByName(ParameterList all, String name) {
        for (int i = 0; i < all.size(); ++i) {
            Parameter p = all.get(i);
            if (p == null) continue;
            boolean skip1 = name.startsWith("@");
            String pname = p.getName();
            boolean skip2 = pname.startsWith("@");
            if (!StringUtils.regionMatches(name, skip1 ? 1 : 0, pname, skip2 ? 1 : 0)) continue;
            return p;
        }
        return null;
    }
    /**
     * A null list or an index at or past the end gives null, which the caller treats as no
     * parameter.
     */
    private static Parameter findParameterByIndex(ParameterList all, int index) {
		if (all != null && index < all.size()) {
			return all.get(index);
		}
		return null;
	}
    /**
     * Structural equality for three node kinds only. Column references match on column name alone,
     * ignoring the table qualifier. Function calls match on name, argument count and each argument
     * in order. Operator expressions match on left then right. Any other pair returns false,
     * including two equal literals or two nodes of different kinds. For example, MAX(a) and
     * MAX(t.a) match.
     */
    public static boolean isSameExpression(ExpressionNode thisExpr, ExpressionNode otherExpr)
    {
        boolean matched = true;
        if(thisExpr instanceof ColumnReference && otherExpr instanceof ColumnReference){
            ColumnReference colref1 = (ColumnReference)thisExpr;
            ColumnReference colref2 = (ColumnReference)otherExpr;
            if(!StringUtils.isEqual(colref1.getColumnName(),colref2.getColumnName()) ){
                matched = false;
            }
        }else if(thisExpr instanceof FunctionCall && otherExpr instanceof FunctionCall){
            FunctionCall func1 = (FunctionCall)thisExpr;
            FunctionCall func2 = (FunctionCall)otherExpr;
            if(!StringUtils.isEqual(func1.getName(),func2.getName())){
                matched = false;
            }
            if(func1.getArguments().size() != func2.getArguments().size()){
                matched = false;
            }else{
                int i=0;
                // The loop stops at the first argument that differs, and it never runs when the
                // names already differ.
                while(i<func1.getArguments().size() && matched){
                    ExpressionNode exp1 = (ExpressionNode) func1.getArguments().get(i);
                    ExpressionNode exp2 = (ExpressionNode) func2.getArguments().get(i);
                    matched = isSameExpression(exp1,exp2);
                    i++;
                }
            }
        }else if(thisExpr instanceof OperatorExpression && otherExpr instanceof OperatorExpression){
            OperatorExpression operEx1 = (OperatorExpression)thisExpr;
            OperatorExpression operEx2 = (OperatorExpression)otherExpr;
            matched = isSameExpression(operEx1.getLeft(),operEx2.getLeft());
            if(matched){
                matched = isSameExpression(operEx1.getRight(),operEx2.getRight());
            }
        }else {
            matched = false;
        }
        return matched;
    }

    /**
     * Removes SelectPlaceholder entries from the root select list, then appends one plain column
     * reference per metadata entry, in metadata order.
     */
    public static void replaceSelectColumns(ColumnInfo[] metadata, Query query) {
        for(int i=0;i<query.getRoot().getSelectList().size();i++){
            if(query.getRoot().getSelectList().get(i) instanceof SelectPlaceholder){
                query.getRoot().getSelectList().remove(i);
            }
        }
        for(int i=0;i<metadata.length;i++){
            ColumnReference columnRef = new ColumnReference(metadata[i].getColumnName());
            query.getRoot().getSelectList().add(columnRef);
        }
    }
    /**
     * Looks only at top-level entries of the select list. It returns true at the first function
     * call named MAX, MIN, AVG, MEDIAN, SUM or COUNT; an aggregate nested inside another
     * expression is not found.
     */
    public static boolean containsAggregate(ArgumentList<ResolveRequest> selectList){
        boolean hasAgg = false;
        Iterator iter = selectList.iterator();
        while(iter.hasNext()){
            ResolveRequest expr = (ResolveRequest)iter.next();
            if(expr instanceof FunctionCall){
                if(StringUtils.isEqual("MAX",expr.getName()) || StringUtils.isEqual("MIN",expr.getName()) ||
                        StringUtils.isEqual("AVG",expr.getName()) || StringUtils.isEqual("MEDIAN",expr.getName()) ||
                        StringUtils.isEqual("SUM",expr.getName()) || StringUtils.isEqual("COUNT",expr.getName())){
                    hasAgg = true;
                    break;
                }
            }

        }
        return hasAgg;
    }
    /**
     * Resolves the columns of the query to their internal ids.
     *
     * @param query The object used to process the query.
     * @param configProps The connection properties used to look up table and column metadata.
     */
    public static void resolveQueryColumns(Query query, ConfigProperties configProps) throws ConnectorException {
        // The root must be a SelectStatement. Both caches are new on each call, so column metadata
        // is loaded at most once per table per call.
        SelectStatement rootBlock = (SelectStatement) query.getRoot();
        Hashtable<String,ColumnCollection> columnTables = new Hashtable();
        Hashtable<String,String> aliasTables = new Hashtable();
        // At the top level the root block is also the local block; nested blocks keep this root
        // for qualifier lookups.
        resolveScope(rootBlock,rootBlock,configProps,columnTables,aliasTables);

    }
    /**
     * Each replacement is detected by a difference in hash code and written back at the same
     * position, so the block is changed in place. The table is resolved first because it fills
     * aliasTables, which column resolution needs to find each table's original name.
     */
    private static void resolveScope(QueryBlock rootBlock, QueryBlock localBlock, ConfigProperties configProps, Hashtable<String,ColumnCollection> columnTables, Hashtable<String,String> aliasTables)throws ConnectorException{
        TableRef origTable = localBlock.getTable();
        TableRef newTable = resolveTable(origTable,rootBlock,localBlock,configProps,columnTables,aliasTables);
        // resolveTable may already have set a new table on the block when its join clause changed;
        // this sets the renamed table as well.
        if(newTable.hashCode() != origTable.hashCode()){
            origTable = newTable;
            localBlock.setTable(origTable);
        }

        for(int i=0;i<localBlock.getSelectList().size();i++){
            ResolveRequest exp = (ResolveRequest) localBlock.getSelectList().get(i);
            if(exp instanceof WildcardColumn){
                //do nothing
            }
            else if(exp instanceof ColumnReference){
                // queryLevel true keeps the column's alias in the select list. A null result means
                // the column has no internal id, and the original reference stays.
                ColumnReference newColRef = resolveColumnRef((ColumnReference)exp,columnTables,configProps,origTable,true,rootBlock,aliasTables,localBlock);
                if(newColRef !=null){
                    localBlock.getSelectList().remove(i);
                    localBlock.getSelectList().add(i,newColRef);
                }
            }
            else if( exp instanceof FunctionCall){
                // Function arguments are replaced inside the call's own argument list, so the
                // select entry itself needs no replacement.
                resolveFunctionArgs((FunctionCall)exp,columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);

            }
            else if( exp instanceof NotCondition)
            {
                NotCondition notCondition = (NotCondition)exp;
                ExpressionNode newExp = resolveExpressionTree(notCondition,columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
                if(newExp!=null && newExp.hashCode()!=notCondition.hashCode()) {
                    localBlock.getSelectList().remove(i);
                    localBlock.getSelectList().add(i,(NotCondition)newExp);
                }
            }
        }

        if(localBlock.getWhere()!=null)
        {
            ExpressionNode newWhere = resolveExpressionTree((ExpressionNode)localBlock.getWhere(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            // The rewritten tree is stored back as a Criteria, so the resolved where clause must
            // still be one.
            if(newWhere.hashCode()!=localBlock.getWhere().hashCode()){
                localBlock.setWhere((Criteria)newWhere);
            }
        }

        if(localBlock instanceof SelectStatement){

            if(((SelectStatement)localBlock).getHaving()!=null){
                ExpressionNode newHaving = resolveExpressionTree((ExpressionNode)((SelectStatement)localBlock).getHaving(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
                if(newHaving.hashCode()!=((SelectStatement)localBlock).getHaving().hashCode()){
                    ((SelectStatement)localBlock).setHaving((Criteria)newHaving);
                }
            }
        }
        for(int i=0;i<localBlock.getConditions().size();i++)
        {
            ExpressionNode exp = resolveExpressionTree((ExpressionNode)localBlock.getConditions().get(i),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            if(exp.hashCode()!=((ExpressionNode)localBlock.getConditions().get(i)).hashCode()){
                localBlock.getConditions().remove(i);
                localBlock.getConditions().add(i,exp);
            }
        }

        for(int i=0;i<localBlock.getSortItems().size();i++){
            SortItem sortItem = (SortItem)localBlock.getSortItems().get(i);
            ExpressionNode exp = resolveExpressionTree(sortItem.getExpression(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            if(exp.hashCode()!=sortItem.getExpression().hashCode()){
                localBlock.getSortItems().remove(i);
                // The replacement sort item keeps the original direction, null ordering and
                // options; only its expression changes.
                localBlock.getSortItems().add(i,new SortItem(exp,sortItem.getDirection(),sortItem.getNullOrder(),sortItem.getOptions()));
            }
        }

        for(int i=0;i<localBlock.getJoins().size();i++){
            JoinClause join = (JoinClause)localBlock.getJoins().get(i);
            // Each explicit join gets its table mapped and its condition resolved, and is replaced
            // at the same index when either changed.
            JoinClause newJoin =  resolveJoinClause(join,rootBlock,localBlock,configProps,columnTables,aliasTables);
            if(newJoin.hashCode()!=join.hashCode()){
                localBlock.getJoins().remove(i);
                localBlock.getJoins().add(i,newJoin);
            }
        }

    }
    //maps a table to its SuiteQL name, or resolves it as a subquery
    private static TableRef resolveTable(TableRef tableRef, QueryBlock rootBlock,QueryBlock localBlock, ConfigProperties configProps, Hashtable<String,ColumnCollection> columnTables, Hashtable<String,String> aliasTables) throws ConnectorException{
        if(tableRef.getSubquery()==null)
        {
            try{
                // A plain table needs exactly one SuiteQL endpoint matching its catalog and name.
                // Zero or several matches, or any failure during the lookup, become the same
                // TableMetadata error.
                ServiceEndpoint[] endPoints = configProps.findEndpoints(tableRef.getCatalog(), "SuiteQL", tableRef.getName());
                if(endPoints.length==1)
                {
                    String newTableName = endPoints[0].findOption(EndpointKeys.NAME_KEY);
                    if (!StringUtils.isEmpty(newTableName))
                    {
                        // Maps the SuiteQL name back to the original name, so resolveColumnRef can
                        // load and cache columns under the name the metadata knows.
                        aliasTables.put(newTableName,tableRef.getName());
                        // The new reference keeps the alias, hints and options, so qualified
                        // columns that use the alias still resolve.
                        tableRef = new TableRef(tableRef.getCatalog(),tableRef.getSchema(),newTableName,tableRef.getAlias(),
                                tableRef.getJoinClause(),tableRef.getFlags(),tableRef.getSubquery(),tableRef.getHints(),
                                tableRef.getOptions());
                    }
                }
                else {
                    throw new ConnectorException("TableMetadata","Unable to find table information for table ["+tableRef.getName()+"].");
                }
            }catch(Exception e){
                throw new ConnectorException("TableMetadata","Unable to find table information for table ["+tableRef.getName()+"].");
            }
        }else{
            // A derived table is resolved as its own scope with the same root and shared caches;
            // the TableRef returned for it is the one passed in.
            resolveScope(rootBlock,tableRef.getSubquery(),configProps,columnTables,aliasTables);
        }
        // A join chained on the table reference is also resolved; when it changes, the rebuilt
        // reference is set on the local block right away.
        if(tableRef.getJoinClause()!=null){
            JoinClause newClause = resolveJoinClause(tableRef.getJoinClause(),rootBlock,localBlock,configProps,columnTables,aliasTables);
            if(newClause.hashCode()!=tableRef.getJoinClause().hashCode()){
                TableRef newTableRef = new TableRef(tableRef.getCatalog(),tableRef.getSchema(),tableRef.getName(),tableRef.getAlias(),
                        newClause,tableRef.getFlags(),tableRef.getSubquery(),tableRef.getHints(),
                        tableRef.getOptions());
                localBlock.setTable(newTableRef);
                tableRef = newTableRef;
            }
        }
        return tableRef;
    }
    /**
     * Mutates the function's argument list in place. Column arguments are resolved with queryLevel
     * false, so they lose any alias, and nested calls are reached through resolveExpressionTree.
     */
    private static void resolveFunctionArgs(FunctionCall functionExp, Hashtable<String,ColumnCollection> columnTables, ConfigProperties configProps, TableRef origTable, QueryBlock rootBlock, Hashtable<String,String> aliasTables, QueryBlock localBlock)throws ConnectorException{
        for(int i=0;i<functionExp.getArguments().size();i++){
            ExpressionNode arg = (ExpressionNode)functionExp.getArguments().get(i);
            if(arg instanceof ColumnReference){
                ColumnReference newColRef = resolveColumnRef((ColumnReference)arg,columnTables,configProps,origTable,false,rootBlock,aliasTables,localBlock);
                if(newColRef!=null){
                    functionExp.getArguments().remove(i);
                    functionExp.getArguments().add(i,newColRef);
                }
            }
            else{
                ExpressionNode newExp = resolveExpressionTree(arg,columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
                if(newExp!=null && newExp.hashCode()!=arg.hashCode()){
                    functionExp.getArguments().remove(i);
                    functionExp.getArguments().add(i,newExp);
                }
            }
        }
    }
    /**
     * Returns the same node when nothing changed and a new node otherwise, and callers detect a
     * change by comparing hash codes. Every OperatorExpression built here gets its right operand
     * before its left one.
     */
    private static ExpressionNode resolveExpressionTree(ExpressionNode expression, Hashtable<String,ColumnCollection> columnTables, ConfigProperties configProps, TableRef origTable, QueryBlock rootBlock, Hashtable<String,String> aliasTables, QueryBlock localBlock)throws ConnectorException{
        ExpressionNode newExp = expression;
        if(expression instanceof OperatorExpression){
            OperatorExpression operEx = (OperatorExpression)expression;
            ExpressionNode newLeft = null,newRight = null;
            if(operEx.getLeft() instanceof ColumnReference){
                ColumnReference newColRef = resolveColumnRef((ColumnReference)operEx.getLeft(),columnTables,configProps,origTable,false,rootBlock,aliasTables,localBlock);
                if(newColRef!=null){
                    // Only the left column is replaced at this point. The right operand is still
                    // the original, and the right-hand handling below may rebuild it.
                    newExp = new OperatorExpression(operEx.getOperator(),operEx.getRight(),newColRef);
                }else{
                    newLeft = operEx.getLeft();
                }
            }else{
                newLeft = resolveExpressionTree(operEx.getLeft(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            }

            if(operEx.getRight() instanceof ColumnReference){
                ColumnReference newColRef = resolveColumnRef((ColumnReference)operEx.getRight(),columnTables,configProps,origTable,false,rootBlock,aliasTables,localBlock);
                if(newColRef!=null){
                    // If the left side was not a column, newExp is still the original here, so its
                    // left operand is the unresolved one; the branch below substitutes newLeft.
                    newExp = new OperatorExpression(operEx.getOperator(),newColRef,((OperatorExpression)newExp).getLeft());
                }else{
                    newRight = operEx.getRight();
                }
            }else{
                newRight = resolveExpressionTree(operEx.getRight(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            }

            // Merges the two halves. For example, a non-column left resolved to L' with a column
            // right resolved to R' first yields (orig, R'), and this branch rebuilds it as (L',
            // R').
            if(newExp.hashCode()!=expression.hashCode() && newLeft!=null && newLeft.hashCode()!=((OperatorExpression)newExp).getLeft().hashCode()) {
                newExp = new OperatorExpression(operEx.getOperator(),((OperatorExpression)newExp).getRight(),newLeft);
            }
            else if(newExp.hashCode()!=expression.hashCode() && newRight!=null && newRight.hashCode()!=((OperatorExpression)newExp).getRight().hashCode()) {
                newExp = new OperatorExpression(operEx.getOperator(),newRight,((OperatorExpression)newExp).getLeft());
            }
            else if(newLeft!=null && newRight!=null && (operEx.getLeft().hashCode()!=newLeft.hashCode() || operEx.getRight().hashCode()!=newRight.hashCode())){
                newExp = new OperatorExpression(operEx.getOperator(),newRight,newLeft);
            }
        }
        else if(expression instanceof FunctionCall) {
            // The call is updated in place, so the same node is returned.
            resolveFunctionArgs((FunctionCall) expression, columnTables, configProps, origTable, rootBlock, aliasTables, localBlock);
        }
        else if(expression instanceof NotCondition){
            NotCondition notCondition = (NotCondition)expression;
            ExpressionNode innerExp = resolveExpressionTree(notCondition.getOperand(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            if(innerExp!=null && innerExp.hashCode()!=notCondition.hashCode()){
                // The rebuilt NOT requires the resolved operand to be an OperatorExpression.
                newExp = new NotCondition(notCondition.getOperator(),(OperatorExpression)innerExp);
            }
        }
        else if(expression instanceof ColumnReference){
            newExp = resolveColumnRef((ColumnReference)expression,columnTables,configProps,origTable,false,rootBlock,aliasTables,localBlock);
            // A column that cannot be resolved is kept as written instead of being returned as
            // null.
            if(newExp==null)newExp = expression;

        }
        else if(expression instanceof BooleanExpression){
            BooleanExpression binExp = ((BooleanExpression)expression);
            ExpressionNode newLeft = resolveExpressionTree(binExp.getLeft(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            ExpressionNode newRight = resolveExpressionTree(binExp.getRight(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            if(newLeft.hashCode()!=binExp.getLeft().hashCode() || newRight.hashCode()!=binExp.getRight().hashCode()){
                newExp = new BooleanExpression(newLeft,binExp.getOperator(),newRight);
            }
        }
        else if(expression instanceof UnaryExpression){
            UnaryExpression unaryExp = (UnaryExpression)expression;
            ExpressionNode unaryOper = resolveExpressionTree(unaryExp.getOperand(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            if(unaryOper.hashCode()!=unaryExp.hashCode())
                newExp = new UnaryExpression(unaryOper);
        }
        else if(expression instanceof ComparisonExpression){
            ComparisonExpression caseExp = (ComparisonExpression)expression;
            ExpressionNode newLeft = resolveExpressionTree(caseExp.getLeft(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            ExpressionNode newRight = resolveExpressionTree(caseExp.getRight(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            if(newLeft.hashCode()!=caseExp.getLeft().hashCode() || newRight.hashCode()!=caseExp.getRight().hashCode()){
                newExp = new ComparisonExpression(newLeft,caseExp.getOperator(),caseExp.getFlags(),newRight,caseExp.getExtra());
            }
        }
        else if(expression instanceof ListExpression){
            ListExpression listExp = (ListExpression)expression;
            ExpressionNode[] exprItems = listExp.getItems();
            // Resolved items are written back into the array returned by getItems, and the list
            // node itself is returned unchanged.
            for(int i=0;i<exprItems.length;i++){
                ExpressionNode newExpr = resolveExpressionTree(exprItems[i],columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
                if(newExpr.hashCode()!=exprItems[i].hashCode()){
                    exprItems[i] = newExpr;
                }
            }
        }
        else if(expression instanceof SubqueryExpression){
            SubqueryExpression subQueryExpr = (SubqueryExpression)expression;
            ExpressionNode newOper = resolveExpressionTree(subQueryExpr.getOperand(),columnTables,configProps,origTable,rootBlock,aliasTables,localBlock);
            // The subquery's block is resolved as its own scope with the shared caches; the
            // operand compared against it is resolved separately.
            if(subQueryExpr.getQuery() != null){
                resolveScope(rootBlock,subQueryExpr.getQuery(),configProps,columnTables,aliasTables);
            }

            if(newOper.hashCode()!=subQueryExpr.getOperand().hashCode()){
                newExp = new SubqueryExpression(newOper,subQueryExpr.getQuery(),subQueryExpr.getModifier(),subQueryExpr.getExtra());
            }
        }
        else if(expression instanceof QueryRef){
            QueryRef queryRef = (QueryRef)expression;
            // A QueryRef block is resolved with the root block as its root, while a SubqueryRef
            // passes the current block, so its qualifier lookups fall back to the enclosing block.
            resolveScope(rootBlock,queryRef.getQueryBlock(),configProps,columnTables,aliasTables);
        }
        else if(expression instanceof SubqueryRef){
            SubqueryRef subqueryRef = (SubqueryRef)expression;
            resolveScope(localBlock,subqueryRef.getQueryBlock(),configProps,columnTables,aliasTables);
        }
        return newExp;
    }
    /**
     * Returns null when the table is a derived table, the column is unknown, or it has no internal
     * id; callers then keep the original reference. A qualifier unknown to both the local and root
     * blocks leaves the table null, and that failure is reported as the ColumnInfo error below.
     */
    private static ColumnReference resolveColumnRef(ColumnReference colRef, Hashtable<String,ColumnCollection> columnTables, ConfigProperties configProps, TableRef origTable, boolean queryLevel, QueryBlock rootBlock, Hashtable<String,String> aliasTables, QueryBlock localBlock)throws ConnectorException{
        ColumnReference newColRef = null;
        ColumnCollection columnCol = null;
        try{
            String tableName = null;
            TableRef origTableRef = null;
            if(colRef.getTableRef()!=null){
                // A qualifier is first looked up in the current block, then in the root, so an
                // inner block can refer to outer tables.
                origTableRef = localBlock.lookupTable(colRef.getTableRef().getName());
                if(origTableRef==null){
                    origTableRef=rootBlock.lookupTable(colRef.getTableRef().getName());
                }
            }else{
                origTableRef = origTable;
            }
            if(origTableRef.getSubquery()==null){
                tableName = origTableRef.getName();
                // SuiteQL names recorded by resolveTable are mapped back to the original name;
                // other names are used as given.
                if(aliasTables.containsKey(tableName)){
                    tableName = aliasTables.get(tableName);
                }
                if(!columnTables.containsKey(tableName)){
                    // Columns are loaded with no catalog, the table's schema and the original
                    // name, then cached so later references to the same table skip the load.
                    columnCol = new ColumnCollection(configProps.loadColumns(null,origTableRef.getSchema(),tableName));
                    columnTables.put(tableName,columnCol);
                }else{
                    columnCol = columnTables.get(tableName);
                }
            }
        }catch(Exception e){
            if(e instanceof ConnectorException){
                throw (ConnectorException)e;
            }else{
                if(colRef.getTableRef()!=null){
                    throw new ConnectorException ("ColumnInfo", "Unable to resolve columns for the table ["+ colRef.getTableName() + "].");
                }else{
                    throw new ConnectorException ("ColumnInfo", "Unable to resolve columns for the table ["+ origTable.getName() + "].");
                }
            }
        }
        if(columnCol!=null && columnCol.containsColumn(colRef.getColumnName())){
            // The internal id comes from the column's attribute under
            // ColumnMetadataReader.internalIdKey; an empty id leaves the column unresolved.
            String internalId = columnCol.getColumn(colRef.getColumnName()).internalIdAttr(ColumnMetadataReader.internalIdKey);
            if(!StringUtils.isEmpty(internalId)){
                if(queryLevel){
                    // A select-level reference keeps its alias. In the root block with joins, a
                    // qualified reference's alias gets the table alias as a prefix, so table alias "t"
                    // with column alias "amount" becomes "t.amount".
                    if(localBlock.hashCode() == rootBlock.hashCode() && localBlock.getJoins().size()>0 && colRef.getTableRef()!=null){
                        newColRef = new ColumnReference(colRef.getTableRef(),internalId,colRef.getTableRef().getAlias()+"."+colRef.getAlias());
                    }else{
                        newColRef = new ColumnReference(colRef.getTableRef(),internalId,colRef.getAlias());
                    }
                }else{
                    // Outside the select list the resolved reference keeps its table qualifier but
                    // carries no alias.
                    newColRef = new ColumnReference(colRef.getTableRef(),internalId);
                }
            }
        }
        return newColRef;
    }
    private static JoinClause resolveJoinClause(JoinClause joinClause, QueryBlock rootBlock,QueryBlock localBlock, ConfigProperties configProps, Hashtable<String,ColumnCollection> columnTables, Hashtable<String,String> aliasTables) throws ConnectorException{

        TableRef origTableRef = joinClause.getTableRef();
        // The joined table is mapped through resolveTable, while the ON condition uses the
        // original joined reference as the default table for unqualified columns, so they resolve
        // against the joined table's metadata.
        TableRef newTableRef = resolveTable(origTableRef,rootBlock,localBlock,configProps,columnTables,aliasTables);
        ExpressionNode newCond = resolveExpressionTree(joinClause.getCondition(),columnTables,configProps,origTableRef,rootBlock,aliasTables,localBlock);
        // A new clause is built only when the table or the condition changed, keeping the join
        // type, modifiers and annotations.
        if(newCond.hashCode()!=joinClause.getCondition().hashCode() ||
                newTableRef.hashCode()!=origTableRef.hashCode()) {
            joinClause = new JoinClause(joinClause.getType(),newTableRef,(Criteria)newCond,joinClause.getModifiers(),joinClause.getAnnotations());
        }
        return joinClause;
    }
}
