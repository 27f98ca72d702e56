package MivoVel;

/**
 * Calculates the square of a number.
 */
public class SquareFunction extends FunctionBase
{
    public SquareFunction()
    {
        super("SQUARE", 8, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] dblargs) throws Exception
    {
        checkArguments(dblargs);

        // a null parameter yields a null result
        if (isNull(dblargs[0]))
        {
            return null;
        }

        // A value that does not convert falls back to 0.0, giving 0. The result is returned as a
        // boxed Double.
        double d = converter.toDouble(dblargs[0], 0.0);
        return d * d; 
    }

}
