/*
 * Detects shakes from the accelerometer. The constructor registers at game rate, and readings
 * arriving within 50 ms of the last accepted one are dropped. Each accepted reading is compared
 * with the previous accepted one, and the ShakeListener's onShake is called when the scaled change
 * rate reaches the threshold. setListener must run before such a reading arrives, because the
 * listener is called without a null check.
 */
package app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private Context context;

    private SensorManager manager;

    private Sensor sensor;

    private ShakeListener listener;

    private long lastTime;

    private float lastX;
    private float lastY;
    private float lastZ;

    public interface ShakeListener {
        void onShake();
    }


    public ShakeDetector(Context ctx) {
        context = ctx;
        registerSensor();
    }


    public void setListener(ShakeListener shakeListener) {
        listener = shakeListener;
    }

    public void registerSensor() {
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registration happens only when both the sensor service and an accelerometer exist.
        // Otherwise no events arrive and onShake never fires.
        if (manager != null) {
            sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null && manager != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // lastTime starts at 0, so the first reading always passes the 50 ms gate. Its huge
        // timeDiff makes the shake test fail while lastX, lastY and lastZ pick up real values.
        long currTime = System.currentTimeMillis();
        long timeDiff = currTime - lastTime;
        // Sample at most every 50 ms
        if (timeDiff < 50) return;
        lastTime = currTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // This amounts to a change magnitude of at least 0.5 per millisecond. For example, with
        // timeDiff 50, a combined change of 25 triggers, since 25 / 50 × 10000 = 5000.
        if ((Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeDiff) * 10000 >= 5000) {
            listener.onShake();
        }
    }
}
