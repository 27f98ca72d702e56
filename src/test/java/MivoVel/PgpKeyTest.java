/*
 * Checks PgpKey against gpg-made test files: listing keys, decrypting session keys, signing and
 * verifying, creating keys, and making and importing revocations. Keys come from PgpKey.parseKeys
 * and single packets from KeyRingWriter.readPackets. Text output is caught through a TextBuffer
 * with the text helper. Failures show up as StreamException codes, which the tests compare.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * Keys, signatures and messages in /pgp were made by gpg 2.2 (passphrase "secret"): an RSA-1024
 * key with an encryption subkey and two user ids, and an Ed25519 key with a cv25519 subkey.
 */
class PgpKeyTest {
    /**
     * The signed content; changing one byte of it must make verification fail.
     */
    static final byte[] HELLO = "hello\n".getBytes();

    static byte[] resource(String name) throws Exception {
        try (InputStream in = PgpKeyTest.class.getResourceAsStream("/pgp/" + name)) {
            return in.readAllBytes();
        }
    }

    static PgpKey key(String name) throws Exception {
        // Returns the first key parsed from the resource; the other entries are ignored.
        return (PgpKey) keys(resource(name)).get(0);
    }

    static Vector keys(byte[] b) {
        Vector v = new Vector();
        // The false and null arguments make a parse failure throw, unlike the call with true and a
        // callback at the end of this class.
        PgpKey.parseKeys(b, b.length, v, false, null);
        return v;
    }

    static Packet packet(String name) throws Exception {
        Vector v = new Vector();
        byte[] b = resource(name);
        KeyRingWriter.readPackets(v, b, b.length);
        // Only the first packet of the file is returned.
        return (Packet) v.get(0);
    }

    static String text(java.util.function.Consumer<TextBuffer> writer) {
        TextBuffer tb = new TextBuffer();
        writer.accept(tb);
        return tb.getText();
    }

    /**
     * Unlocks the message's session key with the key and password, and formats it as the symmetric
     * algorithm number, a colon and the key in hex, the form gpg prints.
     */
    static String sessionKey(PgpKey key, String message, String password) throws Exception {
        SecretKeyEncryptor enc = (SecretKeyEncryptor) packet(message);
        key.unlockSecretKey(enc, password);
        return enc.getSymmetricAlgorithm() + ":" + text(tb -> KeyUtil.writeHex(enc.getSessionKey(), enc.getSessionKey().length, tb));
    }

    @Test
    void readsRingsAsGpgLists() throws Exception {
        PgpKey pub = key("rsa-pub.gpg"), sec = key("rsa-sec.asc"), ed = key("ed-pub.asc");
        for (PgpKey k : new PgpKey[]{pub, sec}) {
            assertEquals("DE4E55010827A0418B2E1B985E9B71C91E2241A7", k.getFingerprint());
            // The key id printed is the last 16 hex digits of the fingerprint.
            assertEquals("5E9B71C91E2241A7", text(k::writeRevocationKeyId));
            assertEquals("RSA", k.getAlgorithmName());
            assertEquals(1024, k.getKeySize());
            assertEquals(0x0F, k.getKeyFlags());
            assertEquals("rsa@example.com", text(k::writeUserIdExtra));
            // As gpg lists them: the newer user id first.
            assertEquals("Second Uid <second@example.com>; Rsa Tester (test) <rsa@example.com>", text(k::writePrimaryUserId) + "; " + text(k::writeOtherUserIds));
            assertEquals("16-Dec-2028 12:08:18", text(k::writeExpirationTime));
            assertEquals("86C123D3437D063F814EFBCF2D629A37DBDA73A2", ((SubkeyEntry) k.getSubkeys().get(0)).getFingerprintString());
            // It expires in 2028, two years after creation.
            assertFalse(k.isKeyExpired("DE4E55010827A0418B2E1B985E9B71C91E2241A7"));
        }
        // The newest user id leads also when it comes first.
        PgpKey order = key("uid-order.gpg");
        assertEquals("New Uid <new@example.com>; Old Uid <old@example.com>", text(order::writePrimaryUserId) + "; " + text(order::writeOtherUserIds));
        assertFalse(pub.hasSecretKey());
        assertTrue(sec.hasSecretKey());
        assertEquals("D8BED4ACB92748687A5F5A5EC0291E23A65FDD38", ed.getFingerprint());
        assertEquals("EdDSA", ed.getAlgorithmName());
        assertEquals(255, ed.getKeySize());
        assertEquals("Never", text(ed::writeExpirationTime));
        assertEquals("B08E1F017985E7853A58692287B02A995A083491", ((SubkeyEntry) ed.getSubkeys().get(0)).getFingerprintString());
    }

