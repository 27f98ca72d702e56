/*
 * Builds the SOAP add body for a fileCabinet:File record from the name, folderid, content and
 * localfile parameters, and names writeresponse as the path of its result.
 */
package MivoVel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * SOAP add of a File record named "name" in the folder "folderid", its content the base64 text
 * "content" or the file "localfile". The row of its writeResponse (baseref_internalid ...).
 */
public class UploadFileOperation extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "add";
  }

  @Override
  protected String body(ConfigSource params) {
    String content = params.get("content");
    String file = params.get("localfile");
    try {
      // Given content wins; localfile is read and Base64-encoded only when content is empty.
      if (StringUtils.isEmpty(content) && !StringUtils.isEmpty(file)) {
        content = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(file)));
      }
    } catch (Exception e) {
      // Any failure while reading the file surfaces as a ConnectorException.
      throw new ConnectorException("UploadFile", StringUtils.getMessage(e), e);
    }
    // Without a name, the file name of localfile is used ("/tmp/a.pdf" gives "a.pdf"); with
    // neither, the name stays as given.
    String name = StringUtils.isEmpty(params.get("name")) && file != null ? Paths.get(file).getFileName().toString() : params.get("name");
    // A missing nsversion falls back to VERSION_TAG in the namespace.
    String version = StringUtils.valueOrDefault(params.get("nsversion"), NetsuiteConstants.VERSION_TAG);
    return "<platformMsgs:record xsi:type=\"fileCabinet:File\" xmlns:fileCabinet=\"urn:filecabinet_" + version
        + ".documents.webservices.netsuite.com\">" + element("fileCabinet:name", name)
        + reference("fileCabinet:folder", "RecordRef", params.get("folderid"), null)
        + element("fileCabinet:content", content) + "</platformMsgs:record>";
  }

  @Override
  protected String writeResponsePath() {
    return "writeresponse";
  }
}
