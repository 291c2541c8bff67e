/*
 * Foreground service that keeps the app's process running by posting a persistent notification as
 * soon as it is created. The constructor reads the channel name through the application singleton.
 * onCreate registers a silent, non-vibrating, high-importance channel on Android 8.0 and above,
 * then builds the notification and starts the foreground state. onStartCommand asks the system to
 * recreate the service if it is killed. Tapping the notification opens the app's launch activity.
 */
package com.evvelio.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.core.AppContext;
import com.github.jokar.multilanguages.library.MultiLanguage;

public class KeepAppLifeService extends Service {

    /**
     * Shared by the channel created in onCreate and the builder in buildNotification; the two uses
     * must stay equal on Android 8.0 and above.
     */
    public String channelId = "10101010";
    public String channelName;

    public NotificationManager notificationManager;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public KeepAppLifeService() {
        // Read through the application rather than this, because the service's own base context is
        // not attached yet while the constructor runs.
        channelName = AppContext.INSTANCE.getApplication().getString(R.string.common_running);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        // The channel has to exist before startForeground posts a notification that names it, so
        // this step comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, importance);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notification = buildNotification();
        // The foreground notification id must be non-zero; 1 is used here.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, then call this again
        // with a null intent, which this method ignores.
        return START_STICKY;
    }

    public final Notification buildNotification() {
        Notification.Builder builder;
        Notification notification;

        builder = new Notification.Builder(this).setSmallIcon(R.drawable.startup_icon)
                .setContentTitle(getString(R.string.common_app_name))
                .setContentIntent(createContentIntent())
                .setContentText(getString(R.string.common_running_tip));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置Notification Channel ID, Android 8.0以上必须设置
            builder.setChannelId(channelId);
        }
        notification = builder.build();

        return notification;
    }

    /**
     * 点击通知时打开应用启动页的 pending intent
     *
     * @return 默认的pending intent
     */
    public final PendingIntent createContentIntent() {
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        // FLAG_UPDATE_CURRENT with request code 1 reuses one PendingIntent across builds, and
        // FLAG_IMMUTABLE is needed when targeting Android 12 and above.
        Intent localIntent = getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        return PendingIntent.getActivity(getApplicationContext(),
                1,
                localIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
