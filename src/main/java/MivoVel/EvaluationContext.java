/*
 * Evaluates a parsed SQL expression tree against one row map, recursing through evaluate for
 * operands and function arguments. Column values and COUNT totals are read straight from the row.
 * Other calls pass through the shared rewrite rules and then the FunctionResolver. Conditions use
 * SQL three-valued logic with null as unknown, and compare covers IS, IN, LIKE and the
 * ValueComparator operators.
 */
package MivoVel;

import java.util.Map;

/**
 * Evaluates expressions over one row: columns by name ignoring case ("alias.column" first when
 * qualified), literals and bound parameters, function calls through the resolver after the rewrite
 * rules, and conditions to TRUE, FALSE or null (unknown).
 */
public class EvaluationContext {

    /**
     * Shared by every instance; all IN, LIKE and ordering tests go through it.
     */
    private static final ValueComparator comparator = new ValueComparator();
    private final FunctionResolver functions;
    /**
     * Lookups lower-case the column name and the COUNT alias but never the stored keys, so keys
     * must already be lower case.
     */
    private final Map<String, Object> row;

    public EvaluationContext(FunctionResolver functions, Map<String, Object> row) {
        this.functions = functions;
        this.row = row;
    }

    public Object evaluate(ExpressionNode node) throws Exception {
        if (node == null) {
            return null;
        } else if (node instanceof LiteralExpression) {
            return literal(node.getValue());
        } else if (node instanceof ColumnReference) {
            ColumnReference column = (ColumnReference)node;
            String qualified = (column.getTableAlias() + "." + column.getColumnName()).toLowerCase();
            // Uses containsKey, not a null check, so a column present with a null value returns
            // null instead of falling back to the bare name or failing.
            if (row.containsKey(qualified)) return row.get(qualified);
            if (row.containsKey(column.getColumnName().toLowerCase())) return row.get(column.getColumnName().toLowerCase());
            throw new ConnectorException("SqlException", ErrorFactory.create("Invalid column name '{0}'.", new Object[] {column.getColumnName()}));
        } else if (node instanceof FunctionCall) {
            // Rules run in array order and each sees the node the previous one produced; the
            // result must still be a FunctionCall for the cast below.
            for (RewriteRule rule : FunctionResolver.REWRITE_RULES) {
                if (rule.matches(node)) node = rule.rewrite(node);
            }
            FunctionCall call = (FunctionCall)node;
            // COUNT is not computed here: its total is read from the row under the call's
            // lower-cased alias, so an unaliased call reads key "count", and stored text "7"
            // becomes Integer 7.
            if (call.getName().equalsIgnoreCase("COUNT")) {
                Object count = row.get(call.getAlias().toLowerCase());
                return count == null ? null : Integer.valueOf(count.toString());
            }
            // Every argument is evaluated first, left to right, so even CASE receives all its
            // branches already computed.
            Object[] args = new Object[call.getArguments().size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = evaluate(call.getArguments().get(i));
            }
            return ((FunctionBase)functions.findFunction(call)).evaluate(this, args);
        } else if (node instanceof NotCondition) {
            Boolean value = truth(((NotCondition)node).getOperand());
            return value == null ? null : !value;
        } else if (node instanceof BooleanExpression) {
            BooleanExpression bool = (BooleanExpression)node;
            Boolean left = truth(bool.getLeft());
            // The flag is the value that does not decide the result (TRUE for AND, FALSE for OR),
            // so a left side that differs from it returns at once without evaluating the right.
            boolean and = bool.getOperator() == LogicalOperator.And;
            if (left != null && left != and) return left;
            Boolean right = truth(bool.getRight());
            // A deciding right side wins even when the left is unknown; otherwise any unknown
            // gives null. E.g. AND of null and FALSE gives FALSE, AND of null and TRUE gives null.
            return right != null && right != and ? right : left == null || right == null ? null : and;
        } else if (node instanceof ComparisonExpression) {
            return compare((ComparisonExpression)node);
        }
        throw new ConnectorException("SqlException", "The expression is not supported: " + node);
    }

    private Boolean truth(ExpressionNode node) throws Exception {
        Object value = evaluate(node);
        // Null stays null (unknown); any other value is judged by its text.
        return value == null ? null : StringUtils.toBoolean(value.toString(), false);
    }

    private Boolean compare(ComparisonExpression comparison) throws Exception {
        ComparisonOperator op = comparison.getOperator();
        Object left = evaluate(comparison.getLeft());
        // Tested before the null check, so IS NULL and IS NOT NULL always give TRUE or FALSE, and
        // the right side is never evaluated.
        if (op == ComparisonOperator.IS || op == ComparisonOperator.IS_NOT) {
            return (left == null) == (op == ComparisonOperator.IS);
        }
        if (left == null) {
            return null;
        }
        // The first equal item decides (TRUE for IN, FALSE for NOT IN); with no match, a null item
        // makes the result unknown. E.g. 2 IN (1, NULL) is null, while 2 NOT IN (1, 3) is TRUE.
        if (op == ComparisonOperator.IN || op == ComparisonOperator.NOT_IN) {
            Boolean found = false;
            for (ExpressionNode item : ((ListExpression)comparison.getRight()).getItems()) {
                Object value = evaluate(item);
                if (value == null) {
                    found = null;
                } else if (comparator.matches(left, value, ComparisonOperator.EQUAL)) {
                    return op == ComparisonOperator.IN;
                }
            }
            return found == null ? null : op == ComparisonOperator.NOT_IN;
        }
        Object right = evaluate(comparison.getRight());
        if (right == null) {
            return null;
        }
        if (op == ComparisonOperator.LIKE) {
            // The escape comes from the extra node; evaluate returns null when it is absent, so a
            // LIKE without ESCAPE passes a null escape.
            return comparator.like(ValueConverter.asString(left, ""), right.toString(), (String)evaluate(comparison.getExtra()));
        }
        return comparator.matches(left, right, op);
    }

    /** A literal's value: text, a Boolean, an Integer, Long or Double for a number, or a bound parameter's object. */
    static Object literal(TypedValue value) {
        if (value == null || value.getKind() == DataTypeKind.NULL) return null;
        // Any raw value that is not text skips the conversion below.
        if (!(value.getRawValue() instanceof String)) return value.getRawValue();
        String text = value.toString();
        switch (value.getKind()) {
            case BOOLEAN: return value.evaluate(false);
            case NUMBER:
                // The java.sql type picks the class: "42" gives Integer 42 for INTEGER, Long 42
                // for BIGINT and Double 42.0 otherwise; text out of Integer or Long range throws
                // NumberFormatException.
                if (value.getDataType() == java.sql.Types.INTEGER) return Integer.valueOf(text);
                // The (Object) cast keeps the conditional from promoting the Long to a Double.
                return value.getDataType() == java.sql.Types.BIGINT ? (Object)Long.valueOf(text) : Double.valueOf(text);
            default: return text;
        }
    }
}
