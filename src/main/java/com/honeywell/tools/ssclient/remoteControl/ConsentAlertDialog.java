/*
 * Asks the user to allow or deny remote viewer access through a system-alert dialog, and lets
 * another thread wait for the answer. showConsentAlertDialog creates a fresh one-count latch and
 * posts the dialog's creation to the main looper. blockConsentAlertDialog then waits on that
 * latch. The latch is counted down by Allow, by Deny, by a 30-second countdown, or by
 * dismissConsentAlertDialog, and each first sets mConsent and mAutoDismiss, which the caller reads
 * afterwards. If the screen is off, it is woken while the dialog is shown.
 */
package com.honeywell.tools.ssclient.remoteControl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.Button;

import com.honeywell.tools.ssclient.R;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Consent alert dialog class to grant permission for remote viewer access
 */
class ConsentAlertDialog {

    /**
     * The wait is one second longer than the 30-second countdown, so the auto-dismiss in onFinish
     * normally releases the latch before the wait itself times out.
     */
    private static final int COUNT_DOWN_LATCH_INTERVAL = 30 + 1;
    private static final int INTERVAL = 30;
    private final Context mContext;
    private AlertDialog mAlertDialog = null;
    private boolean mAutoDismiss = false;
    private boolean mConsent = false;
    private CountDownLatch mRVConsentDownLatch;
    /**
     * A 40-second wake lock covers the whole 30-second countdown. Because it is acquired with a
     * timeout, it releases itself without an explicit release call.
     */
    private static final int WAKELOCK_INTERVAL = 40;

    ConsentAlertDialog(Context context) {
        mContext = context;
    }

    public boolean isAutoDismiss() {
        return mAutoDismiss;
    }

    public boolean isConsent() {
        return mConsent;
    }

    public void setConsent(boolean mConsent) {
        this.mConsent = mConsent;
    }

    /**
     * Method to show consent alert dialog for remote viewer access
     */
    void showConsentAlertDialog() {
        try {
            // The latch is created on the calling thread before the post, so a
            // blockConsentAlertDialog call right after this method waits on this request's latch
            // even though the dialog does not exist yet.
            mRVConsentDownLatch = new CountDownLatch(1);
            // Dialog work must run on the main thread. This method therefore returns before the
            // dialog appears.
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.
                            POWER_SERVICE);
                    if (!powerManager.isInteractive()) {
                        powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP, "sendMsg:notificationLock")
                                .acquire(TimeUnit.SECONDS.toMillis(WAKELOCK_INTERVAL));
                    }
                    // With setCancelable(false), back and outside touches cannot close the dialog.
                    // Only the two buttons, the timer or dismissConsentAlertDialog end it, and
                    // each of these releases the latch.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext,
                            R.style.AlertDialogCustom)
                            .setMessage(mContext.getResources().getString(R.string.remote_viewer_consent_text))
                            .setCancelable(false)
                            .setPositiveButton(mContext.getResources().getString(
                                    R.string.remote_viewer_consent_allow_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mConsent = true;
                                    mAutoDismiss = false;
                                    dialog.dismiss();
                                    // The flags are written before countDown, and the latch makes
                                    // those writes visible to the thread returning from await.
                                    mRVConsentDownLatch.countDown();
                                    mAlertDialog = null;
                                }
                            })
                            .setNegativeButton(mContext.getResources().getString(
                                    R.string.remote_viewer_consent_deny_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mConsent = false;
                                    mAutoDismiss = false;
                                    dialog.dismiss();
                                    mRVConsentDownLatch.countDown();
                                    mAlertDialog = null;
                                }
                            });

                    mAlertDialog = alertDialogBuilder.create();
                    // The system-alert window type lets the dialog be shown from a plain Context,
                    // above other windows.
                    mAlertDialog.getWindow().setType(WindowManager.LayoutParams.
                            TYPE_SYSTEM_ALERT);

                    mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialogInterface) {
                            // The original positive-button label is kept so that each tick can
                            // rebuild it with the remaining seconds.
                            final Button button = ((AlertDialog) dialogInterface).
                                    getButton(DialogInterface.BUTTON_POSITIVE);
                            final CharSequence buttonText = button.getText();
                            CountDownTimer countDownTimer = new CountDownTimer(TimeUnit.
                                    SECONDS.toMillis(INTERVAL), 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Ticks arrive every 100 ms. At 29,950 ms remaining, toSeconds
                                    // gives 29 and the +1 shows "(30)"; at 950 ms it shows "(1)".
                                    button.setText(String.format(Locale.ENGLISH, "%s (%d)",
                                            buttonText, TimeUnit.MILLISECONDS.
                                                    toSeconds(millisUntilFinished) + 1));
                                }

                                @Override
                                public void onFinish() {
                                    // If the user already answered, the dialog is no longer
                                    // showing, so the timer neither overwrites mConsent nor counts
                                    // the latch down again.
                                    if (((AlertDialog) dialogInterface).isShowing()) {
                                        mConsent = false;
                                        // mAutoDismiss separates a timeout from an explicit Deny,
                                        // since both leave mConsent false.
                                        mAutoDismiss = true;
                                        mAlertDialog.dismiss();
                                        mRVConsentDownLatch.countDown();
                                        mAlertDialog = null;
                                    }
                                }
                            };
                            countDownTimer.start();
                        }
                    });

                    mAlertDialog.show();
                }

            });
        } catch (IllegalStateException exception) {
            Timber.e("Exception - %s", exception.getMessage());
            // If posting fails, any dialog is closed and a waiting thread is released with consent
            // reset.
            dismissConsentAlertDialog();
        }
    }

    /**
     * Method to block signaling client from doing any work until user consent is received
     *
     * @return boolean
     */
    boolean blockConsentAlertDialog() {
        try {
            // Returns false only on timeout or interruption. A Deny also returns true, so the
            // caller must still check isConsent and isAutoDismiss.
            if (!mRVConsentDownLatch.await(COUNT_DOWN_LATCH_INTERVAL, TimeUnit.SECONDS)) {
                    return false;
                }
        } catch (InterruptedException exception) {
            dismissConsentAlertDialog();
            return false;
        }
        return true;
    }

    void dismissConsentAlertDialog() {
        // Acts only while a dialog is held. It clears both flags, so isConsent reads false
        // afterwards, and frees any thread still blocked on the latch.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mConsent = false;
            mAutoDismiss = false;
            mAlertDialog = null;
            if (mRVConsentDownLatch != null && mRVConsentDownLatch.getCount() > 0) {
                mRVConsentDownLatch.countDown();
            }
        }
    }
}
