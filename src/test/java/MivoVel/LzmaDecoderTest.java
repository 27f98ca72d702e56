/*
 * Checks LzmaDecoder on raw LZMA streams. Input goes through a RangeBitReader, and output goes to
 * an OutputWindow sized by the dictionary and the expected length. The window must be flushed
 * before the output is read. Streams come either from a .lzma file, whose 13-byte header gives the
 * properties, dictionary and size, or from a raw 7z stream with the properties given directly.
 * Corrupt or truncated input must raise the matching exception.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class LzmaDecoderTest {

    static byte[] resource(String name) throws IOException {
        try (InputStream in = LzmaDecoderTest.class.getResourceAsStream("/compression/" + name)) {
            return in.readAllBytes();
        }
    }

    /** Decodes a raw stream; props is the LZMA properties byte (lc + 9 * (lp + 5 * pb)). */
    static byte[] decode(byte[] data, int off, int props, int dict, long size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The window holds the dictionary history and the expected output size, and it writes to
        // out.
        OutputWindow window = new OutputWindow(dict, size, out);
        RangeBitReader rd = new RangeBitReader(new ByteArrayInputStream(data, off, data.length - off));
        // The properties byte is split into lc, lp and pb. For example, 144 gives lc = 144 % 9 =
        // 0, lp = 144 / 9 % 5 = 16 % 5 = 1 and pb = 144 / 45 = 3.
        new LzmaDecoder(window, rd, props % 9, props / 9 % 5, props / 45).decode();
        // Bytes still held in the window reach out only after flush.
        window.flush();
        return out.toByteArray();
    }

    static byte[] decodeLzmaFile(byte[] file) throws IOException {
        ByteBuffer header = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        // In the header, byte 0 holds the properties, bytes 1 to 4 the dictionary size and bytes 5
        // to 12 the size, all little-endian, and the compressed data starts at byte 13.
        return decode(file, 13, file[0] & 0xFF, header.getInt(1), header.getLong(5));
    }

    @Test
    void decodesXzLzmaFileWithEndMarker() throws IOException {
        // xz --format=lzma sample.txt: lc3 lp0 pb2, size unknown, end marker
        assertArrayEquals(resource("sample.txt"), decodeLzmaFile(resource("sample.lzma")));
    }

    @Test
    void decodesRaw7zipStreamOfKnownSize() throws IOException {
        // 7zz a -t7z -m0=LZMA:d=64k:lc=0:lp=1:pb=3, packed stream cut from the archive
        byte[] text = resource("sample.txt");
        assertArrayEquals(text, decode(resource("sample.lzma.raw"), 0, 0 + 9 * (1 + 5 * 3), 4096, text.length));
    }

    @Test
    void refusesCorruptAndTruncatedInput() throws IOException {
        byte[] file = resource("sample.lzma");
        byte[] corrupt = file.clone();
        // Flipping bits inside the compressed data is detected as corruption.
        corrupt[200] ^= 0x55;
        assertThrows(CorruptDataException.class, () -> decodeLzmaFile(corrupt));
        // Cutting the file to 300 bytes ends the input too early, which gives EOFException rather
        // than corruption.
        assertThrows(EOFException.class, () -> decodeLzmaFile(Arrays.copyOf(file, 300)));
        byte[] badStart = file.clone();
        // The first byte of the range-coded data must be zero, so a 1 there is refused.
        badStart[13] = 1;
        assertThrows(CorruptDataException.class, () -> decodeLzmaFile(badStart));
    }
}
