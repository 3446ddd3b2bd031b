package com.honeywell.tools.ssclient.opintel.abuse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.honeywellsinapsapi.common.reflectionApis.SystemPropertiesAccess;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Creates needed resources and set up free fall sensor.
 */

public class AbuseManager extends BroadcastReceiver implements IAbuseStaticParameters {
  // System property holding the free fall enable status
  private static final String FREE_FALL_STATUS = "persist.sys.sensors.freefallopintel.sts";
  private static final String ACTION_FREE_FALL_IS_ENABLE =
      "com.honeywell.action.FreeFallIsEnable";
  /**
   * Guards mDetectionRunning and the sensor registrations, so a start and a stop from different
   * threads cannot both act on the same state.
   */
  private final Object mLock = new Object();
  private AbuseSensorListener mSensorListener;
  private SensorManager mSensorManager;
  /**
   * This is 2 s, or 2,000,000 µs. It is passed to registerListener as an int, and 2,000,000 fits,
   * so the narrowing keeps the value.
   */
  private long mMaxReportLatencyUs = TimeUnit.SECONDS.toMicros(2);
  private boolean mDetectionRunning = false;

  /**
   * Constructor.
   *
   * @param context Create SensorManager using the ApplicationContext, this object is the global
   *                information about an application environment.
   */
  private AbuseManager(final Context context) {
    mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }

  /**
   * Must run before startAbuseDetection. Otherwise mSensorListener is null when the listener is
   * registered.
   */
  private void dependencyInjection(final AbuseSensorListener abuseSensorListener,
          final AbuseDetectionHandler abuseDetectionHandler) {
    mSensorListener = abuseSensorListener;
    mSensorListener.dependencyInjection(abuseDetectionHandler);
  }

