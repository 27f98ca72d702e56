package MivoVel;

/**
 * Legal sizes in bits: min to max in steps of step (step 0: min only).
 */
public class TagLengthRange {
    private final int min, max, step;

    public TagLengthRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }
}
