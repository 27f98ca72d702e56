/*
 * A growable int stack; push doubles the array when full.
 */
package MivoVel;

import java.util.Arrays;

/**
 * A stack of ints that grows as needed.
 */
public class IntStack {
    private int[] items;
    private int size;

    public IntStack(int capacity) {
        // At least 1, so doubling a full array always makes room.
        items = new int[Math.max(capacity, 1)];
    }

    public void push(int value) {
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        items[size++] = value;
    }

    public int pop() {
        // Popping an empty stack throws ArrayIndexOutOfBoundsException.
        return items[--size];
    }
}
