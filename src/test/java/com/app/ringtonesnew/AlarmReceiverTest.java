/*
 * Checks the reminder path: the alarm that the home screen arms, the notification the reminder
 * posts, the "Brojac" count in the shared preferences, and whether a next alarm is armed.
 * AppDriver.broadcast delivers each broadcast by calling onReceive on every receiver that the
 * manifest declares for the intent. The tests read and preset that count through
 * UIApplication.prefs and UIApplication.editor.
 */
package com.app.ringtonesnew;

import static com.app.ringtonesnew.AppDriver.broadcast;
import static com.app.ringtonesnew.AppDriver.launchHome;
import static com.app.ringtonesnew.AppDriver.openGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.app.ringtonesnew.helpers.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadows expose the alarms and notifications that the app code sets, so the tests can
     * read them back.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Setting the package keeps the broadcast to this app's own receivers.
     */
    private void send(String action) throws Exception {
        broadcast(new Intent(action).setPackage(app.getPackageName()));
    }

    @Test
    public void reminderNotifiesAndUnlocksOneMoreMelody() throws Exception {
        launchHome();
        // Replays the intent saved in the armed alarm's PendingIntent, as if the alarm had gone
        // off.
        broadcast(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notif_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notif_text), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // With 10 melodies, first is 10 - 3 = 7. After one reminder the test expects the count to
        // be 8 and the grid to show 7 unlocked rows.
        int first = UIApplication.MELODIES_COUNT - UIApplication.FIRST_LOCKED_INDEX;
        assertEquals(first + 1, UIApplication.prefs.getInt("Brojac", 0));
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertEquals(first, openGrid().unlocked);
    }

    @Test
    public void lastReminderSchedulesNoOtherAndThenNoneCome() throws Exception {
        // Presetting the count one below MELODIES_COUNT makes this reminder the last one: the
        // count reaches MELODIES_COUNT and no alarm is left.
        UIApplication.editor.putInt("Brojac", UIApplication.MELODIES_COUNT - 1).commit();
        send(app.getPackageName());
        assertEquals(1, notifications.size());
        assertEquals(UIApplication.MELODIES_COUNT, UIApplication.prefs.getInt("Brojac", 0));
        assertNull(alarms.peekNextScheduledAlarm());

        // Clears the notifications so that the next size check counts only what the second
        // broadcast posts.
        manager.cancelAll();
        send(app.getPackageName());
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootArmsTheReminderWhileMelodiesAreLocked() throws Exception {
        // While the count is below MELODIES_COUNT, boot arms a broadcast alarm whose action is the
        // package name, the same action that send uses above.
        send(Intent.ACTION_BOOT_COMPLETED);
        PendingIntent armed = alarms.getNextScheduledAlarm().operation;
        assertTrue(shadowOf(armed).isBroadcast());
        assertEquals(app.getPackageName(), shadowOf(armed).getSavedIntent().getAction());

        // Once the count reaches MELODIES_COUNT, boot arms nothing.
        UIApplication.editor.putInt("Brojac", UIApplication.MELODIES_COUNT).commit();
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
