/*
 * Converts between OpenPGP packet bytes and Packet objects. readPackets first unwraps ASCII armour
 * to bytes, then walks old- and new-format packet headers and gathers each body, joining
 * partial-length chunks. It then creates a packet object chosen by the tag. writeAll does the
 * reverse, always with new-format headers, and hands the bytes to a TextBuffer.
 */
package MivoVel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

/**
 * Splits a binary or ASCII-armoured OpenPGP stream into packets, and writes packets back.
 */
class KeyRingWriter {

    /**
     * Appends the packets of the first len bytes of data to packets. Tags 2, 5, 6, 7, 13, 14 and
     * 17 become their packet classes, tag 1 a SecretKeyEncryptor.
     */
    public static void readPackets(Vector packets, byte[] data, int len) {
        // ISO-8859-1 maps each byte to one char, so indexes in text match offsets in data.
        String text = new String(data, 0, len, StandardCharsets.ISO_8859_1);
        int begin = text.indexOf("-----BEGIN PGP");
        if (begin >= 0) {
            // The base64 body starts at the blank line after the armour headers, with LF or CRLF
            // line endings.
            int start = text.indexOf("\n\n", begin) >= 0 ? text.indexOf("\n\n", begin) : text.indexOf("\n\r\n", begin);
            int end = text.indexOf("\n=", start);
            // Decoding stops at the '=' checksum line when it comes before the END line, otherwise
            // at the END line.
            if (end < 0 || end > text.indexOf("-----END", start)) {
                end = text.indexOf("-----END", start);
            }
            data = Base64.getMimeDecoder().decode(text.substring(start, end).trim());
            len = data.length;
        }
        int p = 0;
        while (p < len) {
            int ctb = data[p++] & 0xff;
            if ((ctb & 0x80) == 0) {
                throw new StreamException(117, "Invalid key data. Bad packet header.");
            }
            int tag;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Bit 6 marks a new-format header, whose low six bits are the tag.
            if ((ctb & 0x40) != 0) {
                tag = ctb & 0x3f;
                while (true) {
                    int l = data[p++] & 0xff, n;
                    boolean partial = false;
                    if (l < 192) {
                        n = l;
                    } else if (l < 224) {
                        // Two-byte length: a first byte of 200 and a next byte of 10 give (8 << 8)
                        // + 10 + 192 = 2250.
                        n = ((l - 192) << 8) + (data[p++] & 0xff) + 192;
                    } else if (l == 255) {
                        n = (int) Packet.u32(data, p);
                        p += 4;
                    } else {
                        // Bytes 224 to 254 give a partial chunk of a power-of-two size, so 229
                        // means 32 bytes; the loop keeps reading chunks until a length that is not
                        // partial.
                        n = 1 << (l & 0x1f);
                        partial = true;
                    }
                    body.write(data, p, n);
                    p += n;
                    if (!partial) {
                        break;
                    }
                }
            } else {
                // Old-format header: the tag sits in bits 5 to 2 and the length type in the low
                // two bits.
                tag = (ctb >> 2) & 0xf;
                int t = ctb & 3;
                // Length types 0, 1 and 2 read a 1-, 2- or 4-byte length; type 3 means the packet
                // runs to the end of the data.
                int n = t == 0 ? data[p] & 0xff : t == 1 ? Packet.u16(data, p) : t == 2 ? (int) Packet.u32(data, p) : len - p;
                p += t == 3 ? 0 : 1 << t;
                body.write(data, p, n);
                p += n;
            }
            Packet packet;
            switch (tag) {
                case 1: packet = new SecretKeyEncryptor(); break;
                case 2: packet = new SignaturePacket(); break;
                case 5: packet = new SecretKeyPacket(); break;
                case 6: case 14: packet = new PublicKeyPacket(); break;
                case 7: packet = new SecretSubkeyPacket(); break;
                // Tag 13 bodies are kept as UTF-8 text rather than raw bytes.
                case 13: packet = new ValueHolder(); break;
                case 17: packet = new UserAttributePacket(); break;
                default: packet = new Packet(); break;
            }
            packet.tag = tag;
            byte[] b = body.toByteArray();
            if (packet instanceof ValueHolder) {
                ((ValueHolder) packet).setValue(new String(b, StandardCharsets.UTF_8));
            } else {
                packet.setRawData(b, b.length);
            }
            packets.add(packet);
        }
    }

    /**
     * Writes the packets in binary, with new-format headers.
     */
    public static void writeAll(Vector packets, TextBuffer out) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (Object o : packets) {
            Packet packet = (Packet) o;
            byte[] b = packet.getRawBytes();
            // 0xc0 sets both the packet bit and the new-format bit.
            os.write(0xc0 | packet.getTag());
            if (b.length < 192) {
                os.write(b.length);
            } else if (b.length < 8384) {
                // For a length of 1000, 808 is split into 195 and 40, and reading back gives (3 <<
                // 8) + 40 + 192 = 1000; 8383 is the largest two-byte length.
                os.write(((b.length - 192) >> 8) + 192);
                os.write(b.length - 192);
            } else {
                // 255 announces a four-byte length.
                os.write(255);
                Packet.put32(os, b.length);
            }
            os.write(b, 0, b.length);
        }
        out.setBytes(os.toByteArray(), os.size());
    }
}
