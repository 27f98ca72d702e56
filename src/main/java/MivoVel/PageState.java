package MivoVel;

/**
 * Where a paged search stands: its search id and its number of pages.
 */
public class PageState {
  public String searchId;
  public int totalPages;
}
