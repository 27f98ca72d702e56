package MivoVel;

/**
 * A condition: the root of a WHERE, HAVING or ON clause.
 */
public abstract class Criteria extends ExpressionNode {
}