    @Test
    void subkeysExpireSecondsAfterCreation() throws Exception {
        // A subkey made an hour ago whose binding sets a key expiry in seconds.
        byte[] b = ((SubkeyEntry) key("rsa-pub.gpg").getSubkeys().get(0)).getSubkey().getRawBytes().clone();
        long created = System.currentTimeMillis() / 1000 - 3600;
        for (int i = 0; i < 4; i++) {
            // Big-endian: i = 0 shifts by 24, so byte 1 gets the top eight bits.
            b[1 + i] = (byte) (created >> (24 - 8 * i));
        }
        PublicKeyPacket p = new PublicKeyPacket();
        p.setRawData(b, b.length);
        SubkeyEntry sub = new SubkeyEntry();
        sub.setSubkey(p);
        SignaturePacket binding = new SignaturePacket();
        // 0x18 is the signature type for a subkey binding.
        binding.setTag(0x18);
        sub.addBindingSignature(binding);
        // The binding's expiry is given through setHashAlgo after the binding was added, and
        // isExpired reads it at call time. 86400 seconds is more than the 3600-second age, so the
        // subkey is valid; 1800 is less, so it has expired.
        binding.setHashAlgo(86400);
        assertFalse(sub.isExpired());
        binding.setHashAlgo(1800);
        assertTrue(sub.isExpired());
    }

    @Test
    void decryptsSessionKeysThatGpgShows() throws Exception {
        // gpg --show-session-key -d msg.*.gpg
        PgpKey rsa = key("rsa-sec.asc"), ed = key("ed-sec.gpg");
        assertEquals("9:53EAEB116A204EFA129AEB18FE5F2F47B7047786555DFFE7B05BC33DE9A3FF54", sessionKey(rsa, "msg.rsa.gpg", "secret"));
        assertEquals("9:47F33828B8DC6A636459D67D834E9FFBC9261CF304870B2B03C5409EEC99C33F", sessionKey(ed, "msg.ed.gpg", "secret"));
        // A wrong password gives code 130, while the wrong key below gives 128.
        assertEquals(130, assertThrows(StreamException.class, () -> sessionKey(rsa, "msg.rsa.gpg", "wrong")).getCode());
        // The message is for the subkey, so the Ed25519 key cannot open the RSA message.
        assertEquals(128, assertThrows(StreamException.class, () -> sessionKey(ed, "msg.rsa.gpg", "secret")).getCode());
    }

    @Test
    void verifiesGpgSignaturesAndSignsForGpg() throws Exception {
        for (String[] s : new String[][]{{"rsa-sec.asc", "hello.rsa.sig"}, {"ed-sec.gpg", "hello.ed.sig"}}) {
            PgpKey k = key(s[0]);
            assertTrue(k.verifySignature((SignaturePacket) packet(s[1]), "", new SignatureOptions(HELLO)));
            // The same signature fails over content that differs in one byte.
            assertFalse(k.verifySignature((SignaturePacket) packet(s[1]), "", new SignatureOptions("hellO\n".getBytes())));
            // Written with KeyRingWriter.writeAll, such signatures gave gpg --verify "Good signature".
            SignaturePacket sig = new SignaturePacket();
            k.addSignature(new SignatureOptions(HELLO), (byte) 10, "secret", sig, "", 1, false);
            assertTrue(k.verifySignature(sig, "", new SignatureOptions(HELLO)));
            // Signing with a wrong passphrase throws.
            assertThrows(StreamException.class, () -> k.addSignature(new SignatureOptions(HELLO), (byte) 8, "wrong", new SignaturePacket(), "", 1, false));
        }
    }

