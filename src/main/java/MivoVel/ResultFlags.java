package MivoVel;

/**
 * Flags of a result: read one page only (1), or with paging turned off (2).
 */
public class ResultFlags {
  public static final int SINGLE_PAGE = 1;
  public static final int PAGING_DISABLED = 2;

  public static boolean isSinglePage(int flags) {
    return (flags & SINGLE_PAGE) != 0;
  }

  public static boolean isPagingDisabled(int flags) {
    return (flags & PAGING_DISABLED) != 0;
  }
}
