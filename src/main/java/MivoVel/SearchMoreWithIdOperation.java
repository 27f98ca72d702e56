package MivoVel;

/**
 * SOAP searchMoreWithId: page "pageindex" of the search "searchid", read like a search.
 */
public class SearchMoreWithIdOperation extends SearchOperation {
  @Override
  protected String operationName() {
    return "searchMoreWithId";
  }

  @Override
  protected String operation(ConfigSource params, String messages) {
    return "<platformMsgs:searchMoreWithId>" + element("platformMsgs:searchId", params.get("searchid"))
        + element("platformMsgs:pageIndex", params.get("pageindex")) + "</platformMsgs:searchMoreWithId>";
  }
}
