/*
 * Checks TypedBytes framing: a 4-byte big-endian type, a 4-byte big-endian payload length, then
 * the payload. The record is read back through ByteReader.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.BufferUnderflowException;
import org.junit.jupiter.api.Test;

class TypedBytesTest {
    @Test
    void writesAndReadsRecords() {
        byte[] wire = new TypedBytes(7, new byte[] { 'h', 'i' }).toBytes();
        assertArrayEquals(new byte[] { 0, 0, 0, 7, 0, 0, 0, 2, 'h', 'i' }, wire);
        TypedBytes back = new TypedBytes(new ByteReader(wire));
        assertEquals(7, back.type);
        assertArrayEquals(new byte[] { 'h', 'i' }, back.payload);
        // A null payload is written with length zero and no further bytes.
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 0, 0, 0, 0 }, new TypedBytes(1, null).toBytes());
        // The length field says 3 but only 2 bytes follow, so the read fails with
        // BufferUnderflowException.
        assertThrows(BufferUnderflowException.class, () -> new TypedBytes(new ByteReader(new byte[] { 0, 0, 0, 7, 0, 0, 0, 3, 'h', 'i' })));
    }
}
