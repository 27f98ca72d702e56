// Stand-in for NetSuite's SuiteTalk web service, used by the tests and the README's start:
// the account's users, roles, tokens and records in an in-memory H2 database, and the credential checks.
package netsuitestub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubStore {
    /** Who a request runs as. */
    public record Login(String account, int userId, String userName, int roleId) { }

    /** A role of a user, as listed in wsRoleList. */
    public record Role(int id, String name, boolean isDefault) { }

    /** A SuiteTalk fault: SOAP faultcode, fault element name, NetSuite code and message. */
    public static final class Fault extends Exception {
        final String faultCode;
        final String type;
        final String code;

        public Fault(String faultCode, String type, String code, String message) {
            super(message);
            this.faultCode = faultCode;
            this.type = type;
            this.code = code;
        }

        static Fault user(String type, String code, String message) {
            return new Fault("soapenv:Server.userException", type, code, message);
        }
    }

    private static final AtomicInteger DATABASES = new AtomicInteger();
    private final Connection db;
    private final Map<String, Login> sessions = new ConcurrentHashMap<>();

    public StubStore(String dataFile) throws SQLException {
        db = DriverManager.getConnection("jdbc:h2:mem:netsuite" + DATABASES.incrementAndGet()
                + ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        try (PreparedStatement st = db.prepareStatement("RUNSCRIPT FROM ?")) {
            st.setString(1, dataFile);
            st.execute();
        }
    }

    /** The H2 connection holding the records (tables named after the record types). */
    public Connection connection() {
        return db;
    }

    public void close() throws SQLException {
        db.createStatement().execute("SHUTDOWN");
        db.close();
    }

    public synchronized boolean hasAccount(String account) throws SQLException {
        return !rows("SELECT id FROM account WHERE id = ?", account).isEmpty();
    }

    /** Checks a passport; roleId null means the user's default role. */
    public synchronized Login passport(String account, String email, String password, Integer roleId) throws SQLException, Fault {
        List<Object[]> users = rows("SELECT id, name, password FROM users WHERE account = ? AND LOWER(email) = LOWER(?)", account, email);
        if (users.isEmpty() || !MessageDigest.isEqual(bytes(users.get(0)[2]), bytes(password))) {
            throw Fault.user("invalidCredentialsFault", "INVALID_LOGIN_CREDENTIALS",
                    "You have entered an invalid email address or password. Please try again.");
        }
        int userId = (Integer) users.get(0)[0];
        for (Role role : roles(userId)) {
            if (roleId == null ? role.isDefault() : role.id() == roleId) {
                return new Login(account, userId, (String) users.get(0)[1], role.id());
            }
        }
        throw Fault.user("invalidCredentialsFault", "INVALID_ROLE",
                "You have entered an invalid role " + roleId + " for " + email + ". Please try again.");
    }

    /** Checks a tokenPassport by recomputing its HMAC-SHA256 signature from the stored secrets. */
    public synchronized Login token(String account, String consumerKey, String tokenId, String nonce, String timestamp,
            String signature, String algorithm) throws SQLException, Fault {
        List<Object[]> tokens = rows("SELECT t.token_secret, t.consumer_secret, t.user_id, u.name, t.role_id FROM token t "
                + "JOIN users u ON u.id = t.user_id WHERE t.token_id = ? AND t.consumer_key = ? AND u.account = ?",
                tokenId, consumerKey, account);
        Fault invalid = Fault.user("invalidCredentialsFault", "INVALID_LOGIN_ATTEMPT", "Invalid login attempt.");
        // Only the signature is checked here. A nonce may repeat and the timestamp may hold any
        // value, whereas NetSuite refuses a nonce it has already seen or a stale timestamp.
        if (tokens.isEmpty() || !"HMAC-SHA256".equals(algorithm) || signature == null) {
            throw invalid;
        }
        Object[] t = tokens.get(0);
        String expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(bytes(t[1] + "&" + t[0]), "HmacSHA256"));
            expected = Base64.getEncoder().encodeToString(
                    mac.doFinal(bytes(account + "&" + consumerKey + "&" + tokenId + "&" + nonce + "&" + timestamp)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (!MessageDigest.isEqual(bytes(expected), bytes(signature))) {
            throw invalid;
        }
        return new Login(account, (Integer) t[2], (String) t[3], (Integer) t[4]);
    }

    /**
     * An OAuth 2.0 grant: the client's id and secret, and its authorization code or refresh token (column code or
     * refresh_token). Gives account, user id, user name, role id and the refresh token, or null.
     */
    public synchronized Object[] oauth2(String clientId, String clientSecret, String column, String value) throws SQLException {
        List<Object[]> rows = rows("SELECT u.account, o.user_id, u.name, o.role_id, o.refresh_token FROM oauth2 o JOIN users u ON u.id = o.user_id "
                + "WHERE o.client_id = ? AND o.client_secret = ? AND o." + column + " = ?", clientId, clientSecret, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A token's secrets and user: token secret, consumer secret, account, user id, user name, role id; or null. */
    public synchronized Object[] tokenSecrets(String consumerKey, String tokenId) throws SQLException {
        List<Object[]> rows = rows("SELECT t.token_secret, t.consumer_secret, u.account, t.user_id, u.name, t.role_id FROM token t "
                + "JOIN users u ON u.id = t.user_id WHERE t.token_id = ? AND t.consumer_key = ?", tokenId, consumerKey);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized List<Role> roles(int userId) throws SQLException {
        List<Role> roles = new ArrayList<>();
        for (Object[] r : rows("SELECT r.id, r.name, ur.is_default FROM user_role ur JOIN role r ON r.id = ur.role_id "
                + "WHERE ur.user_id = ? ORDER BY r.id", userId)) {
            roles.add(new Role((Integer) r[0], (String) r[1], (Boolean) r[2]));
        }
        return roles;
    }

    public String openSession(Login login) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, login);
        return id;
    }

    public Login session(String id) {
        return id == null ? null : sessions.get(id);
    }

    public void closeSession(String id) {
        if (id != null) {
            sessions.remove(id);
        }
    }

    private List<Object[]> rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    private static byte[] bytes(Object s) {
        return String.valueOf(s).getBytes(StandardCharsets.UTF_8);
    }
}
