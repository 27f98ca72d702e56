package MivoVel;

import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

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

    private static final String[] ALGORITHMS = {"1", "RSA", "16", "ElGamal", "17", "DSA", "18", "ECDH", "19", "ECDSA", "22", "EdDSA"};

    private static Provider bc;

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
        return fieldSize <= 256 ? 0 : fieldSize <= 384 ? 1 : 2;
    }

    static byte[] curveOid(int curve) {
        return hex(CURVES[curve][0]);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hashName(int id) {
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
        return id == 2 ? "DESede" : id == 3 ? "CAST5" : id == 4 ? "Blowfish" : "AES";
    }

    static int keyLength(int id) {
        return id == 9 ? 32 : id == 8 || id == 2 ? 24 : 16;
    }

    static int blockSize(int id) {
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
        return days * 86400L;
    }

    /**
     * Days of validity of a version 3 key from an expiration in seconds.
     */
    public static int encodeValidity(int expiration) {
        return (int) ((expiration & 0xffffffffL) / 86400);
    }

    static void writeHex(byte[] b, int len, StringBuilder sb) {
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", b[i] & 0xff));
        }
    }

    public static void writeHex(byte[] b, int len, TextBuffer tb) {
        StringBuilder sb = new StringBuilder();
        writeHex(b, len, sb);
        tb.append(sb.toString());
    }

    /**
     * The hex version 4 fingerprint of a public key body.
     */
    public static String formatFingerprint(byte[] publicKey) {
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
        return p.curve() < 0 ? 0 : Integer.parseInt(CURVES[p.curve()][2]);
    }

    /**
     * Appends the time (milliseconds) in format, UTC.
     */
    public static void writeTimestamp(long time, String format, TextBuffer tb) {
        SimpleDateFormat f = new SimpleDateFormat(format, java.util.Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        tb.append(f.format(new Date(time)));
    }

    /**
     * Appends the expiration time of a key created at created (milliseconds) that expires after
     * expiration seconds, or "Never" for 0.
     */
    public static void writeExpirationTimestamp(long expiration, long created, TextBuffer tb) {
        if (expiration == 0) {
            tb.append("Never");
        } else {
            writeTimestamp(created + expiration * 1000, "dd-MMM-yyyy HH:mm:ss", tb);
        }
    }

    public static void writeExpirationTimestamp(int expiration, long created, TextBuffer tb) {
        writeExpirationTimestamp(expiration & 0xffffffffL, created, tb);
    }

    /**
     * Trims the text and turns each run of white space into one space.
     */
    public static void normalizeText(TextBuffer tb) {
        tb.setText(tb.getText().trim().replaceAll("\\s+", " "));
    }

    public static String algorithmName(int algorithm) {
        for (int i = 0; i < ALGORITHMS.length; i += 2) {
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
        if (!isBlank(algorithm)) {
            return keyAlgorithmOf(algorithm);
        }
        if ((keyFlags & 0xc) == 0) {
            return primary == 18 ? 19 : primary;
        }
        return (byte) (primary == 17 ? 16 : primary == 19 || primary == 22 ? 18 : primary);
    }

    /**
     * The curve (index in CURVES) of a new subkey: the named one, else the primary's family.
     */
    public static int keyFlagsFor(byte primary, String fingerprint, String algorithm, String curveName) {
        if (!isBlank(curveName)) {
            for (int i = 0; i < CURVES.length; i++) {
                if ((" " + CURVES[i][3] + " ").contains(" " + curveName.trim().toLowerCase() + " ")) {
                    return i;
                }
            }
            throw new StreamException(124, "Unknown curve " + curveName + ".");
        }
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
        boolean canEncrypt = algorithm == 1 || algorithm == 2 || algorithm == 16 || algorithm == 18;
        boolean canSign = algorithm == 1 || algorithm == 3 || algorithm == 17 || algorithm == 19 || algorithm == 22;
        if (flags >= 0) {
            canEncrypt &= (flags & 0xc) != 0;
            canSign &= (flags & 3) != 0;
        }
        return (!encrypt || canEncrypt) && (!sign || canSign);
    }

    /**
     * Revocation key subpacket data for the hex fingerprint revokerId: class 0x80, algorithm
     * (unknown here, 0) and the fingerprint.
     */
    public static void writeRevokerKey(String revokerId, TextBuffer tb) {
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
            if (algorithm <= 3 || algorithm == 16 || algorithm == 17) {
                g = algorithm == 16 ? KeyPairGenerator.getInstance("ElGamal", bc()) : KeyPairGenerator.getInstance(algorithm == 17 ? "DSA" : "RSA");
                g.initialize(size > 0 ? size : 2048);
            } else if (curve >= 3 || curve < 0 && algorithm != 19) {
                g = KeyPairGenerator.getInstance(algorithm == 22 ? "Ed25519" : "X25519");
            } else {
                g = KeyPairGenerator.getInstance("EC");
                g.initialize(new ECGenParameterSpec(CURVES[Math.max(curve, 0)][1]));
            }
            return g.generateKeyPair();
        } catch (Exception ex) {
            throw new CipherException(StreamException.describe(ex));
        }
    }
}
