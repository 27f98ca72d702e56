package MivoVel;

/**
 * Rows read page by page, each later page asked for by a continuation token.
 */
public interface PagedResult {
  String getNextToken() throws Exception;

  /** Whether another page is to be read. */
  boolean hasMore() throws Exception;

  void close() throws Exception;

  /** Queues the token of a page to read. */
  void pushToken(String pageToken);
}
