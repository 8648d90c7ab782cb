/*
 * Sends accelerometer events through Robolectric's sensor service to whatever listeners registered
 * for the one sensor added there. The game under test takes each x and y reading as the phone's
 * tilt.
 */
package com.dralavia.ballgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's accelerometer, through Robolectric's sensor shadows: each reading comes 20 ms of
 * sensor time after the one before.
 */
class Accelerometer {

	private final SensorManager sensorManager;
	private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Time is in nanoseconds; each read adds 20 ms before sending, so the first event is stamped
	 * 20 ms after construction.
	 */
	private long time = System.nanoTime();

	Accelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(sensor);
	}

	void read(float x, float y) {
		time += 20_000_000L;
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setTimestamp(time).setValues(new float[] {x, y, 9.8f}).build());
	}
}
