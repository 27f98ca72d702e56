/*
 * Models a signature packet in both directions: setRawData parses a stored body into the fields,
 * and the sign methods build a version 4 body from the fields, hash it together with the content
 * that the signature type covers, and sign that hash. The finished bytes then go back through
 * setRawData, so the fields match what was written. Verification recomputes the same hash from the
 * stored body and checks the stored MPIs against a public key. make, digest and check share body,
 * hashedEnd and mpiStart, so digest needs body and hashedEnd to be set first, either by setRawData
 * or by make.
 */
package MivoVel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Arrays;

/**
 * A signature packet (tag 2), version 3 or 4. The setters fill a new version 4 signature; the
 * sign methods hash what the signature type covers, sign it and then read the result back.
 */
class SignaturePacket extends Packet {
    int version = 4;
    int sigType;
    int pubAlgo;
    /**
     * Starts at 8 (SHA-256, by the table in the setSigType comment) until it is set or read.
     */
    int hashAlgo = 8;
    long created;
    long keyExpiry;
    /**
     * -1 means no key flags subpacket is written. A parsed key flags subpacket with no data gives
     * 0.
     */
    int keyFlags = -1;
    boolean primaryUserId;
    /**
     * -1 means no reason for revocation subpacket is written. reason is only written together with
     * a code.
     */
    int revocationCode = -1;
    String reason = "";
    byte[] revocationKey;
    /**
     * Only false is written, as a revocable subpacket with value 0.
     */
    boolean revocable = true;
    byte[] embedded;
    byte[] issuerFingerprint;
    /**
     * Eight zero bytes until a packet is parsed or signed.
     */
    byte[] issuerId = new byte[8];
    /**
     * Offset in body just past the hashed subpackets. digest hashes body up to this offset and
     * also writes the offset into the trailer.
     */
    private int hashedEnd;
    /**
     * Offset in body of the first signature MPI, which follows the two-byte hash prefix in both
     * versions.
     */
    private int mpiStart;

    public SignaturePacket() {
        tag = 2;
    }

    @Override
    public void setRawData(byte[] data, int len) {
        super.setRawData(data, len);
        // Version 3 uses fixed offsets: body[1] is skipped, the type is at 2, the creation time at
        // 3-6, the issuer key id at 7-14 and the algorithms at 15 and 16. A two-byte hash prefix
        // follows, so the MPIs start at 19.
        version = body[0];
        if (version < 4) {
            sigType = body[2] & 0xff;
            created = u32(body, 3);
            issuerId = Arrays.copyOfRange(body, 7, 15);
            pubAlgo = body[15] & 0xff;
            hashAlgo = body[16] & 0xff;
            mpiStart = 19;
            return;
        }
        sigType = body[1] & 0xff;
        pubAlgo = body[2] & 0xff;
        hashAlgo = body[3] & 0xff;
        // In version 4 the hashed area length sits at bytes 4-5 and the area starts at 6, so a
        // length of 30 gives hashedEnd 36.
        hashedEnd = 6 + u16(body, 4);
        readSubpackets(6, hashedEnd);
        // The unhashed area has its own two-byte length at hashedEnd. Continuing the example, a
        // length of 10 at bytes 36-37 ends the area at 48, and the MPIs start at 50, after the
        // hash prefix.
        int unhashedEnd = hashedEnd + 2 + u16(body, hashedEnd);
        // Unhashed subpackets are read after the hashed ones, so a value present in both areas
        // ends up as the unhashed one.
        readSubpackets(hashedEnd + 2, unhashedEnd);
        mpiStart = unhashedEnd + 2;
    }

