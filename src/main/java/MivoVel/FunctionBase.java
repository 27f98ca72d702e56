package MivoVel;

import java.sql.Types;

/**
 * A SQL function the driver evaluates itself: its name, java.sql.Types result type and argument
 * count. A function over text arguments (a ScalarFunction) gets its arguments as strings.
 */
public abstract class FunctionBase implements FunctionDefinition {

    protected final ValueConverter converter = new ValueConverter();
    private final String name;
    private final int returnType;
    private final int minArgs;
    private final int maxArgs;

    protected FunctionBase(String name, int returnType, int minArgs, int maxArgs) {
        this.name = name;
        this.returnType = returnType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    /** Named after the class (TimeFromPartsFunction: TIMEFROMPARTS), text result, any arguments. */
    protected FunctionBase() {
        this(null, Types.VARCHAR, 0, 255);
    }

    public String getName() {
        return name != null ? name : getClass().getSimpleName().replace("Function", "").toUpperCase();
    }

    public Object evaluate(EvaluationContext context, Object[] arguments) throws Exception {
        String[] args = new String[arguments.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = ValueConverter.asString(arguments[i], null);
        }
        return ((ScalarFunction)this).evaluate(args);
    }

    /** The result column: the return type under the function's name. */
    public Expression inferType(Expression[] arguments) throws Exception {
        return new TypedExpression(new ColumnDefinition(-1, "", "", "", "", getName(), getName(), returnType, 0, 0, 0,
                isNullable() ? 1 : 0, false, false, false, true, true, false, false, null, null, null), null);
    }

    public boolean isNullable() {
        return true;
    }

    public boolean isResolved() {
        return true;
    }

    public boolean isSupported() {
        return true;
    }

    protected void checkArguments(Object[] arguments) {
        if (arguments.length < minArgs || arguments.length > maxArgs) {
            throw ErrorFactory.create(getName(), "The function {0} takes from {1} to {2} arguments.", getName(), minArgs, maxArgs);
        }
    }

    protected void validateArgs(Object[] arguments) {
        checkArguments(arguments);
    }

    protected boolean isNull(Object value) {
        return value == null;
    }

    protected Object createResult(double value) {
        return value;
    }
}
