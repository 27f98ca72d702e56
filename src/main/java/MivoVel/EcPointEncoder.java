package MivoVel;

/**
 * Encodes a point of curve curveIndex (0 P-256, 1 P-384, 2 P-521) from its coordinates.
 */
public class EcPointEncoder
{
    public int curveIndex;
    public byte[] x, y;

    /**
     * The unsigned value left-padded or trimmed to size bytes.
     */
    public static byte[] fitCoordinate(byte[] value, int size)
    {
        byte[] out = new byte[size];
        int n = Math.min(size, value.length);
        System.arraycopy(value, value.length - n, out, size - n, n);
        return out;
    }

    public int fieldSize()
    {
        return curveIndex == 0 ? 32 : curveIndex == 1 ? 48 : 66;
    }

    /**
     * 04 X Y, or 02/03 X when compressed.
     */
    public byte[] encode(boolean compressed)
    {
        byte[] out = new byte[1 + x.length + (compressed ? 0 : y.length)];
        out[0] = (byte)(compressed ? 2 + (y[y.length - 1] & 1) : 4);
        System.arraycopy(x, 0, out, 1, x.length);
        if (!compressed)
            System.arraycopy(y, 0, out, 1 + x.length, y.length);
        return out;
    }
}
