package com.honeywell.tools.ssclient.opintel.helpers.statemachine;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * A message delivered to a handler by an AlarmManager alarm at a time on the elapsed-realtime
 * clock, so it also arrives while the device sleeps when scheduled as a wakeup.
 */
public class WakeupMessage implements AlarmManager.OnAlarmListener {

    private final AlarmManager mAlarmManager;
    private final Handler mHandler;
    private final String mCmdName;
    private final int mCmd;
    private final int mArg1;
    private final int mArg2;
    private final Object mObj;
    private boolean mScheduled;

    public WakeupMessage(Context context, Handler handler, String cmdName, int cmd, int arg1, int arg2, Object obj) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mHandler = handler;
        mCmdName = cmdName;
        mCmd = cmd;
        mArg1 = arg1;
        mArg2 = arg2;
        mObj = obj;
    }

    public WakeupMessage(Context context, Handler handler, String cmdName, int cmd, int arg1, int arg2) {
        this(context, handler, cmdName, cmd, arg1, arg2, null);
    }

    public WakeupMessage(Context context, Handler handler, String cmdName, int cmd) {
        this(context, handler, cmdName, cmd, 0, 0, null);
    }

    /**
     * Schedules the message for the given SystemClock.elapsedRealtime() time, replacing an earlier
     * schedule. wakeup chooses whether the alarm wakes the device.
     */
    public synchronized void schedule(long when, boolean wakeup) {
        mAlarmManager.setExact(wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
                when, mCmdName, this, mHandler);
        mScheduled = true;
    }

    public synchronized void cancel() {
        if (mScheduled) {
            mAlarmManager.cancel(this);
            mScheduled = false;
        }
    }

    @Override
    public void onAlarm() {
        synchronized (this) {
            if (!mScheduled) {
                return;
            }
            mScheduled = false;
        }
        Message msg = mHandler.obtainMessage(mCmd, mArg1, mArg2, mObj);
        mHandler.dispatchMessage(msg);
        msg.recycle();
    }
}
