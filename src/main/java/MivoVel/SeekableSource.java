/*
 * Declares what a byte source reports about itself (mark support, seeking, text, position,
 * compression) together with its reads, writes, moves and sizing. Only the contract is declared
 * here; what each call does is left to the implementing class.
 */
package MivoVel;

import java.io.IOException;

/**
 * A byte source that can report its capabilities, read, and move its position.
 */
public interface SeekableSource {

    boolean isMarkSupported();

    boolean isSeekable();

    boolean isTextual();

    boolean hasPosition();

    boolean isCompressed();

    /**
     * The offset is counted from the start, the current position or the end, as chosen by the
     * SeekOrigin value.
     */
    void seek(long offset, SeekOrigin origin) throws IOException;

    int read(byte[] buffer) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void write(byte[] buffer) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    void skip(long length) throws IOException;

    void unskip(long length);

    void seekTo(int seekPoint) throws IOException;

    void rewind() throws IOException;

    void close() throws IOException;

    void flush() throws IOException;

    long available() throws IOException;
}
