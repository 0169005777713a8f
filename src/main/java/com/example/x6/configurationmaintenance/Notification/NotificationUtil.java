/*
 * Keeps one ongoing download-progress notification per integer id. showNotification builds and
 * posts it once, updateProgress redraws its progress bar, and cancel removes it. The map holds
 * each posted Notification, so later progress updates reuse the same object and its RemoteViews
 * under the same id given to the NotificationManager.
 */
package com.example.x6.configurationmaintenance.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.example.x6.configurationmaintenance.Activity.UpdateActivity;
import com.example.x6.configurationmaintenance.R;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil
{
    private Context context;
    private NotificationManager manager;
    /**
     * Maps a notification id to the posted object; an id is present only between showNotification
     * and cancel.
     */
    private Map<Integer, Notification> map = null;

    public NotificationUtil(Context context)
    {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        map = new HashMap<>();
    }

    public void showNotification(int id, String tickerText)
    {
        // A second call with an id that is already shown does nothing, so the original ticker text
        // and start time are kept.
        if (!map.containsKey(id))
        {
            Notification notification = new Notification();
            if (tickerText == null || tickerText.isEmpty())
            {
                notification.tickerText = String.format(context.getResources().getString(R.string.app_update), context.getResources().getString(R.string.app_name));
            }
            else
            {
                notification.tickerText = tickerText;
            }
            notification.when = System.currentTimeMillis();
            notification.icon = R.drawable.ic_tab_selected_download;
            // FLAG_NO_CLEAR stops the user from swiping it away, so only cancel removes it.
            notification.flags = Notification.FLAG_NO_CLEAR;

            Intent intent = new Intent(this.context, UpdateActivity.class);
            // Tapping the notification opens UpdateActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
            notification.contentIntent = pendingIntent;
            RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.notification_contentview);
            notification.contentView = remoteViews;
            this.manager.notify(id, notification);
            map.put(id, notification);
        }
    }

    public void cancel(int id)
    {
        this.manager.cancel(id);
        map.remove(id);
    }

    public void updateProgress(int id, int progress)
    {
        // Ids that were never shown or were already cancelled give null here and are ignored.
        Notification notification = map.get(id);
        if (notification != null)
        {
            // The bar's maximum is 100, so progress is expected as a whole percentage.
            notification.contentView.setProgressBar(R.id.pBar, 100, progress, false);
            this.manager.notify(id, notification);
        }
    }
}
