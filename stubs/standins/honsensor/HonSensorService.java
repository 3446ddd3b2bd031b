/*
 * Stand-in for the device sensor service (bound with the action "com.honeywell.HonSensor" in the
 * package com.honeywell.service.honsensorservice; not on these machines). Listeners register for
 * a sensor type with RegisterSensor; each sample that a run or test feeds for that type is sent
 * to them as a HonSensorEvent. A listener whose call fails is dropped.
 */
package standins.honsensor;

import android.os.RemoteException;

import com.honeywell.service.honsensorservice.HonSensorEvent;
import com.honeywell.service.honsensorservice.ISensorListenerCallback;
import com.honeywell.service.honsensorservice.ISensorServiceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HonSensorService extends ISensorServiceInterface.Stub {

    /** The action and package that the device service is bound with. */
    public static final String ACTION = "com.honeywell.HonSensor";
    public static final String PACKAGE = "com.honeywell.service.honsensorservice";

    private final Map<Integer, List<ISensorListenerCallback>> mListeners = new HashMap<>();

    @Override
    public synchronized void RegisterSensor(final int sensorType, final long rate, final ISensorListenerCallback callback) {
        if (callback == null) {
            return;
        }
        List<ISensorListenerCallback> listeners = mListeners.get(sensorType);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(sensorType, listeners);
        }
        listeners.add(callback);
    }

    /**
     * Delivers one sample of the given sensor type to its listeners.
     *
     * @return how many listeners got it
     */
    public synchronized int feed(final int sensorType, final float... values) {
        List<ISensorListenerCallback> listeners = mListeners.get(sensorType);
        if (listeners == null) {
            return 0;
        }
        int delivered = 0;
        for (ISensorListenerCallback listener : new ArrayList<>(listeners)) {
            try {
                listener.onSensorChanged(new HonSensorEvent(values.clone()));
                delivered++;
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
        return delivered;
    }
}
