package MivoVel;

/**
 * The log lines of a paged result: a page read (detail) and the result closed (information).
 */
public class ResultSetLog {
  public static void pageFetched(Logger log, String nextToken, int count, long time) {
    log.log(3, "Read a page of " + count + " rows" + (nextToken == null ? "; no more pages." : "; next page " + nextToken + "."));
  }

  public static void closed(Logger log, String name, int pages, int rowCount, long openedAt) {
    log.log(2, "Closed the result of " + name + ": " + rowCount + " rows in " + (System.currentTimeMillis() - openedAt) + " ms.");
  }
}
