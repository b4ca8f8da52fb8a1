/*
 * Turns accelerometer readings into shake events. start registers with the SensorManager at game
 * rate, and stop unregisters, after which readings cease. Each reading's magnitude is compared
 * with gravity. Listeners are called when it exceeds the threshold, at most once per interval. The
 * listeners sit in a copy-on-write list, so they can be added or removed while a shake is being
 * delivered.
 */
package fm.xiami.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the device is shaken: the accelerometer reads more than SHAKE_G times
 * gravity, at most once every SHAKE_INTERVAL ms.
 */
public class ShakeDetector implements SensorEventListener {
    public interface OnShakeListener {
        void onShake();
    }

    private static final float SHAKE_G = 2.5f;
    private static final long SHAKE_INTERVAL = 1000;

    private final SensorManager mSensorManager;
    private final CopyOnWriteArrayList<OnShakeListener> mListeners = new CopyOnWriteArrayList<OnShakeListener>();
    /**
     * Time of the last reported shake in currentTimeMillis; it starts at 0, so the first strong
     * reading always fires.
     */
    private long mLastShake;

    public ShakeDetector(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerOnShakeListener(OnShakeListener listener) {
        // addIfAbsent keeps one listener from being called twice per shake.
        mListeners.addIfAbsent(listener);
    }

    public void unregisterOnShakeListener(OnShakeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * @throws UnsupportedOperationException when the device has no accelerometer
     */
    public void start() {
        Sensor sensor = mSensorManager == null ? null
                : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            throw new UnsupportedOperationException("no accelerometer");
        }
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Magnitude in multiples of gravity; a device lying still reads about 1, so the threshold
        // of 2.5 needs strong acceleration.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // Readings within SHAKE_INTERVAL of the last report are dropped, so one motion with
        // several strong readings yields one event.
        if (g > SHAKE_G && now - mLastShake > SHAKE_INTERVAL) {
            mLastShake = now;
            for (OnShakeListener l : mListeners) {
                l.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
