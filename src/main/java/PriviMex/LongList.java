/*
 * A growable array of longs that is appended at the end and read by index below count.
 */
package PriviMex;

import java.util.Arrays;

/**
 * A list of long numbers.
 */
class LongList {
    private long[] values = new long[8];
    private int count = 0;

    public void add(long value) {
        // When the array is full its capacity doubles, for example from 8 to 16; it starts at 8,
        // so doubling never stays at zero.
        if (count == values.length)
            values = Arrays.copyOf(values, count * 2);
        values[count++] = value;
    }

    public long get(int index) {
        if (index >= count)
            throw new IndexOutOfBoundsException(index);
        return values[index];
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Only the count is reset; the old values stay in the array until later adds overwrite them.
     */
    public void clear() {
        count = 0;
    }
}
