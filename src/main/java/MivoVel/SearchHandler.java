package MivoVel;

/**
 * SearchOperation under the name the posting summary uses.
 */
public class SearchHandler extends SearchOperation {
}