    private void readSubpackets(int p, int end) {
        while (p < end) {
            // The length takes one, two or five bytes and counts the type byte plus the data. For
            // example, a first byte of 200 followed by 10 gives ((200-192)<<8)+10+192 = 2250.
            int len = body[p++] & 0xff;
            if (len >= 255) {
                len = (int) u32(body, p);
                p += 4;
            } else if (len >= 192) {
                len = ((len - 192) << 8) + (body[p++] & 0xff) + 192;
            }
            // The mask drops the critical bit 0x80 from the type. v holds only the data, which is
            // len - 1 bytes.
            int type = body[p] & 0x7f, d = p + 1;
            byte[] v = Arrays.copyOfRange(body, d, p + len);
            switch (type) {
                case 2: created = u32(body, d); break;
                case 9: keyExpiry = u32(body, d); break;
                case 27: keyFlags = v.length > 0 ? v[0] & 0xff : 0; break;
                case 25: primaryUserId = v[0] != 0; break;
                case 7: revocable = v[0] != 0; break;
                case 12: revocationKey = v; break;
                case 16: issuerId = v; break;
                case 32: embedded = v; break;
                // The issuer fingerprint data starts with a key version byte, which is dropped
                // here. Its last eight bytes also become the issuer key id.
                case 33: issuerFingerprint = Arrays.copyOfRange(v, 1, v.length);
                    issuerId = Arrays.copyOfRange(v, v.length - 8, v.length); break;
                // The reason data is one code byte followed by the UTF-8 reason text.
                case 29: revocationCode = v[0] & 0xff;
                    reason = new String(v, 1, v.length - 1, StandardCharsets.UTF_8); break;
                // Unknown types are skipped by their length.
                default: break;
            }
            p += len;
        }
    }

    /**
     * The signature type, e.g. 0x00 binary document, 0x13 positive certification, 0x18 subkey
     * binding, 0x20 key revocation.
     */
    public void setTag(int sigType) {
        this.sigType = sigType;
    }

    public void setKeyTag(int sigType) {
        setTag(sigType);
    }

    /**
     * The hash algorithm id (2 SHA-1, 8 SHA-256, 10 SHA-512...).
     */
    public void setSigType(byte hashAlgo) {
        this.hashAlgo = hashAlgo;
    }

    /**
     * The signer's public key algorithm.
     */
    public void setTimeValue(int pubAlgo) {
        this.pubAlgo = pubAlgo;
    }

    /**
     * The key expiration in seconds after the key's creation, 0 for none.
     */
    public void setHashAlgo(int expiration) {
        // The mask reads the int as unsigned, so -1 becomes 4294967295 rather than a negative
        // expiry.
        keyExpiry = expiration & 0xffffffffL;
    }

    public void setKeyFlags(int flags) {
        keyFlags = flags;
    }

    public void setRevocationCode(int code) {
        revocationCode = code;
    }

    public void setReason(String reason) {
        this.reason = reason == null ? "" : reason;
    }

    /**
     * The revocation key subpacket: class, algorithm and the revoker's fingerprint.
     */
    public void setSubpacketData(byte[] data, int len) {
        revocationKey = Arrays.copyOf(data, len);
    }

    /**
     * Marks the designated revoker as sensitive (class bit 0x40).
     */
    public void setExportable(boolean sensitive) {
        // Only changes a revocation key that was already set, so it must be called after
        // setSubpacketData. Byte 0 is the class byte.
        if (sensitive && revocationKey != null) {
            revocationKey[0] |= 0x40;
        }
    }

