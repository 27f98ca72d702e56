/*
 * Checks the SHA3-256 digest of DefaultRecord and the cloning of the SHA3-224 state in
 * SearchOptions against openssl output.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DefaultRecordTest {
    @Test
    void hashesSha3LikeOpenssl() throws Exception {
        // printf abc | openssl dgst -sha3-256 / -sha3-224
        assertEquals("3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532", HexFormat.of().formatHex(new DefaultRecord().hash("abc".getBytes())));
        SearchOptions sha224 = new SearchOptions();
        sha224.update("ab".getBytes(), 0, 2);
        // The clone is taken after "ab" and then runs on its own: the "X" added to the original
        // does not reach it, so the copy hashes exactly "abc".
        SearchOptions copy = (SearchOptions) sha224.clone();
        sha224.update("X".getBytes(), 0, 1);
        copy.update("c".getBytes(), 0, 1);
        assertEquals("e642824c3f8cf24ad09234ee7d3c766fc9a3a5168d0c94ad73b46fdf", HexFormat.of().formatHex(copy.doFinal()));
    }
}
