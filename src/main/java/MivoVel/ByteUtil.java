package MivoVel;

/**
 * ByteStore's name for ByteUtils.
 */
class ByteUtil extends ByteUtils {
}
