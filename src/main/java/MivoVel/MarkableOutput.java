package MivoVel;

import java.io.IOException;

/**
 * Output that can record named positions, jump back to one to patch bytes, and return.
 */
public interface MarkableOutput {

    void setCloseOnEnd(boolean closeOnEnd);

    void write(byte[] buf, int offset, int len) throws IOException;

    void write(int oneByte) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

    void mark(String name) throws IOException;

    boolean seekToMark(String name) throws IOException;

    void restoreMark() throws IOException;

    boolean isReadOnly();
}
