/*
 * Represents the negation of one ExpressionNode and prints it with a leading minus.
 */
package MivoVel;

/**
 * Arithmetic negation: -x.
 */
public class UnaryExpression extends ExpressionNode {

    private final ExpressionNode operand;

    public UnaryExpression(ExpressionNode operand) {
        this.operand = operand;
    }

    public ExpressionNode getOperand() {
        return operand;
    }

    @Override
    public String toString() {
        // A nested negation prints as -(-x), never --x.
        return "-" + (operand instanceof UnaryExpression ? "(" + operand + ")" : wrap(operand));
    }
}
