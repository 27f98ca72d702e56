/*
 * Tests CertificateStore and Pkcs7CertStore. They load certificates and keys from many encodings,
 * choosing the parser by an integer format code given to load. Tests check chain ordering, lookup
 * by thumbprint or subject, public-key export matching openssl's PEM, and passphrase checks for
 * each encrypted key format. A certs-only PKCS #7 is built and compared with openssl's bytes.
 * AlgorithmIdentifier parameters are parsed and re-encoded. Failures surface as
 * TlsProtocolException, whose numeric code each refusal test checks.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Base64;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class CertificateStoreTest {
    /**
     * Written with a space after the comma, whereas X500Principal.getName() returns the RFC 2253
     * form without it, as the expected strings below show. Lookups by this name must therefore
     * tolerate the difference.
     */
    static final String LEAF = "CN=Test Leaf, O=Example";

    /**
     * Reads a resource from /cert; a missing resource gives a null stream and fails in
     * readAllBytes.
     */
    static byte[] data(String name) throws Exception {
        try (InputStream in = CertificateStoreTest.class.getResourceAsStream("/cert/" + name)) {
            return in.readAllBytes();
        }
    }

    static CertificateStore load(int type, String name, String password) throws Exception {
        CertificateStore store = new CertificateStore();
        store.load(type, data(name), password);
        return store;
    }

    /**
     * Joins subjects in chain order, each followed by ';', using the RFC 2253 form.
     */
    static String subjects(X509Cert[] chain) {
        StringBuilder sb = new StringBuilder();
        for (X509Cert c : chain) {
            sb.append(c.x509.getSubjectX500Principal().getName()).append(';');
        }
        return sb.toString();
    }

    /**
     * Runnable cannot throw checked exceptions, which is why callers load through dataQuiet.
     */
    static int code(Runnable r) {
        return assertThrows(TlsProtocolException.class, r::run).getCode();
    }

    @Test
    void pemChainOutOfOrderComesBackOrdered() throws Exception {
        CertificateStore store = load(7, "chain.pem", null);
        // chain.pem holds the certificates out of order; getCertificateChain returns leaf, then
        // intermediate, then root.
        assertEquals("CN=Test Leaf,O=Example;CN=Test Int;CN=Test Root;", subjects(store.getCertificateChain(LEAF)));
        // -1 here stands for a store that loaded certificates but no private key.
        assertEquals(-1, store.getKeyType());
    }

    @Test
    void p7bInPemAndDerLoadTheSameOrderedCertificates() throws Exception {
        Pkcs7CertStore pem = new Pkcs7CertStore();
        pem.load(7, data("chain.p7b"), null);
        Pkcs7CertStore der = new Pkcs7CertStore();
        der.load(7, data("chain.p7b.der"), null);
        Vector<String> a = new Vector<>(), b = new Vector<>();
        pem.visitCertificates((p, subject, issuer, serial, key) -> a.add(subject + "/" + new String(p)));
        der.visitCertificates((p, subject, issuer, serial, key) -> b.add(subject + "/" + new String(p)));
        // The PEM and DER forms of the same PKCS #7 must give the same callbacks, in the same
        // order.
        assertEquals(a, b);
        assertEquals(3, a.size());
        // visitCertificates reports root first and leaf last, the reverse of getCertificateChain's
        // order.
        assertTrue(a.get(0).startsWith("CN=Test Root/") && a.get(2).startsWith(LEAF + "/"));
        assertTrue(der.selectCertificate("*", null).getSummary().contains("Subject: " + LEAF));
        // The inherited lookups see what the PKCS #7 store loaded.
        assertEquals("CN=Test Leaf,O=Example;CN=Test Int;CN=Test Root;", subjects(der.getCertificateChain(LEAF)));
    }

    @Test
    void certsOnlyPkcs7IsWhatOpensslWrites() throws Exception {
        CertificateStore store = load(7, "chain.pem", null);
        Pkcs7ContentInfo p7 = Pkcs7CertStore.createEmptyPkcs7();
        // Certificates are added in the order leaf, root, intermediate; the encoding must still
        // equal openssl's DER file byte for byte.
        for (String s : new String[] { LEAF, "CN=Test Root", "CN=Test Int" }) {
            Pkcs7CertStore.addCertificate(p7, store.getInfoByKey(s, null).getEncoded());
        }
        Asn1Writer w = new Asn1Writer();
        p7.encode(w);
        assertArrayEquals(data("chain.p7b.der"), w.toByteArray());
    }

    @Test
    void keysLoadWithTheirPassphraseOnly() throws Exception {
        CertificateStore p8 = load(7, "leaf.p8", "secret");
        assertEquals(3, p8.getKeyType());
        // Carriage returns are removed before comparing with the LF-only reference file.
        assertEquals(new String(data("leaf.pub.pem")), p8.getPublicKeyPem("", null).replace("\r", ""));
        // The right passphrase loads the key; a wrong one gives code 280, and the same holds for
        // the OpenSSH key below.
        assertEquals(280, code(() -> new CertificateStore().load(7, dataQuiet("leaf.p8"), "wrong")));
        CertificateStore ssh = load(7, "id_ed25519", "secret");
        assertEquals(4, ssh.getKeyType());
        assertTrue(ssh.hasPrivateKey(""));
        assertEquals(280, code(() -> new CertificateStore().load(7, dataQuiet("id_ed25519"), "wrong")));
    }

    static byte[] dataQuiet(String name) {
        try {
            return data(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    void lookupByThumbprintAndSubject() throws Exception {
        CertificateStore store = load(7, "chain.pem", null);
        // 64 hex digits, the length of a SHA-256 thumbprint; the lookup at 286 uses 40 lowercase
        // digits, the length of SHA-1, so both lengths and both letter cases are accepted.
        String summary = store.getInfo("D5090DF15EA1C7F76693FFA1C5F33D74616C8ECD7153B4A97C92EA37BAA8B4D5").getSummary();
        assertTrue(summary.contains("Subject: " + LEAF + "\n"), summary);
        assertTrue(summary.contains("SerialNumber: 0A\n"), summary);
        assertTrue(store.getInfo("d8d8ebb918d15b6f29f90d6532774b757cc64ca6").getSummary().contains("Subject: CN=Test Int\n"));
        // Subject matching ignores case: "test int" finds CN=Test Int.
        assertTrue(store.getInfoByKey("test int", null).getSummary().contains("Subject: CN=Test Int\n"));
        // An unknown thumbprint or subject gives code 272.
        assertEquals(272, code(() -> store.getInfo("00")));
        assertEquals(272, code(() -> store.getInfoByKey("nobody", null)));
    }

    @Test
    void exportedPublicKeyPemIsOpensslsOutput() throws Exception {
        CertificateStore store = load(7, "chain.pem", null);
        assertEquals(new String(data("leaf.pub.pem")), store.getPublicKeyPem(LEAF, null));
    }

    @Test
    void opensslEncryptedPemKeyLoadsAndGetsAWrapperCertificate() throws Exception {
        CertificateStore store = load(7, "rsa-dek.pem", "secret");
        assertEquals(1, store.getKeyType());
        // The store makes a one-certificate chain for a bare key, and that certificate verifies
        // under the key's own public key.
        X509Cert[] chain = store.getCertificateChain("");
        assertEquals(1, chain.length);
        chain[0].x509.verify(store.getPublicKey("", null));
        assertEquals(280, code(() -> new CertificateStore().load(7, dataQuiet("rsa-dek.pem"), "wrong")));
    }

    @Test
    void writtenOpenSshKeyIsReadBack() throws Exception {
        CertificateStore ed = load(7, "id_ed25519", "secret");
        // Encrypts the key pair with passphrase "pw" and comment "c", then wraps it in OpenSSH PEM
        // armour so load can read it back.
        byte[] pem = CodecUtil.wrapPem(CertificateStore.encodeOpenSsh(ed.keyPair, "pw", "c"), "OPENSSH PRIVATE KEY");
        CertificateStore back = new CertificateStore();
        back.load(7, pem, "pw");
        assertEquals(ed.getPublicKeyPem("", null), back.getPublicKeyPem("", null));
        assertEquals(280, code(() -> new CertificateStore().load(7, pem, "wrong")));
    }

    @Test
    void sshPublicKeysOneLineAndRfc4716() throws Exception {
        for (String name : new String[] { "id_ed25519.pub", "id_ed25519.rfc4716" }) {
            // The SHA-256 fingerprint that ssh-keygen -l prints, in hex.
            assertTrue(load(10, name, null).getInfo("").getSummary().contains("ThumbprintSHA256: 370e500a8a1bee83e1693e6c98c0934e873ae463afb3639cf5961bf5170b70cc\n"), name);
        }
    }

    @Test
    void xmlJwkPuttyAndSshComKeys() throws Exception {
        CertificateStore rsa = load(7, "rsa-dek.pem", "secret");
        RsaPrivateKey k = (RsaPrivateKey)rsa.keyPair;
        Base64.Encoder b64 = Base64.getEncoder();
        // RSAKeyValue wants the modulus and exponent as unsigned big-endian Base64, so
        // toUnsignedBytes drops the sign byte that BigInteger may add.
        String xml = "<KeyInfo><RSAKeyValue><Modulus>" + b64.encodeToString(CryptoUtils.toUnsignedBytes(k.modulus)) + "</Modulus><Exponent>"
            + b64.encodeToString(CryptoUtils.toUnsignedBytes(k.publicExponent)) + "</Exponent></RSAKeyValue></KeyInfo>";
        CertificateStore fromXml = new CertificateStore();
        fromXml.load(17, xml.getBytes(), null);
        assertEquals(rsa.getPublicKeyPem("", null), fromXml.getPublicKeyPem("", null));
        // A document type declaration with an internal subset is well-formed XML too.
        fromXml = new CertificateStore();
        // The Exponent text is replaced by an entity reference whose value is declared in the
        // internal subset, so the parser must expand entities to get the key.
        fromXml.load(17, xml.replace("<KeyInfo>", "<!DOCTYPE KeyInfo [<!ENTITY e \"" + b64.encodeToString(CryptoUtils.toUnsignedBytes(k.publicExponent))
            + "\">]><KeyInfo>").replaceFirst("<Exponent>[^<]*<", "<Exponent>&e;<").getBytes(), null);
        assertEquals(rsa.getPublicKeyPem("", null), fromXml.getPublicKeyPem("", null));
        // The SSH.com-format file holds the same RSA key as rsa-dek.pem.
        assertEquals(rsa.getPublicKeyPem("", null), load(7, "rsa.sshcom", "secret").getPublicKeyPem("", null));

        EcPrivateKey ec = (EcPrivateKey)load(7, "leaf.p8", "secret").keyPair;
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        // JWK EC coordinates are fixed-length: 32 bytes for P-256, Base64url without padding.
        // fitCoordinate sizes BigInteger's byte array to that length.
        String jwk = "{\"kty\":\"EC\",\"crv\":\"P-256\",\"kid\":\"k1\",\"x\":\"" + url.encodeToString(EcPointEncoder.fitCoordinate(ec.x.toByteArray(), 32))
            + "\",\"y\":\"" + url.encodeToString(EcPointEncoder.fitCoordinate(ec.y.toByteArray(), 32)) + "\"}";
        CertificateStore fromJwk = new CertificateStore();
        fromJwk.load(19, jwk.getBytes(), null);
        assertEquals(new String(data("leaf.pub.pem")), fromJwk.getPublicKeyPem("", null));
        // Members other than the key fields, such as kid, are kept as attributes.
        assertEquals("k1", fromJwk.getAttributes().get("kid"));

        CertificateStore ppk = load(15, "ec3.ppk", "secret");
        java.security.Signature s = java.security.Signature.getInstance("SHA256withECDSA");
        s.initSign(ppk.getPrivateKey(""));
        // No data is given, so this signs the empty message; what it proves is that the loaded
        // private and public keys are a pair.
        byte[] sig = s.sign();
        s.initVerify(ppk.getPublicKey("", null));
        assertTrue(s.verify(sig));
        assertEquals(280, code(() -> new CertificateStore().load(15, dataQuiet("ec3.ppk"), "wrong")));
    }

    @Test
    void algorithmIdentifierParameters() throws Exception {
        // Each hex string is one DER AlgorithmIdentifier. Below, the parsed parameters must have
        // the expected class and must re-encode to the same bytes.
        String[] cases = {
            // RSASSA-PSS with SHA-256, MGF1 SHA-256, salt 32
            "304106092a864886f70d01010a3034a00f300d06096086480165030402010500a11c301a06092a864886f70d010108300d06096086480165030402010500a203020120",
            // EC public key on P-256
            "301306072a8648ce3d020106082a8648ce3d030107",
            // no parameters
            "300b06092a864886f70d010101",
            // RSA with NULL parameters
            "300d06092a864886f70d0101010500" };
        // The expected class of the parsed parameters for each case in turn; null means the
        // parameters must be absent.
        Class<?>[] types = { PssParameters.class, Asn1ObjectId.class, null, Asn1Element.class };
        for (int i = 0; i < cases.length; i++) {
            PkcsDecryptStream id = new PkcsDecryptStream();
            byte[] der = CodecUtil.decodeHex(cases[i]);
            // read returns the number of bytes consumed, which must be the whole identifier.
            assertEquals(der.length, id.read(der, 0));
            assertEquals(types[i] != null, id.valueStream.isPresent());
            if (types[i] != null) {
                assertEquals(types[i], id.valueStream.getClass());
            }
            Asn1Writer w = new Asn1Writer();
            id.encode(w);
            assertArrayEquals(der, w.toByteArray());
        }
        assertEquals("1.2.840.10045.3.1.7", ((Asn1ObjectId)readId("301306072a8648ce3d020106082a8648ce3d030107").valueStream).oid);
        // Indefinite length, end-of-contents right after the OID: no parameters.
        PkcsDecryptStream id = readId("308006092a864886f70d0101010000");
        assertFalse(id.valueStream.isPresent());
        assertEquals("1.2.840.113549.1.1.1", id.keyAlgorithm.oid);
        // Reused after an identifier without parameters, the next one's parameters are read.
        byte[] withNull = CodecUtil.decodeHex("300d06092a864886f70d0101010500");
        // Reuse must not carry over the absent-parameters state from the previous read.
        assertEquals(withNull.length, id.read(withNull, 0));
        assertTrue(id.valueStream.isPresent());
        // Indefinite length cut off before its end-of-contents octets.
        assertThrows(IllegalArgumentException.class, () -> new Asn1Element().read(CodecUtil.decodeHex("30800500"), 0));
    }

    static PkcsDecryptStream readId(String hex) {
        PkcsDecryptStream id = new PkcsDecryptStream();
        id.read(CodecUtil.decodeHex(hex), 0);
        return id;
    }

    @Test
    void refusedInputs() {
        // Format 20 is refused with code 702.
        assertEquals(702, code(() -> new CertificateStore().load(20, "x".getBytes(), null)));
        assertEquals(0, code(() -> new Pkcs7CertStore().load(7, "-----BEGIN PKCS7-----\nMAA=\n".getBytes(), null)));
        // A Base64 block cut short is reported as such.
        assertTrue(assertThrows(TlsProtocolException.class, () -> new Pkcs7CertStore().load(7,
            "-----BEGIN PKCS #7 SIGNED DATA-----\nMAAAM\n-----END PKCS #7 SIGNED DATA-----\n".getBytes(), null)).getMessage().contains("Base64"));
        // A bare AlgorithmIdentifier is well-formed DER but not a PKCS #7 structure, which gives
        // code 271.
        assertEquals(271, code(() -> new Pkcs7CertStore().load(7, CodecUtil.decodeHex("300d06092a864886f70d0101010500"), null)));
        // Under format 11 the bytes are a path; one that names no file gives code 303.
        assertEquals(303, code(() -> new Pkcs7CertStore().load(11, "/nonexistent.p7b".getBytes(), null)));
    }
}
