package MivoVel;

/**
 * Tells the statement which page to fetch next; null when there is none.
 */
public class PageProvider {
  private String nextPage;

  public void setNextPage(String page) {
    nextPage = page;
  }

  public void setPageIndex(String page) {
    setNextPage(page);
  }

  public void setPageMode(String page) {
    setNextPage(page);
  }

  public void trigger(String page) {
    setNextPage(page);
  }

  /** The page asked for since the last call, or null; asking clears it. */
  public String takeNextPage() {
    String page = nextPage;
    nextPage = null;
    return page;
  }
}
