/*
 * Turns platform sensor events and samples from a bound vendor sensor service into abuse reports
 * sent to AbuseDetectionHandler, along one of two paths. When the high-G setting is on and the
 * configured model number contains Build.MODEL, free-fall detector values and service samples open
 * a one-second window: the first event sets isEventHandled and posts a delayed message,
 * checkCombinedState then classifies the impact and sends it, and RESET_EVENT one second later
 * closes the window. Otherwise accelerometer samples are buffered, and the free-fall detector's
 * threshold, end and big-G values set timestamps; 200 samples after the stop point, the buffer is
 * sent as a free-fall or big-G event. The window fields are shared by the sensor callback, the
 * binder callback and the Handler, and no lock guards them.
 */
package com.honeywell.tools.ssclient.opintel.abuse;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;

import com.honeywell.service.honsensorservice.HonSensorEvent;
import com.honeywell.service.honsensorservice.ISensorListenerCallback;
import com.honeywell.service.honsensorservice.ISensorServiceInterface;
import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AbuseSensorListener implements SensorEventListener, IAbuseStaticParameters {
  /**
   * Counts further bind attempts after the first failure; retryCount is never reset, so across the
   * object's whole life at most three retries happen.
   */
  private static final int MAX_RETRY_COUNT = 3;
  /**
   * Values of values[0] from the free-fall detector: 1 and 2 start a fall (logged as over and
   * under six feet in the high-G path), and 0 ends it.
   */
  private final int EVENT_FREE_FALL_THRESHOLD = 1;
  private final int EVENT_FREE_FALL_NEW_THRESHOLD = 2;
  private final int EVENT_FREE_FALL_END = 0;

  // Handler message ids and event fields
  private static final int BIG_G_EVENT = 65536;
  private static final int FREE_FALL_EVENT = 65537;
  private static final int RESET_EVENT = 65538;
  /**
   * A detector value of 3 reports a big-G hit; only the buffered path reads it.
   */
  private final int EVENT_BIG_G = 3;
  /**
   * Countdown start: the buffer is sent once this many newer samples have arrived after the stop
   * point.
   */
  private final int MAX_SAMPLE_COUNT_AFTER_PRE_STOP = 200;
  /**
   * Before any threshold, the buffer is trimmed to this many recent samples, so the report holds
   * data from before the fall began.
   */
  private final int mMaxSampleCountBeforeThreshold = 200;
  /**
   * Hard cap on the buffer, reached for example when a threshold never gets an end event; the
   * whole event is then dropped.
   */
  private final int MAX_SAMPLE_COUNT = 10000;
  /**
   * Stored in mTriggerSource, where 0 means no event is in progress; this decides which send
   * method is called.
   */
  private final int TRIGGER_FREE_FALL = 1;
  private final int TRIGGER_BIG_G = 2;
  private final List<AccelerometerSample> mAccelerometerSamples = new ArrayList<>();
  /**
   * Timed wake lock acquire, so the lock lets go by itself if the countdown never finishes.
   */
  private final long mWakeLockTimeout = TimeUnit.SECONDS.toMillis(10);
  private final Context mContext;
  private final Handler myHandler;
  private final PowerManager mPm;
  private AbuseDetectionHandler mAbuseDetectionHandler;
  private PowerManager.WakeLock mWakeLock;
  private int mTriggerSource;
  /**
   * Last detector value seen in the high-G path, 0 when no window is open.
   */
  private int mFreeFallStatus = 0;

  private int mSampleCountAfterPreStop = MAX_SAMPLE_COUNT_AFTER_PRE_STOP;
  /**
   * Nanoseconds from threshold to end, e.g. a threshold at 1000000000 and an end at 1400000000
   * give 400000000.
   */
  private long mFreeFallTime;
  /**
   * 0 means no event has started; while it is 0 the buffer is trimmed to the pre-threshold window.
   */
  private long mThresholdTimeStamp = 0L;

  /**
   * 0 means no stop point yet; once set, each newer sample counts down mSampleCountAfterPreStop.
   */
  private long mPreStopTimeStamp = 0L;
  private ISensorServiceInterface iSensorServiceInterface;


  // Big G specific fields
  private boolean mHighGData = false;

  /**
   * True from the first event of a window until RESET_EVENT, so one window serves both sources and
   * later events only update the fields.
   */
  private boolean isEventHandled = false;

  private int retryCount = 0;
  private final OpIntelAppSettings mOpIntelAppSettings;

  /**
   * Set when a big-G value arrives while a free-fall event is already in progress, and passed
   * along in the sample list.
   */
  private boolean mBigGDuringFreeFall = false;

  private float mHighGForce = 0f;

  /**
   * Constructor.
   *
   * @param context This object is the global information about an application environment.
   */
  AbuseSensorListener(final Context context) {
    // The Handler binds to the constructing thread's Looper, so the constructor must run on a
    // thread that has one.
    myHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(final Message msg) {
        // A message arriving with no window open is dropped.
        if (!isEventHandled) {
          Timber.d("Event is not handled yet, ignore this event.");
          return false;
        }
        switch (msg.what) {
          case BIG_G_EVENT:
            Timber.d("handle big G event");
            // The message carries no data; checkCombinedState reads the shared fields.
            checkCombinedState();
            break;
          case FREE_FALL_EVENT:
            Timber.d("handle free fall event");
            mFreeFallStatus = msg.arg1;
            Timber.d("mFreeFallStatus : " + mFreeFallStatus);
            checkCombinedState();
            break;
          // Clears only the window state; the accelerometer buffer and its timestamps are left
          // alone.
          case RESET_EVENT:
            Timber.d("handle reset event");
            mHighGData = false;
            mFreeFallStatus = 0;
            isEventHandled = false;
            mHighGForce = 0f;
            Timber.d("Event states reset.");
            break;
          default:
            Timber.d("handle default event");
            break;
        }
        return false;
      }
    });
    mContext = context;
    mPm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // With no PowerManager, mWakeLock stays null and every use of it checks for that.
    if (null != mPm) {
      mWakeLock = mPm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
          context.getPackageName());
    }
    // The application context must be SSClientApp, or this cast throws.
    mOpIntelAppSettings = ((SSClientApp) context.getApplicationContext())
            .getApplicationComponent().provideOpIntelAppSettings();

    // Binding starts here, so service callbacks can run before dependencyInjection; each send
    // therefore checks mAbuseDetectionHandler for null.
    bindService();
  }

  /**
   * Dependency injection, get instance from AbuseDetectionHandler.
   *
   * @param abuseDetectionHandler Handler receiving the detected events.
   */
  void dependencyInjection(final AbuseDetectionHandler abuseDetectionHandler) {
    mAbuseDetectionHandler = abuseDetectionHandler;
  }

  private void bindService() {
    Timber.d("Bind for HighG sensor service");
    // Setting the package makes the intent explicit, which bindService requires on current Android
    // versions.
    Intent intent = new Intent("com.honeywell.HonSensor");
    intent.setPackage("com.honeywell.service.honsensorservice");
    try {
      boolean serviceBound = mContext
              .bindService(intent, conn, Context.BIND_AUTO_CREATE);
      if (!serviceBound) {
        Timber.e("Failed to bind to the service. Retrying...");
        retryBindService();
      } else {
        Timber.d("Service bound successfully");
      }
    } catch (SecurityException | IllegalArgumentException e) {
      Timber.e(e, "Exception occurred while binding service. Retrying...");
      retryBindService();
    }
  }

  /**
   * Retries at once with no delay; the recursion through bindService stops once retryCount reaches
   * MAX_RETRY_COUNT.
   */
  private void retryBindService() {
    Timber.d("Retry attempt: %d", retryCount);
    if (retryCount < MAX_RETRY_COUNT) {
      retryCount++;
      Timber.d("Retry attempt: %d", retryCount);
      bindService();
    } else {
      Timber.e("Max retry attempts reached. Service binding failed.");
    }
  }

  /**
   * Returns the buffered path to idle; the lock is released only if still held, because its timed
   * acquire may already have expired and releasing an unheld lock throws.
   */
  private void resetAccelerometerStatistics() {
    mTriggerSource = 0;
    mAccelerometerSamples.clear();
    mPreStopTimeStamp = 0L;
    mThresholdTimeStamp = 0L;
    mSampleCountAfterPreStop = MAX_SAMPLE_COUNT_AFTER_PRE_STOP;
    mBigGDuringFreeFall = false;
    mFreeFallTime = 0;
    if (null != mWakeLock && mWakeLock.isHeld()) {
      mWakeLock.release();
    }
  }

  /**
   * Every sample is buffered; the countdown starts only after a stop point, and the send happens
   * when it reaches 0 with at least 200 samples held.
   */
  private void onAccelerometerChanged(final float[] value, final long timeStamp) {
    AccelerometerSample accelerometerSample =
        new AccelerometerSample(value, timeStamp);
    mAccelerometerSamples.add(accelerometerSample);
    // Trimming stops once a threshold is set, so the buffer then grows until sent or until it
    // exceeds MAX_SAMPLE_COUNT.
    if (mThresholdTimeStamp == 0L && mAccelerometerSamples.size() > mMaxSampleCountBeforeThreshold) {
      mAccelerometerSamples.remove(0);
    }
    if (mAccelerometerSamples.size() > MAX_SAMPLE_COUNT) {
      resetAccelerometerStatistics();
      return;
    }
    // Short-circuit order matters: the countdown is decremented only for samples newer than the
    // stop point.
    if (mPreStopTimeStamp != 0 && mPreStopTimeStamp < timeStamp && --mSampleCountAfterPreStop == 0) {
      if (mAccelerometerSamples.size() < mMaxSampleCountBeforeThreshold) {
        // It should make sure to collect mMaxSampleCountBeforeThreshold
        // samples before and MAX_SAMPLE_COUNT_AFTER_PRE_STOP samples after pre stop .
        mSampleCountAfterPreStop += 1;
        return;
      }
      // Nothing is sent while a flagged high-G sample is current.
      if (mHighGData) {
        Timber.d("High G event detected");
        return;
      }
      AccelerometerSampleList accelerometerSampleList = new AccelerometerSampleList(
          mAccelerometerSamples, mFreeFallTime, mBigGDuringFreeFall, mPreStopTimeStamp);
      if (mTriggerSource == TRIGGER_FREE_FALL) {
        if (null != mAbuseDetectionHandler) {
          Timber.d("Free Fall event detected");
          mAbuseDetectionHandler.sendFreeFallMessage(mContext, accelerometerSampleList);
        }
      } else if (mTriggerSource == TRIGGER_BIG_G) {
        if (null != mAbuseDetectionHandler) {
          Timber.d("Big G event detected");
          mAbuseDetectionHandler.sendBigGMessage(mContext, accelerometerSampleList);
        }
      }
      // Clears the buffer and timestamps after a send so the next event starts fresh.
      resetAccelerometerStatistics();
    }
  }

  /**
   * Used only by the buffered path; onSensorChanged returns before calling it when the high-G path
   * applies.
   */
  private void onFreeFallChanged(final float[] value, final long timeStamp) {
    int event = (int) value[0];
    Timber.d("Free fall event received, value[0]:%f, timeStamp:%d", value[0], timeStamp);
    if (SystemClock.elapsedRealtimeNanos() - timeStamp > TimeUnit.SECONDS.toNanos(2)) {
      // Ignore events whose time stamp is older than two seconds.
      Timber.d("Fake event, ingore it. %d", TimeUnit.SECONDS.toNanos(2));
      return;
    }
    switch (event) {
      case EVENT_FREE_FALL_END:
        // An end counts only after a threshold and only once; the fall time is measured from the
        // first threshold.
        if (mThresholdTimeStamp != 0 && mPreStopTimeStamp == 0) {
          mTriggerSource = TRIGGER_FREE_FALL;
          mPreStopTimeStamp = timeStamp;
          mFreeFallTime = timeStamp - mThresholdTimeStamp;
        }
        break;
      case EVENT_FREE_FALL_NEW_THRESHOLD:
      case EVENT_FREE_FALL_THRESHOLD:
        // Only the first threshold is kept; the wake lock keeps the CPU awake while samples are
        // collected.
        if (mThresholdTimeStamp == 0) {
          mThresholdTimeStamp = timeStamp;
          if (null != mWakeLock) {
            mWakeLock.acquire(mWakeLockTimeout);
          }
        }
        break;
      case EVENT_BIG_G:
        if (mOpIntelAppSettings.getHighGSensorData_Enabled()
                && mOpIntelAppSettings.getModelNumber()
                        .contains(Build.MODEL)) {
          Timber.d("Ignore Big G event, when HighG is enabled.");
          return;
        }
        // A big G with no event in progress sets threshold and stop point to the same time, so the
        // 200-sample countdown starts at once.
        if (mThresholdTimeStamp == 0 && mPreStopTimeStamp == 0) {
          if (null != mWakeLock) {
            mWakeLock.acquire(mWakeLockTimeout);
          }
          mTriggerSource = TRIGGER_BIG_G;
          mPreStopTimeStamp = timeStamp;
          mThresholdTimeStamp = timeStamp;
        } else {
          mBigGDuringFreeFall = true;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Classification: status 1 with high G is Hard Impact, status 1 without is Free Fall, status 2
   * without is only logged, and status 2, or any other status, with high G is Soft Impact. The
   * sample list is built from the buffered path's fields.
   */
  private void checkCombinedState() {
    Timber.d("isBigG: %s Free Fall Status: %s", mHighGData,
        mFreeFallStatus);
    // Create the list of collected samples
    AccelerometerSampleList accelerometerSamplesList = new AccelerometerSampleList(
        mAccelerometerSamples, mFreeFallTime, mBigGDuringFreeFall, mPreStopTimeStamp);
    if (mFreeFallStatus == EVENT_FREE_FALL_THRESHOLD && mHighGData) {
      Timber.d("Hard Impact");
      if (null != mAbuseDetectionHandler) {
        mAbuseDetectionHandler.sendHighGMessage(mContext, "Hard Impact", accelerometerSamplesList, mHighGForce);
      }
    } else if (mFreeFallStatus == EVENT_FREE_FALL_THRESHOLD && !mHighGData) {
      Timber.d("Free Fall");
      if (null != mAbuseDetectionHandler) {
        mAbuseDetectionHandler.sendHighGMessage(mContext, "Free Fall", accelerometerSamplesList, mHighGForce);
      }
    } else if (mFreeFallStatus == EVENT_FREE_FALL_NEW_THRESHOLD && !mHighGData) {
      Timber.d("No Fall");
    } else if (mFreeFallStatus == EVENT_FREE_FALL_NEW_THRESHOLD && mHighGData) {
      Timber.d("Soft Impact");
      if (null != mAbuseDetectionHandler) {
        mAbuseDetectionHandler.sendHighGMessage(mContext, "Soft Impact", accelerometerSamplesList, mHighGForce);
      }
    } else if (mHighGData) {
      Timber.d("Soft Impact");
      if (null != mAbuseDetectionHandler) {
        mAbuseDetectionHandler.sendHighGMessage(mContext, "Soft Impact", accelerometerSamplesList, mHighGForce);
      }
    } else {
      Timber.d("No Impact");
    }

    // The window stays open one more second, so events in that time only update fields and
    // mHighGForce keeps its maximum.
    myHandler.sendEmptyMessageDelayed(RESET_EVENT, 1000);
  }

  // Listen for free fall event and accelerometer event.
  @Override
  public void onSensorChanged(final SensorEvent sensorEvent) {
    switch (sensorEvent.sensor.getType()) {
      case TYPE_FREE_FALL_DETECTOR:
      {
        // The model check is a substring test on the configured model number against Build.MODEL.
        if (mOpIntelAppSettings.getHighGSensorData_Enabled()
                && mOpIntelAppSettings.getModelNumber()
                        .contains(Build.MODEL)) {

          Timber.d("HighG is enabled and model is matched: %s", Build.MODEL);
          Message message = myHandler.obtainMessage();
          message.what = FREE_FALL_EVENT;
          message.arg1 = (int) sensorEvent.values[0];
          Timber.d("Free Fall Event: %s", sensorEvent.values[0]);
          if (SystemClock.elapsedRealtimeNanos() - sensorEvent.timestamp > TimeUnit.SECONDS.toNanos(2)) {
            Timber.d("Fake event, ingore it. %d", TimeUnit.SECONDS.toNanos(2));
            return;
          }
          // Only values 1 and 2 open a window; end values are dropped in this path. The status is
          // updated even while a window is open, so the check sees the latest value.
          if (sensorEvent.values[0] == 1.0) {
              mFreeFallStatus = message.arg1;
              Timber.d(isEventHandled ? "Event is handled" : "Event is not handled");
              if (!isEventHandled) {
                isEventHandled = true;
                Timber.d(" > 6 ft");
                myHandler.sendMessageDelayed(message, 1000);
              }
          } else if (sensorEvent.values[0] == 2.0) {
              mFreeFallStatus = message.arg1;
              Timber.d(isEventHandled ? "Event is handled" : "Event is not handled");
              if (!isEventHandled) {
                isEventHandled = true;
                Timber.d(" < 6 ft");
                myHandler.sendMessageDelayed(message, 1000);
              }
          }
          return;
        }
        // Values are cloned because the framework may reuse SensorEvent objects once the callback
        // returns.
        onFreeFallChanged(sensorEvent.values.clone(), sensorEvent.timestamp);
        break;
      }
      case Sensor.TYPE_ACCELEROMETER:
      {
        // Accelerometer samples always go to the buffered path, even when the high-G path is
        // active.
        onAccelerometerChanged(sensorEvent.values.clone(), sensorEvent.timestamp);
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    // do nothing
  }

  // ISensorServiceInterface
  private final ServiceConnection conn = new ServiceConnection() {

    // Runs on a binder thread, writing the same fields the Handler reads on its own thread.
    private final ISensorListenerCallback iSensorListenerCallback = new ISensorListenerCallback.Stub() {
      @Override
      public void onSensorChanged(HonSensorEvent honSensorEvent) throws RemoteException {
        // 1. Filter HighG sensor data by settings and device model
        if (!mOpIntelAppSettings.getHighGSensorData_Enabled()) {
          Timber.d("HighG sensor is disabled under Device OpIntel settings.");
          return;
        }
        if (!mOpIntelAppSettings.getModelNumber().contains(android.os.Build.MODEL)) {
          Timber.d("Model number is not matched with the device model number.");
          return;
        }

        // 2. Parse HighG data
        // [x, y, z, flag], flag 1 means over 400G
        float[] values = honSensorEvent.getData();
        // Magnitude of x, y and z. For example, 3, 4 and 12 give 13. While a window is open, the
        // largest one is kept.
        float gForce =
                (float) Math.sqrt((values[0] * values[0]) + (values[1] * values[1]) + (values[2] * values[2]));
        mHighGForce = isEventHandled ? Math.max(mHighGForce, gForce) : gForce;
        Timber.d("data[0] :" + values[0] + " data[1] :" + values[1] + " data[2] :" + values[2] + " data[3] :"
                 + values[3] + "gForce :" + mHighGForce); //Debug message
        Timber.d("data[3] : " + values[3]);
        // A flagged sample opens the window. An unflagged sample clears mHighGData only while no
        // window is open, so the 1 s check still sees the flagged one.
        if (values[3] == 1) {
          Timber.d("over 400G ");
          mHighGData = true;
          Timber.d("isEventHandled %s", isEventHandled);
          if (!isEventHandled) {
            Timber.d("event is not handled yet");
            isEventHandled = true;
            myHandler.sendEmptyMessageDelayed(BIG_G_EVENT, 1000);
          }
        } else if (!isEventHandled) {
          Timber.d("below 400G");
          mHighGData = false;
        }
      }
    };

    // A RemoteException while registering is only logged; the connection stays bound but gets no
    // samples.
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Timber.d("onServiceConnected");
      iSensorServiceInterface = ISensorServiceInterface.Stub.asInterface(service);
      if (iSensorServiceInterface != null) {
        if(iSensorListenerCallback != null) {
          try {
            iSensorServiceInterface.RegisterSensor(33171026, 200L, iSensorListenerCallback);
            Timber.d("RegisterSensor");
          } catch (RemoteException e) {
            Timber.e("SensorConnection Failed to register sensor %s", e.getMessage());
          }
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Timber.d("onServiceDisconnected");
      // Each loss of connection clears the interface and starts a new bind, which can fall back to
      // retryBindService on failure.
      iSensorServiceInterface = null;
      bindService();
    }

    @Override
    public void onBindingDied(ComponentName name) {
      Timber.d("onBindingDied");
      iSensorServiceInterface = null;
      bindService();
    }

    @Override
    public void onNullBinding(ComponentName name) {
      Timber.d("onNullBinding");
      iSensorServiceInterface = null;
      bindService();
    }
  };

}
