package MivoVel;

/**
 * The statement or table whose rows a result reads, by name.
 */
public interface ResultSource {
  String getName();
}
