/*
 * Runnable that re-lays out the scan view's overlays when the preview height changes. It stores
 * the new height and repositions the guide and the optional helper text. It then copies the
 * background colour and opacity and, where enabled, the overlay and corner settings onto their
 * views. Last, it posts LayoutFinishedTask to the UI thread.
 */
package com.torrator.android.dyscan;

import android.view.View;

public class LayoutUpdateTask implements Runnable {
    public final DyScanView view;

    public LayoutUpdateTask(DyScanView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Comparing against the stored height makes repeat runs at the same size do nothing; for
        // example, heights 1920 then 1920 apply the layout once.
        if (view.textureView.getHeight() != view.lastTextureHeight) {
            view.lastTextureHeight = view.textureView.getHeight();
            // Reposition the views for the new preview height
            view.guideView.setTranslationY(view.layoutHelper.guideTranslationY());
            // The helper text view is optional and is skipped when absent.
            if (view.helperTextView != null) {
                view.helperTextView.setTranslationY(view.layoutHelper.helperTextTranslationY());
            }

            // Apply the background view settings
            view.backgroundView.bgColor = view.bgColor;
            view.backgroundView.bgOpacity = view.bgOpacity;
            view.backgroundView.postInvalidate();
            if (view.showOverlay) {
                view.overlayView.setVisibility(View.VISIBLE);
                view.overlayView.scanState = new ScanState.CardScanState(view.overlayCardText);
                view.overlayView.postInvalidate();
                view.overlayView.hintState = new HintState.HintStyle(view.overlayHintText);
                view.overlayView.postInvalidate();
                view.overlayView.setAlpha(view.overlayAlpha);
                view.overlayView.paint.setColor(view.overlayColor);
            }
            if (view.showCorners) {
                // Apply the corner view settings
                view.cornerView.setStrokeWidth(view.cornerThickness);
                view.cornerView.completedColor = view.cornerCompletedColor;
                view.cornerView.activeColor = view.cornerActiveColor;
                view.cornerView.inactiveColor = view.cornerInactiveColor;
                view.cornerView.anchor = view.cornerAnchor;
                view.cornerView.setContentDescription(view.cornerDescription);
                view.cornerView.postInvalidate();
            }
            // Posted only when a height change was applied, so the finishing step runs once per
            // new size.
            view.getActivity().runOnUiThread(view.new LayoutFinishedTask());
        }
    }
}
