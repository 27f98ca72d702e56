// Stand-in for NetSuite's SuiteTalk web service, used by the tests and the README's start:
// a SOAP 1.1 server on a loopback port answering from the account held in StubStore, and serving its WSDL and XSDs.
package netsuitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class NetSuiteStub {
    public static final String DEFAULT_DATA = "stubs/data/netsuite.sql";
    /** The WSDL and its XSDs, written for version 2020_2 and named as the driver's metadata cache names them. */
    public static final String SCHEMAS = "stubs/data/wsdl";
    private static final Pattern SCHEMA_PATH = Pattern.compile("/(?:wsdl|xsd/(\\w+))/v(\\d{4}_\\d)_0/([\\w.]+)");
    private static final Pattern VERSION = Pattern.compile("urn:messages_(\\w+)\\.platform");
    private static final Pattern SESSION = Pattern.compile("(?:^|[;,]\\s*)JSESSIONID=([^;,\\s]+)");

    private final HttpServer server;
    private final StubStore store;
    private final Records records;
    private final AtomicLong requests = new AtomicLong();
    private final StubProxy proxy;

    private NetSuiteStub(int port, String dataFile) throws Exception {
        store = new StubStore(dataFile);
        records = new Records(store.connection());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/", this::handle);
        server.createContext("/wsdl/", this::schema);
        server.createContext("/xsd/", this::schema);
        server.start();
        proxy = new StubProxy(store, this::handle, this::schema, port());
    }

    /** Starts the stand-in on a loopback port (0 picks a free one) with the default seed data. */
    public static NetSuiteStub start(int port) throws Exception {
        return start(port, DEFAULT_DATA);
    }

    public static NetSuiteStub start(int port, String dataFile) throws Exception {
        return new NetSuiteStub(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public StubStore store() {
        return store;
    }

    /** The HTTPS proxy port: CONNECT to any host reaches the stand-in's TLS server. */
    public int proxyPort() {
        return proxy.port();
    }

    /** The TLS server's self-signed certificate, PEM-encoded. */
    public String certificate() {
        return proxy.certificate();
    }

    /** Makes the proxy ask for credentials: scheme BASIC or DIGEST, null for none. */
    public void proxyAuth(String scheme, String user, String password) {
        proxy.requireAuth(scheme, user, password);
    }

    public void stop() throws Exception {
        proxy.stop();
        server.stop(0);
        store.close();
    }

    /** Arguments: port [data file]. */
    public static void main(String[] args) throws Exception {
        NetSuiteStub stub = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_DATA);
        // A third argument names a folder to lay the schemas out in, as the driver's NetsuiteMetadataFolder.
        for (String version : args.length > 2 ? new String[] {"2019_2", "2020_2"} : new String[0]) {
            writeMetadata(Path.of(args[2]), version);
        }
        System.out.println("NetSuite stand-in listening on http://127.0.0.1:" + stub.port() + "/services/NetSuitePort_2020_2");
        System.out.println("Its account hosts (SuiteQL, OAuth 2.0) behind the proxy 127.0.0.1:" + stub.proxyPort()
                + " (ProxyServer, ProxyPort), with this certificate (SSLServerCert, or * for any):\n" + stub.certificate());
    }

    /**
     * Writes the schemas of a version into folder/production_&lt;version&gt;, the layout of the driver's
     * NetsuiteMetadataFolder cache, and returns that folder.
     */
    public static Path writeMetadata(Path folder, String version) throws IOException {
        Path dir = Files.createDirectories(folder.resolve("production_" + version));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of(SCHEMAS))) {
            for (Path f : files) {
                Files.writeString(dir.resolve(f.getFileName().toString().replace("2020_2", version)),
                        Files.readString(f).replace("2020_2", version));
            }
        }
        return dir;
    }

    /** GET /wsdl/v&lt;version&gt;_0/netsuite.wsdl and /xsd/&lt;area&gt;/v&lt;version&gt;_0/&lt;name&gt;.xsd, for any version. */
    private void schema(HttpExchange ex) throws IOException {
        try (ex) {
            Matcher m = SCHEMA_PATH.matcher(ex.getRequestURI().getPath());
            Path file = m.matches() ? Path.of(SCHEMAS, m.group(1) == null ? m.group(3) : m.group(1) + "_v2020_2_0_" + m.group(3)) : null;
            boolean found = "GET".equals(ex.getRequestMethod()) && file != null && Files.isRegularFile(file);
            byte[] out = (found ? Files.readString(file).replace("2020_2", m.group(2)) : "Not Found").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(found ? 200 : 404, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            String version = "2020_2";
            int status = 200;
            String body;
            try {
                byte[] in;
                try (InputStream is = ex.getRequestBody()) {
                    in = is.readAllBytes();
                }
                Document doc;
                try {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    f.setNamespaceAware(true);
                    doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(in));
                } catch (Exception e) {
                    throw new StubStore.Fault("soapenv:Client", null, null, "Unable to parse the request: " + e.getMessage());
                }
                Element envelope = doc.getDocumentElement();
                Element header = child(envelope, "Header");
                Element request = first(child(envelope, "Body"));
                String op = request != null ? request.getLocalName() : soapAction(ex.getRequestHeaders().getFirst("SOAPAction"));
                Matcher m = VERSION.matcher(new String(in, StandardCharsets.UTF_8));
                if (m.find()) {
                    version = m.group(1);
                }
                body = respond(ex, op, header, request, version);
            } catch (StubStore.Fault fault) {
                status = 500;
                body = fault(fault, version);
            } catch (Exception e) {
                status = 500;
                body = fault(new StubStore.Fault("soapenv:Server", null, null, String.valueOf(e)), version);
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private String respond(HttpExchange ex, String op, Element header, Element request, String version) throws Exception {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = SESSION.matcher(cookie == null ? "" : String.join(";", ex.getRequestHeaders().get("Cookie")));
        String sessionId = m.find() ? m.group(1) : null;
        // An OAuth 2.0 access token stands for a session of its user.
        String bearer = ex.getRequestHeaders().getFirst("Authorization");
        if (bearer != null && !"login".equals(op)) {
            StubStore.Login login = proxy.bearer(bearer);
            if (login == null) {
                throw StubStore.Fault.user("invalidCredentialsFault", "INVALID_LOGIN_ATTEMPT", "Invalid login attempt.");
            }
            sessionId = store.openSession(login);
        }
        String result;
        switch (op == null ? "" : op) {
            case "login" -> {
                StubStore.Login login = passport(child(request, "passport"));
                String id = store.openSession(login);
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
                result = "<sessionResponse>" + SUCCESS + "<platformCore:userId internalId=\"" + login.userId() + "\">"
                        + "<platformCore:name>" + esc(login.userName()) + "</platformCore:name></platformCore:userId>"
                        + roleList(login) + "</sessionResponse>";
            }
            case "logout" -> {
                authenticate(header, sessionId);
                store.closeSession(sessionId);
                result = "<sessionResponse>" + SUCCESS + "</sessionResponse>";
            }
            case "getServerTime" -> {
                authenticate(header, sessionId);
                result = "<getServerTimeResult>" + SUCCESS + "<platformCore:serverTime>"
                        + Instant.now().truncatedTo(ChronoUnit.MILLIS) + "</platformCore:serverTime></getServerTimeResult>";
            }
            case "getDataCenterUrls" -> {
                // Needs no credentials, as in SuiteTalk: it is how a client finds its account's hosts.
                String account = text(request, "account");
                if (!store.hasAccount(account)) {
                    throw StubStore.Fault.user("invalidAccountFault", "INVALID_ACCT",
                            "Invalid account number " + account + ".");
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                // All three domains are this server's own Host over plain HTTP here. SuiteTalk
                // gives the account its own separate REST, web services and system hosts over
                // HTTPS.
                String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
                result = "<getDataCenterUrlsResult>" + SUCCESS + "<platformCore:dataCenterUrls>"
                        + "<platformCore:restDomain>" + esc(base) + "</platformCore:restDomain>"
                        + "<platformCore:webservicesDomain>" + esc(base) + "</platformCore:webservicesDomain>"
                        + "<platformCore:systemDomain>" + esc(base) + "</platformCore:systemDomain>"
                        + "</platformCore:dataCenterUrls></getDataCenterUrlsResult>";
            }
            case "getRoles" -> result = "<getRolesResult>" + SUCCESS + roleList(authenticate(header, sessionId)) + "</getRolesResult>";
            default -> {
                authenticate(header, sessionId);
                result = records.answer(String.valueOf(op), header, request, version);
                if (result == null) {
                    throw new StubStore.Fault("soapenv:Client", null, null, "No such operation '" + op + "'");
                }
            }
        }
        return envelope(version, "<platformMsgs:documentInfo xmlns:platformMsgs=\"urn:messages_" + version
                + ".platform.webservices.netsuite.com\"><platformMsgs:nsId>WEBSERVICES_STANDIN_" + requests.incrementAndGet()
                + "</platformMsgs:nsId></platformMsgs:documentInfo>",
                "<" + op + "Response xmlns=\"urn:messages_" + version + ".platform.webservices.netsuite.com\" xmlns:platformCore=\"urn:core_"
                + version + ".platform.webservices.netsuite.com\">" + result + "</" + op + "Response>");
    }

    private static final String SUCCESS = "<platformCore:status isSuccess=\"true\"/>";

    /** Credentials of a request: the header's tokenPassport, else its passport, else the session cookie. */
    private StubStore.Login authenticate(Element header, String sessionId) throws Exception {
        Element token = child(header, "tokenPassport");
        if (token != null) {
            Element signature = child(token, "signature");
            return store.token(text(token, "account"), text(token, "consumerKey"), text(token, "token"), text(token, "nonce"),
                    text(token, "timestamp"), text(token, "signature"), signature == null ? null : attr(signature, "algorithm"));
        }
        Element passport = child(header, "passport");
        if (passport != null) {
            return passport(passport);
        }
        StubStore.Login login = store.session(sessionId);
        if (login != null) {
            return login;
        }
        if (sessionId != null) {
            throw StubStore.Fault.user("invalidSessionFault", "SESSION_TIMED_OUT",
                    "Your connection has timed out. Please log in again.");
        }
        throw StubStore.Fault.user("invalidCredentialsFault", "INVALID_LOGIN_CREDENTIALS",
                "You must log in before performing a web service operation.");
    }

    private StubStore.Login passport(Element passport) throws Exception {
        if (passport == null) {
            throw StubStore.Fault.user("invalidCredentialsFault", "INVALID_LOGIN_CREDENTIALS", "A passport is required.");
        }
        Element role = child(passport, "role");
        String roleId = role == null ? null : attr(role, "internalId");
        Integer id = null;
        if (roleId != null && !roleId.isEmpty()) {
            try {
                id = Integer.valueOf(roleId.trim());
            } catch (NumberFormatException e) {
                id = -1;
            }
        }
        return store.passport(text(passport, "account"), text(passport, "email"), text(passport, "password"), id);
    }

    private String roleList(StubStore.Login login) throws Exception {
        StringBuilder sb = new StringBuilder("<platformCore:wsRoleList>");
        for (StubStore.Role r : store.roles(login.userId())) {
            // Each role is reported with isInactive fixed at false in this stub. SuiteTalk reports
            // each role's own inactive flag.
            sb.append("<platformCore:wsRole><platformCore:role internalId=\"").append(r.id()).append("\"><platformCore:name>")
                    .append(esc(r.name())).append("</platformCore:name></platformCore:role><platformCore:isDefault>")
                    .append(r.isDefault()).append("</platformCore:isDefault><platformCore:isInactive>false</platformCore:isInactive>")
                    .append("<platformCore:isLoggedInRole>").append(r.id() == login.roleId())
                    .append("</platformCore:isLoggedInRole></platformCore:wsRole>");
        }
        return sb.append("</platformCore:wsRoleList>").toString();
    }

    private static String fault(StubStore.Fault f, String version) {
        String detail = f.type == null ? "" : "<detail><platformFaults:" + f.type + " xmlns:platformFaults=\"urn:faults_" + version
                + ".platform.webservices.netsuite.com\"><platformFaults:code>" + f.code + "</platformFaults:code><platformFaults:message>"
                + esc(f.getMessage()) + "</platformFaults:message></platformFaults:" + f.type + "></detail>";
        return envelope(version, null, "<soapenv:Fault><faultcode>" + f.faultCode + "</faultcode><faultstring>" + esc(f.getMessage())
                + "</faultstring>" + detail + "</soapenv:Fault>");
    }

    private static String envelope(String version, String header, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + (header == null ? "" : "<soapenv:Header>" + header + "</soapenv:Header>")
                + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    private static String soapAction(String action) {
        if (action == null) {
            return null;
        }
        String a = action.replace("\"", "").trim();
        return a.substring(Math.max(a.lastIndexOf('/'), a.lastIndexOf('#')) + 1);
    }

    static Element first(Element parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                return e;
            }
        }
        return null;
    }

    static Element child(Element parent, String localName) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && localName.equals(e.getLocalName())) {
                return e;
            }
        }
        return null;
    }

    static String text(Element parent, String localName) {
        Element e = child(parent, localName);
        return e == null ? null : e.getTextContent().trim();
    }

    static String attr(Element e, String localName) {
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            if (localName.equals(a.getLocalName() != null ? a.getLocalName() : a.getNodeName())) {
                return a.getNodeValue();
            }
        }
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
