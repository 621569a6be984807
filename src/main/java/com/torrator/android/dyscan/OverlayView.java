package com.torrator.android.dyscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** Draw the card reader overlay. */
public class OverlayView extends View {
    // Fields
    /** Decides what text will be written inside drawn scanning field */
    public ScanState scanState;
    /** Used in order to draw text hints on overlay */
    public HintState hintState;
    /** Needed for setting up computations with rects to map from viewfinder to screen */
    public RectMapper rectMapper;
    /** Selects the alternate bounds when drawing */
    public boolean reversed;

    // Static final constants
    private static final float TEXT_SIZE = 48.0f;

    // Drawing helpers
    /** Draws text scaled to the width of the given rectangle, starting at its bottom-left corner
     * @param text text to display
     * @param bounds bounds for the text to fit
     * @param canvas canvas to draw on
     * */
    public final void drawFittedText(String text, NormalizedRect bounds, Canvas canvas) {
        // Set fitted text to the width of a rect
        Rect viewRect = rectMapper.toViewRect(bounds);
        // Width in view pixels after mapping the normalized bounds; the text is stretched to
        // exactly this width.
        float width = viewRect.width();

        // This is the view's shared paint, so the fitted size stays set after this call. Each call
        // resets it to TEXT_SIZE before measuring.
        Paint textPaint = this.paint;
        // Measure at a fixed base size so the scale factor below is a plain ratio.
        textPaint.setTextSize(TEXT_SIZE);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Scale linearly so the measured width matches the rect. For example, text 240 px wide at
        // size 48 in a 360 px rect gets size 72.
        float fittedTextSize = TEXT_SIZE * width / (float)textBounds.width();

        textPaint.setTextSize(fittedTextSize);

        // Draw fitted text on overlay
        canvas.drawText(
                text,
                viewRect.left,
                viewRect.bottom,
                textPaint
        );
    }

    // Public fields
    public Bitmap bitmap;
    /** Compute and manipulate drawn elements with a paint */
    public Paint paint;

    // Class constructor
    public OverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    // Public methods
    public void setRectMapper(RectMapper rectMapper) {
        this.rectMapper = rectMapper;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Transparent drawn over (SRC_OVER) leaves the canvas as it is
        canvas.drawColor(Color.TRANSPARENT);

        // Draw the live card text
        if (scanState != null) {
            String text = scanState.getText();
            // Quick-read text is laid out as four groups, each fitted to its own slot, instead of
            // one string across the bounds.
            if (!scanState.quickRead) {
                drawFittedText(text, scanState.bounds, canvas);
            } else {
                String[] digits;
                if (reversed) {
                    // Draw the whole text into the alternate bounds
                    drawFittedText(text, ScanState.CardScanState.reversedBounds, canvas);
                } else {
                    digits = text.split(" ");

                    // Needs exactly four space-separated groups and four detected regions.
                    // Otherwise no card text is drawn, though the hint below is still drawn.
                    if (digits.length != 4 || scanState.digitRegions.size() != 4) {
                        DyLog.log("Invalid format for quickread card! Not showing on overlay");
                    } else {
                        float sum = 0.f;

                        // Add widths of the bounding boxes recognized
                        for (DetectedRegion region : scanState.digitRegions) {
                            // Widths are summed in normalized units, the same units as
                            // scanState.bounds.
                            sum += (region.bounds.right - region.bounds.left);
                        }

                        // Get average width of a box
                        float avWidth = sum / 4.f;

                        // Compute the empty space between drawn numbers
                        float extra = (scanState.bounds.right - scanState.bounds.left - sum) / 3.f;
                        // extra is the gap between slots. For example, bounds 0.1 to 0.9 (0.8
                        // wide) with summed widths 0.6 give extra 0.2/3 ≈ 0.067, so four slots and
                        // three gaps span exactly 0.8.
                        float left = scanState.bounds.left;

                        // Every slot gets the average width, not the width of its own detected
                        // region.
                        for(int i = 0; i < 4; i++) {
                            // The first slot starts at bounds.left; each later one moves right by
                            // one slot plus one gap.
                            if (i != 0)
                                left += avWidth + extra;
                            NormalizedRect drawn = new NormalizedRect(
                                    left,
                                    scanState.bounds.top,
                                    left + avWidth,
                                    scanState.bounds.bottom
                            );
                            // Set up fitted text onto each bounding box
                            drawFittedText(digits[i], drawn, canvas);
                        }
                    }
                }
            }
        }
        // Draw the hint text
        if (hintState != null)
            drawFittedText(
                    hintState.getText(),
                    reversed ?
                            HintState.HintStyle.reversedBounds : hintState.bounds,
                    canvas
            );
    }
    /**
     * A new bitmap matching the new size replaces the previous one on every size change.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Recreate the bitmap at the new size
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
