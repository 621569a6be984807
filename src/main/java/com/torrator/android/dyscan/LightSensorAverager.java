/*
 * Listens for light sensor events, keeping the latest reading and a running max, min, sum and
 * count. getAverage returns sum divided by count, or null until a reading arrives.
 */
package com.torrator.android.dyscan;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Class that measures ambient light */
public class LightSensorAverager implements SensorEventListener {
    public Float latest = null;
    public SensorManager sensorManager;

    // Light reading stats
    public Float max = null;
    public Float min = null;
    public float sum = 0f;
    public int count = 0;

    // Getters for light reading stats
    public Float getAverage() {
        return count != 0 ? (sum / count) : null;
    }

    // SensorEventListener implementation
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events from other sensor types are ignored.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
            latest = sensorEvent.values[0];

            // The null checks make the first reading set both max and min; for example, readings
            // 10 and 30 give max 30, min 10 and average 20.
            if(null == max || latest > max)
                max = latest;

            if(null == min || latest < min)
                min = latest;

            sum += latest;
            count++;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    // Constructor
    public LightSensorAverager(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }
}
