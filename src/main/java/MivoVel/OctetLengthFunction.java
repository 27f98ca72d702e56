/*
 * Turns a one-argument LENGTH call into an OCTET_LENGTH call with the same arguments, passing the
 * original alias, or LENGTH when there is none.
 */
package MivoVel;

/**
 * Rewrites the one-argument LENGTH function as OCTET_LENGTH.
 */
final class OctetLengthFunction implements RewriteRule {
	
    private static final String LENGTH_NAME = "LENGTH";

	@Override
	public ExpressionNode rewrite(ExpressionNode context) throws Exception {
		// The cast assumes matches accepted this node first; any other node type throws
		// ClassCastException.
		FunctionCall nxfn = (FunctionCall) context;
		FunctionCall result = null;

        if (nxfn.hasAlias()) {
        	result = new FunctionCall("OCTET_LENGTH", nxfn.getAlias(), nxfn.getArguments());
        } else {
        	result = new FunctionCall("OCTET_LENGTH", LENGTH_NAME, nxfn.getArguments());
        }
		
		return result;
	}

	@Override
	public boolean matches(ExpressionNode context) {
		if (!(context instanceof FunctionCall)) {
			return false;
		}
		
		FunctionCall nxfn = (FunctionCall) context;
		
		// The name check ignores case, so length also matches; calls with any other argument count
		// are left unchanged.
		return StringUtil.equalsIgnoreCase(LENGTH_NAME, nxfn.getName()) && 1 == nxfn.getArguments().size();
	}

}
