/*
 * Runs the data-point pipeline on one dedicated worker thread: callers post messages through the
 * send methods, and handleMessage handles them one at a time in queue order. New data points are
 * inserted, then updated and committed, then pruned. Configure messages apply app settings and
 * start the cloud state machine, and battery-charge events refresh sensor and battery stats. Cloud
 * initialization checks tenant settings and a network probe before initializing the SENTIENCE and
 * STAGING_HUB containers. Each failure schedules a retry five minutes later, with at most one such
 * retry pending at a time.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.event.service;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.bus.CloudAvailableBus;
import com.honeywell.tools.ssclient.opintel.cloud.ICloudContainer;
import com.honeywell.tools.ssclient.opintel.cloud.sentience.SentienceContainer;
import com.honeywell.tools.ssclient.opintel.cloud.staginghub.StagingHubContainer;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppConfigurator;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.battery.BatteryObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.sensor.SensorObservable;
import com.honeywell.tools.ssclient.opintel.di.handlerinjection.AndroidHandlerInjection;
import com.honeywell.tools.ssclient.opintel.domain.InsertDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.PruneDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.domain.UpdateDataPointsUseCase;
import com.honeywell.tools.ssclient.opintel.helpers.networkmonitor.CaptivePortalProbeResult;
import com.honeywell.tools.ssclient.opintel.helpers.networkmonitor.NetworkMonitor;
import com.honeywell.tools.ssclient.opintel.interfaces.ICloudIds;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.models.DataPoint;
import com.honeywell.tools.ssclient.opintel.tenant.TenantSettings;
import com.honeywell.tools.ssclient.opintel.workers.StartDistributionWorker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

public final class DataPointEventHandler extends Handler implements
    ICloudIds,
    IConstants {

  private static final boolean DBG = false;

  /**
   * Message codes stored in msg.what; each has its own case in handleMessage, and removeMessages
   * or hasMessages act on every pending message that shares a code.
   */
  private static final int MSG_NEW_EVENT = 1;
  private static final int MSG_CONFIGURE_APP = 2;
  private static final int MSG_DATAPOINT_EVENT = 3;
  private static final int MSG_INITIALIZE_CLOUDS = 4;

  /**
   * Filled by AndroidHandlerInjection.inject in the constructor, so these stay null until then;
   * they are package-private so the injector can assign them directly.
   */
  @Inject
  OpIntelAppSettings mOpIntelAppSettings;

  @Inject
  InsertDataPointsUseCase mInsertDataPointsUseCase;

  @Inject
  PruneDataPointsUseCase mPruneDataPointsUseCase;

  @Inject
  UpdateDataPointsUseCase mUpdateDataPointsUseCase;

  /**
   * Instance of the sensor updater
   */
  private final SensorObservable mSensorObservable;

  /**
   * Instance of the battery updater
   */
  private final BatteryObservable mBatteryObservable;

  /**
   * Shared bus asked whether each cloud container is configured or available, and whether the
   * network is up.
   */
  private final CloudAvailableBus mCloudAvailableBus;

  private DataPointEventHandler(final Application application, final Looper looper) {
    super(looper);

    // Injection must come first, because BatteryObservable.get below reads the device type from
    // the injected mOpIntelAppSettings.
    AndroidHandlerInjection.inject(application, this);

    mSensorObservable = SensorObservable.get(application.getApplicationContext());
    mBatteryObservable = BatteryObservable.get(application.getApplicationContext(),
        mOpIntelAppSettings.getDeviceType());
    mCloudAvailableBus = CloudAvailableBus.get();
  }

  private static DataPointEventHandler INSTANCE = null;

  /**
   * Lazily creates the single instance, starting a HandlerThread whose looper then runs every
   * message. It is synchronized so two concurrent first calls cannot start two threads; later
   * calls ignore their argument and return the same instance.
   */
  synchronized static DataPointEventHandler get(final Application application) {
    if (INSTANCE == null) {
      final HandlerThread dataPointEventHandlerWorkerThread = new HandlerThread
          ("DataPointEventHandler");
      dataPointEventHandlerWorkerThread.start();

      INSTANCE = new DataPointEventHandler(application,
          dataPointEventHandlerWorkerThread.getLooper());
    }
    return INSTANCE;
  }

  /**
   * Runs after a data point is inserted: update-and-commit for that name comes first, then
   * pruning, and each use case decides for itself whether anything needs doing.
   */
  private void pruneDB(String dataPointName) {
    mUpdateDataPointsUseCase.updateAndCommitIfNecessary(dataPointName);
    mPruneDataPointsUseCase.pruneIfNecessary(dataPointName);
  }

  private void updateDBCommon(DataPoint dataPoint) {
    mInsertDataPointsUseCase.insertDataPoint(dataPoint);
  }

  /**
   * Tries SENTIENCE then STAGING_HUB in that fixed order, touching a container only when it is
   * configured and is either not yet available or flagged for restart. A break inside a case only
   * leaves the switch, so a SENTIENCE failure still lets STAGING_HUB be tried in the same pass.
   */
  private void initializeCloudContainers(final Context context) {
    boolean cloudIsFound = false;
    OpIntelAppSettings.UploadLocation uploadLocations[] = {OpIntelAppSettings.UploadLocation.SENTIENCE, OpIntelAppSettings.UploadLocation.STAGING_HUB};

    for (OpIntelAppSettings.UploadLocation location :uploadLocations) {
      switch (location) {
        case SENTIENCE:
          if (mCloudAvailableBus.isCloudContainerConfigured(1, mOpIntelAppSettings)) {
            boolean isRestartRequired = false;

            ICloudContainer sentienceCloudContainer =
                SentienceContainer.get();
            isRestartRequired = sentienceCloudContainer.getRestartRequired();

            if (!mCloudAvailableBus.isCloudContainerAvailable(1) || isRestartRequired) {
              TenantSettings tenantSettings = ((SSClientApp) context.getApplicationContext()).getApplicationComponent().provideTenantSettings();
              if (!tenantSettings.isTenantSettings()) {
                Timber.i("isTenantSettings failed");
                // Retry in five minutes (300000 ms); if a retry is already pending, this call adds
                // nothing.
                sendInitializeCloudsMessageDelayed(context,
                    TimeUnit.MINUTES.toMillis(5L));
                break;
              }

              String tenantApiUrl = tenantSettings.getTenantApiUrl();

              if (TextUtils.isEmpty(tenantApiUrl)) {
                Timber.i("TenantApiUrl is empty");
                sendInitializeCloudsMessageDelayed(context,
                    TimeUnit.MINUTES.toMillis(5L));
                break;
              }

              int tenantCloudId = tenantSettings.getTenantCloudId();
              String tenantPublicKey = tenantSettings.getTenantPublicKey();

              // For SENTIENCE_CLOUD_ID the HTTPS probe is built with an empty key instead of the
              // tenant's.
              if (tenantCloudId == SENTIENCE_CLOUD_ID) {
                tenantPublicKey = "";
              }

              boolean dnsProbe = false;
              URL url = null;

              // Reduce the API URL to scheme and host; fall back to a DNS probe if it cannot be parsed
              try {
                url = new URL(tenantApiUrl);
                tenantApiUrl = String.format(Locale.ENGLISH, "%s://%s", url.getProtocol(), url.getHost());
              } catch (MalformedURLException ex) {
                dnsProbe = true;
              }

              NetworkMonitor.Builder builder = new NetworkMonitor.Builder(context);
              if (dnsProbe) {
                builder.setDNSUrl(tenantApiUrl);
              } else {
                builder.setHttpsUrl(tenantApiUrl, tenantPublicKey);
              }

              NetworkMonitor monitor = builder.build();
              CaptivePortalProbeResult[] captivePortalProbeResult = monitor.isCaptivePortal();

              // Passes when any probe result is successful or reports a portal; an empty result
              // array leaves res false and schedules a retry.
              boolean res = false;
              for (CaptivePortalProbeResult probeResult : captivePortalProbeResult) {
                res |= probeResult.isSuccessful() || probeResult.isPortal();
              }

              if (res == false) {
                Timber.i("captivePortalProbeResult failed");
                sendInitializeCloudsMessageDelayed(context,
                    TimeUnit.MINUTES.toMillis(5L));
                break;
              }

              // Each known cloud id passes its own property map, and unknown ids get an empty map.
              // cloudIsFound is still false here because SENTIENCE is the first location handled,
              // so initialize is always called.
              switch (tenantCloudId) {
                case SENTIENCE_CLOUD_ID:
                  cloudIsFound = cloudIsFound ||
                      sentienceCloudContainer.initialize(context,
                          tenantCloudId,
                          tenantSettings.getSentienceProperties());
                  break;
                case IOTHUB_CLOUD_ID:
                  cloudIsFound = cloudIsFound ||
                      sentienceCloudContainer.initialize(context,
                          tenantCloudId,
                          tenantSettings.getIotHubProperties());
                  break;
                case MQTT_CLOUD_ID:
                  cloudIsFound = cloudIsFound ||
                      sentienceCloudContainer.initialize(context,
                          tenantCloudId,
                          tenantSettings.getMqttProperties());
                  break;
                default:
                  cloudIsFound = cloudIsFound ||
                      sentienceCloudContainer.initialize(context,
                          tenantCloudId,
                          new HashMap<>());
                  break;
              }

              if (!cloudIsFound) {
                Timber.i("CloudContainer initialize failed");
                sendInitializeCloudsMessageDelayed(context,
                    TimeUnit.MINUTES.toMillis(5L));
              }
            }
          }
          break;
        case STAGING_HUB:
          if (mCloudAvailableBus.isCloudContainerConfigured(2, mOpIntelAppSettings)) {
            boolean isRestartRequired = false;

            ICloudContainer stagingHubCloudContainer =
                StagingHubContainer.get();
            isRestartRequired = stagingHubCloudContainer.getRestartRequired();

            if (!mCloudAvailableBus.isCloudContainerAvailable(2) || isRestartRequired) {

              // Unlike SENTIENCE, no tenant settings or network probe are checked before this
              // initialize call.
              boolean res = stagingHubCloudContainer.initialize(context);
              if (!res) {
                sendInitializeCloudsMessageDelayed(context,
                    TimeUnit.MINUTES.toMillis(5L));
                break;
              }

              cloudIsFound = true;
            }
          }
        default:
          break;
      }
    }

    // Distribution is only enabled here, and only when at least one container initialized in this
    // pass; a failed pass leaves the setting as it was.
    if (cloudIsFound) {
      StartDistributionWorker
          .setDistributionEnable(cloudIsFound);
    }
  }

  /**
   * Only BATTERY_CHARGE does any work, refreshing sensor stats before battery stats; other events
   * are ignored.
   */
  private void event(final DataPointEvent dataPointEvent, final Context context, int action) {
    /** Update sensor stats */
    switch (dataPointEvent) {
      case BATTERY_CHARGE:
        mSensorObservable.updateSensorStats(context);
        mBatteryObservable.updateBatteryStats(context);
      default:
        break;
    }
  }

  /**
   * Every sendMessageOuter variant follows the same rule: with needToRemove set, pending messages
   * with the same code are dropped first, so only the newest stays queued.
   */
  private void sendMessageOuter(final int what, final boolean needToRemove) {
    if (needToRemove) {
      removeMessages(what);
    }
    sendMessage(obtainMessage(what));
  }

  private void sendMessageOuter(final int what, final int arg1, final boolean needToRemove) {
    if (needToRemove) {
      removeMessages(what);
    }
    sendMessage(obtainMessage(what, arg1, 0, null));
  }

  private void sendMessageOuterDelayed(final int what, final Object obj, final long delay,
      final boolean needToRemove) {
    if (needToRemove) {
      removeMessages(what);
    }
    sendMessageDelayed(obtainMessage(what, 0, 0, obj), delay);
  }

  private void sendMessageOuter(final int what, final Object obj, final boolean needToRemove) {
    if (needToRemove) {
      removeMessages(what);
    }
    sendMessage(obtainMessage(what, 0, 0, obj));
  }

  /**
   * Packs both objects into a two-element array in argument order, with arg as arg1; the
   * MSG_DATAPOINT_EVENT case in handleMessage unpacks them by index.
   */
  private void sendMessageOuter(final int what, final Object obj1, final Object obj2,
      final int arg, final boolean needToRemove) {
    if (needToRemove) {
      removeMessages(what);
    }
    sendMessage(obtainMessage(what, arg, 0, new Object[]{obj1, obj2}));
  }

  /**
   * Send message to store a new data point
   *
   * @param dataPoint that has to be saved
   */
  public void sendNewEventMessage(final DataPoint dataPoint) {
    // Not deduplicated, so every posted data point is stored.
    sendMessageOuter(MSG_NEW_EVENT, dataPoint, false);
  }

  /**
   * Send message to configure App
   * @param context instance
   */
  void sendConfigureAppMessage(final Context context) {
    // Replaces any pending configure request, so a burst of calls runs configuration once, with
    // the latest context.
    sendMessageOuter(MSG_CONFIGURE_APP, context, true);
  }

  /**
   * Send message to handle a data point event.
   */
  void sendDataPointEventMessage(final DataPointEvent dataPointEvent, final Context context, int action) {
    sendMessageOuter(MSG_DATAPOINT_EVENT, dataPointEvent, context, action, false);
  }

  /**
   * A delay of -1 cancels any pending initialization. Otherwise the request is dropped if one is
   * already pending, sent at once for 0, or delayed by the given milliseconds. Example: a 300000
   * ms retry queued while another is pending is discarded, and the earlier timer stands.
   */
  void sendInitializeCloudsMessageDelayed(Context context, long delay) {
    if (delay == -1) {
      removeMessages(MSG_INITIALIZE_CLOUDS);
      return;
    }
    if (hasMessages(MSG_INITIALIZE_CLOUDS)){
      return;
    }
    if (delay == 0) {
      sendMessageOuter(MSG_INITIALIZE_CLOUDS, context, false);
      return;
    }
    sendMessageOuterDelayed(MSG_INITIALIZE_CLOUDS, context, delay, false);
  }

  void sendInitializeCloudsMessage(Context context) {
    sendInitializeCloudsMessageDelayed(context, 0);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void handleMessage(final Message msg) {
    switch (msg.what) {
      case MSG_NEW_EVENT:
        // The cast relies on sendNewEventMessage being the only sender of this code; the insert
        // runs before the update and prune steps for the same name.
        DataPoint dp = (DataPoint)msg.obj;

        updateDBCommon(dp);
        pruneDB(dp.getName());

        break;
      case MSG_CONFIGURE_APP:
        if (msg.obj instanceof Context) {
          final Context context = (Context)msg.obj;
          OpIntelAppConfigurator configurator = new OpIntelAppConfigurator(context);
          configurator.engageAppSettings();
          // Once settings are engaged, the service's command channel is told to start its cloud
          // state machine.
          DataPointEventService.getCommandChannel().sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.StartCloudStateMachine));
        }
        break;

      case MSG_DATAPOINT_EVENT:
        Object[] objArray = (Object[])msg.obj;
        // These type checks guard the unpacking; an array with other types is dropped without any
        // action.
        if (objArray[0] instanceof DataPointEvent && objArray[1] instanceof Context) {
          event((DataPointEvent)objArray[0], (Context)objArray[1], msg.arg1);
        }
        break;
      case MSG_INITIALIZE_CLOUDS:
        if (msg.obj instanceof Context) {
          final Context context = (Context)msg.obj;
          // Without network the request is dropped, not rescheduled, so another send call is
          // needed to try again.
          if (mCloudAvailableBus.isNetworkAvailable()) {
            initializeCloudContainers(context);
          }
        }
        break;
      default:
        break;
    }
  }
}
