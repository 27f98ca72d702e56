package MivoVel;

/**
 * A value that holds bytes, empty by default.
 */
class ByteArrayValue {
    protected byte[] value = ByteArrayConstants.EMPTY;

    public ByteArrayValue() {
    }

    public ByteArrayValue(byte[] value) {
        this.value = value;
    }
}
