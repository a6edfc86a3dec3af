/*
 * Watches the default light sensor and calls DarkCallback with Sensor.TYPE_LIGHT once readings
 * have stayed at or below a lux threshold for a dwell time. Readings drive darkSince: a first dark
 * reading records the time and posts dwellCheck on the main-looper handler after the dwell. Later
 * dark readings run the check at once, and a bright reading clears the timing. register must be
 * called before any readings arrive, and unregister removes both the listener and any posted
 * check.
 */
package com.solrifen.urgencycall.crypto;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.common.util.Logger;

public class LightSensorMonitor {
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private Sensor proximitySensor;
    private Context context;
    private DarkCallback callback;
    private boolean pendingFlag = false;
    /**
     * Start time in ms of the dark period being timed; 0 means none. dwellCheck resets it to 0
     * after reporting, so each dark period is reported once.
     */
    private long darkSince = 0;

    /**
     * Readings at or below this many lux count as dark; dwellMillis is how long the darkness must
     * last.
     */
    static float luxThreshold = 10f;
    static long dwellMillis = 5000;

    public LightSensorMonitor(Context context) {
        this.context = context;
        sensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    public int register() {
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // 10081: no light sensor available
        if (lightSensor == null) {
            return 10081;
        }

        // 10009: listener could not be registered
        boolean ret = sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        return ret ? 0 : 10009;
    }

    public void setCallback(DarkCallback callback) {
        this.callback = callback;
    }

    public void unregister() {
        // Returns early when register found no sensor or unregister already ran, so a repeated
        // call does nothing.
        if (lightSensor == null && proximitySensor == null) {
            return;
        }

        sensorManager.unregisterListener(sensorListener);
        handler.removeCallbacks(dwellCheck);
        lightSensor = null;
        proximitySensor = null;
    }

    public interface DarkCallback {
        void onDark(int reason);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    // Reports darkness that has lasted the dwell. Each dark reading runs it; the light sensor
    // reports only changes, so darkness that stays sends no event, and it also runs once the
    // dwell has passed.
    private final Runnable dwellCheck = new Runnable() {
        @Override
        public void run() {
            if (darkSince > 0 && System.currentTimeMillis() - darkSince >= dwellMillis) {
                if (callback != null) {
                    callback.onDark(Sensor.TYPE_LIGHT);
                }

                darkSince = 0;
            }
        }
    };

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Logger.log("accuracy changed: %d", accuracy);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int type = event.sensor.getType();
            float value = event.values[0];

            switch (type) {
                case Sensor.TYPE_LIGHT:
                    float threshold = luxThreshold;
                    // A low-accuracy reading doubles the threshold, so with 10 lux a reading of 15
                    // lux still counts as dark.
                    if (event.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                        threshold *= 2;
                    }

                    // Already timing: darkSince keeps its original start, and the check reports
                    // only once the full dwell has passed since that start.
                    if (darkSince > 0 && value <= threshold) {
                        Logger.log("sensor changed: %d (acc), %f lux", event.accuracy, value);
                        dwellCheck.run();
                    } else if (value <= threshold) {
                        darkSince = System.currentTimeMillis();
                        // The delayed check covers darkness that stays, which sends no further
                        // sensor event.
                        handler.postDelayed(dwellCheck, dwellMillis);
                    } else {
                        // A bright reading ends the period; a check still posted then finds
                        // darkSince at 0 and does nothing.
                        darkSince = 0;
                    }

                    break;
                case Sensor.TYPE_PROXIMITY:
                    Logger.log("sensor dis changed: %d (acc), %f lux", event.accuracy, value);
                    break;
                default:
                    break;
            }
        }
    };
}
