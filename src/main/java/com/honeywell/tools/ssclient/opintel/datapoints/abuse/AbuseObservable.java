/*
 * Drives abuse recording by sending commands to DataPointEventService, and reports the abuse count
 * kept in OpIntelAppSettings. reset enables recording, reads the charging flag from the battery
 * bus, and starts recording only when that flag is false.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.abuse;

import android.content.Context;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.bus.BatteryManagerDataPointsBus;
import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventService;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventServiceCmd;
import com.honeywell.tools.ssclient.opintel.datapoints.event.service.DataPointEventServiceCmdChannel;
import com.honeywell.tools.ssclient.opintel.models.BatteryManagerDataPoints;
import com.honeywell.tools.ssclient.opintel.models.Result;
import com.honeywell.tools.honeywellsinapsapi.common.rx.RxStore;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

public class AbuseObservable {

    @Inject
    OpIntelAppSettings mOpIntelAppSettings;

    private Context mContext;

    private boolean mIsCharging;

    /**
     * Throws so the class can only be built with a Context, which the injection in the public
     * constructor needs.
     */
    private AbuseObservable() {
        throw new UnsupportedOperationException();
    }

    /**
     * The Context's application must be an SSClientApp, or the cast throws ClassCastException;
     * mOpIntelAppSettings is filled by inject before the constructor returns.
     */
    public AbuseObservable(final Context context) {
        this.mContext = context;
        ((SSClientApp) context.getApplicationContext())
                .getApplicationComponent()
                .inject(this);
    }

    public void
    reset() {
        DataPointEventServiceCmdChannel commandChannel = DataPointEventService.getCommandChannel();
        commandChannel.sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.RecordAbuseEnable));
        RxStore bus = BatteryManagerDataPointsBus.get(mContext);
        CompositeDisposable disposables = new CompositeDisposable();
        disposables.add(bus.observe()
                .subscribe(new Consumer<BatteryManagerDataPoints>() {
                    @Override public void accept(BatteryManagerDataPoints batteryManagerDataPoints) throws Exception {
                        mIsCharging = batteryManagerDataPoints.mChargingAsBoolean;
                    }
                }));
        // Clearing right after subscribing disposes the subscription, so mIsCharging only changes
        // if the bus delivers a value before this line; otherwise it keeps its previous value,
        // which is false on a new instance.
        disposables.clear();
        if (!mIsCharging) {
            commandChannel.sendCommand(new DataPointEventServiceCmd(DataPointEventServiceCmd.Actions.RecordAbuseStart));
        }
    }

    public Result<Integer>
    getAbuseCount() {
        // Always wraps the stored count in an ok Result; no error Result is produced here.
        return Result.ok(mOpIntelAppSettings.getAbuseCount());
    }
}
