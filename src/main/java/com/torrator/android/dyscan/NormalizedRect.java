/*
 * Immutable rectangle in normalized coordinates that computes intersection over union and exports
 * its edges as an array.
 */
package com.torrator.android.dyscan;

/** Rectangle helper class that computes IoU and returns an array */
public class NormalizedRect {
    public final float top;
    public final float left;
    public final float bottom;
    public final float right;

    /**
     * Gives 0 if either rect has zero or negative area; for example, (0,0,1,1) and (0.5,0,1.5,1)
     * overlap by 0.5, and 0.5 / (1 + 1 - 0.5) is about 0.333.
     */
    public static double computeIoU(NormalizedRect ra, NormalizedRect rb) {
        // Compute areas to find IoU
        float areaA = (ra.bottom - ra.top) * (ra.right - ra.left);

        if (areaA <= 0F)
            return 0D;

        float areaB = (rb.bottom - rb.top) * (rb.right - rb.left);

        if (areaB <= 0F)
            return 0D;

        float intersectionTop = java.lang.Math.max(
                ra.top,
                rb.top
        );
        float intersectionLeft = java.lang.Math.max(
                ra.left,
                rb.left
        );
        float intersectionBottom = java.lang.Math.min(
                ra.bottom,
                rb.bottom
        );
        float intersectionRight = java.lang.Math.min(
                ra.right,
                rb.right
        );

        // Clamping each side at 0 gives disjoint rects an intersection, and so an IoU, of 0.
        double intersectionArea = java.lang.Math.max(
                intersectionRight - intersectionLeft,
                0.0
        ) * java.lang.Math.max(
                intersectionBottom - intersectionTop,
                0.0
        );

        return intersectionArea / ((double)areaA + (double)areaB - intersectionArea);
    }

    /**
     * Array order is top, left, bottom, right, which differs from the constructor's left, top,
     * right, bottom.
     */
    public double[] toArray() {
        return new double[] {top, left, bottom, right};
    }

    public NormalizedRect(
            float left,
            float top,
            float right,
            float bottom
    ) {
        this.left= left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
