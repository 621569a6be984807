/*
 * Runnable that shows the result overlay with a payload's scan and hint states. It fades the
 * result overlay in over overlayFadeDuration while the live overlay and optional helper text fade
 * out.
 */
package com.torrator.android.dyscan;

import android.view.View;

public class OverlayUpdateTask implements Runnable {
    public final ScanPayload result;
    public final DyScanView view;

    public OverlayUpdateTask(DyScanView dyScanView, ScanPayload scanPayload) {
        view = dyScanView;
        result = scanPayload;
    }

    @Override
    public void run() {
        view.resultOverlayView.setVisibility(View.VISIBLE);
        view.resultOverlayView.reversed = view.overlayReversed;
        view.resultOverlayView.scanState = result.scanState;
        view.resultOverlayView.postInvalidate();
        view.resultOverlayView.hintState = result.hintState;
        view.resultOverlayView.postInvalidate();
        view.resultOverlayView.animate().setDuration(view.overlayFadeDuration).alpha(1f);
        // The fade-outs take half the fade-in time; for example, 400 fades in over 400 and out
        // over 200.
        view.overlayView.animate().setDuration(view.overlayFadeDuration / 2).alpha(0f);
        if (view.helperTextView != null)
            view.helperTextView.animate().setDuration(view.overlayFadeDuration / 2).alpha(0f);
    }
}
