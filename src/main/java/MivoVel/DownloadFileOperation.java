package MivoVel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import org.w3c.dom.Element;

/**
 * SOAP get of the File record "internalid": one row with its fields (name, content in base64,
 * filetype ...); with "localfile", the content is also written to that file.
 */
public class DownloadFileOperation extends SoapOperation {
  @Override
  protected String operationName() {
    return "get";
  }

  @Override
  protected String body(ConfigSource params) {
    return ParsedSoapOperation.reference("platformMsgs:baseRef", "RecordRef", params.get("internalid"), "file");
  }

  @Override
  protected void readResponse(ConnectionContext context, Element response) {
    Element read = child(response, "readResponse");
    Element record = child(read, "record");
    if (record == null) {
      throw new ConnectorException("DownloadFile", read.getTextContent().trim());
    }
    writeFields(context, record, "");
    context.set("internalid", record.getAttribute("internalId"));
    String file = context.getParams().get("localfile");
    try {
      if (!StringUtils.isEmpty(file)) {
        Files.write(Paths.get(file), Base64.getMimeDecoder().decode(StringUtils.valueOrDefault(context.getCurrentRow().get("content"), "")));
      }
    } catch (Exception e) {
      throw new ConnectorException("DownloadFile", StringUtils.getMessage(e), e);
    }
    context.commit();
  }
}
