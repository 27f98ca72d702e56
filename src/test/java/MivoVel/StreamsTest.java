/*
 * Tests several stream helpers. One is a decoding input stream over raw deflate data cut from gzip
 * output, with its CRC check, footer read, position and end-of-input handling. The others are a
 * bit buffer read least-significant bit first, a seekable file source, a random-access writer that
 * returns to named marks, and the type codes two entry writers pass to their sinks.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamsTest {

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    /** Reads the deflate data after gzip's fixed 10-byte header, checking the CRC given. */
    static DecodingInputStream open(byte[] gz, int len, int crc) {
        // Skips the 10-byte gzip header so the stream starts at the deflate data, while the 8-byte
        // CRC and size footer stays in the input for readFooter.
        return new DecodingInputStream(new ByteArrayInputStream(gz, 10, len - 10), new ByteWindow(), 64, crc, true);
    }

    static int le32(byte[] b, int off) {
        // The top byte is left unmasked because shifting it left by 24 moves its low 8 bits to the
        // top, so the result is correct and negative when bit 31 is set.
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | b[off + 3] << 24;
    }

    @Test
    void readsGzipStreamCheckingCrcAndFooter() throws IOException {
        byte[] text = LzmaDecoderTest.resource("sample.txt");
        byte[] gz = gzip(text);
        int crc = le32(gz, gz.length - 8);
        // The sample's CRC must have its top bit set, so the checks cover a CRC that is negative
        // as an int.
        assertTrue(crc < 0, "a CRC with the top bit set");
        DecodingInputStream in = open(gz, gz.length, crc);
        // A zero-length read returns 0, not -1.
        assertEquals(0, in.read(new byte[1], 0, 0));
        assertArrayEquals(text, in.readAllBytes());
        byte[] footer = in.readFooter(8);
        assertEquals(crc, le32(footer, 0));
        assertEquals(text.length, le32(footer, 4));
        in.close();
        // The position counts all bytes taken after the header, footer included, which is the
        // whole input.
        assertEquals(gz.length - 10, in.getPosition());
    }

    @Test
    void refusesBadCrcCorruptAndTruncatedData() throws IOException {
        byte[] text = LzmaDecoderTest.resource("sample.txt");
        byte[] gz = gzip(text);
        int crc = le32(gz, gz.length - 8);
        // A CRC one bit off still returns the data; the mismatch shows only on close, as code 127.
        DecodingInputStream in = open(gz, gz.length, crc ^ 1);
        in.readAllBytes();
        assertEquals(127, assertThrows(StreamException.class, in::close).getCode());
        byte[] corrupt = gz.clone();
        // Bit 0 of the first deflate byte is BFINAL and bits 1 and 2 are the block type, so
        // setting both gives type 3, which deflate reserves, and the stream fails with code 101.
        corrupt[10] |= 0x06; // reserved block type
        assertEquals(101, assertThrows(StreamException.class, () -> open(corrupt, corrupt.length, crc).readAllBytes()).getCode());
        // Only 90 deflate bytes (100 minus the header) are given. Switching the tolerant flag on
        // and then off leaves the strict behavior.
        DecodingInputStream cut = open(gz, 100, crc);
        cut.setEofTolerant(true);
        cut.setEofTolerant(false);
        // The strict stream fails with code 130 instead of waiting for more input; the timeout
        // turns a hang into a failure.
        assertEquals(130, assertThrows(StreamException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(5), cut::readAllBytes)).getCode());
        assertEquals(90, cut.getPosition());
        // The CRC is never checked here because the stream is not closed. Tolerant reading returns
        // what decoded so far, which must be a prefix of the text.
        DecodingInputStream tolerant = open(gz, 100, 0);
        tolerant.setEofTolerant(true);
        byte[] part = assertTimeoutPreemptively(Duration.ofSeconds(5), tolerant::readAllBytes);
        assertTrue(part.length > 0);
        assertArrayEquals(Arrays.copyOf(text, part.length), part);
    }

    @Test
    void bitBufferReadsLsbFirstAcrossInputs() {
        BitBuffer bits = new BitBuffer();
        // The low nibble 4 of 0x34 comes first. The next 8 bits are its high nibble 3 as the low
        // bits and the low nibble 2 of 0x12 as the high bits, giving 0x23.
        bits.setInput(new byte[] {0x34, 0x12, (byte) 0xAB}, 0, 3);
        assertEquals(0x4, bits.readBits(4));
        assertEquals(0x23, bits.readBits(8));
        // Only 12 bits remain for a 16-bit request, so -1 is returned and the bits are kept.
        assertEquals(-1, bits.readBits(16));
        bits.setInput(new byte[] {0x56}, 0, 1);
        // The kept high nibble 1 of 0x12 comes first, then 0xAB: 1 | 0xAB << 4 = 0xAB1.
        assertEquals(0xAB1, bits.readBits(12));
        // 24 bits have been consumed, already a byte boundary, so readBytes gets the single byte
        // 0x56 and reports 1 of the 2 asked.
        bits.alignToByte();
        byte[] rest = new byte[2];
        assertEquals(1, bits.readBytes(rest, 0, 2));
        assertEquals(0x56, rest[0]);
    }

    @Test
    void streamSourceSeeksFromEachOrigin(@TempDir File dir) throws IOException {
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++) {
            // With i % 251, any offset error smaller than 251 reads a different value.
            data[i] = (byte) (i % 251);
        }
        File f = new File(dir, "data.bin");
        Files.write(f.toPath(), data);
        StreamSource src = new StreamSource(f.getPath());
        byte[] one = new byte[1];
        src.seek(30000, SeekOrigin.BEGIN);
        src.read(one);
        assertEquals(data[30000], one[0]);
        // CURRENT counts from after the byte just read: 30001 + 5 = 30006.
        src.seek(5, SeekOrigin.CURRENT);
        src.read(one);
        assertEquals(data[30006], one[0]);
        // END with 100 lands 100 bytes before the end: 40000 - 100 = 39900.
        src.seek(100, SeekOrigin.END);
        src.read(one);
        assertEquals(data[39900], one[0]);
        src.rewind();
        src.seek(5, SeekOrigin.CURRENT);
        src.read(one);
        assertEquals(data[5], one[0]);
        // A source built on a plain input stream cannot seek, so seek throws IOException.
        assertThrows(IOException.class, () -> new StreamSource(InputStream.nullInputStream()).seek(0, SeekOrigin.BEGIN));
    }

    @Test
    void randomAccessWriterPatchesHeaderAtMark(@TempDir File dir) throws IOException {
        File f = new File(dir, "out.bin");
        // The file starts 64 bytes long, but its final 7-byte content shows the extra length is
        // gone once the writer closes.
        Files.write(f.toPath(), new byte[64]);
        RandomAccessWriter w = new RandomAccessWriter(new RandomAccessFile(f, "rw"));
        w.setCloseOnEnd(true);
        w.write('H');
        // The mark records position 1, where a placeholder 0 is written now and patched after the
        // body.
        w.mark("size");
        w.write(0);
        w.write("body".getBytes(), 0, 4);
        // An unknown mark name returns false.
        assertFalse(w.seekToMark("none"));
        assertTrue(w.seekToMark("size"));
        w.write(4);
        // restoreMark returns to the end of the written data at 6, so '!' is appended instead of
        // overwriting 'b'.
        w.restoreMark();
        w.write('!');
        w.close();
        assertArrayEquals(new byte[] {'H', 4, 'b', 'o', 'd', 'y', '!'}, Files.readAllBytes(f.toPath()));
    }

    @Test
    void typedEntriesWriteTheirType() throws Exception {
        Object[] got = new Object[2];
        new RawBytesEntry(new byte[] {1}).writeTo((data, type) -> { got[0] = data; got[1] = type; });
        // RawBytesEntry passes its data with type 3.
        assertArrayEquals(new Object[] {new byte[] {1}[0], 3}, new Object[] {((byte[]) got[0])[0], got[1]});
        TypeTwoWriter header = new TypeTwoWriter();
        header.value = new byte[] {7};
        // TypeTwoWriter passes its value field with type 2.
        header.writeHeader((value, type) -> { got[0] = value; got[1] = type; });
        assertEquals(2, got[1]);
        assertTrue(Arrays.equals(new byte[] {7}, (byte[]) got[0]));
    }
}
