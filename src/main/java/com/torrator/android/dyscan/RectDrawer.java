/*
 * Draws a normalized rectangle on a canvas in a fixed 720 by 454 space, grown by a tenth of that
 * space on each side and clamped to it.
 */
package com.torrator.android.dyscan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RectDrawer {
    // Rect drawing
    public static void drawNormalizedRect(
            Canvas canvas,
            NormalizedRect drawn,
            Paint paint) {

        float width = 720.0f;
        float height = 454.0f;

        // Top and bottom are scaled by 720 and become the RectF's left and right, while left and
        // right are scaled by 454 and become its top and bottom; for example, top 0.5 gives 360 -
        // 72 = 288.
        float top_ = (float)drawn.top*width - width * .1f;
        float left_ = (float)drawn.left*height - height * .1f;
        float bottom_ = (float)drawn.bottom*width + width * .1f;
        float right_ = (float)drawn.right*height + height * .1f;

        // Clamping keeps the grown edges inside 0 to 720 and 0 to 454.
        if (top_ < 0)
            top_ = 0;
        if (left_ < 0)
            left_ = 0;
        if (bottom_ > width)
            bottom_ = width;
        if (right_ > height)
            right_ = height;

        RectF rect = new RectF(
                top_,
                left_,
                bottom_,
                right_
        );
        canvas.drawRect(
                rect,
                paint
        );
    }
}
