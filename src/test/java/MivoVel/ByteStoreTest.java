/*
 * Tests that ByteStore reads and writes the gzip format. It must decode output of the gzip tool
 * together with its stored file name, and produce streams that java.util.zip reads back. Header
 * fields (name, comment and an extra subfield picked by label) must survive a round trip. Data
 * split across any number of calls must give the same bytes. A bad CRC goes to a listener when
 * lax, and becomes an exception when strict or when the input is cut short.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import org.junit.jupiter.api.Test;

class ByteStoreTest {

    static final byte[] TEXT = "Rows fetched from the saved search, packed by gzip.\n".getBytes(StandardCharsets.US_ASCII);

    /** notes.txt.gz was made with `gzip -N -9 notes.txt`. */
    @Test
    void decodesGzipToolOutputWithItsName() throws IOException {
        ByteStore store = new ByteStore();
        store.readFrom(ByteStoreTest.class.getResourceAsStream("/compression/notes.txt.gz"));
        assertEquals("notes.txt", store.getName());
        assertArrayEquals(TEXT, store.getData());
        // The gzip trailer is CRC-32 followed by the input size, 4 bytes each.
        assertEquals(8, store.getFooter().length);
    }

    @Test
    void encodesWhatGzipReadersReadBackWithHeaderFields() throws IOException {
        ByteStore store = new ByteStore();
        store.setName("notes.txt");
        store.setComment("a comment");
        // An extra-field subfield in RFC 1952 layout: the two ID bytes 'A','P', a little-endian
        // length of 2, then the data 7, 9.
        store.setTag(new byte[] {'A', 'P', 2, 0, 7, 9});
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        store.setData(TEXT);
        store.writeTo(gz);
        assertArrayEquals(TEXT, new GZIPInputStream(new ByteArrayInputStream(gz.toByteArray())).readAllBytes());

        ByteStore back = new ByteStore();
        back.setStrict(true);
        // Picks the extra subfield whose ID is "AP"; getPayload then returns only its 2 data
        // bytes.
        back.setLabel("AP");
        // Passing true marks this buffer as the whole rest of the stream.
        assertArrayEquals(TEXT, back.reverseTransformData(gz.toByteArray(), true));
        assertEquals("notes.txt", back.getName());
        assertEquals("a comment", back.getComment());
        assertArrayEquals(new byte[] {7, 9}, back.getPayload());
    }

    /** Input split anywhere, the header and footer included, gives the same bytes either way. */
    @Test
    void streamsAcrossCalls() throws IOException {
        ByteStore store = new ByteStore();
        store.setName("notes.txt");
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        for (int i = 0; i < TEXT.length; i += 5) {
            // Each 5-byte piece returns whatever compressed output is ready; that may include the
            // header, or nothing at all.
            gz.write(store.transformData(Arrays.copyOfRange(TEXT, i, Math.min(i + 5, TEXT.length)), false));
        }
        // finish flushes the deflater and appends the trailer; getRaw hands over those last bytes,
        // which the loop never returned.
        store.finish();
        gz.write(store.getRaw());
        byte[] packed = gz.toByteArray();
        assertArrayEquals(TEXT, new GZIPInputStream(new ByteArrayInputStream(packed)).readAllBytes());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < packed.length; i += 3) {
            // 3-byte pieces split the 10-byte fixed header and the 8-byte trailer across calls, so
            // the decoder must keep partial state between them.
            out.write(store.reverseTransformData(Arrays.copyOfRange(packed, i, Math.min(i + 3, packed.length)), false));
        }
        // An empty final call with true signals end of input, so the trailer can be checked.
        out.write(store.reverseTransformData(new byte[0], true));
        assertArrayEquals(TEXT, out.toByteArray());
        // The same store both encoded and decoded; the name now comes from the header it parsed.
        assertEquals("notes.txt", store.getName());
    }

    @Test
    void refusesBadCrcWhenStrictAndTruncatedInput() throws IOException {
        byte[] gz = ByteStoreTest.class.getResourceAsStream("/compression/notes.txt.gz").readAllBytes();
        // length-8 is the first CRC byte of the trailer.
        gz[gz.length - 8] ^= 1;
        // A one-element array lets the anonymous listener record the code.
        int[] code = {0};
        ByteStore lax = new ByteStore(new ByteStoreEvents.Listener() {
            public void onMessage(int c, String message) {
                code[0] = c;
            }

            public void onProgress(long total, int percent) {
            }
        });
        // When not strict, the data is still returned and the CRC mismatch is only reported, with
        // code 127, through onMessage.
        assertArrayEquals(TEXT, lax.reverseTransformData(gz, true));
        assertEquals(127, code[0]);

        ByteStore strict = new ByteStore();
        strict.setStrict(true);
        // In strict mode the same mismatch throws, with the StreamException carrying code 127 as
        // the cause.
        WrappedException e = assertThrows(WrappedException.class, () -> strict.reverseTransformData(gz, true));
        assertEquals(127, ((StreamException) e.getCause()).getCode());
        // Dropping the 4-byte size field leaves a trailer too short to read, which gives code 130.
        e = assertThrows(WrappedException.class, () -> strict.reverseTransformData(Arrays.copyOf(gz, gz.length - 4), true));
        assertEquals(130, ((StreamException) e.getCause()).getCode());
    }
}
