/*
 * Builds, reads and re-protects the secret part of a key packet, which follows the public part at
 * pubEnd. The secret part is a usage byte, then optional cipher and S2K fields, then an IV, then
 * the CFB-encrypted secret numbers, which end in either a SHA-1 hash or a 16-bit sum. A new key
 * arrives as a KeyPair through setSecretKey, and setUserName then serializes it. An existing body
 * is decrypted by unlock and written again by setUserName, with any passphrase queued earlier by
 * setSecretKeyName. toPrivateKey and rsaParameters turn the unlocked numbers back into keys.
 */
package MivoVel;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.*;
import java.security.interfaces.*;
import java.security.spec.*;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secret key packet (tag 5): the public part followed by the secret numbers, which a
 * passphrase protects through an S2K specifier and CFB encryption.
 */
class SecretKeyPacket extends PublicKeyPacket {
    /**
     * The cipher id for new protection; 0 makes setUserName fall back to 9.
     */
    private int symmetricAlgorithm;
    /**
     * A curve index that writePublic uses only for EC keys and only when it is 0, 1 or 2; -1 means
     * unset.
     */
    private int curve = -1;
    /**
     * Set by setSecretKey and cleared once setUserName has written the body, so later calls work
     * from body instead.
     */
    private KeyPair material;
    /**
     * Queued by setSecretKeyName and used up by the next setUserName.
     */
    private String newPassphrase;

    public SecretKeyPacket() {
        tag = 5;
    }

    /**
     * The symmetric algorithm that protects the secret numbers, 0 when they are not protected.
     */
    public int getBits() {
        // For example, usage 254 followed by 9 returns 9, and usage 0 returns 0, because any usage
        // other than 254 or 255 is itself the cipher id.
        int usage = body[pubEnd] & 0xff;
        return usage == 254 || usage == 255 ? body[pubEnd + 1] & 0xff : usage;
    }

    /**
     * Unlocks the key with the passphrase: the public part followed by the plain secret numbers.
     */
    public byte[] deriveKey(String passphrase) throws CipherException {
        return SignaturePacket.concat(getFingerprintBytes(), unlock(passphrase));
    }

    /**
     * The plain secret numbers. A wrong passphrase fails the check value.
     */
    byte[] unlock(String passphrase) throws CipherException {
        int usage = body[pubEnd] & 0xff;
        int p = pubEnd + 1;
        byte[] plain;
        if (usage == 0) {
            plain = Arrays.copyOfRange(body, p, body.length);
        } else {
            // With usage 254 or 255 the cipher id is in the next byte; otherwise the usage byte is
            // the id, and the key comes from S2K type 0 with hash id 1 and no salt.
            int sym = usage == 254 || usage == 255 ? body[p++] & 0xff : usage;
            int s2k = 0, hash = 1, count = 0;
            byte[] salt = new byte[0];
            if (usage == 254 || usage == 255) {
                s2k = body[p++] & 0xff;
                hash = body[p++] & 0xff;
                // Types 1 and 3 carry an 8-byte salt; type 0 hashes only the passphrase.
                if (s2k == 1 || s2k == 3) {
                    salt = Arrays.copyOfRange(body, p, p + 8);
                    p += 8;
                }
                if (s2k == 3) {
                    int c = body[p++] & 0xff;
                    // The count byte expands to (16 + low nibble) shifted by (high nibble + 6).
                    // For example 0xc0 gives 16 << 18 = 4194304 bytes, the value setUserName
                    // writes.
                    count = (16 + (c & 15)) << ((c >> 4) + 6);
                } else if (s2k != 0 && s2k != 1) {
                    throw new CipherException("Unsupported S2K type " + s2k + ".");
                }
            }
            int bs = KeyUtil.blockSize(sym);
            // The IV is one cipher block taken straight after the S2K fields, and the rest of the
            // body is ciphertext.
            byte[] iv = Arrays.copyOfRange(body, p, p + bs);
            byte[] key = s2k(passphrase, hash, salt, count, KeyUtil.keyLength(sym));
            plain = cfb(Cipher.DECRYPT_MODE, sym, key, iv, Arrays.copyOfRange(body, p + bs, body.length));
            // Usage 254 ends the plain text with a 20-byte SHA-1 of what comes before it. Every
            // other usage, including 0, ends it with the 2-byte sum that is checked below. The n <
            // 0 test rejects data too short to hold either.
            if (usage == 254) {
                int n = plain.length - 20;
                if (n < 0 || !Arrays.equals(new Sha1Digest().hash(plain, 0, n), Arrays.copyOfRange(plain, n, plain.length))) {
                    throw new CipherException("Invalid passphrase.");
                }
                return Arrays.copyOf(plain, n);
            }
        }
        int n = plain.length - 2;
        if (n < 0 || checksum(plain, n) != u16(plain, n)) {
            throw new CipherException("Invalid passphrase.");
        }
        return Arrays.copyOf(plain, n);
    }

