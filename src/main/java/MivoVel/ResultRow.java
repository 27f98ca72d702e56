package MivoVel;

/**
 * A row of a result, its values by column name.
 */
public class ResultRow extends ConfigSource {
}
