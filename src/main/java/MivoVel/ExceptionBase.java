package MivoVel;

import java.io.IOException;

/**
 * Base of the I/O errors raised while decoding compressed data.
 */
public class ExceptionBase extends IOException {

    public ExceptionBase(String message) {
        super(message);
    }
}