    /**
     * Sets a new passphrase. The secret numbers are protected with it at once when they are not
     * locked, otherwise when setUserName gives the current passphrase.
     */
    public void setSecretKeyName(String passphrase) {
        newPassphrase = passphrase;
        // An unprotected body needs no passphrase to unlock, so it is rewritten with the new
        // passphrase at once. This reads body, so a body must already exist.
        if ((body[pubEnd] & 0xff) == 0) {
            setUserName(null);
        }
    }

    /**
     * Gives the passphrase: a new key is built and protected with it; an existing key is unlocked
     * with it and protected again, with the new passphrase when one was set.
     */
    public void setUserName(String passphrase) {
        byte[] secret;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A new key serializes its public part from the key pair. An existing key copies the
            // public bytes and has to unlock with the passphrase given here, and a failure becomes
            // a StreamException with code 130.
            if (material != null) {
                writePublic(out);
                secret = secretNumbers();
                material = null;
            } else {
                out.write(body, 0, pubEnd);
                secret = unlock(passphrase);
            }
        } catch (CipherException ex) {
            throw new StreamException(ex, 130, "Cannot unlock secret key. " + ex.getMessage());
        }
        // The queued passphrase wins and is cleared, so it protects only one rewrite.
        String pass = newPassphrase != null ? newPassphrase : passphrase;
        newPassphrase = null;
        // A null or empty passphrase stores the numbers in the clear with usage 0. They are
        // followed by their byte sum, high byte first: a sum of 0x1234 writes 0x12 and then 0x34.
        if (pass == null || pass.isEmpty()) {
            out.write(0);
            out.write(secret, 0, secret.length);
            out.write(checksum(secret, secret.length) >> 8);
            out.write(checksum(secret, secret.length));
        } else {
            int sym = symmetricAlgorithm == 0 ? 9 : symmetricAlgorithm;
            byte[] salt = CryptoUtils.randomBytes(null, 8);
            byte[] iv = CryptoUtils.randomBytes(null, KeyUtil.blockSize(sym));
            // Usage 254, the cipher, S2K type 3 with hash id 8, an 8-byte salt, count byte 0xc0
            // and the IV. This is the layout unlock parses.
            out.write(254);
            out.write(sym);
            out.write(new byte[]{3, 8}, 0, 2);
            out.write(salt, 0, 8);
            out.write(0xc0);
            out.write(iv, 0, iv.length);
            // The appended SHA-1 of the numbers is what unlock checks for usage 254.
            byte[] plain = Arrays.copyOf(secret, secret.length + 20);
            System.arraycopy(new Sha1Digest().hash(secret), 0, plain, secret.length, 20);
            try {
                byte[] key = s2k(pass, 8, salt, (16 << 18), KeyUtil.keyLength(sym));
                byte[] enc = cfb(Cipher.ENCRYPT_MODE, sym, key, iv, plain);
                out.write(enc, 0, enc.length);
            } catch (CipherException ex) {
                throw new StreamException(ex, 123, ex.getMessage());
            }
        }
        byte[] b = out.toByteArray();
        // Replaces the whole body with the public part plus the newly built secret part.
        setRawData(b, b.length);
    }

    /**
     * The generated key pair (KeyUtil.createKeyMaterial) of a new key.
     */
    public void setSecretKey(Object keyPair) {
        material = (KeyPair) keyPair;
        // The creation time is in whole seconds.
        created = System.currentTimeMillis() / 1000;
        String alg = material.getPublic().getAlgorithm();
        // The id comes from the JCA algorithm name: RSA 1, DSA 17, EC 19, names starting Ed 22,
        // names starting X 18, and anything else 16, which secretNumbers and writePublic handle as
        // ElGamal.
        algorithm = alg.equals("RSA") ? 1 : alg.equals("DSA") ? 17 : alg.equals("EC") ? 19 : alg.startsWith("Ed") ? 22 : alg.startsWith("X") ? 18 : 16;
    }

    public void setSymmetricAlgorithm(int algorithm) {
        symmetricAlgorithm = algorithm;
    }

    public void setSymmetricAlgorithm(byte algorithm) {
        setSymmetricAlgorithm((int) algorithm);
    }

    /**
     * The key version, 3 or 4.
     */
    public void setUsage(int version) {
        // Below 4, writePublic also writes the two-byte validity in days.
        this.version = version;
    }

    /**
     * Days of validity, kept by version 3 keys.
     */
    public void setKeyValidity(int days) {
        validityDays = days;
    }

    /**
     * The curve, as an index in KeyUtil.CURVES.
     */
    public void setBitSize(int curve) {
        this.curve = curve;
    }

    public void setAlgorithm(byte algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Writes the version, the 4-byte creation time, the validity for version 3, the algorithm
     * byte, and then the public values as MPIs in the order that matches the key type.
     */
    private void writePublic(ByteArrayOutputStream out) {
        out.write(version);
        put32(out, created);
        if (version < 4) {
            out.write(validityDays >> 8);
            out.write(validityDays);
        }
        out.write(algorithm);
        PublicKey pub = material.getPublic();
        if (pub instanceof RSAPublicKey) {
            writeMpi(out, ((RSAPublicKey) pub).getModulus());
            writeMpi(out, ((RSAPublicKey) pub).getPublicExponent());
        } else if (pub instanceof DSAPublicKey) {
            DSAParams d = ((DSAPublicKey) pub).getParams();
            for (BigInteger v : new BigInteger[]{d.getP(), d.getQ(), d.getG(), ((DSAPublicKey) pub).getY()}) {
                writeMpi(out, v);
            }
        } else if (pub instanceof org.bouncycastle.jce.interfaces.ElGamalPublicKey) {
            org.bouncycastle.jce.interfaces.ElGamalPublicKey e = (org.bouncycastle.jce.interfaces.ElGamalPublicKey) pub;
            for (BigInteger v : new BigInteger[]{e.getParameters().getP(), e.getParameters().getG(), e.getY()}) {
                writeMpi(out, v);
            }
        } else {
            // Ed keys take curve 3 and X keys take curve 4. EC keys take the curve set by
            // setBitSize when it is 0 to 2, and otherwise the curve that KeyUtil finds from the
            // field size.
            int c = pub instanceof EdECPublicKey ? 3 : pub instanceof XECPublicKey ? 4 : curve >= 0 && curve < 3 ? curve : KeyUtil.curveOf(((ECPublicKey) pub).getParams().getCurve().getField().getFieldSize());
            byte[] oid = KeyUtil.curveOid(c);
            out.write(oid, 0, oid.length);
            byte[] point;
            if (pub instanceof EdECPublicKey) {
                EdECPoint p = ((EdECPublicKey) pub).getPoint();
                // The y coordinate becomes 32 little-endian bytes, and the top bit of the last
                // byte carries the parity of x.
                point = reverse(fit(p.getY().toByteArray(), 32));
                point[31] |= p.isXOdd() ? 0x80 : 0;
            } else if (pub instanceof XECPublicKey) {
                point = reverse(fit(((XECPublicKey) pub).getU().toByteArray(), 32));
            } else {
                ECPoint w = ((ECPublicKey) pub).getW();
                // Uncompressed X followed by Y, each padded to the field's byte length. For P-256,
                // n = (256 + 7) / 8 = 32, so the point is 64 bytes and the MPI with its prefix is
                // 65.
                int n = (((ECPublicKey) pub).getParams().getCurve().getField().getFieldSize() + 7) / 8;
                point = fit(w.getAffineX().toByteArray(), n);
                point = Arrays.copyOf(point, 2 * n);
                System.arraycopy(fit(w.getAffineY().toByteArray(), n), 0, point, n, n);
            }
            byte[] b = new byte[point.length + 1];
            b[0] = (byte) (pub instanceof ECPublicKey ? 4 : 0x40);
            System.arraycopy(point, 0, b, 1, point.length);
            writeMpi(out, b);
            // For algorithm 18 this writes KDF fields: length 3, reserved 1, hash id h and cipher
            // id h - 1. Curve 1 gives 9 and 8, curve 2 gives 10 and 9, and any other curve gives 8
            // and 7.
            if (algorithm == 18) {
                int h = c == 1 ? 9 : c == 2 ? 10 : 8;
                out.write(new byte[]{3, 1, (byte) h, (byte) (h - 1)}, 0, 4);
            }
        }
    }

    private byte[] secretNumbers() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrivateKey k = material.getPrivate();
        if (k instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey r = (RSAPrivateCrtKey) k;
            // The primes are ordered so that p < q, and u = p^-1 mod q follows d, p and q.
            BigInteger p = r.getPrimeP().min(r.getPrimeQ()), q = r.getPrimeP().max(r.getPrimeQ());
            for (BigInteger v : new BigInteger[]{r.getPrivateExponent(), p, q, p.modInverse(q)}) {
                writeMpi(out, v);
            }
        } else if (k instanceof DSAPrivateKey) {
            writeMpi(out, ((DSAPrivateKey) k).getX());
        } else if (k instanceof ECPrivateKey) {
            writeMpi(out, ((ECPrivateKey) k).getS());
        } else if (k instanceof EdECPrivateKey) {
            writeMpi(out, ((EdECPrivateKey) k).getBytes().get());
        } else if (k instanceof XECPrivateKey) {
            byte[] s = ((XECPrivateKey) k).getScalar().get();
            // Clamps the X25519 scalar: the low three bits of the first byte are cleared, and in
            // the last byte the top bit is cleared and bit 6 is set. The bytes are then reversed
            // into big-endian for the MPI.
            s[0] &= (byte) 248;
            s[31] = (byte) (s[31] & 127 | 64);
            writeMpi(out, reverse(s));
        } else {
            writeMpi(out, ((org.bouncycastle.jce.interfaces.ElGamalPrivateKey) k).getX());
        }
        return out.toByteArray();
    }

    /**
     * The private key from the unlocked secret numbers; RSA keys use rsaParameters instead.
     */
    PrivateKey toPrivateKey(byte[] secret) throws Exception {
        switch (algorithm) {
            case 17:
                // The public MPIs start at matStart in the order p, q, g, y, so each offset is the
                // end of the MPI before it.
                int q = mpiEnd(body, matStart), g = mpiEnd(body, q);
                return KeyFactory.getInstance("DSA").generatePrivate(new DSAPrivateKeySpec(mpi(secret, 0), mpi(body, matStart), mpi(body, q), mpi(body, g)));
            case 16:
                return KeyFactory.getInstance("ElGamal", KeyUtil.bc()).generatePrivate(new org.bouncycastle.jce.spec.ElGamalPrivateKeySpec(mpi(secret, 0), new org.bouncycastle.jce.spec.ElGamalParameterSpec(mpi(body, matStart), mpi(body, mpiEnd(body, matStart)))));
            default:
                String name = KeyUtil.CURVES[curve()][1];
                if (name.equals("Ed25519")) {
                    return KeyFactory.getInstance("Ed25519").generatePrivate(new EdECPrivateKeySpec(NamedParameterSpec.ED25519, mpiBytes(secret, 0, 32)));
                }
                if (name.equals("X25519")) {
                    // Reverses the big-endian MPI that secretNumbers wrote back into the
                    // little-endian scalar.
                    return KeyFactory.getInstance("X25519").generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, reverse(mpiBytes(secret, 0, 32))));
                }
                return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(mpi(secret, 0), ecParameters(name)));
        }
    }

    KeyParameters rsaParameters(byte[] secret) {
        KeyParameters kp = rsaParameters();
        // The secret holds d, p, q and u. The local p and q are offsets of the second and third
        // MPIs, so kp.p receives the third MPI, the larger prime, and kp.q receives the second.
        int p = mpiEnd(secret, 0), q = mpiEnd(secret, p);
        kp.d = mpiBytes(secret, 0, 0);
        kp.p = mpiBytes(secret, q, 0);
        kp.q = mpiBytes(secret, p, 0);
        return kp;
    }

    private static byte[] fit(byte[] b, int n) {
        byte[] r = new byte[n];
        int len = Math.min(b.length, n);
        // Keeps the low n bytes, left-padding with zeros when shorter. A 33-byte toByteArray with
        // a sign byte keeps its last 32 bytes; a 31-byte one gets one leading zero.
        System.arraycopy(b, b.length - len, r, n - len, len);
        return r;
    }

    private static int checksum(byte[] b, int n) {
        int s = 0;
        // The sum of the first n bytes, modulo 65536.
        for (int i = 0; i < n; i++) {
            s += b[i] & 0xff;
        }
        return s & 0xffff;
    }

    /**
     * RFC 4880 3.7: simple (count 0) or salted/iterated hashing of the passphrase into a key.
     */
    static byte[] s2k(String passphrase, int hash, byte[] salt, int count, int keyLength) throws CipherException {
        byte[] pw = (passphrase == null ? "" : passphrase).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] sp = Arrays.copyOf(salt, salt.length + pw.length);
        System.arraycopy(pw, 0, sp, salt.length, pw.length);
        byte[] key = new byte[keyLength];
        try {
            // Each round first hashes pre zero bytes, so every round yields different output. A
            // 32-byte key from a 20-byte hash takes 20 bytes from round 0 and 12 from round 1.
            for (int done = 0, pre = 0; done < keyLength; pre++) {
                Digest d = CryptoUtils.hashForName(KeyUtil.hashName(hash));
                d.update(new byte[pre], 0, pre);
                // Whole copies of salt plus passphrase, up to about 8192 bytes. A 16-byte sp gives
                // 512 copies, while a 10000-byte sp gives a single copy. Every chunk therefore
                // starts on a copy boundary.
                byte[] chunk = new byte[sp.length * Math.max(1, 8192 / Math.max(1, sp.length))];
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = sp[i % sp.length];
                }
                // Hashes max(count, sp length) bytes, cutting the last copy short where count
                // ends. With count 0 the salt and passphrase are hashed once, and with an empty sp
                // nothing is hashed.
                for (int total = sp.length == 0 ? 0 : Math.max(count, sp.length), n; total > 0; total -= n) {
                    n = Math.min(total, chunk.length);
                    d.update(chunk, 0, n);
                }
                byte[] h = d.doFinal();
                int n = Math.min(h.length, keyLength - done);
                System.arraycopy(h, 0, key, done, n);
                done += n;
            }
        } catch (CryptoException ex) {
            throw new CipherException(ex.getMessage());
        }
        return key;
    }

    /**
     * Plain CFB over the whole data, as secret keys use it.
     */
    static byte[] cfb(int mode, int algorithm, byte[] key, byte[] iv, byte[] data) throws CipherException {
        try {
            String name = KeyUtil.cipherName(algorithm);
            // Cipher id 3 goes to the Bouncy Castle provider from KeyUtil.bc(), and the others use
            // the default providers. With NoPadding the output is as long as the input.
            Cipher c = algorithm == 3 ? Cipher.getInstance(name + "/CFB/NoPadding", KeyUtil.bc()) : Cipher.getInstance(name + "/CFB/NoPadding");
            c.init(mode, new SecretKeySpec(key, name), new IvParameterSpec(iv));
            return c.doFinal(data);
        } catch (GeneralSecurityException ex) {
            throw new CipherException(ex.getMessage());
        }
    }
}
