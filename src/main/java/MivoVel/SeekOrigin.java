package MivoVel;

/**
 * Where a seek offset is counted from.
 */
public enum SeekOrigin {
    BEGIN, CURRENT, END
}
