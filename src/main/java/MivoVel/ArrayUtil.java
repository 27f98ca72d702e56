/*
 * Passes a byte range copy unchanged to ByteUtils.copy.
 */
package MivoVel;

class ArrayUtil
{
    static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len)
    {
        ByteUtils.copy(src, srcOff, dst, dstOff, len);
    }
}
