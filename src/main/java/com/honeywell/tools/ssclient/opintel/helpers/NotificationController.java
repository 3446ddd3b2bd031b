package com.honeywell.tools.ssclient.opintel.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Shows and cancels the agent's notifications. Each channel holds at most one notification.
 */
public final class NotificationController {

    public enum NotificationChannels {
        AgentChannel,
        EnrollmentChannel
    }

    private static NotificationController INSTANCE;

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    private NotificationController(final Context context) {
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationController get(final Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NotificationController(context);
        }
        return INSTANCE;
    }

    /**
     * A notification the user cannot swipe away; tapping it starts the intent's activity.
     */
    public void showOngoingNotification(final String text, final Intent intent, final NotificationChannels channel) {
        final PendingIntent pendingIntent = PendingIntent.getActivity(mContext, channel.ordinal(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notify(channel, builder(text, channel).setOngoing(true).setContentIntent(pendingIntent));
    }

    /**
     * A notification that goes when tapped; highPriority makes it pop up.
     */
    public void showAutoCancelNotification(final String text, final NotificationChannels channel, final boolean highPriority) {
        notify(channel, builder(text, channel).setAutoCancel(true)
                .setPriority(highPriority ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT));
    }

    /**
     * Removes the channel's notification, and with deleteChannel the channel itself.
     */
    public void cancel(final NotificationChannels channel, final boolean deleteChannel) {
        mNotificationManager.cancel(channel.name(), channel.ordinal());
        if (deleteChannel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.deleteNotificationChannel(channel.name());
        }
    }

    private NotificationCompat.Builder builder(final String text, final NotificationChannels channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(channel.name(), channel.name(),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(mContext, channel.name())
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
    }

    private void notify(final NotificationChannels channel, final NotificationCompat.Builder builder) {
        mNotificationManager.notify(channel.name(), channel.ordinal(), builder.build());
    }
}
