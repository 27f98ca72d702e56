/*
 * Builds and reads the body of a public-key encrypted session key packet, sharing the key id,
 * public-key algorithm, symmetric algorithm and session key between the two directions. For
 * writing, set the key id and algorithm, optionally the session key, then call encrypt, which lays
 * out version, key id, algorithm and the encrypted fields. For reading, setRawData parses the
 * header before decrypt recovers the session key. Both sides wrap the key as one algorithm byte,
 * the key, and a 16-bit checksum that decrypt verifies.
 */
package MivoVel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

/**
 * A public-key encrypted session key packet (tag 1, version 3): the session key of a message,
 * encrypted to one key with RSA, ElGamal or ECDH (RFC 6637).
 */
class SecretKeyEncryptor extends Packet {
    /**
     * Eight bytes on the wire; setRawData fills it from body bytes 1 to 8.
     */
    private byte[] keyId = new byte[8];
    private int algorithm;
    /**
     * Used by encrypt when setSessionKey was never called.
     */
    private int symmetricAlgorithm = 9;
    private byte[] sessionKey;

    public SecretKeyEncryptor() {
        tag = 1;
    }

    @Override
    public void setRawData(byte[] data, int len) {
        super.setRawData(data, len);
        // Body layout: byte 0 is the version, bytes 1 to 8 the key id, byte 9 the algorithm; the
        // encrypted fields start at offset 10, which decrypt relies on.
        keyId = Arrays.copyOfRange(body, 1, 9);
        algorithm = body[9] & 0xff;
    }

