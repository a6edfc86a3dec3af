/*
 * Drives LightSensorMonitor through Robolectric's sensor shadow, collecting the callback's reports
 * in a list. Readings are sent with a controlled gap on the main looper clock. The monitor must
 * refuse to register until a light sensor exists, and report darkness once it has lasted a dwell
 * time. It must report nothing after unregister.
 */
package com.solrifen.urgencycall.crypto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = "com.solrifen.urgencycall.crypto")
public class LightSensorMonitorTest {
    private ShadowSensorManager sensors;
    /**
     * Made outside the sensor manager, so register fails until addSensor adds it.
     */
    private final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);

    /**
     * The looper clock moves first, so afterMillis is the gap since the previous reading, and any
     * timer due in that gap fires before the reading arrives.
     */
    private void light(float lux, int accuracy, long afterMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{lux}).setAccuracy(accuracy).build());
    }

    @Test
    public void reportsDarknessOnlyAfterItLastedTheDwell() {
        Context context = RuntimeEnvironment.getApplication();
        LightSensorMonitor monitor = new LightSensorMonitor(context);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        assertEquals(10081, monitor.register());
        sensors.addSensor(light);
        assertEquals(0, monitor.register());
        final List<Integer> reports = new ArrayList<Integer>();
        monitor.setCallback(new LightSensorMonitor.DarkCallback() {
            @Override
            public void onDark(int reason) {
                reports.add(reason);
            }
        });

        int high = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
        // Trace in ms: darkness at 0 and 4000 is broken by 50 lux at 4500 with no report. Darkness
        // from 5500 is still there at 10500 and is reported. So the dwell this test expects is
        // over 4500 and at most 5000.
        light(5, high, 0);
        light(5, high, 4000);
        light(50, high, 500);
        light(5, high, 1000);
        assertEquals(0, reports.size());
        // a low-accuracy reading counts up to twice the threshold as dark, and darkness that
        // stays without another reading is reported when the dwell has passed
        light(15, SensorManager.SENSOR_STATUS_ACCURACY_LOW, 4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, reports.size());
        assertEquals(Sensor.TYPE_LIGHT, (int) reports.get(0));
        // Further dark readings while darkness lasts give no second report.
        light(5, high, 1000);
        light(5, high, 1000);
        assertEquals(1, reports.size());

        monitor.unregister();
        light(5, high, 10000);
        assertEquals(1, reports.size());
    }
}