  /**
   * start to detect free fall event.
   */
  public void startAbuseDetection() {
    // Calling this twice is harmless. A second call returns while detection is running and never
    // registers the listener twice.
    synchronized (mLock) {
      if (mDetectionRunning) {
        return;
      }
      Timber.d("Start abuse detection");
      // Nothing is registered unless a sensor list comes back. mDetectionRunning then stays false,
      // so a later call tries again.
      List<Sensor> openSensorsList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
      if (null != openSensorsList) {
        // Requests the wake-up variant of this sensor type. AbuseSensorListener.onSensorChanged
        // matches the same type number.
        Sensor sensor =
            mSensorManager.getDefaultSensor(TYPE_FREE_FALL_DETECTOR, true);
        // Both sensors are checked before either is registered, so a missing sensor never leaves
        // detection half registered.
        if (null == sensor) {
          Timber.e("No free fall sensor detected");
          return;
        }
        Sensor sensorNormal =
                  mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER, false);
        if (null == sensorNormal) {
              Timber.e("No linear accelerometer sensor detected");
              return;
        }
        mSensorManager.registerListener(mSensorListener, sensor,
            SensorManager.SENSOR_DELAY_GAME);
        // Register free fall event setup finished.
        // For accelerometer
        mSensorManager.registerListener(mSensorListener, sensorNormal,
              SensorManager.SENSOR_DELAY_GAME,
              Long.valueOf(mMaxReportLatencyUs).intValue());
        // Register accelerometer finished
        mDetectionRunning = true;
      }
    }
  }

  /**
   * Unregister SensorEventListener of free fall event.
   */
  public void stopAbuseDetection() {
    synchronized (mLock) {
      if (!mDetectionRunning) {
        return;
      }
      Timber.d("Stop abuse detection");
      if (mSensorManager != null) {
        // Unregistering by listener alone removes it from both sensors at once.
        mSensorManager.unregisterListener(mSensorListener);
      }
      mDetectionRunning = false;
    }
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Timber.i("FreeFallIsEnable received");
    if (intent != null) {
      if (intent.getAction() != null) {
        if (intent.getExtras() != null) {
          // Only the "freefall" extra values "disable" and "enable" act. Any other value is
          // ignored and leaves the property unchanged.
          if (ACTION_FREE_FALL_IS_ENABLE.equals(intent.getAction())) {
            String isFreeFall = intent.getExtras().getString("freefall");
            Timber.d("FreeFallIsEnable isFreeFall : %s", isFreeFall);
            if ("disable".equals(isFreeFall)) {
              stopAbuseDetection();
              // Detection is stopped or started first. The property is then written to record the
              // requested state.
              SystemPropertiesAccess.setProperty(FREE_FALL_STATUS, "false");
            } else if ("enable".equals(isFreeFall)) {
              startAbuseDetection();
              SystemPropertiesAccess.setProperty(FREE_FALL_STATUS, "true");
            }
          }
        }
      }
    }
  }

  /**
   * Builder class for Abuse Detection.
   */
  public static final class Builder {
    private static final String FREE_FALL_PERMISSION =
        "com.honeywell.permission.freefallservice";
    private final OpIntelAppSettings.DeviceType mDeviceType;
    private final OpIntelAppSettings mOpIntelAppSettings;
    private Application mApplication;

    public Builder(final Application application) {
      mApplication = application;

      // The application context must be an SSClientApp, or this cast throws.
      mOpIntelAppSettings = ((SSClientApp) mApplication.getApplicationContext())
                                  .getApplicationComponent().provideOpIntelAppSettings();
      mDeviceType = mOpIntelAppSettings.getDeviceType();

    }

    /**
     * Create a builder.
     *
     * @param application This object is the global information about an application environment.
     * @return Builder
     */
    public static Builder builder(final Application application) {
      return new Builder(application);
    }

    /**
     * Create resources and set up all needed resources. Note: This is not applicable for VM1A,
     * CT50, VM3A.
     *
     * @return An AbuseManager which will start/stop abuse detection, can't detect free fall if
     *         created resource failed.
     */
    public AbuseManager build() {

      // build() returns null for these device types and for every failure below. Callers must
      // check for null.
      final boolean unsupportedDevice = mDeviceType.equals(OpIntelAppSettings
                                             .DeviceType.DEVICE_TYPE_VM1A)
                            || mDeviceType.equals(OpIntelAppSettings
                                      .DeviceType.DEVICE_TYPE_CT50)
                            || mDeviceType.equals(OpIntelAppSettings
                                    .DeviceType.DEVICE_TYPE_VM3A);

      if (unsupportedDevice) {
        // unable to run Free Fall on this device
        return null;
      }
      // Both models must load. If either fails, nothing is registered and no manager is returned.
      if (TensorFlowLiteInterpreter.doMLFileExist(mApplication.getApplicationContext())) {
        // Create interpreter for big G, and then it will be used to detect Big G
        TensorFlowLiteInterpreter bigGTensorFlowLiteInterpreter = new TensorFlowLiteInterpreter(
                  mApplication, "BigG");
        final boolean isBigGTensorFlowliteLoadSuccess = bigGTensorFlowLiteInterpreter.load();
        if (!isBigGTensorFlowliteLoadSuccess) {
          return null;
        }
        // Create interpreter for free fall, and then it will be used to detect free fall
        TensorFlowLiteInterpreter freefallInterpreter = new TensorFlowLiteInterpreter(
                mApplication, "FreeFall");
        final boolean isFreefallTensorFlowliteLoadSuccess = freefallInterpreter.load();
        if (!isFreefallTensorFlowliteLoadSuccess) {
          return null;
        }
        // The listener's constructor already starts binding to the sensor service.
        final AbuseSensorListener abuseSensorListener = new AbuseSensorListener(
                mApplication.getApplicationContext());
        final AbuseDetectionHandler abuseDetectionHandler = AbuseDetectionHandler
                                .get(mApplication);
        if (null == abuseDetectionHandler) {
          return null;
        }
        abuseDetectionHandler.dependencyInjection(bigGTensorFlowLiteInterpreter,
                freefallInterpreter);
        final AbuseManager abuseManager = new AbuseManager(
                mApplication.getApplicationContext());
        // The returned manager is not yet detecting. The caller must call startAbuseDetection.
        abuseManager.dependencyInjection(abuseSensorListener, abuseDetectionHandler);

        // Only these device types register for the enable and disable broadcast. On other types
        // the broadcast has no effect. The receiver is exported, but a sender must hold
        // FREE_FALL_PERMISSION.
        if (mDeviceType.equals(OpIntelAppSettings.DeviceType.DEVICE_TYPE_CT30XP)
            || mDeviceType.equals(OpIntelAppSettings.DeviceType.DEVICE_TYPE_CT45P)
            || mDeviceType.equals(OpIntelAppSettings.DeviceType.DEVICE_TYPE_CT47)
            || mDeviceType.equals(OpIntelAppSettings.DeviceType.DEVICE_TYPE_CW45)) {
          mApplication.getApplicationContext().registerReceiver(abuseManager,
                  new IntentFilter(ACTION_FREE_FALL_IS_ENABLE), FREE_FALL_PERMISSION,
                  null, Context.RECEIVER_EXPORTED);
        }

        return abuseManager;
      }
      // Machine learning model file missing, can't detect free fall
      return null;
    }
  }
}
