/*
 * Holds a named call with its argument nodes, an optional alias, a DISTINCT flag and the planner's
 * resolved signature, and prints itself back as SQL.
 */
package MivoVel;

/**
 * A function call. CASE is a call named CASE with the arguments [test or null, when1, then1, ...,
 * else if any].
 */
public class FunctionCall extends ExpressionNode {

    private final String name;
    private final ArgumentList<ExpressionNode> arguments;
    /**
     * Set from package code; in this class it only adds DISTINCT to the printed text.
     */
    boolean distinct;
    FunctionInfo info;

    public FunctionCall(String name, String alias, ArgumentList<ExpressionNode> arguments) {
        this.name = name;
        this.alias = alias;
        this.arguments = arguments;
    }

    @Override
    public String getName() {
        return name;
    }

    public ArgumentList<ExpressionNode> getArguments() {
        return arguments;
    }

    /** The signature the planner resolved, or null. */
    public FunctionInfo getFunctionInfo() {
        return info;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if ("CASE".equalsIgnoreCase(name)) {
            sb.append("CASE");
            // Slot 0 is the optional test, then WHEN/THEN pairs; an even count means a trailing
            // ELSE. E.g. [x, 1, 'a', 'b'] prints CASE x WHEN 1 THEN 'a' ELSE 'b' END.
            int n = arguments.size();
            if (arguments.get(0) != null) sb.append(' ').append(arguments.get(0));
            for (int i = 1; i + 1 < n; i += 2) sb.append(" WHEN ").append(arguments.get(i)).append(" THEN ").append(arguments.get(i + 1));
            if (n % 2 == 0) sb.append(" ELSE ").append(arguments.get(n - 1));
            return sb.append(" END").toString();
        }
        sb.append(name).append(distinct ? "(DISTINCT " : "(");
        for (int i = 0; i < arguments.size(); i++) sb.append(i > 0 ? ", " : "").append(arguments.get(i));
        return sb.append(')').toString();
    }
}
