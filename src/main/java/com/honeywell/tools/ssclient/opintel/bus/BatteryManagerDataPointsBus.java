package com.honeywell.tools.ssclient.opintel.bus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.IBatteryManagerInterface;
import com.honeywell.tools.ssclient.opintel.models.BatteryManagerDataPoints;
import com.honeywell.tools.honeywellsinapsapi.common.rx.RxStore;

/**
 * Singleton store. Every update copies the last model, changes the copy, publishes it and only
 * then keeps it, so this class does not change a published model afterwards.
 */
public class BatteryManagerDataPointsBus extends RxStore<BatteryManagerDataPoints> implements IBatteryManagerInterface {

    private static BatteryManagerDataPointsBus INSTANCE;
    private BatteryManagerDataPoints mBatteryManagerDataPoints;

    private BatteryManagerDataPointsBus()
    {
        throw new UnsupportedOperationException();
    }

    private BatteryManagerDataPointsBus(Context context)
    {

        // A null receiver only fetches the sticky battery intent; nothing is registered, so
        // nothing has to be unregistered.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);

        // To avoid null dereferencing the model fields if the intent is null, a
        // default-initialized datapoints model is created.
        mBatteryManagerDataPoints = new BatteryManagerDataPoints();
        if (batteryIntent != null)
        {
            // This is the sticky battery status intent. It contains all of the information
            // we need so it is passed to the updateFromBatteryChanged method.
            //
            updateFromBatteryChanged(batteryIntent);
        }
    }

    /**
     * The context is used only when the first call creates the instance; later calls ignore it.
     */
    public static synchronized BatteryManagerDataPointsBus get(Context context)
     {
        if (INSTANCE == null)
        {
            INSTANCE = new BatteryManagerDataPointsBus(context);
        }
        return INSTANCE;
    }

    // Parses a battery changed intent and puts the information into a new datapoints model.
    private void updateFromBatteryChanged(Intent intent)
    {

        // This will make a copy of the last instance of the model.
        BatteryManagerDataPoints newInstance = new BatteryManagerDataPoints(mBatteryManagerDataPoints);

        // Scaled to a percentage in float before truncating: level 45 with scale 50 gives 90,
        // level 1 with scale 3 gives 33. A missing level gives 0.
        newInstance.mLevelAsInt = (int)((100f * intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)) /
                intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        newInstance.mLevelAsString = Integer.toString(newInstance.mLevelAsInt);

        newInstance.mPlugTypeAsInt = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        newInstance.mPlugTypeAsString = batteryPluggedToStringMap.get(newInstance.mPlugTypeAsInt);

        newInstance.mHealthAsInt = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        newInstance.mHealthAsString = batteryHealthToStringMap.get(newInstance.mHealthAsInt);

        newInstance.mStatusAsInt = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        newInstance.mStatusAsString = batteryStatusToStringMap.get(newInstance.mStatusAsInt);

        // Determine the charging status from the battery status.
        newInstance.mChargingAsBoolean = (newInstance.mStatusAsInt == BatteryManager.BATTERY_STATUS_CHARGING)
                || (newInstance.mStatusAsInt == BatteryManager.BATTERY_STATUS_FULL);

        // If the status is full, then we have to look and see if the override has it still plugged in.
        if((newInstance.mStatusAsInt == BatteryManager.BATTERY_STATUS_FULL) &&
                (newInstance.mChargingAsBooleanOverride.equals(TriState.False)))
        {
            // The override comes only from power connect and disconnect events and is not reset
            // here, so after a disconnect a full battery reports not charging until power is
            // connected again.
            newInstance.mChargingAsBoolean = false;
        }

        newInstance.mChargingAsString = Boolean.toString(newInstance.mChargingAsBoolean);


        newInstance.mTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        if(TextUtils.isEmpty(newInstance.mTechnology))
        {
            // Null or empty technology is replaced by a fixed marker so the string is never empty.
            newInstance.mTechnology = "BATTERY_TECHNOLOGY_UNKNOWN";
        }

        // Voltage and temperature are taken from the intent as they are.
        newInstance.mVoltageAsInt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        newInstance.mVoltageAsString = Integer.toString(newInstance.mVoltageAsInt);

        // Temperature is in tenths of a degree Celsius, so 305 means 30.5 °C; a missing extra
        // gives 0.
        newInstance.mTemperatureAsInt = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        newInstance.mTemperatureAsString = Integer.toString(newInstance.mTemperatureAsInt);

        // Notify the listeners.
        publish(newInstance);

        // This will save the instance variable. It is the base for the next update.
        mBatteryManagerDataPoints = newInstance;
    }

    // Updates the health data point, notifying listeners.
    private void updateHealth(boolean isHealthy)
    {
        // This makes a copy of the last instance of the model.
        BatteryManagerDataPoints newInstance = new BatteryManagerDataPoints(mBatteryManagerDataPoints);

        // This flag comes only from the low and okay broadcasts and is separate from the health
        // code set by the battery changed intent.
        newInstance.mHealthyAsBoolean = isHealthy;
        newInstance.mHealthyAsString = Boolean.toString(isHealthy);

        // Notify the listeners.
        publish(newInstance);

        // This will save the instance variable. It is the base for the next update.
        mBatteryManagerDataPoints = newInstance;
    }

    // Updates the charging data point, notifying listeners.
    private void updateCharging(boolean isCharging)
    {
        // This makes a copy of the last instance of the model.
        BatteryManagerDataPoints newInstance = new BatteryManagerDataPoints(mBatteryManagerDataPoints);

        newInstance.mChargingAsBoolean = isCharging;
        // Recorded so a later full status can still be reported as not charging after a
        // disconnect.
        newInstance.mChargingAsBooleanOverride = isCharging ? TriState.True : TriState.False;
        newInstance.mChargingAsString = Boolean.toString(isCharging);

        // Notify the listeners.
        publish(newInstance);

        // This will save the instance variable. It is the base for the next update.
        mBatteryManagerDataPoints = newInstance;
    }

    /**
     * Returns the current model. A null or empty action, or any action not listed, changes and
     * publishes nothing.
     */
    public BatteryManagerDataPoints update(Intent intent)
    {
        String intentAction = intent.getAction();
        if (TextUtils.isEmpty(intentAction))
        {
            return mBatteryManagerDataPoints;
        }

        switch (intentAction)
        {
            case Intent.ACTION_BATTERY_CHANGED:
                // This data point is sticky.
                updateFromBatteryChanged(intent);
                break;
            case Intent.ACTION_BATTERY_LOW:
                updateHealth(false);
                break;
            case Intent.ACTION_BATTERY_OKAY:
                updateHealth(true);
                break;

            case Intent.ACTION_POWER_CONNECTED:
                updateCharging(true);
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                updateCharging(false);
                break;
        }

        return mBatteryManagerDataPoints;
    }
}
