/*
 * Holds a key size range of minimum, maximum and step through TagLengthRange.
 */
package MivoVel;

public class KeySizeRange extends TagLengthRange {
    public KeySizeRange(int min, int max, int step) {
        super(min, max, step);
    }
}
