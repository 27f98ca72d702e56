package MivoVel;

import java.util.HashMap;
import java.util.Map;

/**
 * The functions the driver evaluates itself, by upper-case name, and the rules that rewrite calls
 * before they are resolved (LENGTH becomes OCTET_LENGTH). Any other name resolves to an
 * UnsupportedFunction.
 */
public class FunctionResolver {

    static final RewriteRule[] REWRITE_RULES = {new OctetLengthFunction()};
    private final Map<String, FunctionBase> functions = new HashMap<>();

    public FunctionResolver() {
        for (FunctionBase function : new FunctionBase[] {new CaseFunction(), new CotFunction(), new SquareFunction(),
                new PatIndexFunction(), new TimeFromPartsFunction(), new ByteLengthFunction()}) {
            functions.put(function.getName(), function);
        }
    }

    public FunctionDefinition findFunction(FunctionCall call) {
        FunctionBase function = functions.get(call.getName().toUpperCase());
        return function != null ? function : new UnsupportedFunction();
    }
}
