/*
 * Runnable that copies the texture view's current frame, at the given width and height, into the
 * scan view's frameBitmap and then releases frameBitmapLock.
 */
package com.torrator.android.dyscan;

public class BitmapLoadTask implements Runnable {
    public final int width;
    public final int height;
    public final DyScanView view;

    public BitmapLoadTask(
            DyScanView dyScanView,
            int width,
            int height
    ) {
        view = dyScanView;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        view.frameBitmap = view.textureView
                .getBitmap(
                        width,
                        height
                );
        // The release comes after the assignment, so a thread acquiring the lock sees the new
        // frame.
        view.frameBitmapLock.release();
    }
}
