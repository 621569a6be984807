/*
 * Drives an android.hardware.Camera preview into a texture view for the scan view. start opens the
 * camera through the holder and either starts the preview on a known texture or waits for the
 * texture view to report one. startPreview then sets the view's aspect ratio from the preview
 * size, chooses a focus mode and a focus area around the scan frame, applies the torch flag and
 * starts the preview rotated to match the display. toggleTorch and release work on the same
 * holder, and camera setup failures are passed to the scan view's onCameraError.
 */
package com.torrator.android.dyscan;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraPreviewController extends CameraControllerBase {
    // Fields
    /** Wraps the camera */
    public CameraHolder cameraHolder;
    /**
     * Supplies the frame top and bottom that place the focus area in startPreview.
     */
    public RectMapper sensor;
    public AutoFitTextureView textureView;

    /** Whether the torch is on */
    public boolean torchOn = false;

    /** The flag for previewing the camera frames. */
    public boolean previewing = false;
    public DyScanView scanView;

    /**
     * Set by the texture listener; toggleTorch restarts the preview on this texture.
     */
    public SurfaceTexture pendingTexture;

    // Methods
    @Override
    public boolean hasFlash() {
        if (cameraHolder == null)
            return false;

        Camera.Parameters p;
        try {
            p = cameraHolder.getParameters();
        } catch (RuntimeException | CameraHolder.CameraException e) {
            return false;
        }

        if (p.getFlashMode() == null) {
            return false;
        }

        List<String> supportedModes = p.getSupportedFlashModes();
        // Flash counts as present only if some supported mode other than off exists: ["off"] gives
        // false, ["off", "torch"] gives true, and a null or empty list gives false.
        return supportedModes != null && !supportedModes.isEmpty() && (supportedModes.size() != 1 || !supportedModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
    }

    @Override
    public boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    public ScanReportTask.CameraInfo getDisplayInfo() {
        return null;
    }

    public CameraPreviewController(RectMapper sensor, AutoFitTextureView textureView, DyScanView dyScanView) {
        super();
        this.sensor = sensor;
        this.textureView = textureView;
        this.scanView = dyScanView;

        this.cameraHolder = new CameraHolder();
    }

    @Override
    public void start() {
        try {
            // Open the camera
            cameraHolder.open();
            // The camera is opened first, because startPreview reads its parameters and
            // orientation.
            if (pendingTexture != null)
                startPreview(pendingTexture);
            else {
                // No surface yet, wait until one is available
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        pendingTexture = surface;
                        startPreview(surface);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning false leaves releasing the SurfaceTexture to the caller rather
                        // than the texture view.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            }
        } catch (CameraHolder.CameraException e) {
            // Report the camera failure to the scan view
            scanView.onCameraError();
        }
    }

    @Override
    public void toggleTorch() {
        // The flash mode is applied only inside startPreview, so the preview is stopped and
        // restarted to apply the flipped flag.
        torchOn = !torchOn;
        cameraHolder.stopPreview();
        startPreview(pendingTexture);
    }

    @Override
    public void release() {
        // Cleared before the camera is stopped, so isPreviewing reports false during teardown.
        previewing = false;

        cameraHolder.stopPreview();
        if (cameraHolder.camera != null) {
            cameraHolder.camera.release();
        } else {
            DyLog.log("release: camera was null");
        }
    }

    /**
     * Rotates a rect by 90 degrees per recursive step until the orientation reaches 0; for
     * example, (-100, 300, 100, 500) rotated by 90 becomes (300, -100, 500, 100).
     */
    public final Rect rotateRect(Rect bounds, int orientation) {
        if (orientation % 90 != 0) {
            DyLog.log("Invalid orientation " + orientation);
            return bounds;
        }
        if (orientation == 0)
            return bounds;
        return rotateRect(new Rect(
                bounds.top, -bounds.right,
                bounds.bottom, -bounds.left
        ), orientation - 90);
    }

    public final void startPreview(SurfaceTexture surface) {
        try {
            Camera.Parameters parameters = cameraHolder.getParameters();
            Camera.Size previewSize = parameters.getPreviewSize();

            int orientation = cameraHolder.getOrientation();

            Display display = scanView.getActivity().getWindowManager().getDefaultDisplay();
            // getRotation gives steps of 90 degrees; for example, sensor orientation 90 with
            // ROTATION_270 gives a display orientation of (90 - 270 + 360) % 360 = 180.
            int displayRotation = display.getRotation();

            boolean swappedDimensions = false;

            // Width and height are swapped when the sensor is a quarter turn from the display; for
            // example, a 1280x720 preview on a ROTATION_0 display with a sensor orientation of 90
            // sets the aspect ratio to 720:1280.
            switch (displayRotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    if (orientation == 90 || orientation == 270) {
                        swappedDimensions = true;
                    }
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    if (orientation == 0 || orientation == 180) {
                        swappedDimensions = true;
                    }
                    break;
                default:
                    Log.e("DYS", "Display rotation is invalid: " + displayRotation);
            }

            // Swap width and height sizes when needed
            if (swappedDimensions) {
                textureView.setAspectRatio(previewSize.height, previewSize.width);
            } else {
                textureView.setAspectRatio(previewSize.width, previewSize.height);
            }

            // Continuous picture focus is preferred and plain auto focus is the fallback.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            else
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> area = new ArrayList<>();

                // Maps the frame's vertical centre into the camera's -1000 to 1000 focus space;
                // for example, frame 400 to 600, texture 1200 and scan view 1000 give (400 + 600 +
                // 200) / 2400 = 0.5, which maps to 0.
                int viewMiddle = (int) (-1000 + 2000 * ((sensor.getFrameTop() + sensor.getFrameBottom() + (textureView.getHeight() - scanView.getHeight())) / (textureView.getHeight() * 2.f)));

                // The focus area is 200 units square, centred horizontally, and rotated by the
                // sensor orientation into sensor coordinates.
                Rect focusRect = rotateRect(
                        new Rect(
                                -100, viewMiddle - 100,
                                100, viewMiddle + 100
                        ),
                        cameraHolder.getOrientation()
                );
                // 1000 is the largest weight a Camera.Area accepts.
                area.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusAreas(area);
            }
            parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            cameraHolder.setParameters(parameters);
            cameraHolder.setPreviewTexture(surface);
            // Display orientation is the sensor orientation less the display rotation (each
            // Surface.ROTATION_ step is 90 degrees), as for the back camera.
            cameraHolder.setDisplayOrientation((orientation - displayRotation * 90 + 360) % 360);
            cameraHolder.startPreview();
            // Set only after startPreview returns without a camera exception.
            previewing = true;
        } catch (CameraHolder.CameraException e) {
            Log.e("DYS", "Failed to set up camera", e);
            scanView.onCameraError();
        }
    }
}
