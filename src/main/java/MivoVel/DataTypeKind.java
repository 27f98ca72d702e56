package MivoVel;

/**
 * Kind of a literal value.
 */
public enum DataTypeKind {
    NULL, STRING, NUMBER, BOOLEAN
}
