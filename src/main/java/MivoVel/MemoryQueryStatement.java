/*
 * Statement that, after the base checks, refuses memory-only use when the server lacks the
 * capability, and opens by planning a SELECT over the data source's metadata name, then creating a
 * session store for tableName from that plan.
 */
package MivoVel;

class MemoryQueryStatement extends AbstractStatement {
	@Override
	protected void validate() throws Exception {
		super.validate();
		// 128 is the capability flag checked for in-memory queries.
		if (memoryOnly && !server.supports(128))
			throw ErrorFactory.create("MemoryQueryStatement", "The provider does not allow the \"{0}\" operation.", new Object[] {"MEMORYQUERY"});
	}
	
	@Override
	protected SessionStore open() throws Exception {
		Planner planner = server.getPlanner(false);
		plan = planner.plan(new PlanRequest(new QueryTree(dataSource.getMetadata().getName(), null, RequestType.SELECT), 1));
		return planner.createStore(plan, tableName, 0);		
	}	
}
