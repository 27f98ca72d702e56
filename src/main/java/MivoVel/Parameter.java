package MivoVel;

/**
 * A statement parameter: name (null for a positional one), java.sql.Types code and value.
 */
public class Parameter {

    private final String name;
    private final int type;
    private final Object value;

    public Parameter(String name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
