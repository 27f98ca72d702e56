/*
 * Accessor interface for an HTTP exchange: method, scheme, path and query, status and reason,
 * headers, cookies, parameters, and the body as text or a stream. It also reaches files,
 * attachments and errors. Lookups that can match several entries return arrays, and require may
 * throw ConnectorException.
 */
package MivoVel;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseAccessor
{
	boolean isActive();
	boolean hasParameter(String key);
	String getUser();
	String[] listKeys();
	String getParameter(String key);
	String getPath();
	String[] listHeaders();
	String getHeader(String header);
	String getMethod();
	String getScheme();
	String getQuery();
	String getCookie(String cookie);
	String[] listParameters();
	int getStatusCode();
	String getReason();
	String getContentType();
	String getCharset();
	String[] getHeaders(String header);
	String readBody() throws IOException;
	InputStream openStream() throws IOException;
	String getPathParameter(String key);
	String[] listFiles();
	String[] getValues(String key);
	String getFirstValue(String key);
	String getFileName(String field);
	String[] listAttachments();
	String[] listErrors();
	String getSource();
	String getTarget();
	void require(String value) throws ConnectorException;
}
