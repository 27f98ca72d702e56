package MivoVel;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One SuiteQL REST request (url, httpmethod, postdata and headers from the parameters), signed
 * for the connection. Each item at repeatpath becomes a row; the page's count, hasMore and
 * offset are kept. An error reply is raised with the detail and code at the fault paths.
 */
public class SuiteQlResponse implements RecordListener {
  private boolean hasMore;
  private int count;
  private int offset;

  @Override
  public void execute(ConnectionContext context) {
    ConfigSource params = context.getParams();
    String method = StringUtils.valueOrDefault(params.get("httpmethod"), "GET");
    Map<String, String> headers = new LinkedHashMap<String, String>();
    for (int i = 0; i < params.count("header:name"); i++) {
      headers.put(params.getValue("header:name", i), params.getValue("header:value", i));
    }
    headers.put("Content-Type", "application/json");
    String authorization = SuiteQlUtil.buildAuthorizationHeader(context, params, method);
    if (!StringUtils.isEmpty(authorization)) {
      headers.put("Authorization", authorization);
    }
    String text;
    int status;
    try {
      String post = params.get("postdata");
      ResourceStream http = new ResourceStream(method, params.get("url"), headers, post == null ? null : post.getBytes(StandardCharsets.UTF_8),
          context.getMetadata());
      text = http.getText();
      status = http.getStatus();
      if (status >= 400) {
        fail(params, text, status + " " + http.getReason());
      }
    } catch (ConnectorException e) {
      throw e;
    } catch (Exception e) {
      throw new ConnectorException("HTTP", StringUtils.getMessage(e), e);
    }
    ConfigSource page = read(text, "/json", new ConnectionContext(new ConfigSource())).get(0);
    hasMore = StringUtils.toBoolean(page.get("hasMore"), false);
    count = StringUtils.parseInt(page.get("count"), 0);
    offset = StringUtils.parseInt(page.get("offset"), 0);
    read(text, params.get("repeatpath"), context);
  }

  private static List<ConfigSource> read(String json, String repeatPath, ConnectionContext context) {
    JsonRowReader reader = new JsonRowReader(context);
    reader.setRepeatElement(repeatPath);
    reader.parseDocument(json);
    return context.getRows();
  }

  /** The error of a reply: "code: detail" from the first fault paths that hold text. */
  private static void fail(ConfigSource params, String text, String statusLine) {
    ConfigSource reply;
    try {
      reply = read(text, "/json", new ConnectionContext(new ConfigSource())).get(0);
    } catch (Exception e) {
      throw new ConnectorException("HTTP", "HTTP protocol error. " + statusLine + ".");
    }
    String detail = find(reply, params, "faultstringpath");
    String code = find(reply, params, "faultcodepath");
    if (StringUtils.isEmpty(detail)) {
      throw new ConnectorException("HTTP", "HTTP protocol error. " + statusLine + ".");
    }
    throw new ConnectorException(StringUtils.isEmpty(code) ? "NetSuite" : code, StringUtils.isEmpty(code) ? detail : code + ": " + detail);
  }

  /** The value at the first of the paths that has one; /json/a/[n]/b is value n of a/b. */
  private static String find(ConfigSource reply, ConfigSource params, String pathName) {
    for (int i = 0; i < params.count(pathName); i++) {
      String path = params.getValue(pathName, i).substring("/json/".length());
      java.util.regex.Matcher index = java.util.regex.Pattern.compile("/\\[(\\d+)\\]").matcher(path);
      int n = index.find() ? Integer.parseInt(index.group(1)) - 1 : 0;
      String value = reply.getValue(path.replaceAll("/\\[\\d+\\]", ""), n);
      if (!StringUtils.isEmpty(value)) {
        return value;
      }
    }
    return null;
  }

  public boolean hasMore() {
    return hasMore;
  }

  public int getCount() {
    return count;
  }

  public int getOffset() {
    return offset;
  }
}
