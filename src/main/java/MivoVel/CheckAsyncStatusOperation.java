package MivoVel;

/**
 * SOAP checkAsyncStatus of the job "jobid": its row (jobid, status, percentcompleted,
 * estremainingduration).
 */
public class CheckAsyncStatusOperation extends ParsedSoapOperation {
  @Override
  protected String operationName() {
    return "checkAsyncStatus";
  }

  @Override
  protected String body(ConfigSource params) {
    return element("platformMsgs:jobId", params.get("jobid"));
  }

  @Override
  protected String[] recordPaths(ConfigSource params) {
    return new String[] {"asyncstatusresult"};
  }
}
