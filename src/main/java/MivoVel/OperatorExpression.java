package MivoVel;

/**
 * A binary operator node: arithmetic and concatenation (OperatorType), and the base of the
 * comparison and AND/OR nodes. The constructor takes the right operand before the left.
 */
public class OperatorExpression extends Criteria {

    private final Object operator;
    private final ExpressionNode left;
    private final ExpressionNode right;

    public OperatorExpression(Object operator, ExpressionNode right, ExpressionNode left) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Object getOperator() {
        return operator;
    }

    public ExpressionNode getLeft() {
        return left;
    }

    public ExpressionNode getRight() {
        return right;
    }

    @Override
    public String toString() {
        return operand(left) + " " + operator + " " + operand(right);
    }

    /** An operand in parentheses unless it binds tighter, or is a like AND/OR chain. */
    private String operand(ExpressionNode node) {
        boolean chain = this instanceof BooleanExpression && node instanceof BooleanExpression && ((OperatorExpression)node).operator == operator;
        return chain ? node.toString() : wrap(node);
    }
}