    public void setRevocable(boolean revocable) {
        this.revocable = revocable;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The issuer fingerprint written in the hashed area.
     */
    public void setHashed(byte[] fingerprint, int len) {
        issuerFingerprint = Arrays.copyOf(fingerprint, len);
    }

    /**
     * The embedded signature (the body of a signature packet), e.g. a subkey's back signature.
     */
    public void setDigest(byte[] signature, int len) {
        embedded = Arrays.copyOf(signature, len);
    }

    public long getSignatureTime() {
        // created holds seconds, and this returns milliseconds.
        return created * 1000;
    }

    public byte[] getKeyIdBytes() {
        return issuerId;
    }

    /**
     * The signature type.
     */
    public int getPacketTag() {
        return sigType;
    }

    public void sign(SecretKeyPacket key, String password, boolean isSubkey, SignatureOptions options) {
        // The signature covers options.data exactly as given.
        make(key, password, options.data);
    }

    public boolean verify(PublicKeyPacket key, SignatureOptions options) {
        return check(key, options.data);
    }

    public void signCertification(SecretKeyPacket signKey, PublicKeyPacket primary, String password, Packet userId) {
        // A certification covers the primary key's hash prefix followed by the user id part.
        make(signKey, password, concat(primary.keyHashPrefix(), userIdPart(userId)));
    }

    public boolean verify3(PublicKeyPacket signer, PublicKeyPacket primary, Packet userId) {
        // Rebuilds the content that signCertification hashed and checks it with the signer's key.
        return check(signer, concat(primary.keyHashPrefix(), userIdPart(userId)));
    }

    public void signWithUserId(SecretKeyPacket signKey, String password, ValueHolder userId) {
        // The signing key also serves as the certified primary key, as in a self-signature.
        signCertification(signKey, signKey, password, userId);
    }

    /**
     * Signs the primary key and, when target is another key, the target too (binding, back
     * signature, subkey revocation); a primary key revocation covers the primary alone.
     */
    public void signBinding(SecretKeyPacket signKey, PublicKeyPacket primary, String password, PublicKeyPacket target) {
        // This is a reference comparison, so only the same object counts as the primary.
        make(signKey, password, target == primary ? primary.keyHashPrefix() : concat(primary.keyHashPrefix(), target.keyHashPrefix()));
    }

    /**
     * A subkey binding covers the signer (the primary) and key; a back signature covers key (the
     * primary) then the signer; other types cover key alone.
     */
    public void signOverKey(SecretKeyPacket signKey, String password, PublicKeyPacket key) {
        // For example, 0x18 hashes signKey's prefix and then key's, while 0x19 hashes key's prefix
        // and then signKey's.
        boolean pair = sigType == 0x18 || sigType == 0x19 || sigType == 0x28;
        byte[] first = sigType == 0x19 ? key.keyHashPrefix() : signKey.keyHashPrefix();
        byte[] second = sigType == 0x19 ? signKey.keyHashPrefix() : key.keyHashPrefix();
        make(signKey, password, pair ? concat(first, second) : key.keyHashPrefix());
    }

    /**
     * What a certification hashes for a user id (0xB4) or a user attribute (0xD1).
     */
    byte[] userIdPart(Packet userId) {
        byte[] b = userId.getRawBytes();
        // Uses the packet's current version, because make forces version 4 only after this content
        // has been built. A new packet starts at 4.
        if (version < 4) {
            return b;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tag 17 gets 0xD1 and any other tag 0xB4, followed by a four-byte length and the bytes. A
        // five-byte user id therefore yields B4 00 00 00 05 and then its five bytes.
        out.write(userId.getTag() == 17 ? 0xd1 : 0xb4);
        put32(out, b.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    static byte[] concat(byte[] a, byte[] b) {
        // Returns a new array holding a followed by b. Neither input is changed.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private byte[] digest(byte[] content) throws CryptoException {
        Digest d = CryptoUtils.hashForName(KeyUtil.hashName(hashAlgo));
        // The content goes in first, then the version's trailer.
        d.update(content, 0, content.length);
        if (version < 4) {
            // The version 3 trailer is the signature type and the four-byte creation time.
            byte[] t = {(byte) sigType, (byte) (created >> 24), (byte) (created >> 16), (byte) (created >> 8), (byte) created};
            d.update(t, 0, 5);
        } else {
            // Version 4 hashes body up to the end of the hashed subpackets, then 04 FF and that
            // length as four bytes. For example, hashedEnd 36 gives 04 FF 00 00 00 24.
            d.update(body, 0, hashedEnd);
            byte[] t = {4, (byte) 0xff, (byte) (hashedEnd >> 24), (byte) (hashedEnd >> 16), (byte) (hashedEnd >> 8), (byte) hashedEnd};
            d.update(t, 0, 6);
        }
        return d.doFinal();
    }

    private static void subpacket(ByteArrayOutputStream out, int type, byte[] data) {
        // n counts the type byte. Values under 192 take one byte, and values up to 8383 take two:
        // n = 300 gives 192 then 108, which readSubpackets decodes as 0+108+192 = 300. Larger
        // values use 255 plus four bytes.
        int n = data.length + 1;
        if (n < 192) {
            out.write(n);
        } else if (n < 8384) {
            out.write(((n - 192) >> 8) + 192);
            out.write((n - 192) & 0xff);
        } else {
            out.write(255);
            put32(out, n);
        }
        out.write(type);
        out.write(data, 0, data.length);
    }

    private void make(SecretKeyPacket key, String password, byte[] content) {
        byte[] secret;
        try {
            // A CipherException from unlock becomes a StreamException with code 130.
            secret = key.unlock(password);
        } catch (CipherException ex) {
            throw new StreamException(ex, 130, "Cannot unlock secret key. " + ex.getMessage());
        }
        TextBuffer fp = new TextBuffer();
        // The output of writeEncodedParams supplies the data for subpacket 33 unless setHashed
        // gave one. Bytes 12-19 of that output become the issuer key id.
        key.writeEncodedParams(fp);
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        subpacket(h, 33, concat(new byte[]{4}, issuerFingerprint != null ? issuerFingerprint : fp.getBytes()));
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        // The creation time is the current time in seconds, not the created field.
        put32(t, System.currentTimeMillis() / 1000);
        subpacket(h, 2, t.toByteArray());
        // Each optional subpacket is written only when set: the expiry when above zero, revocable
        // only when false, key flags and revocation code from zero up, and the revocation key and
        // embedded signature when not null.
        if (keyExpiry > 0) {
            t.reset();
            put32(t, keyExpiry);
            subpacket(h, 9, t.toByteArray());
        }
        if (!revocable) {
            subpacket(h, 7, new byte[]{0});
        }
        if (keyFlags >= 0) {
            subpacket(h, 27, new byte[]{(byte) keyFlags});
        }
        if (revocationKey != null) {
            subpacket(h, 12, revocationKey);
        }
        if (revocationCode >= 0) {
            subpacket(h, 29, concat(new byte[]{(byte) revocationCode}, reason.getBytes(StandardCharsets.UTF_8)));
        }
        if (embedded != null) {
            // The embedded signature uses the five-byte length form, 255 plus four bytes, with the
            // count covering type 32 and the data.
            h.write(255);
            put32(h, embedded.length + 1);
            h.write(32);
            h.write(embedded, 0, embedded.length);
        }
        byte[] hashed = h.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is version 4, the type, both algorithms and the hashed area length, of which
        // only the low 16 bits are written.
        out.write(new byte[]{4, (byte) sigType, (byte) pubAlgo, (byte) hashAlgo, (byte) (hashed.length >> 8), (byte) hashed.length}, 0, 6);
        out.write(hashed, 0, hashed.length);
        // When digest runs, body holds only the hashed part, so hashedEnd and the trailer match
        // what is signed. version is forced to 4 whatever setVersion set.
        body = out.toByteArray();
        version = 4;
        hashedEnd = body.length;
        byte[] id = Arrays.copyOfRange(fp.getBytes(), 12, 20);
        // The unhashed area has length 10 and holds a single issuer subpacket (length 9, type 16)
        // carrying the 8-byte key id.
        out.write(new byte[]{0, 10, 9, 16}, 0, 4);
        out.write(id, 0, 8);
        try {
            byte[] hash = digest(content);
            // The first two bytes of the hash follow as the hash prefix.
            out.write(hash, 0, 2);
            // Algorithm ids up to 3 take the RSA PKCS#1 path, which receives the hash algorithm
            // name. The others pass the already computed hash to a JCA Signature.
            if (pubAlgo <= 3) {
                RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport(false);
                rsa.importKeyParameters(key.rsaParameters(secret));
                writeMpi(out, rsa.sign(hash, KeyUtil.hashName(hashAlgo)));
            } else {
                Signature s = signature();
                s.initSign(key.toPrivateKey(secret));
                s.update(hash);
                byte[] sig = s.sign();
                if (pubAlgo == 22) {
                    // Ed25519 returns 64 bytes, which are written as two 32-byte MPIs.
                    writeMpi(out, Arrays.copyOf(sig, 32));
                    writeMpi(out, Arrays.copyOfRange(sig, 32, 64));
                } else {
                    // DSA and ECDSA return DER SEQUENCE {INTEGER r, INTEGER s}. r is the index of
                    // the first INTEGER tag, one later when the sequence length uses the 0x81
                    // form. For 30 44 02 20 … 02 20 …, r = 2 and s2 = 36, so r's bytes are 4-35
                    // and s's are 38-69.
                    int r = 2 + (sig[1] == (byte) 0x81 ? 1 : 0);
                    int s2 = r + 2 + sig[r + 1];
                    writeMpi(out, Arrays.copyOfRange(sig, r + 2, s2));
                    writeMpi(out, Arrays.copyOfRange(sig, s2 + 2, s2 + 2 + sig[s2 + 1]));
                }
            }
        } catch (Exception ex) {
            // Any failure while hashing or signing becomes a StreamException with code 123.
            throw new StreamException(ex, 123, "Cannot sign. " + StreamException.describe(ex));
        }
        byte[] b = out.toByteArray();
        // Re-parsing the finished packet sets created, issuerId, hashedEnd and mpiStart to what
        // was written.
        setRawData(b, b.length);
    }

    private boolean check(PublicKeyPacket key, byte[] content) {
        try {
            // The hash uses the stored body up to hashedEnd, so the packet must have been parsed
            // or signed first.
            byte[] hash = digest(content);
            if (pubAlgo <= 3) {
                RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport(false);
                rsa.importKeyParameters(key.rsaParameters());
                // RSA reads one MPI at mpiStart, passing the key's size in bytes.
                return rsa.verify(hash, KeyUtil.hashName(hashAlgo), mpiBytes(body, mpiStart, key.getKeySizeBytes()));
            }
            // Start of the second MPI.
            int s2 = mpiEnd(body, mpiStart);
            Signature s = signature();
            s.initVerify(key.toPublicKey());
            s.update(hash);
            if (pubAlgo == 22) {
                // Ed25519 expects the 64-byte raw form, so the two 32-byte halves are joined
                // again.
                return s.verify(concat(mpiBytes(body, mpiStart, 32), mpiBytes(body, s2, 32)));
            }
            // DSA and ECDSA expect DER, so r and s are rebuilt as INTEGERs inside a SEQUENCE. From
            // 128 up, the sequence length uses the 0x81 form.
            byte[] r = derInteger(mpiBytes(body, mpiStart, 0)), t = derInteger(mpiBytes(body, s2, 0));
            int n = r.length + t.length;
            byte[] head = n < 128 ? new byte[]{0x30, (byte) n} : new byte[]{0x30, (byte) 0x81, (byte) n};
            return s.verify(concat(head, concat(r, t)));
        } catch (Exception ex) {
            // Any exception, including one from a malformed body, counts as a failed verification.
            return false;
        }
    }

    /**
     * The JDK's raw DSA takes 20-byte hashes only, so DSA uses Bouncy Castle's.
     */
    private Signature signature() throws java.security.GeneralSecurityException {
        return pubAlgo == 17 ? Signature.getInstance("NONEwithDSA", KeyUtil.bc()) : Signature.getInstance(pubAlgo == 22 ? "Ed25519" : "NONEwithECDSA");
    }

    private static byte[] derInteger(byte[] v) {
        // A zero byte is prepended when the high bit is set, so the INTEGER stays positive: 80 01
        // becomes 02 03 00 80 01. The length is written as a single byte.
        byte[] x = (v[0] & 0x80) != 0 ? concat(new byte[1], v) : v;
        return concat(new byte[]{2, (byte) x.length}, x);
    }
}
