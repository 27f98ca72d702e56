package MivoVel;

/**
 * A running checksum over bytes; the value is the 32-bit sum as stored in file formats.
 */
public interface Checksum {
    void update(byte[] b, int off, int len);

    int getValue();
}
