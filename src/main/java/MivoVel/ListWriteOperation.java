package MivoVel;

import java.util.Vector;

/**
 * A write of records (addList, updateList, upsertList, deleteList, their async forms, attach, add):
 * the "record" values, or the "baseref" values for deletes, go in the body. Each writeResponse
 * gives a row with baseref_internalid, baseref_externalid, baseref_type and baseref_issuccess, and
 * with pusherrors its errormessage and errorcode values; an async write gives the job's row
 * (jobid, status, percentcompleted, estremainingduration).
 */
public abstract class ListWriteOperation extends ParsedSoapOperation {
  /** The path of the writeResponse elements below the response element. */
  protected String writeResponsePath() {
    return "writeresponselist/writeresponse";
  }

  /** The parameters whose values are the body's items. */
  protected String[] items() {
    return new String[] {"record"};
  }

  private boolean isAsync() {
    return operationName().startsWith("async");
  }

  @Override
  protected String body(ConfigSource params) {
    StringBuilder sb = new StringBuilder();
    for (String item : items()) {
      sb.append(values(params, item));
    }
    return sb.toString();
  }

  @Override
  protected String[] recordPaths(ConfigSource params) {
    return new String[] {isAsync() ? "asyncstatusresult" : writeResponsePath() + "/baseref"};
  }

  @Override
  protected void configure(SearchResponseParser parser, String root) {
    if (!isAsync()) {
      Vector<String> writeResponses = new Vector<String>();
      writeResponses.add(root + writeResponsePath());
      parser.setRecordPaths(writeResponses);
      parser.setSuccessPath(root + writeResponsePath() + "/status");
    }
  }
}
