package MivoVel;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.*;
import java.util.Arrays;

/**
 * A public key or public subkey packet (tags 6 and 14), versions 3 and 4.
 */
class PublicKeyPacket extends Packet {
    protected int version = 4;
    protected long created;
    protected int validityDays;
    protected int algorithm;
    /** Offset of the key material after the algorithm byte, and the end of the public part. */
    protected int matStart;
    protected int pubEnd;

    public PublicKeyPacket() {
        tag = 6;
    }

    @Override
    public void setRawData(byte[] data, int len) {
        super.setRawData(data, len);
        version = body[0];
        created = u32(body, 1);
        int p = 5;
        if (version < 4) {
            validityDays = u16(body, 5);
            p = 7;
        }
        algorithm = body[p++] & 0xff;
        matStart = p;
        int mpis = algorithm == 17 ? 4 : algorithm == 16 ? 3 : algorithm <= 3 ? 2 : 1;
        if (algorithm == 18 || algorithm == 19 || algorithm == 22) {
            p += 1 + (body[p] & 0xff);
        }
        for (int i = 0; i < mpis; i++) {
            p = mpiEnd(body, p);
        }
        if (algorithm == 18) {
            p += 1 + (body[p] & 0xff);
        }
        pubEnd = p;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getCreationTime() {
        return created * 1000;
    }

    public int getKeyVersion() {
        return version;
    }

    public int getVersion() {
        return getKeyVersion();
    }

    public int getValidityDays() {
        return validityDays;
    }

    /**
     * The public part of the body, which the fingerprint hashes.
     */
    public byte[] getFingerprintBytes() {
        return Arrays.copyOf(body, pubEnd);
    }

    /**
     * Writes the fingerprint: SHA-1 for version 4, MD5 of the RSA n and e for version 3.
     */
    public void writeEncodedParams(TextBuffer tb) {
        tb.setBytes(fingerprint(), version < 4 ? 16 : 20);
    }

    byte[] fingerprint() {
        if (version < 4) {
            int e = mpiEnd(body, matStart);
            Digest md5 = new Md5Digest();
            md5.update(body, matStart + 2, e - matStart - 2);
            md5.update(body, e + 2, mpiEnd(body, e) - e - 2);
            return md5.doFinal();
        }
        return new Sha1Digest().hash(keyHashPrefix());
    }

    /**
     * 0x99, the two-byte length and the public part, as hashed for fingerprints and signatures.
     */
    byte[] keyHashPrefix() {
        byte[] b = new byte[pubEnd + 3];
        b[0] = (byte) 0x99;
        b[1] = (byte) (pubEnd >> 8);
        b[2] = (byte) pubEnd;
        System.arraycopy(body, 0, b, 3, pubEnd);
        return b;
    }

    /**
     * Writes the 8-byte key id: the fingerprint's low 64 bits, or the modulus' for version 3.
     */
    public void writeKeyIdBytes(TextBuffer tb) {
        byte[] id = version < 4 ? Arrays.copyOfRange(body, mpiEnd(body, matStart) - 8, mpiEnd(body, matStart)) : Arrays.copyOfRange(fingerprint(), 12, 20);
        tb.setBytes(id, 8);
    }

    public int getAlgorithm() {
        return algorithm;
    }

    /**
     * Bytes of the first number of the key: the RSA modulus or the DSA/ElGamal prime.
     */
    public int getKeySizeBytes() {
        return mpiEnd(body, matStart) - matStart - 2;
    }

    /**
     * Length of the public part, so a secret key's body can be read back as a public key.
     */
    public int getDataLength() {
        return pubEnd;
    }

    /**
     * The ECDH KDF parameters: length byte 3, reserved 1, hash id, key wrap cipher id.
     */
    public byte[] getProtectionBytes() {
        return algorithm == 18 ? Arrays.copyOfRange(body, pubEnd - 4, pubEnd) : new byte[0];
    }

    public int getProtectionLength() {
        return getProtectionBytes().length;
    }

    /**
     * The algorithm-specific public key material.
     */
    public byte[] getKeyBytes() {
        return Arrays.copyOfRange(body, matStart, pubEnd);
    }

    /**
     * Index of the key's curve in KeyUtil.CURVES, or -1.
     */
    int curve() {
        if (algorithm != 18 && algorithm != 19 && algorithm != 22) {
            return -1;
        }
        return KeyUtil.curveOf(Arrays.copyOfRange(body, matStart, matStart + 1 + (body[matStart] & 0xff)));
    }

    /**
     * Offset of the numbers that follow the curve OID, or of the first number.
     */
    int mpiStart() {
        return curve() < 0 ? matStart : matStart + 1 + (body[matStart] & 0xff);
    }

    KeyParameters rsaParameters() {
        KeyParameters kp = new KeyParameters();
        kp.modulus = mpiBytes(body, matStart, 0);
        kp.exponent = mpiBytes(body, mpiEnd(body, matStart), 0);
        return kp;
    }

    PublicKey toPublicKey() throws Exception {
        int p = mpiStart();
        switch (algorithm) {
            case 17:
                int q = mpiEnd(body, p), g = mpiEnd(body, q);
                return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(mpi(body, mpiEnd(body, g)), mpi(body, p), mpi(body, q), mpi(body, g)));
            case 16:
                int g2 = mpiEnd(body, p);
                return KeyFactory.getInstance("ElGamal", KeyUtil.bc()).generatePublic(new org.bouncycastle.jce.spec.ElGamalPublicKeySpec(mpi(body, mpiEnd(body, g2)), new org.bouncycastle.jce.spec.ElGamalParameterSpec(mpi(body, p), mpi(body, g2))));
            case 1:
            case 2:
            case 3:
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(mpi(body, p), mpi(body, mpiEnd(body, p))));
            default:
                byte[] point = mpiBytes(body, p, 0);
                String name = KeyUtil.CURVES[curve()][1];
                if (name.equals("Ed25519")) {
                    byte[] y = reverse(Arrays.copyOfRange(point, 1, 33));
                    boolean xOdd = (y[0] & 0x80) != 0;
                    y[0] &= 0x7f;
                    return KeyFactory.getInstance("Ed25519").generatePublic(new EdECPublicKeySpec(NamedParameterSpec.ED25519, new EdECPoint(xOdd, new BigInteger(1, y))));
                }
                if (name.equals("X25519")) {
                    return KeyFactory.getInstance("X25519").generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, reverse(Arrays.copyOfRange(point, 1, 33)))));
                }
                int n = (point.length - 1) / 2;
                ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 1 + n)), new BigInteger(1, Arrays.copyOfRange(point, 1 + n, point.length)));
                return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, ecParameters(name)));
        }
    }

    static ECParameterSpec ecParameters(String name) throws Exception {
        AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
        ap.init(new ECGenParameterSpec(name));
        return ap.getParameterSpec(ECParameterSpec.class);
    }

    static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }
}
