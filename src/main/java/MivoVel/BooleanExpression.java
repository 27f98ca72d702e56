/*
 * Combines two condition nodes with a logical operator; getOperator narrows the operator held by
 * the superclass to LogicalOperator with a cast.
 */
package MivoVel;

/**
 * AND / OR of two conditions.
 */
public class BooleanExpression extends OperatorExpression {

    public BooleanExpression(ExpressionNode left, LogicalOperator operator, ExpressionNode right) {
        super(operator, right, left);
    }

    @Override
    public LogicalOperator getOperator() {
        return (LogicalOperator)super.getOperator();
    }
}
