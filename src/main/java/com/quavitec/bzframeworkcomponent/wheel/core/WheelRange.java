package com.quavitec.bzframeworkcomponent.wheel.core;

/**
 * Immutable span of wheel positions. A zero count yields an end one below the start, so an empty
 * range contains no position.
 */
public class WheelRange {
    /** The start position of the range */
    private final int start;
    /** The number of items in the range */
    private final int count;

    /**
     * Creates a zero-length range starting at position 0.
     */
    public WheelRange() {
        this(0, 0);
    }

    /**
     * Creates a range with the given start position and item count.
     *
     * @param start The start position of the range
     * @param count The number of items in the range
     */
    public WheelRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    /**
     * Returns the position at the start of the range.
     *
     * @return The position at the start of the range
     */
    public int getStart() {
        return start;
    }

    /**
     * Returns the position at the end of the range.
     *
     * @return The position at the end of the range
     */
    public int getEnd() {
        // Inclusive end. For example, start 3 and count 4 give end 6, covering positions 3 to 6.
        return getStart() + getCount() - 1;
    }

    /**
     * Returns the number of items in the range.
     *
     * @return The number of items in the range
     */
    public int getCount() {
        return count;
    }

    /**
     * Returns whether the position is contained within this range.
     *
     * @param position The position to check
     * @return True if the position is contained within this range
     */
    public boolean contains(int position) {
        // Both bounds are inclusive, so a range with a count of 0 or less matches nothing.
        return position >= getStart() && position <= getEnd();
    }

}
