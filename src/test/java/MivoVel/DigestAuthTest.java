/*
 * Checks that DigestAuth builds HTTP Digest headers matching the RFC examples. Each test parses a
 * challenge through the challenged helper, fixes the cnonce, sets the request, and then reads the
 * response or the whole header. The cases cover qop with auth, no qop at all, and MD5-sess with
 * auth-int.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

class DigestAuthTest {
    private static final String NONCE = "dcd98b7102dd2f0e8b11d0f600bfb0c093";

    /**
     * The order matters: credentials, then the challenge, then the cnonce override. The override
     * comes last so nothing set before it can replace it, and buildHeader must be called after it.
     */
    private static DigestAuth challenged(String challenge, String password) throws Exception {
        DigestAuth auth = new DigestAuth();
        auth.setCredentials("Mufasa", password);
        auth.parseChallenge(challenge);
        // The cnonce is random; RFC 2617's example uses this one.
        Field cnonce = DigestAuth.class.getDeclaredField("cnonce");
        cnonce.setAccessible(true);
        cnonce.set(auth, "0a4f113b");
        return auth;
    }

    @Test
    void rfc2617ExampleGivesItsResponse() throws Exception {
        DigestAuth auth = challenged("Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", nonce=\"" + NONCE
            + "\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"", "Circle Of Life");
        auth.setRequest("GET", "/dir/index.html", null);
        String header = auth.buildHeader();
        // The server offers both auth and auth-int, and with a null body the client picks auth.
        assertTrue(header.contains("qop=\"auth\""), header);
        // The first request of a challenge carries nonce count 00000001.
        assertTrue(header.contains("nc=00000001, cnonce=\"0a4f113b\""), header);
        assertTrue(header.endsWith("response=\"6629fae49393a05397450978507c4ef1\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\""), header);
    }

    @Test
    void withoutQopAndUnquotedLastParameter() throws Exception {
        // RFC 2069's example; the final algorithm=MD5 is unquoted.
        DigestAuth auth = challenged("Digest realm=\"testrealm@host.com\", nonce=\"" + NONCE + "\", algorithm=MD5",
            "CircleOfLife");
        auth.setRequest("GET", "/dir/index.html", null);
        assertEquals("1949323746fe6a43ef61f9606e7febea", auth.computeResponse());
        // Without qop the header has neither nc nor cnonce (RFC 2617 3.2.2).
        assertEquals("Digest username=\"Mufasa\", realm=\"testrealm@host.com\", algorithm=\"MD5\", uri=\"/dir/index.html\", nonce=\""
            + NONCE + "\", response=\"1949323746fe6a43ef61f9606e7febea\"", auth.buildHeader());
    }

    @Test
    void md5SessWithAuthIntHashesTheBody() throws Exception {
        DigestAuth auth = challenged("Digest realm=\"testrealm@host.com\", qop=\"auth-int\", algorithm=\"MD5-sess\", nonce=\""
            + NONCE + "\"", "Circle Of Life");
        // With auth-int the body bytes "a=1" enter the hash, so a different body would change the
        // response.
        auth.setRequest("POST", "/dir/index.html", "a=1".getBytes());
        assertTrue(auth.buildHeader().contains("response=\"23e9e7df82d102b476e20902b06cac2a\""));
    }
}
