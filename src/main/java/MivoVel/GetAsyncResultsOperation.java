package MivoVel;

/**
 * SOAP getAsyncResult of the job "jobid", page "pageindex" (default 1): a row for each record the
 * job wrote, as a list write gives.
 */
public class GetAsyncResultsOperation extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "getAsyncResult";
  }

  @Override
  protected String body(ConfigSource params) {
    return element("platformMsgs:jobId", params.get("jobid"))
        + element("platformMsgs:pageIndex", StringUtils.valueOrDefault(params.get("pageindex"), "1"));
  }

  @Override
  protected String writeResponsePath() {
    return "asyncresult/writeresponselist/writeresponse";
  }
}
