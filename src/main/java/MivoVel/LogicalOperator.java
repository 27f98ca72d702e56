package MivoVel;

/**
 * AND / OR of conditions, and the NOT of a NotCondition.
 */
public enum LogicalOperator {
    And, Or, Not;

    @Override
    public String toString() {
        return name().toUpperCase();
    }
}
