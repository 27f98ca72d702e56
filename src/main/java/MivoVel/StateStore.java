package MivoVel;

/**
 * The state a statement keeps between its pages, such as the search id and page count ("pageobj").
 */
public class StateStore extends QueryStateStore {
}
