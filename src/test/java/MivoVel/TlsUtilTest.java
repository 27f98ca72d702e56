/*
 * Tests TlsUtil's host matching against subject distinguished names and subject alternative name
 * lists. It covers how far a wildcard reaches, how escapes in a distinguished name are decoded,
 * and which entry kinds take part.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TlsUtilTest {
    @Test
    void commonNameWildcardCoversOneLabel() {
        // The quoted O value contains a comma that must not split the name. The wildcard covers
        // exactly one label, and letter case is ignored.
        String subject = "O=\"Acme, Inc.\",CN=*.Example.com,CN=other.org";
        assertTrue(TlsUtil.matchesCommonName(subject, "api.example.com"));
        assertFalse(TlsUtil.matchesCommonName(subject, "a.b.example.com"));
        assertFalse(TlsUtil.matchesCommonName(subject, "example.com"));
        // Only the first CN counts.
        assertFalse(TlsUtil.matchesCommonName(subject, "other.org"));
    }

    @Test
    void dnEscapesAreDecoded() {
        // The backslash-escaped comma and the hex escape 2E both decode to their characters, so
        // the CN compares as a.example.com.
        assertEquals("[O=Acme, Inc., CN=a.example.com]",
            TlsUtil.parseDnComponents("O=Acme\\, Inc.,CN=a\\2Eexample.com").toString());
        assertTrue(TlsUtil.matchesCommonName("CN=a\\2Eexample.com", "A.EXAMPLE.COM"));
    }

    @Test
    void subjectAltNameMatchesDnsAndIpEntriesOnly() {
        String san = "DNS:*.netsuite.com, IP:127.0.0.1, URI:localhost";
        assertTrue(TlsUtil.matchesSubjectAltName(san, "system.netsuite.com"));
        assertTrue(TlsUtil.matchesSubjectAltName(san, "127.0.0.1"));
        assertFalse(TlsUtil.matchesSubjectAltName(san, "127.0.0.10"));
        assertFalse(TlsUtil.matchesSubjectAltName(san, "localhost"));
        assertFalse(TlsUtil.matchesSubjectAltName(null, "localhost"));
    }
}
