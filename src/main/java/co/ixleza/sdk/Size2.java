/*
 * Mutable width and height pair with Kotlin data-class style members: setters, component
 * accessors, copy plus a mask-driven default variant, and equals and hashCode over both fields.
 * The setters change fields that equals and hashCode read, so an instance's hash changes along
 * with them.
 */
package co.ixleza.sdk;

public final class Size2 {
    private int width;

    private int height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public String toString() {
        return "Size(width=" + width + ", height=" + height + ")";
    }

    // Fills in the fields whose bits are set in the mask, then copies.
    public static Size2 copy$default(Size2 size, int width, int height, int mask, Object marker) {
        // Bit 1 keeps the size's current width and bit 2 its current height; mask 2 with width 10
        // copies as (10, size.height).
        if ((mask & 1) != 0) {
            width = size.width;
        }

        if ((mask & 2) != 0) {
            height = size.height;
        }

        return size.copy(width, height);
    }

    public final int component1() {
        return this.width;
    }

    public final Size2 copy(int width, int height) {
        return new Size2(width, height);
    }

    public final int component2() {
        return this.height;
    }

    /**
     * Equal only to another Size2 with the same width and the same height.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Size2)) {
            return false;
        } else {
            Size2 size = (Size2)other;
            if (this.width != size.width) {
                return false;
            } else {
                return this.height == size.height;
            }
        }
    }

    public int hashCode() {
        // Width 3 and height 4 give 3*31+4 = 97.
        return width * 31 + height;
    }
}
