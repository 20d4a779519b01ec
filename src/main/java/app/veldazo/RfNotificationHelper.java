/*
 * Builds, posts and removes the ongoing status notification that opens the TestUI screen.
 * buildNotification registers the notification channel before it builds, showNotification posts
 * the result, and cancelNotification removes it. Both use the fixed id 1, so a new post replaces
 * the previous one.
 */
package app.veldazo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.TestUI;

public class RfNotificationHelper {
    private Context context;
    private NotificationManager notificationManager;

    public RfNotificationHelper(Context ctx) {
        this.context = ctx;
        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancelNotification() {
        notificationManager.cancel(1);
    }

    public Notification buildNotification() {
        Intent notificationIntent = new Intent(this.context, TestUI.class);
        String contentTitle = this.context.getResources().getString(R.string.notification_title_rftoolkit);
        String contentText = this.context.getResources().getString(R.string.notification_rftoolkit_running);
        // 1. create the channel, then build the notification with icon and content
        String channelId = "RFTOOLKIT_CHANNEL";
        String title = "RFTOOLKIT";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel whose id is already registered updates that channel instead of adding
        // another, so buildNotification can be called repeatedly.
        NotificationChannel channel = new NotificationChannel(channelId, title, importance);
        notificationManager.createNotificationChannel(channel);
        // FLAG_IMMUTABLE supplies the mutability flag that newer Android versions require, and
        // FLAG_UPDATE_CURRENT reuses any existing pending intent with request code 0 while
        // replacing its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            context, 0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is ongoing and not auto-cancelled, so the user cannot swipe it away and
        // tapping it opens TestUI without removing it; only cancelNotification clears it.
        Notification notifyBuilder = new NotificationCompat.Builder(this.context, channelId)
            .setSmallIcon(R.drawable.ic_launcher).setContentTitle(contentTitle)
            .setContentText(contentText).setContentIntent(pendingIntent)
            .setAutoCancel(false).setOngoing(true).build();
        return notifyBuilder;
    }

    public void showNotification() {
        Notification notifyBuilder = buildNotification();
        // 2. post the notification with id 1
        notificationManager.notify(1, notifyBuilder);

    }

}
