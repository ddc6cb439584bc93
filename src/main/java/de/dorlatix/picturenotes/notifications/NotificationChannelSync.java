package de.dorlatix.picturenotes.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import de.dorlatix.picturenotes.R;

/**
 * The notification channel that the sync service posts its progress to. Channels exist from
 * API 26 on, so register is only to be called there.
 */
public class NotificationChannelSync {

    private static final String CHANNEL_ID = "sync_channel";

    private Context mContext;

    public NotificationChannelSync(Context context) {
        mContext = context;
    }

    /**
     * Creates the channel. Registering it again changes nothing, so this can run on every start.
     * Low importance keeps the frequent progress updates silent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void register() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.notif_channel_sync_name), NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
