package com.torrator.android.dyscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScannerHelpersTest {

    @Test
    public void iouOfOverlappingAndSeparateRects() {
        NormalizedRect unit = new NormalizedRect(0f, 0f, 1f, 1f);
        assertEquals(1 / 3.0, NormalizedRect.computeIoU(unit, new NormalizedRect(0.5f, 0f, 1.5f, 1f)), 1e-6);
        assertEquals(0.0, NormalizedRect.computeIoU(unit, new NormalizedRect(2f, 2f, 3f, 3f)), 0.0);
    }

    @Test
    public void drawsTheWidenedRectClampedToTheFrame() {
        Bitmap bitmap = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.RED);

        // top 0.5 -> x from 288, left 0.5 -> y from 181.6; bottom and right clamp to 720 x 454.
        RectDrawer.drawNormalizedRect(new Canvas(bitmap), new NormalizedRect(0.5f, 0.5f, 1f, 2f), paint);

        assertEquals(Color.RED, bitmap.getPixel(290, 185));
        assertEquals(Color.RED, bitmap.getPixel(719, 453));
        assertEquals(0, bitmap.getPixel(285, 300));
        assertEquals(0, bitmap.getPixel(400, 178));
        assertEquals(0, bitmap.getPixel(725, 300));
        assertEquals(0, bitmap.getPixel(400, 458));
    }

    @Test
    public void averagesLightReadingsOnly() {
        LightSensorAverager averager = new LightSensorAverager(null);
        assertNull(averager.getAverage());

        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        averager.onSensorChanged(SensorEventBuilder.newBuilder(light, new float[] {30f}).build());
        averager.onSensorChanged(SensorEventBuilder.newBuilder(light, new float[] {10f}).build());
        averager.onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {500f, 0f, 0f}).build());

        assertEquals(20f, averager.getAverage(), 0f);
        assertEquals(10f, averager.min, 0f);
        assertEquals(30f, averager.max, 0f);
    }
}
