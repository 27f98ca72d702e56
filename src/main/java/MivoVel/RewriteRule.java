package MivoVel;

/**
 * Replaces a matching parse-tree node before the query is planned.
 */
public interface RewriteRule {

    ExpressionNode rewrite(ExpressionNode context) throws Exception;

    boolean matches(ExpressionNode context);
}
