package MivoVel;

import java.util.zip.CRC32;

/**
 * CRC-32 as used by gzip and ZIP.
 */
public class Crc32Checksum implements Checksum {
    private final CRC32 crc = new CRC32();

    @Override
    public void update(byte[] b, int off, int len) {
        crc.update(b, off, len);
    }

    @Override
    public int getValue() {
        return (int) crc.getValue();
    }
}
