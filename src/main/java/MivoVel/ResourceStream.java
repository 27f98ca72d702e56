/*
 * Sends one HTTP/1.1 request over a plain socket and keeps the status, reason, headers and body it
 * reads back. URL schemes other than http and https are read whole through java.net.URL. The
 * constructor does all the work: it opens a socket to the server or to the proxy, tunnels https
 * with CONNECT and wraps the tunnel in TLS through secure, and then exchange writes the request
 * and reads the response into the fields. A 407 from the proxy under DIGEST gets one more pass
 * with a Digest header built from the challenge. After construction the getters only read the
 * stored response, and the socket is already closed.
 */
package MivoVel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * One HTTP(S) request and its response, the transport of every SOAP, REST, OAuth and schema
 * request. The connection's settings route it through ProxyServer:ProxyPort (CONNECT for https)
 * with ProxyAuthScheme BASIC or DIGEST (ProxyUser, ProxyPassword), and an https server must show
 * the certificate SSLServerCert gives (PEM text, a file, or * for any) for its host name.
 */
public class ResourceStream {
    /**
     * The last status read. It is 0 before any response and also after a CONNECT that got 200,
     * which the constructor takes to mean the tunnel is open.
     */
    private int status;
    private String reason = "";
    /**
     * Response headers keyed by lower-case name, each holding its values in arrival order, so
     * header lookups ignore case.
     */
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    private byte[] data = new byte[0];
    private final String url;

    /**
     * A plain GET with no extra headers and no body, for example for a schema or WSDL at the
     * locator's location.
     */
    public ResourceStream(ResourceLocator locator) throws IOException {
        this("GET", locator.getLocation(), new LinkedHashMap<String, String>(), null, locator.getProperties());
    }

    public ResourceStream(String method, String url, Map<String, String> requestHeaders, byte[] body, ConfigProperties settings) throws IOException {
        this.url = url;
        URI uri = URI.create(url);
        // Schemes such as file or jar are read in full through URL. They have no status line, so
        // 200 is set by hand.
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            try (InputStream in = new URL(url).openStream()) {
                data = in.readAllBytes();
            }
            status = 200;
            return;
        }
        boolean tls = "https".equalsIgnoreCase(uri.getScheme());
        String host = uri.getHost();
        int port = uri.getPort() > 0 ? uri.getPort() : tls ? 443 : 80;
        String target = (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
            + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        String proxy = setting(settings, "ProxyServer");
        // Timeout is given in seconds and becomes milliseconds for both connect and read; for
        // example, 30 gives 30000. A value of 0 means no limit to Socket.
        int timeout = StringUtils.parseInt(setting(settings, "Timeout"), 0) * 1000;
        Map<String, String> sent = new LinkedHashMap<String, String>(requestHeaders);
        sent.put("Host", uri.getPort() > 0 ? host + ":" + port : host);
        if (body != null) {
            sent.put("Content-Length", String.valueOf(body.length));
        }
        // Connection: close makes the server end the response by closing. The read-to-end branch
        // of exchange relies on this when there is neither Content-Length nor chunking.
        sent.put("Connection", "close");
        DigestAuth digest = null;
        // There are at most two passes. The second happens only after a 407 with a Digest
        // challenge, and a 407 on that pass throws.
        for (int attempt = 0; ; attempt++) {
            // Each pass needs a fresh socket, because the previous one was closed in the finally
            // block.
            Socket socket = new Socket();
            socket.setSoTimeout(timeout);
            String proxyAuth = null;
            if (StringUtils.isEmpty(proxy)) {
                socket.connect(new InetSocketAddress(host, port), timeout);
            } else {
                socket.connect(new InetSocketAddress(proxy, StringUtils.parseInt(setting(settings, "ProxyPort"), 80)), timeout);
                // For https the proxy authenticates the CONNECT to host:port. For http it
                // authenticates the request itself, so the digest covers the method and the
                // absolute URL.
                proxyAuth = proxyAuthorization(settings, digest, tls ? "CONNECT" : method, tls ? host + ":" + port : url, body);
                if (!tls) {
                    // Plain http through a proxy sends the absolute URL as the request target, as
                    // HTTP proxies expect.
                    target = url;
                }
            }
            try {
                if (tls && !StringUtils.isEmpty(proxy)) {
                    Map<String, String> connect = new LinkedHashMap<String, String>();
                    connect.put("Host", host + ":" + port);
                    exchange(socket, "CONNECT", host + ":" + port, connect, proxyAuth, null, true);
                    // Cleared so that the proxy credentials are not sent on to the origin server
                    // inside the tunnel.
                    proxyAuth = null;
                }
                // For https the request goes out only if the CONNECT left status 0. A 407 or any
                // other CONNECT status skips it, and the 407 check below handles it.
                if (tls && status == 0 || !tls) {
                    if (tls) {
                        // socket now refers to the TLS socket, which was created with autoClose,
                        // so the finally block closes both it and the underlying connection.
                        socket = secure(socket, host, port, setting(settings, "SSLServerCert"));
                    }
                    exchange(socket, method, target, sent, proxyAuth, body, false);
                }
            } finally {
                socket.close();
            }
            // Any status other than 407, including other 4xx and 5xx codes, ends the constructor;
            // getBody raises an error for those later.
            if (status != 407) {
                return;
            }
            String challenge = header("Proxy-Authenticate");
            // This throws unless it is the first pass, ProxyAuthScheme is DIGEST and the proxy
            // sent a challenge. BASIC credentials get no second try.
            if (attempt > 0 || digest != null || challenge == null || !"DIGEST".equalsIgnoreCase(setting(settings, "ProxyAuthScheme"))) {
                throw new ConnectorException("HTTP", "Proxy authentication failed: HTTP 407 " + reason + " from the proxy " + proxy + ".");
            }
            digest = new DigestAuth();
            digest.setCredentials(StringUtils.valueOrDefault(setting(settings, "ProxyUser"), ""), StringUtils.valueOrDefault(setting(settings, "ProxyPassword"), ""));
            digest.parseChallenge(challenge);
        }
    }

