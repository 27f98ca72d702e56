package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;

class PpmdDecoderTest {

    /** Feeds len bytes of a method-98 entry (props first) to a decoder; returns whether it finished. */
    static boolean decode(PpmdDecoder d, byte[] data, int off, int len, int size, ByteArrayOutputStream out) throws IOException {
        d.input.setInput(data, off, len);
        d.output = new OutputWindow(0, size, out);
        boolean done = d.decodeSymbols();
        d.output.flush();
        return done;
    }

    @Test
    void decodesZipPpmdEntry() throws IOException {
        // 7zz a -tzip -mm=PPMd -mo=6 -mmem=4m ppmd.zip sample.txt: props 0x0035
        byte[] zip = LzmaDecoderTest.resource("ppmd.zip");
        ByteBuffer h = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int start = 30 + h.getShort(26) + h.getShort(28);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(decode(new PpmdDecoder(64L << 20), zip, start, h.getInt(18), h.getInt(22), out));
        assertArrayEquals(LzmaDecoderTest.resource("sample.txt"), out.toByteArray());
        CRC32 crc = new CRC32();
        crc.update(out.toByteArray());
        assertEquals(h.getInt(14), (int) crc.getValue());
        // the same entry a byte at a time: a call that runs out of input asks for more
        PpmdDecoder d = new PpmdDecoder(64L << 20);
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        d.output = new OutputWindow(0, h.getInt(22), pieces);
        for (int i = 0; !d.decodeSymbols(); i++) {
            d.input.setInput(zip, start + i, 1);
        }
        d.output.flush();
        assertArrayEquals(out.toByteArray(), pieces.toByteArray());
    }

    @Test
    void restartsAndRefusesBadPropsMemoryAndShortInput() throws IOException {
        byte[] zip = LzmaDecoderTest.resource("ppmd.zip");
        ByteBuffer h = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int start = 30 + h.getShort(26) + h.getShort(28), len = h.getInt(18), size = h.getInt(22);
        byte[] text = LzmaDecoderTest.resource("sample.txt");
        PpmdDecoder d = new PpmdDecoder(64L << 20);
        decode(d, zip, start, len, size, new ByteArrayOutputStream());
        // after resetState the same model decodes a new stream, props not repeated
        d.resetState();
        d.input.readBytes(new byte[8], 0, 8); // drop what the first stream left unread
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        assertTrue(decode(d, zip, start + 2, len - 2, size, again));
        assertArrayEquals(text, again.toByteArray());
        // input cut short: not finished, no exception
        assertFalse(decode(new PpmdDecoder(64L << 20), zip, start, len / 2, size, new ByteArrayOutputStream()));
        // 4 MB model over a 1 MB limit
        assertEquals(153, assertThrows(DecoderException.class, () -> decode(new PpmdDecoder(1 << 20), zip, start, len, size, new ByteArrayOutputStream())).getCode());
        zip[start] &= (byte) 0xF0; // order 1
        assertEquals(101, assertThrows(DecoderException.class, () -> decode(new PpmdDecoder(64L << 20), zip, start, len, size, new ByteArrayOutputStream())).getCode());
    }
}
