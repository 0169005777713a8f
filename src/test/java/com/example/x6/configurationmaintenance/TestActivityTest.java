/*
 * Builds TestActivity and follows the notification it posts under id 100, checking its ticker text
 * and polling until the progress bar in its custom content view reaches 100.
 */
package com.example.x6.configurationmaintenance;

import static com.example.x6.configurationmaintenance.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: the notification demo fills its progress bar. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private int progress(Notification notification) {
        // Inflates the notification's RemoteViews into a throwaway parent and casts the returned
        // root to ProgressBar, so the layout's root must be the bar.
        ProgressBar bar = (ProgressBar) notification.contentView.apply(app, new FrameLayout(app));
        return bar.getProgress();
    }

    @Test
    public void notificationProgressFillsTo100() throws Exception {
        Robolectric.buildActivity(TestActivity.class).setup();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals(app.getString(R.string.app_update, app.getString(R.string.app_name)), notification.tickerText.toString());
        // Fetches the notification again on each poll, because an update posted under the same id
        // may be a new Notification object.
        await(() -> progress(shadowOf(manager).getNotification(100)) == 100, 15);
    }
}
