/*
 * Maps OpenPGP algorithm, hash, cipher and curve ids to names, sizes and OIDs, and generates key
 * pairs for them. The loaders below (PKCS #8, PKCS #1 and SEC 1 DER, PEM public keys, SSH blobs,
 * OpenSSH, PuTTY, JSON Web Keys and ssh.com keys) fill some of a KeyBuilder's fields: type,
 * rsaParams, dsaParams, publicKey or privateKey. buildKey then turns those fields into an
 * AsymmetricKey, so a loader has to run before buildKey, unwrap(KeyBuilder) or createSelfSigned.
 * Decoding failures surface as the unchecked CertStoreException, with 280 for bad key data and 271
 * when the input is not the expected kind of file. createSelfSigned assembles and signs version 3
 * certificate DER by hand with tlv and concat.
 */
package MivoVel;

import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.EdECPrivateKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.math.ec.rfc8032.Ed25519;
import org.bouncycastle.math.ec.rfc8032.Ed448;

/**
 * Static helpers for keys: OpenPGP names, ids, times, curves and key generation.
 */
class KeyUtil {
    /** OpenPGP curves: OID (with its length byte) in hex, JCA name, bits, names. */
    static final String[][] CURVES = {
        {"082A8648CE3D030107", "secp256r1", "256", "nistp256 p-256 secp256r1 prime256v1"},
        {"052B81040022", "secp384r1", "384", "nistp384 p-384 secp384r1"},
        {"052B81040023", "secp521r1", "521", "nistp521 p-521 secp521r1"},
        {"092B06010401DA470F01", "Ed25519", "255", "ed25519"},
        {"0A2B060104019755010501", "X25519", "255", "cv25519 curve25519 x25519"}};

    /**
     * Pairs of id text and name, read two at a time. Lookups compare strings, so the numeric id is
     * turned into text first.
     */
    private static final String[] ALGORITHMS = {"1", "RSA", "16", "ElGamal", "17", "DSA", "18", "ECDH", "19", "ECDSA", "22", "EdDSA"};

    /**
     * Created lazily by bc() and shared by every caller afterwards.
     */
    private static Provider bc;

    /**
     * Synchronized so two threads making the first call at once do not create two providers. The
     * provider is passed straight to getInstance and is not looked up by name.
     */
    static synchronized Provider bc() {
        if (bc == null) {
            bc = new org.bouncycastle.jce.provider.BouncyCastleProvider();
        }
        return bc;
    }

