package MivoVel;

import java.nio.charset.StandardCharsets;

/**
 * OCTET_LENGTH(x): the number of bytes of x, text counted in UTF-8; null for null. LENGTH is
 * rewritten to it (OctetLengthFunction).
 */
public class ByteLengthFunction extends FunctionBase {

    public ByteLengthFunction() {
        super("OCTET_LENGTH", 4, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) {
            return null;
        }
        return args[0] instanceof byte[] ? ((byte[])args[0]).length : ValueConverter.asString(args[0], "").getBytes(StandardCharsets.UTF_8).length;
    }
}