    @Test
    void createsKeysThatReadBack() throws Exception {
        // gpg --import took such keys (and the passphrase "pw"); --check-sigs found every
        // self-signature, binding and back signature good, and it decrypted messages to them.
        PgpKey k = PgpKey.createKey("Made <made@example.com>", "pw", 0x0F, (byte) 8, (byte) 9, (byte) 22, 3, (byte) 18, 3, 0, 0, 86400, false, false);
        // Adds a subkey with key flags 0x02 under the same passphrase.
        k.addSubkey("pw", "", "", 0, 0x02, 0, (byte) 8, null);
        TextBuffer ring = new TextBuffer();
        PgpKey.writeKeyRing(k, ring);
        // The ring is written to bytes and parsed again, so every check below runs on the parsed
        // copy.
        PgpKey back = (PgpKey) keys(ring.getBytes()).get(0);
        assertEquals(k.getFingerprint(), back.getFingerprint());
        // 0x03 | 0x0C | 0x02 equals 0x0F, the flags passed to createKey.
        assertEquals(0x03 | 0x0C | 0x02, back.getKeyFlags());
        assertEquals("EdDSA", back.getAlgorithmName());
        UserIdEntry uid = (UserIdEntry) back.getUserIds().get(0);
        // The user id keeps the 86400 expiry given to createKey.
        assertEquals(86400, uid.getExpiration());
        Vector sigs = new Vector();
        uid.collectPackets(sigs);
        assertTrue(back.verifyCertification(back, (SignaturePacket) sigs.get(0), uid.getPacket()));
        // The self-certification checks out only against the key that made it.
        assertFalse(back.verifyCertification(key("ed-pub.asc"), (SignaturePacket) sigs.get(0), uid.getPacket()));

        SecretKeyEncryptor enc = new SecretKeyEncryptor();
        back.exportKeyPacket(enc, "", 0);
        SecretKeyEncryptor dec = new SecretKeyEncryptor();
        // The exported packet is parsed again from its raw bytes, and unlocking it with "pw" must
        // give the same session key.
        dec.setRawData(enc.getRawBytes(), enc.getRawLength());
        back.unlockSecretKey(dec, "pw");
        assertArrayEquals(enc.getSessionKey(), dec.getSessionKey());

        // The passphrase changes to "new"; after that only "new" unlocks, and "pw" throws.
        back.setSecretKeyNames("new", "pw", true);
        back.unlockSecretKey(dec, "new");
        assertThrows(StreamException.class, () -> back.unlockSecretKey(dec, "pw"));

        PgpKey pub = new PgpKey();
        back.copyTo(pub);
        assertFalse(pub.hasSecretKey());
        // copyTo leaves out the secret parts of both the primary key and its subkey.
        assertFalse(((SubkeyEntry) pub.getSubkeys().get(0)).isSecretSubkey());

        // A version 3 fingerprint is the MD5 of n and e (RFC 4880 12.2), not a SHA-1.
        PgpKey v3 = PgpKey.createKey("V3 <v3@example.com>", "pw", 0x03, (byte) 2, (byte) 9, (byte) 1, -1, (byte) 1, -1, 1024, 0, 30, true, false);
        // 32 hex digits are the 16 bytes of MD5, and the key id printed here is the same string.
        assertEquals(32, v3.getFingerprint().length());
        assertEquals(text(v3::writeKeyId), v3.getFingerprint());
    }