    private static String setting(ConfigProperties settings, String name) {
        return settings == null ? null : settings.getProperty(name);
    }

    /** The Proxy-Authorization value: Basic credentials, or Digest ones once a challenge came. */
    private static String proxyAuthorization(ConfigProperties settings, DigestAuth digest, String method, String uri, byte[] body) {
        // ProxyAuthScheme defaults to BASIC. With no ProxyUser, no header is sent under any
        // scheme.
        String scheme = StringUtils.valueOrDefault(setting(settings, "ProxyAuthScheme"), "BASIC");
        String user = setting(settings, "ProxyUser");
        if (StringUtils.isEmpty(user)) {
            return null;
        }
        if ("BASIC".equalsIgnoreCase(scheme)) {
            String pair = user + ":" + StringUtils.valueOrDefault(setting(settings, "ProxyPassword"), "");
            // For example, user a with password b gives Basic YTpi.
            return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
        }
        if (digest == null) {
            // Under DIGEST the first request goes out without this header, so that the proxy
            // replies 407 with the challenge used on the second pass.
            return null;
        }
        // A CONNECT carries no body, so none is passed to the digest.
        digest.setRequest(method, uri, "CONNECT".equals(method) ? null : body);
        return digest.buildHeader();
    }

    /**
     * Writes one request and reads the status line, headers and body (none after a successful
     * CONNECT). A successful CONNECT leaves status 0.
     */
    private void exchange(Socket socket, String method, String target, Map<String, String> sent, String proxyAuth, byte[] body, boolean connect) throws IOException {
        StringBuilder head = new StringBuilder(method + " " + target + " HTTP/1.1\r\n");
        for (Map.Entry<String, String> h : sent.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        if (proxyAuth != null) {
            head.append("Proxy-Authorization: ").append(proxyAuth).append("\r\n");
        }
        OutputStream out = socket.getOutputStream();
        // The head is written as ISO-8859-1, one byte per char, which matches how line reads the
        // response back.
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            out.write(body);
        }
        out.flush();
        InputStream in = socket.getInputStream();
        // The split stops at three parts so a reason containing spaces stays whole; for example,
        // HTTP/1.1 407 Proxy Authentication Required gives status 407 and the full reason.
        String[] statusLine = line(in).split(" ", 3);
        if (statusLine.length < 2) {
            throw new IOException("No HTTP response from " + target);
        }
        status = Integer.parseInt(statusLine[1]);
        reason = statusLine.length > 2 ? statusLine[2] : "";
        // Cleared so that a retry's headers replace those of the 407 before it.
        headers.clear();
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            headers.computeIfAbsent(h.substring(0, colon).trim().toLowerCase(), k -> new ArrayList<String>()).add(h.substring(colon + 1).trim());
        }
        // After a 200 to CONNECT the stream belongs to the tunnel, so nothing more is read from it
        // here.
        if (connect && status == 200) {
            status = 0;
            return;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(header("Transfer-Encoding"))) {
            // Each chunk-size line is hex with any ;extension dropped, so 1a means 26 bytes. The
            // trailing line(in) step consumes the CRLF after each chunk, and a size of 0 ends the
            // loop.
            for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                buf.write(in.readNBytes(size));
            }
        } else if (header("Content-Length") != null) {
            buf.write(in.readNBytes(Integer.parseInt(header("Content-Length"))));
        } else if (!"HEAD".equals(method)) {
            in.transferTo(buf);
        }
        data = buf.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads bytes up to \n and drops \r, so both CRLF and bare LF lines work. At end of stream
        // it returns what it has, possibly an empty string, which ends the header loop.
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                break;
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** TLS over the socket; the certificate must be SSLServerCert's and name the host. */
    private static Socket secure(Socket socket, String host, int port, String serverCert) throws IOException {
        try {
            TrustManager trust;
            // With no SSLServerCert the JVM's default trust store decides, since init with a null
            // KeyStore loads the defaults.
            if (StringUtils.isEmpty(serverCert)) {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((java.security.KeyStore) null);
                trust = factory.getTrustManagers()[0];
            } else {
                trust = new PinnedTrust(serverCert);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {trust}, null);
            // Layers TLS over the socket that is already connected, directly or through the
            // tunnel. host is passed for the handshake, and autoClose ties the closing of the two
            // sockets together.
            SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, true);
            ssl.startHandshake();
            // The leaf certificate is the first one in the peer chain.
            X509Certificate cert = (X509Certificate) ssl.getSession().getPeerCertificates()[0];
            if (!"*".equals(serverCert) && !matchesHost(cert, host)) {
                ssl.close();
                throw new ConnectorException("SSL", "The server certificate does not match the host name " + host + ": " + cert.getSubjectX500Principal().getName());
            }
            return ssl;
        } catch (ConnectorException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectorException("SSL", "The server certificate was not accepted for " + host + ": " + StringUtils.getMessage(e), e);
        }
    }

    /** TlsUtil's rules: the subject alternative names (DNS and IP entries), else the first CN. */
    static boolean matchesHost(X509Certificate cert, String host) throws CertificateException {
        Collection<List<?>> names = cert.getSubjectAlternativeNames();
        if (names == null) {
            return TlsUtil.matchesCommonName(cert.getSubjectX500Principal().getName(), host);
        }
        StringBuilder san = new StringBuilder();
        for (List<?> name : names) {
            // Each entry is a list holding the name type and its value. Type 2 is a DNS name and
            // type 7 an IP address; other types are ignored.
            int type = (Integer) name.get(0);
            if (type == 2 || type == 7) {
                san.append(san.length() == 0 ? "" : ", ").append(type == 2 ? "DNS:" : "IP:").append(name.get(1));
            }
        }
        return TlsUtil.matchesSubjectAltName(san.toString(), host);
    }

    /** Accepts exactly the certificates SSLServerCert gives, or any for *. */
    private static class PinnedTrust implements X509TrustManager {
        private final Collection<? extends java.security.cert.Certificate> accepted;

        PinnedTrust(String serverCert) throws Exception {
            if ("*".equals(serverCert)) {
                accepted = null;
                return;
            }
            // Text containing a PEM BEGIN line is treated as the certificate itself. Anything else
            // is taken as a file path and read.
            byte[] pem = serverCert.contains("-----BEGIN") ? serverCert.getBytes(StandardCharsets.US_ASCII) : Files.readAllBytes(Path.of(serverCert));
            // generateCertificates reads every certificate in the text, so more than one can be
            // accepted.
            accepted = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(pem));
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Only the leaf, chain[0], is compared, using Certificate.equals, which compares
            // encoded forms. A null accepted set stands for *.
            if (accepted != null && !accepted.contains(chain[0])) {
                throw new CertificateException("The certificate " + chain[0].getSubjectX500Principal().getName() + " is not the one SSLServerCert gives.");
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("Client certificates are not checked.");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    /** The first value of a response header, or null. */
    public String header(String name) {
        List<String> values = headers.get(name.toLowerCase());
        return values == null ? null : values.get(0);
    }

    public List<String> getHeaders(String name) {
        // A missing header gives a new empty list, not a view into the stored map.
        return headers.getOrDefault(name.toLowerCase(), new ArrayList<String>());
    }

    /** The response body, whatever the status. */
    public String getText() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The response body; an HTTP error status throws. */
    public InputStream getBody() throws IOException {
        if (status >= 400) {
            throw new IOException("HTTP " + status + " " + reason + " from " + url);
        }
        return new ByteArrayInputStream(data);
    }

    /** The charset named by the Content-Type header, or UTF-8. */
    public String getCharset() {
        String type = header("Content-Type");
        int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        // Takes the text after charset= up to the next ;, with quotes removed; for example,
        // text/xml; charset="utf-8" gives utf-8.
        return at < 0 ? "UTF-8" : type.substring(at + 8).replace("\"", "").split(";")[0].trim();
    }

    /**
     * There is nothing to release here: the socket was closed in the constructor and the body is
     * held in memory.
     */
    public void close() {
    }

    public void dispose() {
        close();
    }
}