    /**
     * The recipient key id.
     */
    public void writeBytes(byte[] id, int len) {
        // Stores exactly len bytes of id; encrypt later writes the first eight of them.
        keyId = Arrays.copyOf(id, len);
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public byte[] getCipherId() {
        return keyId;
    }

    /**
     * The session key to encrypt, and its symmetric algorithm; a random AES-256 key otherwise.
     */
    public void setSessionKey(int symmetricAlgorithm, byte[] key) {
        this.symmetricAlgorithm = symmetricAlgorithm;
        sessionKey = key;
    }

    /**
     * The session key that encrypt used or decrypt recovered.
     */
    public byte[] getSessionKey() {
        return sessionKey;
    }

    public int getSymmetricAlgorithm() {
        return symmetricAlgorithm;
    }

    /**
     * Encrypts the session key to the public key material of the recipient; ECDH also takes the
     * recipient's fingerprint and KDF parameters.
     */
    public void encrypt(byte[] keyMaterial, TextBuffer fingerprint, TextBuffer kdf) throws CipherException {
        if (sessionKey == null) {
            // A 32-byte random key pairs with the default symmetric algorithm when no key was
            // supplied.
            sessionKey = CryptoUtils.randomBytes(null, 32);
        }
        // For a 32-byte key, m is 35 bytes: m[0] the algorithm, m[1..32] the key, and m[33..34]
        // the checksum.
        byte[] m = new byte[sessionKey.length + 3];
        m[0] = (byte) symmetricAlgorithm;
        System.arraycopy(sessionKey, 0, m, 1, sessionKey.length);
        // The checksum is the sum of the unsigned key bytes modulo 65536, high byte first; keys of
        // 0xFF and 0x01 sum to 256 and give 0x01, 0x00.
        int sum = 0;
        for (byte b : sessionKey) {
            sum += b & 0xff;
        }
        m[m.length - 2] = (byte) (sum >> 8);
        m[m.length - 1] = (byte) sum;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(3);
        out.write(keyId, 0, 8);
        out.write(algorithm);
        PublicKeyPacket key = new PublicKeyPacket();
        // Wraps the raw key material in a minimal version 4 public key body with a zero creation
        // time and this algorithm, so PublicKeyPacket can parse it.
        byte[] kb = SignaturePacket.concat(new byte[]{4, 0, 0, 0, 0, (byte) algorithm}, keyMaterial);
        key.setRawData(kb, kb.length);
        try {
            // Algorithm ids up to 3 use RSA and write a single MPI.
            if (algorithm <= 3) {
                RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport(false);
                rsa.importKeyParameters(key.rsaParameters());
                writeMpi(out, rsa.encrypt(m));
            } else if (algorithm == 16) {
                Cipher c = Cipher.getInstance("ElGamal/None/PKCS1Padding", KeyUtil.bc());
                c.init(Cipher.ENCRYPT_MODE, key.toPublicKey());
                byte[] r = c.doFinal(m);
                // The ElGamal output splits into two equal halves, written as two MPIs.
                writeMpi(out, Arrays.copyOf(r, r.length / 2));
                writeMpi(out, Arrays.copyOfRange(r, r.length / 2, r.length));
            } else {
                PublicKey pub = key.toPublicKey();
                // ECDH generates an ephemeral key pair on the recipient's curve, or an X25519 pair
                // for XDH keys.
                KeyPairGenerator g = KeyPairGenerator.getInstance(pub.getAlgorithm().equals("XDH") ? "X25519" : "EC");
                if (pub instanceof java.security.interfaces.ECPublicKey) {
                    g.initialize(((java.security.interfaces.ECPublicKey) pub).getParams());
                }
                KeyPair eph = g.generateKeyPair();
                KeyAgreement ka = KeyAgreement.getInstance(pub instanceof java.security.interfaces.ECPublicKey ? "ECDH" : "X25519");
                ka.init(eph.getPrivate());
                ka.doPhase(pub, true);
                Cipher c = Cipher.getInstance("AESWrap");
                c.init(Cipher.ENCRYPT_MODE, kek(key, ka.generateSecret(), fingerprint, kdf));
                // Pads to the next multiple of 8, always adding at least one byte whose value is
                // the pad length; 35 bytes become 40, ending in five bytes of 5.
                byte[] padded = Arrays.copyOf(m, (m.length / 8 + 1) * 8);
                Arrays.fill(padded, m.length, padded.length, (byte) (padded.length - m.length));
                byte[] w = c.doFinal(padded);
                // The ephemeral point is written as an MPI, then the wrapped key is preceded by a
                // single length byte.
                writeMpi(out, point(eph.getPublic()));
                out.write(w.length);
                out.write(w, 0, w.length);
            }
        } catch (Exception ex) {
            throw new CipherException(StreamException.describe(ex));
        }
        // Replaces the whole body, so the header fields must be set before encrypt.
        body = out.toByteArray();
    }

    /**
     * Recovers the session key with the unlocked key (SecretKeyPacket.deriveKey).
     */
    public void decrypt(byte[] unlockedKey, TextBuffer fingerprint, TextBuffer kdf) throws CipherException {
        SecretKeyPacket key = new SecretKeyPacket();
        key.setRawData(unlockedKey, unlockedKey.length);
        // The secret key fields follow the public part of the unlocked key.
        byte[] secret = Arrays.copyOfRange(unlockedKey, key.getDataLength(), unlockedKey.length);
        byte[] m;
        try {
            if (algorithm <= 3) {
                RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport(false);
                rsa.importKeyParameters(key.rsaParameters(secret));
                m = rsa.decrypt(mpiBytes(body, 10, key.getKeySizeBytes()));
            } else if (algorithm == 16) {
                int n = key.getKeySizeBytes();
                Cipher c = Cipher.getInstance("ElGamal/None/PKCS1Padding", KeyUtil.bc());
                c.init(Cipher.DECRYPT_MODE, key.toPrivateKey(secret));
                // Both ElGamal MPIs are read at the key size and joined, mirroring how encrypt
                // split the output.
                m = c.doFinal(SignaturePacket.concat(mpiBytes(body, 10, n), mpiBytes(body, mpiEnd(body, 10), n)));
            } else {
                PrivateKey priv = key.toPrivateKey(secret);
                PublicKey eph;
                byte[] point = mpiBytes(body, 10, 0);
                if (priv instanceof java.security.interfaces.ECPrivateKey) {
                    // Rebuilds the recipient's public key bytes with the ephemeral point in place
                    // of its own point MPI, keeping what follows it, so the ephemeral key lands on
                    // the same curve.
                    byte[] b = key.getFingerprintBytes();
                    int p = key.mpiStart();
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    o.write(b, 0, p);
                    writeMpi(o, point);
                    o.write(b, mpiEnd(b, p), b.length - mpiEnd(b, p));
                    PublicKeyPacket e = new PublicKeyPacket();
                    e.setRawData(o.toByteArray(), o.size());
                    eph = e.toPublicKey();
                } else {
                    // Drops the 0x40 prefix and reverses the 32 little-endian bytes into the u
                    // coordinate.
                    eph = KeyFactory.getInstance("X25519").generatePublic(new java.security.spec.XECPublicKeySpec(java.security.spec.NamedParameterSpec.X25519, new java.math.BigInteger(1, PublicKeyPacket.reverse(Arrays.copyOfRange(point, 1, 33)))));
                }
                KeyAgreement ka = KeyAgreement.getInstance(priv instanceof java.security.interfaces.ECPrivateKey ? "ECDH" : "X25519");
                ka.init(priv);
                ka.doPhase(eph, true);
                Cipher c = Cipher.getInstance("AESWrap");
                c.init(Cipher.DECRYPT_MODE, kek(key, ka.generateSecret(), fingerprint, kdf));
                // Past the point MPI come one length byte and the wrapped key.
                int w = mpiEnd(body, 10);
                m = c.doFinal(body, w + 1, body[w] & 0xff);
                // Strips the padding, whose length is the value of the last byte.
                m = Arrays.copyOf(m, m.length - (m[m.length - 1] & 0xff));
            }
        } catch (Exception ex) {
            throw new CipherException(StreamException.describe(ex));
        }
        int sum = 0;
        // The sum covers only the key bytes, skipping the algorithm byte and the two checksum
        // bytes.
        for (int i = 1; i < m.length - 2; i++) {
            sum += m[i] & 0xff;
        }
        if ((sum & 0xffff) != u16(m, m.length - 2)) {
            throw new CipherException("Bad session key checksum.");
        }
        symmetricAlgorithm = m[0] & 0xff;
        sessionKey = Arrays.copyOfRange(m, 1, m.length - 2);
    }

    private static byte[] point(PublicKey pub) {
        if (pub instanceof java.security.interfaces.XECPublicKey) {
            // Reverses the big-endian u into 32 little-endian bytes after the 0x40 prefix; a
            // leading sign byte in a 33-byte array falls outside the loop.
            byte[] u = ((java.security.interfaces.XECPublicKey) pub).getU().toByteArray();
            byte[] r = new byte[33];
            r[0] = 0x40;
            for (int i = 0; i < 32 && i < u.length; i++) {
                r[1 + i] = u[u.length - 1 - i];
            }
            return r;
        }
        java.security.interfaces.ECPublicKey ec = (java.security.interfaces.ECPublicKey) pub;
        // For P-256 the field is 256 bits, so n is 32 and the point is 65 bytes: 0x04, then X and
        // Y, each right-aligned in 32 bytes.
        int n = (ec.getParams().getCurve().getField().getFieldSize() + 7) / 8;
        byte[] r = new byte[1 + 2 * n];
        r[0] = 4;
        byte[] x = CryptoUtils.toUnsignedBytes(ec.getW().getAffineX()), y = CryptoUtils.toUnsignedBytes(ec.getW().getAffineY());
        System.arraycopy(x, 0, r, 1 + n - x.length, x.length);
        System.arraycopy(y, 0, r, 1 + 2 * n - y.length, y.length);
        return r;
    }

    /**
     * The RFC 6637 key-encryption key: Hash(1, Z, curve OID, 18, KDF parameters,
     * "Anonymous Sender    ", fingerprint), cut to the wrap cipher's key length.
     */
    private static Key kek(PublicKeyPacket key, byte[] z, TextBuffer fingerprint, TextBuffer kdf) throws CryptoException {
        byte[] k = key.getKeyBytes();
        byte[] params = kdf.getBytes();
        // In the KDF parameters, byte 2 picks the hash and byte 3 picks the wrap key length.
        Digest d = CryptoUtils.hashForName(KeyUtil.hashName(params[2]));
        // The counter 1 is written as four big-endian bytes.
        d.update(new byte[]{0, 0, 0, 1}, 0, 4);
        d.update(z, 0, z.length);
        // k[0] is the curve OID length, so the hash covers the length byte and the OID.
        d.update(k, 0, 1 + k[0]);
        d.update(new byte[]{18}, 0, 1);
        d.update(params, 0, params.length);
        byte[] sender = "Anonymous Sender    ".getBytes(StandardCharsets.US_ASCII);
        // The sender text is fed as exactly 20 ASCII bytes.
        d.update(sender, 0, 20);
        d.update(fingerprint.getBytes(), 0, fingerprint.length());
        return new SecretKeySpec(Arrays.copyOf(d.doFinal(), KeyUtil.keyLength(params[3])), "AES");
    }
}