    @Test
    void readsAndMakesRevocations() throws Exception {
        PgpKey rev = (PgpKey) keys(resource("ed.rev")).get(0);
        // The revocation file parses as a key marked as a revocation key, and its id is the full
        // fingerprint of the Ed25519 key.
        assertTrue(rev.isRevocationKey());
        assertEquals("D8BED4ACB92748687A5F5A5EC0291E23A65FDD38", text(rev::writeKeyId));
        PgpKey ed = key("ed-pub.asc");
        assertFalse(ed.isRevoked());
        ed.importRevocation(rev);
        assertTrue(ed.isRevoked());
        // A revoked key no longer verifies.
        assertEquals(139, assertThrows(StreamException.class, () -> ed.verifySignature((SignaturePacket) packet("hello.ed.sig"), "", new SignatureOptions(HELLO))).getCode());

        // gpg --import of the certificate written here marked the key [revoked].
        PgpKey rsa = key("rsa-sec.asc");
        String id = text(rsa::writeKeyId);
        rsa.revokeKey(rsa, "secret", id, (byte) 8, 2, "lost", "", 1);
        // revokeKey stores the reason code 2 and the text "lost".
        assertEquals(2, rsa.getRevocationCode());
        assertEquals("lost", text(rsa::writeRevocationInfo));
        // Revoking an already revoked key throws the same code 139.
        assertEquals(139, assertThrows(StreamException.class, () -> rsa.revokeKey(rsa, "secret", id, (byte) 8, 2, "", "", 1)).getCode());
        TextBuffer cert = new TextBuffer();
        rsa.writeRevocationCert(id, cert);
        PgpKey pub = key("rsa-pub.gpg");
        // The certificate written from the secret key revokes the public key once it is imported.
        pub.importRevocation((PgpKey) keys(cert.getBytes()).get(0));
        assertEquals(2, pub.getRevocationCode());

        // A reason of 200 bytes needs the two-byte subpacket length.
        PgpKey ed2 = key("ed-sec.gpg");
        // 200 bytes of reason, plus the type and code bytes, make a subpacket of 202 or more
        // bytes, which is past the 191 that a one-byte length can hold.
        String reason = "x".repeat(200);
        ed2.revokeKey(ed2, "secret", text(ed2::writeKeyId), (byte) 8, 3, reason, "", 1);
        TextBuffer cert2 = new TextBuffer();
        ed2.writeRevocationCert(text(ed2::writeKeyId), cert2);
        PgpKey ed3 = key("ed-pub.asc");
        ed3.importRevocation((PgpKey) keys(cert2.getBytes()).get(0));
        assertEquals(3, ed3.getRevocationCode());
        assertEquals(reason, text(ed3::writeRevocationInfo));
    }

    @Test
    void rejectsBrokenStreams() throws Exception {
        byte[] ring = resource("rsa-pub.gpg");
        // The primary key packet (old format, one-byte length) followed by an empty literal
        // data packet where a user id must be.
        byte[] cut = java.util.Arrays.copyOf(ring, 2 + (ring[1] & 0xff) + 2);
        cut[cut.length - 2] = (byte) 0xcb;
        cut[cut.length - 1] = 0;
        // Parsing with failures thrown gives code 117.
        assertEquals(117, assertThrows(StreamException.class, () -> keys(cut)).getCode());
        Vector v = new Vector();
        StringBuilder reported = new StringBuilder();
        byte[] both = SignaturePacket.concat(cut, ring);
        // With true and a callback, the broken key is reported instead of thrown and parsing goes
        // on, so the complete key that follows still loads.
        PgpKey.parseKeys(both, both.length, v, true, (m, n) -> reported.append(m));
        assertEquals(1, v.size());
        assertTrue(reported.toString().startsWith("Failed to load key. Invalid key data. Expected User Id packet."));
    }
}
