/*
 * Represents a NOT over one expression node, keeping the operator as given and printing the
 * operand in parentheses.
 */
package MivoVel;

/**
 * NOT of a condition.
 */
public class NotCondition extends Criteria {

    private final Object operator;
    private final ExpressionNode operand;

    public NotCondition(Object operator, ExpressionNode operand) {
        this.operator = operator;
        this.operand = operand;
    }

    public Object getOperator() {
        return operator;
    }

    public ExpressionNode getOperand() {
        return operand;
    }

    @Override
    public String toString() {
        // The stored operator is not printed, so an operand a = 1 gives NOT (a = 1).
        return "NOT (" + operand + ")";
    }
}
