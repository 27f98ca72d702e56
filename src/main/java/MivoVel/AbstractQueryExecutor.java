/*
 * Runs a SELECT by having the subclass build a plan, resolving the stored query against a
 * QueryTree wrapping that plan, and passing the result to the subclass's executeQuery. findEntry
 * and isUsable let subclasses look up function calls in the resolver given at construction and
 * reject unsupported ones.
 */
package MivoVel;

public abstract class AbstractQueryExecutor {
	private FunctionResolver context;
	private SelectStatement query;

	protected AbstractQueryExecutor(SelectStatement query, FunctionResolver context) {
		this.context = context;
		this.query = query;
	}
	
	protected abstract Scope buildPlan(SelectStatement query) throws Exception;

	protected abstract QueryResult executeQuery(ExecutionContext context, SelectStatement query, boolean limited) throws Exception;

	protected FunctionDefinition findEntry(ExpressionNode expr) throws Exception {
		FunctionDefinition entry = null;

		if (expr instanceof FunctionCall && ((entry = context.findFunction((FunctionCall)expr)) != null) && entry.isResolved()) {
			return entry;
		}		
		return null;
	}

	protected boolean isUsable(FunctionDefinition op) {
		return op != null && op.isSupported() && !(op instanceof UnsupportedFunction);
	}
	
	public QueryResult execute(ExecutionContext context) throws Exception {
		Scope plan = buildPlan(query);
		if (plan == null) {
			return null;
		}
	
		// A null plan makes execute return null without running anything; otherwise the query
		// always runs with limited set to true.
		return executeQuery(context, context.resolve(query, new QueryTree(plan)), true);
	}	
};