    /**
     * Index in CURVES of an OID given with its length byte, or -1.
     */
    static int curveOf(byte[] oid) {
        // writeHex emits upper-case hex, which matches the upper-case entries of CURVES column 0.
        // The OID must include its length byte: 06 2B 81 04 00 22 alone would not match
        // "052B81040022".
        StringBuilder sb = new StringBuilder();
        writeHex(oid, oid.length, sb);
        for (int i = 0; i < CURVES.length; i++) {
            if (CURVES[i][0].equals(sb.toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The NIST curve with this field size.
     */
    static int curveOf(int fieldSize) {
        // Only the three NIST rows are reachable. For example, 256 gives 0, 300 gives 1, and any
        // size above 384, such as 521, gives 2.
        return fieldSize <= 256 ? 0 : fieldSize <= 384 ? 1 : 2;
    }

    static byte[] curveOid(int curve) {
        // Returns the bytes with the length byte included, in the form curveOf(byte[]) expects
        // back.
        return hex(CURVES[curve][0]);
    }

    private static byte[] hex(String s) {
        // Two hex digits make one byte, so "0A2B" gives {0x0A, 0x2B}. A trailing odd digit is
        // dropped, and a non-hex digit throws NumberFormatException.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hashName(int id) {
        // Any id without a case falls to SHA256, including 8 and unknown ids such as 99.
        switch (id) {
            case 1: return "MD5";
            case 2: return "SHA1";
            case 3: return "RIPEMD160";
            case 9: return "SHA384";
            case 10: return "SHA512";
            case 11: return "SHA224";
            default: return "SHA256";
        }
    }

    static String cipherName(int id) {
        // Ids other than 2, 3 and 4 give AES, so 7, 8, 9 and unknown ids all map to "AES".
        return id == 2 ? "DESede" : id == 3 ? "CAST5" : id == 4 ? "Blowfish" : "AES";
    }

    static int keyLength(int id) {
        // Key length in bytes: 9 gives 32, 8 or 2 gives 24, and all other ids give 16, for example
        // 7, 3 or 4.
        return id == 9 ? 32 : id == 8 || id == 2 ? 24 : 16;
    }

    static int blockSize(int id) {
        // Ids 7 and up give a 16-byte block; lower ids give 8.
        return id >= 7 ? 16 : 8;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * The current time in milliseconds, the unit of the packets' creation times.
     */
    public static long nowSeconds() {
        return System.currentTimeMillis();
    }

    public static long validityToSeconds(int days) {
        // The long literal keeps the product from overflowing int. 30000 days is 2,592,000,000
        // seconds, which is more than Integer.MAX_VALUE; 365 days gives 31,536,000.
        return days * 86400L;
    }

    /**
     * Days of validity of a version 3 key from an expiration in seconds.
     */
    public static int encodeValidity(int expiration) {
        // The mask reads expiration as an unsigned 32-bit count, so -1 becomes 4294967295 seconds,
        // or 49710 days. Partial days are cut off, so 31,536,000 gives 365 and 86,399 gives 0.
        return (int) ((expiration & 0xffffffffL) / 86400);
    }

    static void writeHex(byte[] b, int len, StringBuilder sb) {
        for (int i = 0; i < len; i++) {
            // & 0xff stops a negative byte such as (byte) 0xAB from printing as a sign-extended
            // value. Each byte becomes exactly two upper-case digits.
            sb.append(String.format("%02X", b[i] & 0xff));
        }
    }

    public static void writeHex(byte[] b, int len, TextBuffer tb) {
        // Only the first len bytes of b are written, so a buffer larger than its content can be
        // passed with its used length.
        StringBuilder sb = new StringBuilder();
        writeHex(b, len, sb);
        tb.append(sb.toString());
    }

    /**
     * The hex version 4 fingerprint of a public key body.
     */
    public static String formatFingerprint(byte[] publicKey) {
        // The body is parsed into a PublicKeyPacket. The result is the upper-case hex of whatever
        // writeEncodedParams writes into vb.
        PublicKeyPacket p = new PublicKeyPacket();
        p.setRawData(publicKey, publicKey.length);
        TextBuffer vb = new TextBuffer(), tb = new TextBuffer();
        p.writeEncodedParams(vb);
        writeHex(vb.getBytes(), vb.length(), tb);
        return tb.getText();
    }

    /**
     * Bits of the curve of an EC public key body.
     */
    public static int keySizeOf(byte[] publicKey) {
        PublicKeyPacket p = new PublicKeyPacket();
        p.setRawData(publicKey, publicKey.length);
        // A packet whose curve() is negative, that is a non-EC key, gives 0. Otherwise the size
        // comes from CURVES column 2, so an Ed25519 body gives 255.
        return p.curve() < 0 ? 0 : Integer.parseInt(CURVES[p.curve()][2]);
    }

    /**
     * Appends the time (milliseconds) in format, UTC.
     */
    public static void writeTimestamp(long time, String format, TextBuffer tb) {
        // Locale.ENGLISH keeps month names such as "Jan" independent of the default locale. UTC
        // keeps the output the same in every time zone.
        SimpleDateFormat f = new SimpleDateFormat(format, java.util.Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        tb.append(f.format(new Date(time)));
    }

    /**
     * Appends the expiration time of a key created at created (milliseconds) that expires after
     * expiration seconds, or "Never" for 0.
     */
    public static void writeExpirationTimestamp(long expiration, long created, TextBuffer tb) {
        // 0 is the only value that means no expiry.
        if (expiration == 0) {
            tb.append("Never");
        } else {
            // Seconds are scaled to milliseconds before the addition, so an expiration of 86400
            // prints the moment exactly one day after created.
            writeTimestamp(created + expiration * 1000, "dd-MMM-yyyy HH:mm:ss", tb);
        }
    }

    public static void writeExpirationTimestamp(int expiration, long created, TextBuffer tb) {
        // The mask reads the int as unsigned, so -1 becomes 4294967295 seconds in the future
        // rather than a negative offset. 0 still prints "Never".
        writeExpirationTimestamp(expiration & 0xffffffffL, created, tb);
    }

    /**
     * Trims the text and turns each run of white space into one space.
     */
    public static void normalizeText(TextBuffer tb) {
        // For example, "  Alice \n\t Smith " becomes "Alice Smith".
        tb.setText(tb.getText().trim().replaceAll("\\s+", " "));
    }

    public static String algorithmName(int algorithm) {
        for (int i = 0; i < ALGORITHMS.length; i += 2) {
            // Ids -1, 2 and 3 are folded into 1, so all of them report "RSA". An unlisted id such
            // as 20 finds no pair and gives "Unknown".
            if (ALGORITHMS[i].equals(String.valueOf(algorithm == -1 || algorithm == 2 || algorithm == 3 ? 1 : algorithm))) {
                return ALGORITHMS[i + 1];
            }
        }
        return "Unknown";
    }

    /**
     * The algorithm id for a name given by algorithmName, or 0.
     */
    public static byte keyAlgorithmOf(String name) {
        for (int i = 0; i < ALGORITHMS.length; i += 2) {
            // The match trims and ignores case, so " ecdsa " gives 19. No listed name is empty, so
            // null or blank text matches nothing and gives 0.
            if (ALGORITHMS[i + 1].equalsIgnoreCase(name == null ? "" : name.trim())) {
                return Byte.parseByte(ALGORITHMS[i]);
            }
        }
        return 0;
    }

    /**
     * The algorithm of a new subkey of a primary with algorithm primary: the named one, or for
     * encryption flags (4, 8) the primary's encryption partner, otherwise the primary's own.
     */
    public static byte resolveKeyAlgorithm(byte primary, String algorithm, int keyFlags) {
        // A named algorithm wins even when it is unknown; in that case the result is 0.
        if (!isBlank(algorithm)) {
            return keyAlgorithmOf(algorithm);
        }
        // Bits 4 and 8 (0xc) are the encryption flags. Without either, the subkey signs: an ECDH
        // primary (18) gets ECDSA (19), and any other primary keeps its own id.
        if ((keyFlags & 0xc) == 0) {
            return primary == 18 ? 19 : primary;
        }
        // For encryption, DSA (17) pairs with ElGamal (16), and ECDSA (19) or EdDSA (22) pairs
        // with ECDH (18); other ids such as RSA stay as they are. For example, primary 22 with
        // flags 8 gives 18.
        return (byte) (primary == 17 ? 16 : primary == 19 || primary == 22 ? 18 : primary);
    }

    /**
     * The curve (index in CURVES) of a new subkey: the named one, else the primary's family.
     */
    public static int keyFlagsFor(byte primary, String fingerprint, String algorithm, String curveName) {
        // Returns a CURVES index, not key flags. The spaces padded around both sides allow whole
        // aliases only: "p-256" finds row 0, but "256" matches nothing and throws StreamException
        // 124.
        if (!isBlank(curveName)) {
            for (int i = 0; i < CURVES.length; i++) {
                if ((" " + CURVES[i][3] + " ").contains(" " + curveName.trim().toLowerCase() + " ")) {
                    return i;
                }
            }
            throw new StreamException(124, "Unknown curve " + curveName + ".");
        }
        // Without a name, an EdDSA (22) or ECDH (18) primary gets row 3, the ed25519 row, and
        // every other primary gets row 0, nistp256.
        return primary == 22 || primary == 18 ? 3 : 0;
    }

    public static String errorMessage(int code) {
        return code == 128 ? "No usable key found." : "OpenPGP error " + code + ".";
    }

    /**
     * Whether a key of this algorithm and key flags (-1 when none are given) can encrypt when
     * encrypt is set and sign (or certify) when sign is set.
     */
    public static boolean isKeyUsable(int algorithm, int flags, boolean encrypt, boolean sign) {
        // Algorithm capabilities: 1 both encrypts and signs, 2, 16 and 18 only encrypt, 3, 17, 19
        // and 22 only sign. Unlisted ids can do neither.
        boolean canEncrypt = algorithm == 1 || algorithm == 2 || algorithm == 16 || algorithm == 18;
        boolean canSign = algorithm == 1 || algorithm == 3 || algorithm == 17 || algorithm == 19 || algorithm == 22;
        // Given flags can only narrow the capabilities. Encryption needs bit 4 or 8, and signing
        // needs bit 1 (certify) or 2 (sign). So isKeyUsable(1, 2, true, false) is false, because
        // RSA flagged for signing only cannot encrypt.
        if (flags >= 0) {
            canEncrypt &= (flags & 0xc) != 0;
            canSign &= (flags & 3) != 0;
        }
        // A use that was not asked for is not checked, so with encrypt and sign both false the
        // result is true for any key.
        return (!encrypt || canEncrypt) && (!sign || canSign);
    }

    /**
     * Revocation key subpacket data for the hex fingerprint revokerId: class 0x80, algorithm
     * (unknown here, 0) and the fingerprint.
     */
    public static void writeRevokerKey(String revokerId, TextBuffer tb) {
        // Spaces are removed so grouped fingerprints such as "AB12 CD34" parse. b[1] stays 0; a
        // 20-byte fingerprint gives 22 bytes.
        byte[] fp = hex(revokerId.replace(" ", ""));
        byte[] b = new byte[fp.length + 2];
        b[0] = (byte) 0x80;
        System.arraycopy(fp, 0, b, 2, fp.length);
        tb.setBytes(b, b.length);
    }

    /**
     * A new key pair: RSA/DSA/ElGamal of size bits, or EC on curve (index in CURVES; 3 gives
     * Ed25519 for EdDSA and X25519 for ECDH).
     */
    public static Object createKeyMaterial(byte algorithm, int size, int curve) throws CipherException {
        try {
            KeyPairGenerator g;
            // Ids 3 and below and 17 use the default JCA provider (DSA for 17, RSA otherwise), and
            // ElGamal (16) uses Bouncy Castle. A size of 0 or less becomes 2048.
            if (algorithm <= 3 || algorithm == 16 || algorithm == 17) {
                g = algorithm == 16 ? KeyPairGenerator.getInstance("ElGamal", bc()) : KeyPairGenerator.getInstance(algorithm == 17 ? "DSA" : "RSA");
                g.initialize(size > 0 ? size : 2048);
            } else if (curve >= 3 || curve < 0 && algorithm != 19) {
                g = KeyPairGenerator.getInstance(algorithm == 22 ? "Ed25519" : "X25519");
            } else {
                g = KeyPairGenerator.getInstance("EC");
                // Reached by ECDSA, or by other ids with curve 0 to 2. Math.max turns a missing
                // curve (-1) into row 0, secp256r1.
                g.initialize(new ECGenParameterSpec(CURVES[Math.max(curve, 0)][1]));
            }
            // The result is a java.security.KeyPair typed as Object. Any failure, including an
            // unknown algorithm or size, becomes a CipherException.
            return g.generateKeyPair();
        } catch (Exception ex) {
            throw new CipherException(StreamException.describe(ex));
        }
    }

    /**
     * PEM and RFC 4716 blocks. Groups: 3 label, 5 label without KEY, 7 PUBLIC or PRIVATE,
     * 8 header lines, 9 Base64 body.
     */
    public static final PemReader pemParser = new PemReader(null, Pattern.compile(
        "(-{4,5}) ?BEGIN ((((((?:[A-Z0-9#]+ )*?)(PUBLIC|PRIVATE)) KEY)|[A-Z0-9 #]*?)) ?-{4,5}\\r?\\n"
        + "((?:[\\w-]+:(?:.*\\\\\\r?\\n)*.*\\r?\\n)*(?:\\r?\\n)?)([A-Za-z0-9+/=\\s]*?)\\s*-{4,5} ?END [A-Z0-9 #]*? ?-{4,5}"));
    /**
     * One-line SSH public keys: [options] type base64 [comment]. Group 3 type, 6 Base64 blob.
     */
    public static final PemReader sshKeyParser = new PemReader(null, Pattern.compile(
        "(?m)^((.*?) )?((ssh|ecdsa)-([\\w@.-]+)) +([A-Za-z0-9+/]+={0,2})( +(.*))?$"));

    /**
     * SEC 1 namedCurve OIDs in the order of CURVES rows 0 to 2, so an index found here goes
     * straight to setEc.
     */
    private static final String[] curveOids = { "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35" };
    /**
     * SSH curve names in the same row order as curveOids, so indexOf gives a CURVES row.
     */
    private static final String[] sshCurves = { "nistp256", "nistp384", "nistp521" };
    /**
     * Pairs of key algorithm OID and KeyFactory name, read two at a time.
     */
    private static final String[] keyOids = { "1.2.840.113549.1.1.1", "RSA", "1.2.840.10040.4.1", "DSA", "1.2.840.10045.2.1", "EC",
        "1.3.101.112", "Ed25519", "1.3.101.113", "Ed448" };
    /**
     * Pairs of OID and JCA signature name. signatureAlgorithm searches the OIDs, and
     * createSelfSigned searches the names.
     */
    private static final String[] sigOids = { "1.2.840.113549.1.1.4", "MD5withRSA", "1.2.840.113549.1.1.5", "SHA1withRSA",
        "1.2.840.113549.1.1.10", "RSASSA-PSS", "1.2.840.113549.1.1.11", "SHA256withRSA", "1.2.840.113549.1.1.12", "SHA384withRSA",
        "1.2.840.113549.1.1.13", "SHA512withRSA", "1.2.840.113549.1.1.14", "SHA224withRSA", "1.2.840.10040.4.3", "SHA1withDSA",
        "2.16.840.1.101.3.4.3.2", "SHA256withDSA", "1.2.840.10045.4.1", "SHA1withECDSA", "1.2.840.10045.4.3.2", "SHA256withECDSA",
        "1.2.840.10045.4.3.3", "SHA384withECDSA", "1.2.840.10045.4.3.4", "SHA512withECDSA", "1.3.101.112", "Ed25519", "1.3.101.113", "Ed448" };
    /** DER prefixes of raw Ed25519 / Ed448 keys: SubjectPublicKeyInfo and PKCS #8. */
    private static final String[] edPrefixes = { "302a300506032b6570032100", "302e020100300506032b657004220420",
        "3043300506032b6571033a00", "3047020100300506032b6571043b0439" };

    /**
     * Lower-case hex.
     */
    public static String hex(byte[] b) {
        // Lower case, unlike writeHex; digest and the PuTTY MAC check both rely on this form.
        StringBuilder sb = new StringBuilder();
        writeHex(b, b.length, sb);
        return sb.toString().toLowerCase();
    }

    /**
     * Hash of the data by name ("MD5", "SHA1", "SHA256"), lower-case hex.
     */
    public static String digest(String algorithm, byte[] data) {
        try {
            // The checked CryptoException from lookup or hashing is rethrown unchecked.
            return hex(CryptoUtils.hashForName(algorithm).hash(data));
        } catch (CryptoException e) {
            throw new CertStoreException(e);
        }
    }

    public static String fingerprint(String algorithm, byte[] data) {
        return digest(algorithm, data);
    }

    public static byte[] readFile(String fileName) throws java.io.IOException {
        return Files.readAllBytes(Paths.get(fileName));
    }

    /**
     * The contents of the named file, for the store types that name a file.
     */
    public static byte[] decodePem(String fileName) {
        // Any failure to read, including a missing file, becomes 271 with the file name in the
        // message.
        try {
            return readFile(fileName);
        } catch (Exception e) {
            throw new CertStoreException(e, 271, "Cannot open certificate store: could not read file " + fileName + ".");
        }
    }

    /**
     * DER from a PEM block or Base64 text; other bytes are returned as they are.
     */
    public static byte[] unwrap(byte[] data) {
        // A PEM block is tried first, and its Base64 body (group 9) is decoded. Otherwise, text
        // made only of Base64 characters and white space is decoded whole; text of hex digits
        // alone also qualifies. Anything else, such as binary DER, is returned as given, and empty
        // input fails the length check and is returned as well.
        String text = CodecUtil.decodeText(data);
        PemReader reader = pemParser.parse(text);
        if (reader.hasBlock())
            return CodecUtil.decodeBytes(reader.getField(9));
        if (text.length() > 0 && text.matches("[A-Za-z0-9+/=\\s]+"))
            return CodecUtil.decodeBytes(text);
        return data;
    }

    public static byte[] unwrapPem(byte[] data) {
        return unwrap(data);
    }

    /**
     * The SubjectPublicKeyInfo DER of the key read.
     */
    public static byte[] unwrap(KeyBuilder builder) {
        // buildKey has to find a public key or a private key it can derive one from; the builder's
        // fields are also set as a side effect.
        return buildKey(builder, null).getPublicKey().getEncoded();
    }

    public static X509Certificate toX509(byte[] der) {
        try {
            // Exactly one certificate is parsed from the DER; any parse failure becomes 271
            // "Invalid certificate.".
            return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new CertStoreException(e, 271, "Invalid certificate.");
        }
    }

    /**
     * "CN=Leaf, O=Example" form; full gives RFC 2253 ("CN=Leaf,O=Example").
     */
    public static String nameOf(X500Principal dn) {
        return dn.getName(X500Principal.RFC1779);
    }

    public static String nameOf(X500Principal dn, boolean full) {
        return full ? dn.getName(X500Principal.RFC2253) : nameOf(dn);
    }

    /**
     * Removes the spaces around "=", "," and "+" of a distinguished name.
     */
    public static String normalizeName(String name) {
        // For example, "CN = Leaf , O=Example" becomes "CN=Leaf,O=Example". Escaped separators
        // inside values are treated the same way.
        return name.replaceAll("\\s*([,=+])\\s*", "$1").trim();
    }

    public static String normalize(String name) {
        return normalizeName(name);
    }

    /**
     * The key algorithm OID of the SubjectPublicKeyInfo.
     */
    public static String keyAlgorithm(PublicKey key) {
        // The first child of the SubjectPublicKeyInfo is its AlgorithmIdentifier, which
        // PkcsDecryptStream reads to expose the OID.
        Asn1Element spki = new Asn1Element();
        spki.read(key.getEncoded(), 0);
        PkcsDecryptStream algorithm = new PkcsDecryptStream();
        algorithm.read(spki.children().get(0).raw, 0);
        return algorithm.keyAlgorithm.oid;
    }

    /**
     * "RSA", "DSA", "ECC" or "EdDSA".
     */
    public static String keyText(PublicKey key) {
        // Any key that is not RSA, DSA or EC falls to "EdDSA", X25519 and X448 keys included.
        return key instanceof RSAKey ? "RSA" : key instanceof DSAKey ? "DSA" : key instanceof ECKey ? "ECC" : "EdDSA";
    }

    public static int keySizeOf(PublicKey key) {
        if (key instanceof RSAKey)
            return ((RSAKey)key).getModulus().bitLength();
        if (key instanceof DSAKey)
            return ((DSAKey)key).getParams().getP().bitLength();
        if (key instanceof ECKey)
            return ((ECKey)key).getParams().getCurve().getField().getFieldSize();
        // An Ed25519 SubjectPublicKeyInfo is 44 bytes (a 12-byte edPrefixes header plus a 32-byte
        // key) and Ed448 is 69 (12 plus 57). Longer than 44 gives 456, otherwise 256.
        return key.getEncoded().length > 44 ? 456 : 256;
    }

    public static PublicKey toPublicKey(PublicKey key) {
        return key;
    }

    public static String signatureAlgorithm(String oid) {
        // An OID missing from the table comes back unchanged, so callers can show it.
        for (int i = 0; i < sigOids.length; i += 2)
            if (sigOids[i].equals(oid))
                return sigOids[i + 1];
        return oid;
    }

    public static Date toDate(int high, int low) {
        // low is masked so its sign bit does not spread into high. high 0 and low -1 give
        // 4294967295 ms, not -1.
        return new Date((long)high << 32 | low & 0xffffffffL);
    }

    public static Vector listExtensions(ExtensionList extensions) {
        // The list is copied, so changes to the returned Vector do not reach extensions.items.
        return new Vector(extensions.items);
    }

    /**
     * Whether issuer's key verifies cert's signature.
     */
    public static boolean matchesIssuer(X509Cert cert, X509Cert issuer) throws CryptoException {
        // A signature that does not match, or a key of the wrong kind, gives false. Other
        // failures, such as a missing algorithm or provider, are reported as CryptoException.
        try {
            cert.x509.verify(issuer.x509.getPublicKey());
            return true;
        } catch (SignatureException | java.security.InvalidKeyException e) {
            return false;
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * A version 3 certificate for the builder's key, valid from the given day (from today) for
     * the given days and signed with the hash (ignored for EdDSA) by issuerKey, or by the key
     * itself when no issuer is given.
     */
    public static X509Cert createSelfSigned(KeyBuilder builder, String dn, int serial, int from, int days, X509Cert issuer, AsymmetricKey issuerKey, String hash) throws CryptoException {
        // The subject's key comes from the builder. With no issuerKey, the certificate is signed
        // by that same key.
        AsymmetricKey key = buildKey(builder, null);
        AsymmetricKey signingKey = issuerKey != null ? issuerKey : key;
        PrivateKey signer = signingKey.getPrivateKey();
        String type = keyText(signingKey.getPublicKey());
        // EdDSA keys take the signature name from the private key. Other keys combine the hash and
        // type: "sha-256" with ECC gives "SHA256withECDSA", and with RSA it gives "SHA256withRSA".
        String algorithm = type.equals("EdDSA") ? signer.getAlgorithm() : hash.replace("-", "").toUpperCase() + "with" + (type.equals("ECC") ? "ECDSA" : type);
        if (algorithm.equals("EdDSA"))
            algorithm = signingKey.getPublicKey().getEncoded().length > 44 ? "Ed448" : "Ed25519";
        String oid = null;
        // The name is matched to its OID with case ignored. An unlisted result such as
        // "SHA3256withRSA" stays null and is rejected before any encoding.
        for (int i = 1; i < sigOids.length; i += 2)
            if (sigOids[i].equalsIgnoreCase(algorithm))
                oid = sigOids[i - 1];
        if (oid == null)
            throw new CryptoException("Unsupported signature algorithm: " + algorithm);
        try {
            Asn1ObjectId id = new Asn1ObjectId();
            id.oid = oid;
            Asn1Writer sigAlg = new Asn1Writer();
            id.encode(sigAlg);
            // Only RSA gets NULL parameters (05 00) in its AlgorithmIdentifier; DSA, ECDSA and
            // EdDSA carry none.
            if (type.equals("RSA"))
                sigAlg.write(new byte[] { 5, 0 });
            // As in tlv, the tag is written after the contents to enclose them, here in a
            // SEQUENCE.
            sigAlg.writeTag(0x30);
            // UTCTime (tag 0x17) in UTC, as YYMMDDHHMMSSZ.
            SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // from may be negative to back-date the start. The long literal keeps days times
            // 86,400,000 from overflowing int.
            long start = System.currentTimeMillis() + from * 86400000L;
            Asn1Writer tbs = new Asn1Writer();
            // The explicit [0] version holds INTEGER 2, which marks a version 3 certificate.
            tbs.write(tlv(0xa0, tlv(2, new byte[] { 2 })));
            // toByteArray gives two's complement with the minimal length, so a serial of 128
            // encodes as 00 80 and stays positive.
            tbs.write(tlv(2, BigInteger.valueOf(serial).toByteArray()));
            tbs.write(sigAlg.toByteArray());
            // The issuer name is the issuer's subject, or dn itself when there is no issuer, which
            // makes the certificate self-signed.
            tbs.write(issuer != null ? issuer.x509.getSubjectX500Principal().getEncoded() : new X500Principal(dn).getEncoded());
            tbs.write(tlv(0x30, concat(tlv(0x17, format.format(new Date(start)).getBytes()), tlv(0x17, format.format(new Date(start + days * 86400000L)).getBytes()))));
            tbs.write(new X500Principal(dn).getEncoded());
            tbs.write(key.getPublicKey().getEncoded());
            // The TBSCertificate SEQUENCE is complete here, and the signature covers exactly these
            // bytes.
            tbs.writeTag(0x30);
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(signer);
            signature.update(tbs.toByteArray());
            byte[] sig = signature.sign();
            // Certificate ::= SEQUENCE { tbs, algorithm, BIT STRING }. The BIT STRING starts with
            // one 0 byte, the count of unused bits, before the signature.
            return new X509Cert(tlv(0x30, concat(concat(tbs.toByteArray(), sigAlg.toByteArray()), tlv(3, concat(new byte[1], sig)))));
        } catch (Exception e) {
            throw new CryptoException("Cannot create the certificate: " + e.getMessage());
        }
    }

    /**
     * Wraps contents in one TLV: the contents are written first, and writeTag then adds the tag
     * and length around them.
     */
    private static byte[] tlv(int tag, byte[] contents) {
        Asn1Writer w = new Asn1Writer();
        w.write(contents);
        w.writeTag(tag);
        return w.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // For example, {1} and {2, 3} give {1, 2, 3}.
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static void setKey(KeyBuilder builder, AsymmetricKey key) {
        // buildKey rebuilds the keys from rsaParams or dsaParams when those hold a modulus or
        // prime, so such params take precedence over the keys set here.
        builder.type = key.getType();
        builder.publicKey = key.getPublicKey();
        builder.privateKey = key.getPrivateKey();
    }

    private static KeyFactory factory(String algorithm) throws Exception {
        // A null provider name is passed, for KeyHolder's default choice.
        return KeyHolder.getKeyFactory(algorithm, null);
    }

    private static BigInteger num(byte[] b) {
        // Signum 1 reads the bytes as unsigned, so {0xFF} is 255 rather than -1. SSH and DER
        // leading zero bytes are harmless.
        return new BigInteger(1, b);
    }

    /**
     * The key pair the builder describes, or null when it holds no key.
     */
    public static AsymmetricKey buildKey(KeyBuilder builder, String provider) {
        try {
            // RSA params are checked before DSA params. When neither is set, keys already placed
            // on the builder by setEc, setEd, loadPkcs8 or setKey are used as they are.
            KeyBuilder.RsaParams r = builder.rsaParams;
            KeyBuilder.DsaParams d = builder.dsaParams;
            if (r.modulus != null) {
                KeyFactory kf = KeyHolder.getKeyFactory("RSA", provider);
                BigInteger n = num(r.modulus), e = num(r.publicExponent);
                builder.publicKey = kf.generatePublic(new RSAPublicKeySpec(n, e));
                if (r.privateExponent != null) {
                    BigInteger x = num(r.privateExponent);
                    if (r.prime1 != null && r.prime2 != null) {
                        BigInteger p = num(r.prime1), q = num(r.prime2);
                        BigInteger one = BigInteger.ONE;
                        // The CRT exponents and coefficient are computed from d, p and q;
                        // crtCoefficient is not read. With p=11, q=3 and d=7: d mod 10 = 7, d mod
                        // 2 = 1, and q^-1 mod p = 4, since 3·4 = 12 ≡ 1 (mod 11).
                        builder.privateKey = kf.generatePrivate(new RSAPrivateCrtKeySpec(n, e, x, p, q, x.mod(p.subtract(one)), x.mod(q.subtract(one)), q.modInverse(p)));
                    } else
                        builder.privateKey = kf.generatePrivate(new RSAPrivateKeySpec(n, x));
                }
            } else if (d.prime != null) {
                KeyFactory kf = KeyHolder.getKeyFactory("DSA", provider);
                BigInteger p = num(d.prime), q = num(d.subprime), g = num(d.generator);
                // A missing public value is derived as y = g^x mod p. With p=23, g=5 and x=6, y =
                // 15625 mod 23 = 8.
                BigInteger y = d.publicValue != null ? num(d.publicValue) : g.modPow(num(d.privateValue), p);
                builder.publicKey = kf.generatePublic(new DSAPublicKeySpec(y, p, q, g));
                if (d.privateValue != null)
                    builder.privateKey = kf.generatePrivate(new DSAPrivateKeySpec(num(d.privateValue), p, q, g));
            }
            // This covers keys that arrive private only, such as PKCS #8 private keys or SEC 1
            // keys without a public point.
            if (builder.publicKey == null && builder.privateKey != null)
                builder.publicKey = publicOf(builder.privateKey);
            PublicKey pub = builder.publicKey;
            if (pub == null)
                return null;
            // The wrapper is chosen by the public key's type, and the private key may be null for
            // public-only keys. Any key that is not RSA, DSA or EC, X25519 included, gets the
            // EdDSA wrapper.
            if (pub instanceof RSAKey)
                return new RsaPrivateKey(pub, builder.privateKey);
            if (pub instanceof DSAKey)
                return new DsaPrivateKey(pub, builder.privateKey);
            if (pub instanceof ECKey)
                return new EcPrivateKey(pub, builder.privateKey);
            return new EdDsaPrivateKey(pub, builder.privateKey);
        } catch (RuntimeException e) {
            // Unchecked exceptions, CertStoreException among them, pass through unchanged. Checked
            // ones become 280.
            throw e;
        } catch (Exception e) {
            throw new CertStoreException(e, 280, "Error decoding key: " + CertStoreException.messageOf(e));
        }
    }

    private static PublicKey publicOf(PrivateKey key) throws Exception {
        if (key instanceof RSAPrivateCrtKey)
            return factory("RSA").generatePublic(new RSAPublicKeySpec(((RSAPrivateCrtKey)key).getModulus(), ((RSAPrivateCrtKey)key).getPublicExponent()));
        if (key instanceof DSAPrivateKey) {
            java.security.interfaces.DSAParams p = ((DSAPrivateKey)key).getParams();
            // The public value y = g^x mod p is computed from the key's own DSA parameters.
            return factory("DSA").generatePublic(new DSAPublicKeySpec(p.getG().modPow(((DSAPrivateKey)key).getX(), p.getP()), p.getP(), p.getQ(), p.getG()));
        }
        if (key instanceof ECPrivateKey) {
            ECParameterSpec spec = ((ECPrivateKey)key).getParams();
            // The curve is chosen by field size through curveOf(int), so fields above 384 bits use
            // secp521r1. Q = s·G is normalized to affine so the X and Y coordinates can be read.
            org.bouncycastle.math.ec.ECPoint q = ECNamedCurveTable.getByName(CURVES[curveOf(spec.getCurve().getField().getFieldSize())][1])
                .getG().multiply(((ECPrivateKey)key).getS()).normalize();
            return factory("EC").generatePublic(new ECPublicKeySpec(new ECPoint(q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger()), spec));
        }
        byte[] seed = ((EdECPrivateKey)key).getBytes().get();
        // A 32-byte seed means Ed25519 with a 32-byte public key; any other length is treated as
        // Ed448 with a 57-byte public key.
        boolean ed25519 = seed.length == 32;
        byte[] pub = new byte[ed25519 ? 32 : 57];
        if (ed25519)
            Ed25519.generatePublicKey(seed, 0, pub, 0);
        else
            Ed448.generatePublicKey(seed, 0, pub, 0);
        // The raw public key gets the SubjectPublicKeyInfo header (edPrefixes 0 or 2) so the
        // X509EncodedKeySpec can read it.
        return factory(ed25519 ? "Ed25519" : "Ed448").generatePublic(new X509EncodedKeySpec(concat(CodecUtil.decodeHex(edPrefixes[ed25519 ? 0 : 2]), pub)));
    }

    /**
     * Sets an EC key of curve index from its point (04 X Y) and private value, either may be null.
     */
    private static void setEc(KeyBuilder builder, int curve, byte[] point, BigInteger s) throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec(CURVES[curve][1]));
        ECParameterSpec spec = params.getParameterSpec(ECParameterSpec.class);
        // Type 3 marks EC; the curve's JCA name comes from CURVES column 1.
        builder.type = 3;
        if (s != null)
            builder.privateKey = factory("EC").generatePrivate(new ECPrivateKeySpec(s, spec));
        if (point != null) {
            // The point is 04 || X || Y with equal halves: 65 bytes for P-256 gives n = 32. The
            // first byte is skipped without being checked.
            int n = (point.length - 1) / 2;
            ECPoint w = new ECPoint(num(Arrays.copyOfRange(point, 1, 1 + n)), num(Arrays.copyOfRange(point, 1 + n, point.length)));
            builder.publicKey = factory("EC").generatePublic(new ECPublicKeySpec(w, spec));
        }
    }

    /**
     * Sets an Ed25519 (32-byte) or Ed448 (57-byte) key from its raw public key and seed.
     */
    private static void setEd(KeyBuilder builder, byte[] pub, byte[] seed) throws Exception {
        // A 32-byte key selects the Ed25519 prefixes (0 and 1); any other length selects Ed448 (2
        // and 3).
        int i = pub.length == 32 ? 0 : 2;
        KeyFactory kf = factory(i == 0 ? "Ed25519" : "Ed448");
        builder.type = 4;
        builder.publicKey = kf.generatePublic(new X509EncodedKeySpec(concat(CodecUtil.decodeHex(edPrefixes[i]), pub)));
        if (seed != null)
            builder.privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(concat(CodecUtil.decodeHex(edPrefixes[i + 1]), Arrays.copyOf(seed, pub.length))));
    }

    private static Vector<Asn1Element> sequence(byte[] der) {
        Asn1Element e = new Asn1Element();
        // A read that returns 0 counts as failure; the children of the outer element are returned.
        if (e.read(der, 0) == 0)
            throw new IllegalArgumentException("Not DER data.");
        return e.children();
    }

    /**
     * PKCS #8 (encrypted with a password when encrypted is set) or, with publicKey set, a
     * SubjectPublicKeyInfo. A wrong password gives 280.
     */
    public static void loadPkcs8(KeyBuilder builder, byte[] der, boolean publicKey, boolean encrypted, String password) {
        try {
            if (encrypted) {
                EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
                AlgorithmParameters params = info.getAlgParameters();
                // The same PBE algorithm name, taken from the parameters or from the info, selects
                // both the Cipher and the SecretKeyFactory. A null password becomes an empty one.
                String algorithm = params != null ? params.toString() : info.getAlgName();
                Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password == null ? new char[0] : password.toCharArray())), params);
                // der now holds the decrypted PrivateKeyInfo, so the code below treats both cases
                // the same way.
                der = cipher.doFinal(info.getEncryptedData());
            }
            PkcsDecryptStream algorithm = new PkcsDecryptStream();
            // A PrivateKeyInfo starts with version, then AlgorithmIdentifier (index 1); a
            // SubjectPublicKeyInfo starts with AlgorithmIdentifier (index 0).
            algorithm.read(sequence(der).get(publicKey ? 0 : 1).raw, 0);
            String name = null;
            for (int i = 0; i < keyOids.length; i += 2)
                if (keyOids[i].equals(algorithm.keyAlgorithm.oid))
                    name = keyOids[i + 1];
            // An OID not in keyOids is rejected with the OID in the message.
            if (name == null)
                throw new CertStoreException(280, "Error decoding key: unsupported key algorithm " + algorithm.keyAlgorithm.oid + ".");
            if (publicKey)
                builder.publicKey = factory(name).generatePublic(new X509EncodedKeySpec(der));
            else
                builder.privateKey = factory(name).generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (CertStoreException e) {
            // The method's own CertStoreException passes through unchanged. A BadPaddingException
            // from doFinal is reported as a wrong password.
            throw e;
        } catch (BadPaddingException e) {
            throw new CertStoreException(280, "Error decoding key: Password was incorrect.");
        } catch (Exception e) {
            throw new CertStoreException(e, 280, "Error decoding key: " + CertStoreException.messageOf(e));
        }
    }

    /**
     * OpenSSL's traditional PEM encryption (DEK-Info): the key is EVP_BytesToKey with MD5 over
     * the password and the first 8 IV bytes. Without a cipher the data is returned unchanged.
     */
    public static byte[] decryptPrivate(byte[] data, String password, String cipherName, byte[] iv, boolean encrypt) {
        if (cipherName == null)
            return data;
        String name = cipherName.toUpperCase();
        // "AES-256-CBC" gives AES, "DES-EDE3-CBC" gives DESede and "DES-CBC" gives DES. A name
        // such as "AES-128-ECB" passes the prefix test but fails the "-CBC" test.
        String algorithm = name.startsWith("AES-") ? "AES" : name.equals("DES-EDE3-CBC") ? "DESede" : name.equals("DES-CBC") ? "DES" : null;
        if (algorithm == null || !name.endsWith("-CBC"))
            throw new CertStoreException(280, "Error decoding key: unsupported encryption " + cipherName + ".");
        // Three digits follow "AES-": "AES-256-CBC" gives 256/8 = 32 bytes. DES keys are 8 bytes
        // and DESede keys 24.
        int keyLength = algorithm.equals("AES") ? Integer.parseInt(name.substring(4, 7)) / 8 : algorithm.equals("DES") ? 8 : 24;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] key = new byte[0], block = new byte[0];
            // Each round hashes the previous 16-byte MD5 block, the bytes CodecUtil.decodeBase64
            // returns for the password, and the first 8 IV bytes, then appends the result. A 24-
            // or 32-byte key takes two rounds (32 bytes), and only keyLength bytes are used.
            while (key.length < keyLength) {
                md5.update(block);
                md5.update(CodecUtil.decodeBase64(password));
                md5.update(iv, 0, 8);
                block = md5.digest();
                key = concat(key, block);
            }
            // Decryption uses NoPadding and strips the padding itself below; encryption adds PKCS
            // #5 padding.
            Cipher cipher = Cipher.getInstance(algorithm + "/CBC/" + (encrypt ? "PKCS5Padding" : "NoPadding"));
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, keyLength, algorithm), new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(data);
            // The last byte is read as the padding length and removed only when it is 1 to the
            // block size: a block ending in 04 loses 4 bytes. Bytes of 0x80 and up are negative
            // and leave the output whole.
            int pad = out.length > 0 ? out[out.length - 1] : 0;
            return !encrypt && pad > 0 && pad <= cipher.getBlockSize() ? Arrays.copyOf(out, out.length - pad) : out;
        } catch (Exception e) {
            throw new CertStoreException(e, 280, "Error decoding key: " + CertStoreException.messageOf(e));
        }
    }

    /**
     * Private key DER by type: 1 PKCS #1 RSA, 2 OpenSSL DSA, 3 SEC 1 EC, else PKCS #8.
     */
    public static void loadDer(KeyBuilder builder, int type, byte[] der) {
        try {
            // Type 0 is PKCS #8, 1 RSA and 2 DSA. Every other type is read as a SEC 1 EC key.
            if (type == 0) {
                loadPkcs8(builder, der, false, false, null);
                return;
            }
            Vector<Asn1Element> f = sequence(der);
            if (type == 1) {
                KeyBuilder.RsaParams r = builder.rsaParams;
                builder.type = 1;
                // PKCS #1 order: version, n, e, d, p, q, dP, dQ, qInv. dP and dQ (6 and 7) are
                // skipped because buildKey recomputes them.
                r.modulus = f.get(1).contents;
                r.publicExponent = f.get(2).contents;
                r.privateExponent = f.get(3).contents;
                r.prime1 = f.get(4).contents;
                r.prime2 = f.get(5).contents;
                r.crtCoefficient = f.get(8).contents;
            } else if (type == 2) {
                KeyBuilder.DsaParams d = builder.dsaParams;
                builder.type = 2;
                // Fields after the version: p, q, g, public y, private x.
                d.prime = f.get(1).contents;
                d.subprime = f.get(2).contents;
                d.generator = f.get(3).contents;
                d.publicValue = f.get(4).contents;
                d.privateValue = f.get(5).contents;
            } else {
                byte[] point = null;
                int curve = -1;
                // In SEC 1, the private scalar is field 1, [0] holds the curve OID and [1] holds
                // the public key BIT STRING; both tagged fields are optional.
                for (Asn1Element e : f) {
                    if (e.tag == 0xa0) {
                        Asn1ObjectId oid = new Asn1ObjectId();
                        oid.read(e.contents, 0);
                        // An OID not in curveOids gives -1.
                        curve = Arrays.asList(curveOids).indexOf(oid.oid);
                    } else if (e.tag == 0xa1) {
                        Asn1Element bits = new Asn1Element();
                        bits.read(e.contents, 0);
                        // The BIT STRING's leading unused-bits byte is dropped, leaving 04 || X ||
                        // Y.
                        point = Arrays.copyOfRange(bits.contents, 1, bits.contents.length);
                    }
                }
                // A key with no [0] field also stays at -1 and is rejected.
                if (curve < 0)
                    throw new CertStoreException(280, "Error decoding key: unsupported curve.");
                // point stays null when [1] is absent; buildKey then derives the public key from
                // the private scalar.
                setEc(builder, curve, point, num(f.get(1).contents));
            }
        } catch (CertStoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CertStoreException(e, 280, "Error decoding key: " + CertStoreException.messageOf(e));
        }
    }

    /**
     * A PEM public key: RSA PUBLIC KEY (PKCS #1) or a SubjectPublicKeyInfo. Blank text sets nothing.
     */
    public static void loadPublicText(KeyBuilder builder, String text) {
        PemReader reader = pemParser.parse(text);
        // Text without a PEM block leaves the builder unchanged and reports nothing.
        if (!reader.hasBlock())
            return;
        byte[] der = CodecUtil.decodeBytes(reader.getField(9));
        // "RSA PUBLIC KEY" is PKCS #1 RSAPublicKey { n, e }; every other label is read as a
        // SubjectPublicKeyInfo.
        if (reader.getField(3).startsWith("RSA")) {
            Vector<Asn1Element> f = sequence(der);
            builder.type = 1;
            builder.rsaParams.modulus = f.get(0).contents;
            builder.rsaParams.publicExponent = f.get(1).contents;
        } else
            loadPkcs8(builder, der, true, false, null);
    }

    /**
     * An SSH public key blob (RFC 4253, RFC 5656, RFC 8709), raw or Base64.
     */
    public static void loadPublicDer(KeyBuilder builder, byte[] data) {
        // unwrap accepts PEM, Base64 or raw bytes. With secret false, only the public fields are
        // read.
        readSshKey(builder, new SshBufferWriter(unwrap(data)), false);
    }

    /**
     * An OpenSSH private key (openssh-key-v1), encrypted with bcrypt and aes256-ctr or aes256-cbc
     * or not encrypted. A wrong password gives 280.
     */
    public static void loadOpenSsh(KeyBuilder builder, byte[] data, String password) {
        // The magic includes its terminating NUL, 15 bytes in all.
        byte[] magic = "openssh-key-v1\0".getBytes(StandardCharsets.US_ASCII);
        if (data.length < magic.length || !Arrays.equals(magic, Arrays.copyOf(data, magic.length)))
            throw new CertStoreException(271, "Cannot open certificate store: not an OpenSSH private key.");
        SshBufferWriter reader = new SshBufferWriter(Arrays.copyOfRange(data, magic.length, data.length));
        // Layout: cipher name, KDF name, KDF options, key count, public key blob, private section.
        String cipherName = text(reader.readBytes());
        String kdf = text(reader.readBytes());
        SshBufferWriter options = new SshBufferWriter(reader.readBytes());
        // The key count and public blob are skipped; only the first key of the private section is
        // read.
        reader.readInt();
        reader.readBytes();
        byte[] secret = reader.readBytes();
        if (!cipherName.equals("none")) {
            if (!cipherName.equals("aes256-ctr") && !cipherName.equals("aes256-cbc"))
                throw new CertStoreException(280, "Error decoding key: unsupported cipher " + cipherName + ".");
            if (CodecUtil.isBlank(password))
                throw new CertStoreException(280, "Error decoding key: a password is required.");
            try {
                byte[] key = new byte[32], iv = new byte[16];
                // The KDF options hold the salt, then the rounds. The output is a 32-byte AES-256
                // key and a 16-byte IV.
                CertificateStore.bcryptPbkdf(password, kdf, options.readBytes(), options.readInt(), key, iv);
                Cipher cipher = Cipher.getInstance(cipherName.endsWith("ctr") ? "AES/CTR/NoPadding" : "AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                secret = cipher.doFinal(secret);
            } catch (Exception e) {
                throw new CertStoreException(e, 280, "Error decoding key: " + CertStoreException.messageOf(e));
            }
        }
        SshBufferWriter keys = new SshBufferWriter(secret);
        // The private section starts with two equal check ints. After decryption with a wrong
        // password they differ, and the same error is reported for corrupt data.
        if (keys.readInt() != keys.readInt())
            throw new CertStoreException(280, "Error decoding key: Password was incorrect.");
        readSshKey(builder, keys, true);
    }

    private static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * One SSH key: the type name, then the public parts, and with secret set the private parts
     * in OpenSSH's private key order.
     */
    private static void readSshKey(KeyBuilder builder, SshBufferWriter r, boolean secret) {
        try {
            String type = text(r.readBytes());
            if (type.equals("ssh-rsa")) {
                KeyBuilder.RsaParams p = builder.rsaParams;
                builder.type = 1;
                // OpenSSH private RSA order is n, e, d, iqmp, p, q, while the public blob has e
                // before n. crtCoefficient is stored but buildKey recomputes it.
                if (secret) {
                    p.modulus = r.readBytes();
                    p.publicExponent = r.readBytes();
                    p.privateExponent = r.readBytes();
                    p.crtCoefficient = r.readBytes();
                    p.prime1 = r.readBytes();
                    p.prime2 = r.readBytes();
                } else {
                    p.publicExponent = r.readBytes();
                    p.modulus = r.readBytes();
                }
            } else if (type.equals("ssh-dss")) {
                KeyBuilder.DsaParams p = builder.dsaParams;
                builder.type = 2;
                // The DSA public fields are p, q, g, y; the private part adds x.
                p.prime = r.readBytes();
                p.subprime = r.readBytes();
                p.generator = r.readBytes();
                p.publicValue = r.readBytes();
                if (secret)
                    p.privateValue = r.readBytes();
            } else if (type.startsWith("ecdsa-sha2-")) {
                // The curve name such as "nistp384" gives row 1. The point and, with secret, the
                // private scalar follow.
                int curve = Arrays.asList(sshCurves).indexOf(text(r.readBytes()));
                if (curve < 0)
                    throw new CertStoreException(280, "Error decoding key: unsupported curve.");
                setEc(builder, curve, r.readBytes(), secret ? num(r.readBytes()) : null);
            } else if (type.equals("ssh-ed25519") || type.equals("ssh-ed448"))
                setEd(builder, r.readBytes(), secret ? r.readBytes() : null);
            else
                throw new CertStoreException(280, "Error decoding key: unsupported key type " + type + ".");
        } catch (CertStoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CertStoreException(e, 280, "Error decoding key: " + CertStoreException.messageOf(e));
        }
    }

    /**
     * A PuTTY key file (PPK version 2 or 3), encrypted with aes256-cbc or not. The MAC is
     * checked, so a wrong password gives 280.
     */
    public static void loadPem(KeyBuilder builder, String text, String password) {
        // Lines of the form "Name: value" become fields. The header "PuTTY-User-Key-File-N:
        // algorithm" is stored as Version N plus Algorithm.
        java.util.Hashtable<String, String> fields = new java.util.Hashtable<String, String>();
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int colon = lines[i].indexOf(": ");
            if (colon < 0)
                continue;
            String name = lines[i].substring(0, colon), value = lines[i].substring(colon + 2).trim();
            StringBuilder sb = new StringBuilder();
            // A "-Lines" value is the count of the following lines, which are joined into one
            // Base64 string. ++i consumes them so they are not read as fields: "Public-Lines: 2"
            // takes the next two lines.
            for (int n = name.endsWith("-Lines") ? Integer.parseInt(value) : 0; n > 0; n--)
                sb.append(lines[++i].trim());
            // The prefix is 20 characters long, so "PuTTY-User-Key-File-3" gives Version "3".
            if (name.startsWith("PuTTY-User-Key-File-"))
                fields.put("Version", name.substring(20));
            fields.put(name.startsWith("PuTTY-User-Key-File-") ? "Algorithm" : name, name.endsWith("-Lines") ? sb.toString() : value);
        }
        if (!fields.containsKey("Version") || !fields.containsKey("Private-MAC"))
            throw new CertStoreException(271, "Cannot open certificate store: not a PuTTY key file.");
        boolean v3 = fields.get("Version").equals("3"), encrypted = !fields.get("Encryption").equals("none");
        byte[] pub = CodecUtil.decodeBytes(fields.get("Public-Lines"));
        byte[] secret = CodecUtil.decodeBytes(fields.get("Private-Lines"));
        // The password counts only for encrypted files; otherwise the passphrase bytes are empty.
        byte[] pass = CodecUtil.decodeBase64(encrypted && password != null ? password : "");
        try {
            byte[] keys = new byte[80], macKey;
            // Only version 3 with encryption uses Argon2. Argon2d maps to Bouncy Castle type 0,
            // Argon2i to 1 and any other name to 2 (Argon2id). The 80 output bytes are the AES key
            // (0 to 31), the IV (32 to 47) and the MAC key (48 to 79).
            if (v3 && encrypted) {
                String kdf = fields.get("Key-Derivation");
                org.bouncycastle.crypto.generators.Argon2BytesGenerator argon2 = new org.bouncycastle.crypto.generators.Argon2BytesGenerator();
                argon2.init(new org.bouncycastle.crypto.params.Argon2Parameters.Builder(kdf.equals("Argon2d") ? 0 : kdf.equals("Argon2i") ? 1 : 2)
                    .withSalt(CodecUtil.decodeHex(fields.get("Argon2-Salt"))).withMemoryAsKB(Integer.parseInt(fields.get("Argon2-Memory")))
                    .withIterations(Integer.parseInt(fields.get("Argon2-Passes"))).withParallelism(Integer.parseInt(fields.get("Argon2-Parallelism"))).build());
                argon2.generateBytes(pass, keys);
            }
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            if (!v3)
                System.arraycopy(concat(sha1.digest(concat(new byte[4], pass)), sha1.digest(concat(new byte[] { 0, 0, 0, 1 }, pass))), 0, keys, 0, 40);
            if (!v3)
                Arrays.fill(keys, 32, 48, (byte)0);
            // An unencrypted version 3 file gets an empty MAC key (bytes 48 to 48). Version 2 uses
            // SHA-1 of the fixed label's decoded bytes followed by pass.
            macKey = v3 ? Arrays.copyOfRange(keys, 48, encrypted ? 80 : 48) : sha1.digest(concat(CodecUtil.decodeBase64("putty-private-key-file-mac-key"), pass));
            if (encrypted) {
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys, 0, 32, "AES"), new IvParameterSpec(keys, 32, 16));
                secret = cipher.doFinal(secret);
            }
            // The MAC covers algorithm, encryption, comment, public blob and decrypted private
            // blob, in this order.
            SshBufferWriter macData = new SshBufferWriter();
            macData.writeString(fields.get("Algorithm"));
            macData.writeString(fields.get("Encryption"));
            macData.writeString(fields.containsKey("Comment") ? fields.get("Comment") : "");
            macData.writeBytes(pub);
            macData.writeBytes(secret);
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance(v3 ? "HmacSHA256" : "HmacSHA1");
            // An empty HMAC key is the same as one zero byte.
            mac.init(new SecretKeySpec(macKey.length == 0 ? new byte[1] : macKey, mac.getAlgorithm()));
            // The hex is compared with case ignored. Any mismatch, whether from a wrong password
            // or altered content, gives the password error.
            if (!hex(mac.doFinal(macData.toBytes())).equalsIgnoreCase(fields.get("Private-MAC")))
                throw new CertStoreException(280, "Error decoding key: Password was incorrect.");
            // The public blob sets the type and public values; the private blob is then read in
            // PuTTY's order for that type.
            readSshKey(builder, new SshBufferWriter(pub), false);
            SshBufferWriter r = new SshBufferWriter(secret);
            if (builder.type == 1) {
                // RSA private order here is d, p, q, iqmp.
                builder.rsaParams.privateExponent = r.readBytes();
                builder.rsaParams.prime1 = r.readBytes();
                builder.rsaParams.prime2 = r.readBytes();
                builder.rsaParams.crtCoefficient = r.readBytes();
            } else if (builder.type == 2)
                builder.dsaParams.privateValue = r.readBytes();
            else if (builder.type == 3)
                builder.privateKey = factory("EC").generatePrivate(new ECPrivateKeySpec(num(r.readBytes()), ((ECKey)builder.publicKey).getParams()));
            else
                setEd(builder, Arrays.copyOfRange(pub, pub.length - (pub.length > 60 ? 57 : 32), pub.length), r.readBytes());
        } catch (CertStoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CertStoreException(e, 280, "Error decoding key: " + CertStoreException.messageOf(e));
        }
    }

    /**
     * A JSON Web Key (RFC 7517): RSA, EC or OKP (Ed25519, Ed448). Its string members become the
     * attributes.
     */
    public static void loadText(KeyBuilder builder, String text) {
        // Only members whose value is a string match, so numbers and arrays are skipped and
        // escapes are not handled. A later duplicate name overwrites an earlier one.
        java.util.regex.Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
        while (m.find())
            builder.attributes.put(m.group(1), m.group(2));
        String kty = (String)builder.attributes.get("kty");
        try {
            if ("RSA".equals(kty)) {
                builder.type = 1;
                // Members are base64url; absent private members stay null, which leaves a
                // public-only RSA key.
                builder.rsaParams.modulus = jwk(builder, "n");
                builder.rsaParams.publicExponent = jwk(builder, "e");
                builder.rsaParams.privateExponent = jwk(builder, "d");
                builder.rsaParams.prime1 = jwk(builder, "p");
                builder.rsaParams.prime2 = jwk(builder, "q");
                builder.rsaParams.crtCoefficient = jwk(builder, "qi");
            } else if ("EC".equals(kty)) {
                // An unknown or missing crv gives -1, so setEc fails on CURVES and the error is
                // reported as 280.
                int curve = Arrays.asList("P-256", "P-384", "P-521").indexOf(builder.attributes.get("crv"));
                byte[] d = jwk(builder, "d");
                // The point is rebuilt as 04 || x || y for setEc.
                setEc(builder, curve, concat(concat(new byte[] { 4 }, jwk(builder, "x")), jwk(builder, "y")), d == null ? null : num(d));
            } else if ("OKP".equals(kty))
                setEd(builder, jwk(builder, "x"), jwk(builder, "d"));
        } catch (Exception e) {
            throw new CertStoreException(e, 280, "Error decoding key: " + CertStoreException.messageOf(e));
        }
    }

    private static byte[] jwk(KeyBuilder builder, String name) {
        Object value = builder.attributes.get(name);
        // Members are base64url-decoded; a missing member gives null rather than an error.
        return value == null ? null : java.util.Base64.getUrlDecoder().decode((String)value);
    }

    /**
     * An ssh.com private key ("SSH2 ENCRYPTED PRIVATE KEY" block): RSA or DSA, encrypted with
     * 3des-cbc (key from MD5 of the password) or not.
     */
    public static void loadEncrypted(KeyBuilder builder, byte[] data, String password) {
        // Input may be PEM or Base64. ByteBuffer reads ints big-endian, as the format requires.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(unwrap(data));
        try {
            // A fixed magic number identifies the format; anything else is rejected with 271.
            if (b.getInt() != 0x3f6ff9eb)
                throw new CertStoreException(271, "Cannot open certificate store: not an SSH2 private key.");
            // This int is skipped.
            b.getInt();
            // Each string here is a 4-byte length followed by that many bytes.
            String type = text(sshComBytes(b, false)), cipherName = text(sshComBytes(b, false));
            byte[] secret = sshComBytes(b, false);
            if (cipherName.equals("3des-cbc")) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] pass = CodecUtil.decodeBase64(password), h = md5.digest(pass);
                Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
                // The 3DES key is the first 24 bytes of MD5(pass) || MD5(pass || MD5(pass)), with
                // an all-zero IV.
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(concat(h, md5.digest(concat(pass, h))), 24), "DESede"), new IvParameterSpec(new byte[8]));
                secret = cipher.doFinal(secret);
            } else if (!cipherName.equals("none"))
                throw new CertStoreException(280, "Error decoding key: unsupported cipher " + cipherName + ".");
            b = java.nio.ByteBuffer.wrap(secret);
            // The first int of the plain data is a length. A value larger than the bytes left
            // means decryption produced garbage.
            if (b.getInt() > secret.length - 4)
                throw new CertStoreException(280, "Error decoding key: Password was incorrect.");
            if (type.startsWith("if-modn")) {
                KeyBuilder.RsaParams r = builder.rsaParams;
                builder.type = 1;
                // The if-modn order is e, d, n, then the CRT coefficient, p, q.
                r.publicExponent = sshComBytes(b, true);
                r.privateExponent = sshComBytes(b, true);
                r.modulus = sshComBytes(b, true);
                r.crtCoefficient = sshComBytes(b, true);
                r.prime1 = sshComBytes(b, true);
                r.prime2 = sshComBytes(b, true);
            } else if (type.startsWith("dl-modp") && b.getInt() == 0) {
                KeyBuilder.DsaParams d = builder.dsaParams;
                builder.type = 2;
                d.prime = sshComBytes(b, true);
                d.generator = sshComBytes(b, true);
                d.subprime = sshComBytes(b, true);
                d.publicValue = sshComBytes(b, true);
                d.privateValue = sshComBytes(b, true);
            } else
                throw new CertStoreException(280, "Error decoding key: unsupported key type " + type + ".");
        } catch (CertStoreException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as reading past the end of a garbled buffer, is reported as
            // a wrong password.
            throw new CertStoreException(e, 280, "Error decoding key: Password was incorrect.");
        }
    }

    /**
     * A string, or with bits set an ssh.com integer (bit count, then the bytes).
     */
    private static byte[] sshComBytes(java.nio.ByteBuffer b, boolean bits) {
        int n = b.getInt();
        // An integer's bit count is rounded up to whole bytes: 2048 and 2047 bits both give 256
        // bytes. A count past the buffer's end throws BufferUnderflowException.
        byte[] v = new byte[bits ? (n + 7) / 8 : n];
        b.get(v);
        return v;
    }
}
