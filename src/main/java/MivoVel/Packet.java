package MivoVel;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * One OpenPGP packet (RFC 4880): its tag and its body, without the packet header.
 */
class Packet {
    protected int tag;
    protected byte[] body = new byte[0];

    public int getTag() {
        return tag;
    }

    public byte[] getRawBytes() {
        return body;
    }

    public int getRawLength() {
        return getRawBytes().length;
    }

    /**
     * Takes the first len bytes of data as the body.
     */
    public void setRawData(byte[] data, int len) {
        body = java.util.Arrays.copyOf(data, len);
    }

    static int u16(byte[] b, int off) {
        return (b[off] & 0xff) << 8 | (b[off + 1] & 0xff);
    }

    static long u32(byte[] b, int off) {
        return (long) u16(b, off) << 16 | u16(b, off + 2);
    }

    static void put32(ByteArrayOutputStream out, long v) {
        out.write((int) (v >> 24));
        out.write((int) (v >> 16));
        out.write((int) (v >> 8));
        out.write((int) v);
    }

    /**
     * Offset just past the MPI that starts at off.
     */
    static int mpiEnd(byte[] b, int off) {
        return off + 2 + (u16(b, off) + 7) / 8;
    }

    static BigInteger mpi(byte[] b, int off) {
        return new BigInteger(1, java.util.Arrays.copyOfRange(b, off + 2, mpiEnd(b, off)));
    }

    /**
     * The MPI's value bytes, left-padded with zeros to size when size is larger.
     */
    static byte[] mpiBytes(byte[] b, int off, int size) {
        int n = mpiEnd(b, off) - off - 2;
        byte[] r = new byte[Math.max(n, size)];
        System.arraycopy(b, off + 2, r, r.length - n, n);
        return r;
    }

    static void writeMpi(ByteArrayOutputStream out, byte[] value) {
        int i = 0;
        while (i < value.length - 1 && value[i] == 0) {
            i++;
        }
        int bits = (value.length - i - 1) * 8 + 32 - Integer.numberOfLeadingZeros(value[i] & 0xff);
        out.write(bits >> 8);
        out.write(bits);
        out.write(value, i, value.length - i);
    }

    static void writeMpi(ByteArrayOutputStream out, BigInteger value) {
        writeMpi(out, CryptoUtils.toUnsignedBytes(value));
    }
}
