package MivoVel;

/**
 * Describes a codec by its method id.
 */
class CodecInfo {
    int methodId;
}
