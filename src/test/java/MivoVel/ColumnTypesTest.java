/*
 * Checks the MySQL binary row codec and column metadata. Values are written one after another into
 * a single PacketWriter and read back in the same order from a PacketReader, so the reads depend
 * on the write order. The second test round-trips ColumnMetadata attributes through bytes and
 * checks how ColumnDescriptor remaps type codes.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/** Type mapping and the wire forms of values and column attributes. */
class ColumnTypesTest {
    @Test
    void valuesRoundTripInTheBinaryRowLayout() {
        PacketWriter out = new PacketWriter();
        String text = "é".repeat(200);
        JdbcTypeConverter.writeValue(JdbcTypeConverter.MYSQL_TYPE_DATETIME, out, StandardCharsets.UTF_8, "2024-03-01 08:09:10");
        JdbcTypeConverter.writeValue(JdbcTypeConverter.MYSQL_TYPE_LONG, out, StandardCharsets.UTF_8, "-5");
        JdbcTypeConverter.writeValue(JdbcTypeConverter.MYSQL_TYPE_VAR_STRING, out, StandardCharsets.UTF_8, text);
        JdbcTypeConverter.writeValue(JdbcTypeConverter.MYSQL_TYPE_DOUBLE, out, StandardCharsets.UTF_8, "2.5");
        // Bytes 0 to 7 hold the DATETIME length byte 11, the year 2024 (0x07E8, low byte first),
        // and then month, day, hour, minute and second.
        byte[] bytes = out.toByteArray();
        // length 11, then the year 2024 little-endian; 400 bytes of text take a 0xFC two-byte length
        assertArrayEquals(new byte[] {11, (byte) 0xE8, 7, 3, 1, 8, 9, 10}, java.util.Arrays.copyOf(bytes, 8));
        // The worked size is 1 + 11 for the DATETIME, 4 for the LONG, 3 + 400 for the text and 8
        // for the DOUBLE. The text is 200 two-byte UTF-8 characters, so its length needs the 0xFC
        // prefix plus two bytes.
        assertEquals(1 + 11 + 4 + 3 + 400 + 8, bytes.length);
        PacketReader in = new PacketReader(bytes);
        assertEquals("2024-03-01 08:09:10", ((DateTimeValue) JdbcTypeConverter.readValue(JdbcTypeConverter.MYSQL_TYPE_DATETIME, in, StandardCharsets.UTF_8)).toDateTimeString());
        assertEquals(-5, JdbcTypeConverter.readValue(JdbcTypeConverter.MYSQL_TYPE_LONG, in, StandardCharsets.UTF_8));
        assertEquals(text, JdbcTypeConverter.readValue(JdbcTypeConverter.MYSQL_TYPE_VAR_STRING, in, StandardCharsets.UTF_8));
        assertEquals(2.5, JdbcTypeConverter.readValue(JdbcTypeConverter.MYSQL_TYPE_DOUBLE, in, StandardCharsets.UTF_8));
        // Every written value has been read by now, so one more read returns null instead of
        // throwing.
        assertNull(JdbcTypeConverter.readValue(JdbcTypeConverter.MYSQL_TYPE_LONG, in, StandardCharsets.UTF_8));
        // parseValue turns a null TINY into byte 0 rather than into null.
        assertEquals((byte) 0, JdbcTypeConverter.parseValue(JdbcTypeConverter.MYSQL_TYPE_TINY, null));
        // A java.sql.Time has no date part, so its date comes out as 1970-01-01.
        assertEquals("1970-01-01 08:09:10", DateTimeValue.fromValue(java.sql.Time.valueOf("08:09:10")).toDateTimeString());
        // With the third argument true, a VARCHAR of length 600 becomes TEXT, while the 512 below
        // keeps its length, so the switch lies between these two sizes.
        assertEquals("TEXT", JdbcTypeConverter.toSqlTypeDefinition(Types.VARCHAR, 600, true));
        assertEquals("varchar(512)", JdbcTypeConverter.toSqlTypeDefinition(Types.VARCHAR, 512, true));
    }

    @Test
    void columnAttributesRoundTripAndTypesRemap() {
        ColumnMetadata m = new ColumnMetadata();
        m.setDecimalDigits(9);
        m.setNullable(1);
        m.setFlag();
        ColumnMetadata back = new ColumnMetadata();
        // The attributes pass through toBytes and fromBytes into a fresh object, and a type code
        // that was never set reads back as -1.
        back.fromBytes(m.toBytes());
        assertEquals(9, back.getDecimalDigits());
        assertEquals(1, back.getNullable());
        assertEquals(-1, back.getTypeCode());
        assertTrue(back.hasFlag());
        // The first three cases remap the type code, and the last shows that 252 with the same
        // short and flag as the second case stays 252.
        assertEquals(503, descriptor((short) 0, ColumnDescriptor.FLAG_32, 3).getMappedType());
        assertEquals(601, descriptor((short) 63, ColumnDescriptor.FLAG_128, 253).getMappedType());
        assertEquals(752, descriptor((short) 33, (short) 0, 252).getMappedType());
        assertEquals(252, descriptor((short) 63, ColumnDescriptor.FLAG_128, 252).getMappedType());
    }

    /**
     * Only the short, the flags and the type code change between cases; every other constructor
     * argument is fixed.
     */
    private static ColumnDescriptor descriptor(short sqlType, short flags, int typeCode) {
        return new ColumnDescriptor(1, 1, "c", "t", "s", "d", "c", "x", sqlType, 10, typeCode, flags, (byte) 0, null);
    }
}
