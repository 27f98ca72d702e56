/*
 * The five join kinds a JoinClause carries and prints by name.
 */
package MivoVel;

public enum JoinType {
    INNER, LEFT, RIGHT, FULL, CROSS
}
