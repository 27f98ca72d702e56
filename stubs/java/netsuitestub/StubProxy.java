// Stand-in for NetSuite's account hosts (<account>.suitetalk.api.netsuite.com and the like), used by the tests:
// an HTTPS proxy on a loopback port that answers CONNECT to any host (asking for Basic or Digest credentials when
// told to) and ends the tunnel in its own TLS server, whose self-signed certificate keytool makes at start. That
// server answers SOAP and the WSDL/XSDs as the stand-in does, SuiteQL by running the query in H2, and the OAuth 2.0
// token endpoint. A plain-HTTP request to the proxy goes on to the stand-in's own server.
package netsuitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubProxy {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final String REALM = "netsuite-stand-in";
    private final StubStore store;
    private final HttpsServer tls;
    private final ServerSocket proxy;
    private final String certificate;
    private final int plain;
    private final Map<String, StubStore.Login> accessTokens = new ConcurrentHashMap<>();
    private volatile String scheme;
    private volatile String user;
    private volatile String password;
    private volatile String nonce = UUID.randomUUID().toString();

    StubProxy(StubStore store, HttpHandler soap, HttpHandler schema, int plain) throws Exception {
        this.store = store;
        this.plain = plain;
        Path dir = Files.createTempDirectory("nsproxy");
        Path keys = dir.resolve("stub.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=*.netsuite.com",
                "-ext", "SAN=dns:*.netsuite.com,dns:*.api.netsuite.com,dns:*.suitetalk.api.netsuite.com,dns:*.restlets.api.netsuite.com",
                "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            ks.load(in, PASSWORD);
        }
        Files.delete(keys);
        Files.delete(dir);
        certificate = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(ks.getCertificate("stub").getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(context));
        tls.createContext("/services/", soap);
        tls.createContext("/wsdl/", schema);
        tls.createContext("/xsd/", schema);
        tls.createContext("/services/rest/query/v1/suiteql", this::suiteql);
        tls.createContext("/services/rest/auth/oauth2/v1/token", this::token);
        tls.createContext("/app/site/hosting/restlet.nl", this::restlet);
        tls.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "stand-in proxy");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return proxy.getLocalPort();
    }

    /** The TLS server's certificate, PEM-encoded. */
    String certificate() {
        return certificate;
    }

    /** Makes the proxy ask for credentials: scheme BASIC or DIGEST, null for none. */
    void requireAuth(String scheme, String user, String password) {
        this.user = user;
        this.password = password;
        this.scheme = scheme;
    }

    void stop() throws IOException {
        proxy.close();
        tls.stop(0);
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread t = new Thread(() -> tunnel(client), "stand-in tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * CONNECT host:port [credentials] gives 200 and a tunnel to the TLS server, whatever the host; a plain-HTTP
     * request (its absolute URI) goes as it came to the stand-in's own server.
     */
    private void tunnel(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder(line(in)).append("\r\n");
            String[] request = head.toString().trim().split(" ");
            String credentials = null;
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                head.append(h).append("\r\n");
                if (h.toLowerCase().startsWith("proxy-authorization:")) {
                    credentials = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            OutputStream out = client.getOutputStream();
            boolean connect = "CONNECT".equals(request[0]);
            if (request.length < 3 || !connect && !request[1].startsWith("http://")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            if (!authorized(credentials, request[0], request[1])) {
                String challenge = "DIGEST".equals(scheme) ? "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\""
                        : "Basic realm=\"" + REALM + "\"";
                out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: " + challenge
                        + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), connect ? tls.getAddress().getPort() : plain)) {
                if (connect) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    server.getOutputStream().write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                }
                out.flush();
                Thread up = new Thread(() -> pipe(client, server));
                up.setDaemon(true);
                up.start();
                pipe(server, client);
                up.join();
            }
        } catch (Exception e) {
            // The client went away.
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // Either side closed.
        }
    }

    private boolean authorized(String credentials, String method, String uri) throws Exception {
        if (scheme == null) {
            return true;
        }
        if (credentials == null) {
            return false;
        }
        if ("BASIC".equals(scheme)) {
            return credentials.equals("Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        if (!credentials.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(credentials);
        while (m.find()) {
            f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(method + ":" + uri);
        String expected = md5(ha1 + ":" + nonce + ":" + f.get("nc") + ":" + f.get("cnonce") + ":auth:" + ha2);
        return user.equals(f.get("username")) && nonce.equals(f.get("nonce")) && uri.equals(f.get("uri")) && expected.equals(f.get("response"));
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n' && c >= 0; ) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.US_ASCII);
    }

    /** The user a Bearer access token was issued to, or null. */
    StubStore.Login bearer(String authorization) {
        return authorization == null || !authorization.startsWith("Bearer ") ? null : accessTokens.get(authorization.substring(7).trim());
    }

    /** Whether an OAuth 1.0a header is signed (HMAC-SHA256) with the secrets of its consumer and token. */
    private boolean signed(HttpExchange ex, String authorization) {
        if (authorization == null || !authorization.startsWith("OAuth ")) {
            return false;
        }
        try {
            TreeMap<String, String> params = new TreeMap<>();
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
            while (m.find()) {
                params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
            String signature = params.remove("oauth_signature");
            params.remove("realm");
            Object[] token = store.tokenSecrets(params.get("oauth_consumer_key"), params.get("oauth_token"));
            // oauth_nonce and oauth_timestamp are used only to build the signature, and any values
            // pass. NetSuite refuses a nonce it has already seen and a timestamp too far from its
            // clock.
            if (token == null || signature == null || !"HMAC-SHA256".equals(params.get("oauth_signature_method"))) {
                return false;
            }
            for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            StringBuilder base = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                base.append(base.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            String text = ex.getRequestMethod() + "&" + encode("https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath())
                    + "&" + encode(base.toString());
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((encode((String) token[1]) + "&" + encode((String) token[0])).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return MessageDigest.isEqual(Base64.getEncoder().encode(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))),
                    signature.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * POST /services/rest/auth/oauth2/v1/token: the client's id and secret in Basic credentials, then
     * grant_type authorization_code (code) or refresh_token (refresh_token); the reply holds a new access token.
     */
    private void token(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String basic = ex.getRequestHeaders().getFirst("Authorization");
            String[] client = basic == null || !basic.startsWith("Basic ") ? new String[2]
                    : new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            String grant = form.get("grant_type");
            String column = "refresh_token".equals(grant) ? "refresh_token" : "authorization_code".equals(grant) ? "code" : null;
            // An authorization code can be redeemed as often as it is sent, because nothing marks
            // it as used. NetSuite accepts a code only once, as OAuth 2.0 requires.
            Object[] row = column == null ? null : store.oauth2(client[0], client.length > 1 ? client[1] : null, column,
                    form.get("refresh_token".equals(grant) ? "refresh_token" : "code"));
            if (row == null) {
                send(ex, 400, "{\"error\":\"invalid_grant\"}");
                return;
            }
            String access = UUID.randomUUID().toString().replace("-", "");
            // The access token stays valid until the proxy stops, because nothing ever removes it
            // from accessTokens. The reply reports an expires_in of 3600 but nothing enforces it,
            // whereas NetSuite rejects the token once that hour has passed.
            accessTokens.put(access, new StubStore.Login((String) row[0], (Integer) row[1], (String) row[2], (Integer) row[3]));
            send(ex, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + row[4]
                    + "\",\"expires_in\":\"3600\",\"token_type\":\"bearer\"}");
        } catch (SQLException e) {
            send(ex, 500, "{\"error\":\"server_error\"}");
        }
    }

    /**
     * POST /services/rest/query/v1/suiteql?limit=&offset= with {"q":"..."} and a Bearer token: the query runs in
     * H2, and one page of it comes back as items with count, hasMore, offset and totalResults.
     */
    private void suiteql(HttpExchange ex) throws IOException {
        try (ex) {
            String authorization = ex.getRequestHeaders().getFirst("Authorization");
            if (bearer(authorization) == null && !signed(ex, authorization)) {
                send(ex, 401, error("Unauthorized", "INVALID_LOGIN", "Invalid login attempt."));
                return;
            }
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            // Any limit is taken as given. NetSuite allows at most 1000 rows in a SuiteQL page.
            int limit = Integer.parseInt(query.getOrDefault("limit", "1000"));
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher q = Pattern.compile("\"q\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
            if (!q.find()) {
                send(ex, 400, error("Bad Request", "INVALID_PARAMETER", "The request body must hold the query as q."));
                return;
            }
            String sql = q.group(1).replace("\\\"", "\"").replace("\\/", "/").replace("\\n", "\n").replace("\\\\", "\\");
            // a date literal in the account's date format, MM-DD-YYYY, reads as that date
            sql = sql.replaceAll("'(\\d\\d)-(\\d\\d)-(\\d{4})'", "'$3-$1-$2'");
            String page;
            try {
                page = page(sql, limit, offset);
            } catch (SQLException e) {
                send(ex, 400, error("Bad Request", "INVALID_PARAMETER", "Invalid search query. Detailed unprocessed description follows. "
                        + e.getMessage().split("\n")[0]));
                return;
            }
            send(ex, 200, page);
        }
    }

    /** One page of the query's rows, as SuiteQL answers: null columns are left out of an item. */
    private String page(String sql, int limit, int offset) throws SQLException {
        synchronized (store) {
            int total;
            // The query runs as H2 SQL. SuiteQL syntax or functions that H2 lacks fail here with a
            // 400, and syntax that only H2 knows passes, although NetSuite would refuse it.
            try (PreparedStatement st = store.connection().prepareStatement("SELECT COUNT(*) FROM (" + sql + ")")) {
                ResultSet rs = st.executeQuery();
                rs.next();
                total = rs.getInt(1);
            }
            StringBuilder items = new StringBuilder();
            int count = 0;
            try (PreparedStatement st = store.connection().prepareStatement("SELECT * FROM (" + sql + ") LIMIT ? OFFSET ?")) {
                st.setInt(1, limit);
                st.setInt(2, offset);
                ResultSet rs = st.executeQuery();
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    items.append(count++ == 0 ? "" : ",").append("{\"links\":[]");
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String v = rs.getString(i);
                        if (v != null) {
                            items.append(",\"").append(md.getColumnLabel(i).toLowerCase()).append("\":\"").append(json(v)).append('"');
                        }
                    }
                    items.append('}');
                }
            }
            return "{\"links\":[],\"count\":" + count + ",\"hasMore\":" + (offset + count < total) + ",\"items\":[" + items
                    + "],\"offset\":" + offset + ",\"totalResults\":" + total + "}";
        }
    }

    /**
     * GET /app/site/hosting/restlet.nl?script=&amp;deploy=&amp;index=&amp;searchid=: the RESTlet of the
     * restlet table, a page of 1000 rows of its saved search's query with the search's columns
     * (name, label, type as SuiteScript names them); an unknown one is an error.
     */
    private void restlet(HttpExchange ex) throws IOException {
        try (ex) {
            String authorization = ex.getRequestHeaders().getFirst("Authorization");
            if (bearer(authorization) == null && !signed(ex, authorization)) {
                send(ex, 401, "{\"error\":{\"code\":\"INVALID_LOGIN_ATTEMPT\",\"message\":\"Invalid login attempt.\"}}");
                return;
            }
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            synchronized (store) {
                PreparedStatement st = store.connection().prepareStatement("SELECT query FROM restlet WHERE script = ? AND deploy = ? AND searchId = ?");
                st.setString(1, query.get("script"));
                st.setString(2, query.get("deploy"));
                st.setString(3, query.get("searchid"));
                ResultSet search = st.executeQuery();
                if (!search.next()) {
                    send(ex, 400, "{\"error\":{\"code\":\"SSS_INVALID_SCRIPTLET_ID\",\"message\":\"That Suitelet is invalid, disabled, or no longer exists.\"}}");
                    return;
                }
                try (PreparedStatement page = store.connection().prepareStatement("SELECT * FROM (" + search.getString(1) + ") LIMIT 1000 OFFSET ?")) {
                    page.setInt(1, 1000 * Integer.parseInt(query.getOrDefault("index", "0")));
                    ResultSet rs = page.executeQuery();
                    ResultSetMetaData md = rs.getMetaData();
                    StringBuilder json = new StringBuilder("{\"columns\":[");
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String type = switch (md.getColumnType(i)) {
                            case Types.INTEGER, Types.BIGINT -> "integer";
                            case Types.BOOLEAN -> "checkbox";
                            case Types.DATE -> "date";
                            case Types.TIMESTAMP -> "datetime";
                            case Types.DECIMAL, Types.NUMERIC -> "currency";
                            default -> "text";
                        };
                        json.append(i > 1 ? "," : "").append("{\"name\":\"").append(md.getColumnLabel(i).toLowerCase()).append("\",\"label\":\"")
                                .append(json(md.getColumnLabel(i).replace('_', ' '))).append("\",\"type\":\"").append(type).append("\"}");
                    }
                    json.append("],\"rows\":[");
                    for (int n = 0; rs.next(); n++) {
                        json.append(n > 0 ? ",{" : "{");
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            json.append(i > 1 ? "," : "").append('"').append(md.getColumnLabel(i).toLowerCase()).append("\":")
                                    .append(rs.getString(i) == null ? "null" : "\"" + json(rs.getString(i)) + "\"");
                        }
                        json.append('}');
                    }
                    send(ex, 200, json.append("]}").toString());
                }
            }
        } catch (SQLException e) {
            send(ex, 500, "{\"error\":{\"code\":\"UNEXPECTED_ERROR\",\"message\":\"" + json(e.getMessage()) + "\"}}");
        }
    }

    private static String error(String title, String code, String detail) {
        return "{\"type\":\"https://www.rfc-editor.org/rfc/rfc9110.html\",\"title\":\"" + json(title) + "\",\"o:errorDetails\":[{\"detail\":\""
                + json(detail) + "\",\"o:errorCode\":\"" + code + "\"}]}";
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
