package MivoVel;

//
// Returns the trigonometric cotangent of an angle specified in radians.
//
//  <remarks>COT(angle)</remarks>
//
public class CotFunction extends FunctionBase
{

    public CotFunction()
    {
        super("COT", 8, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext ctx, Object[] operands) throws Exception
    {
        checkArguments(operands);

        // A null operand gives a null result.
        if (isNull(operands[0]))
        {
            return null;
        }

        double num = converter.toDouble(operands[0], 0.0);

        // At 0, sin is exactly 0.0, so the result is 1.0 / 0.0 = Infinity rather than an
        // exception.
        return createResult(Math.cos(num) / Math.sin(num));
    }
}
