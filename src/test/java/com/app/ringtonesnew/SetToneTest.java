/*
 * Checks the options dialog that sets the first melody as ringtone, notification sound, alarm or
 * contact ringtone, together with the permission prompts around each choice. FakeProvider is
 * registered under the media and contacts authorities so that the rows the app inserts or updates
 * can be counted and read. The request codes the app is held to are 101 for contacts, 102 for
 * storage, 103 for the write-settings screen and 73729 for the contact picker. Permissions are
 * granted on the application before openGrid, and again mid-test to model a user granting them
 * later.
 */
package com.app.ringtonesnew;

import static com.app.ringtonesnew.AppDriver.openGrid;
import static com.app.ringtonesnew.AppDriver.row;
import static com.app.ringtonesnew.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SetToneTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CONTACTS = Manifest.permission.WRITE_CONTACTS;

    /**
     * Grants only the permissions passed, so calling it with none leaves storage and contacts
     * ungranted; it also checks that the options dialog shows its native ad block.
     */
    private static RingtonesActivity optionsOfFirstMelody(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        RingtonesActivity grid = openGrid();
        tap(row(grid, 0).itemView.findViewById(R.id.options));
        assertTrue(grid.od.isShowing());
        assertEquals(View.VISIBLE, grid.od.findViewById(R.id.native_dialog).getVisibility());
        return grid;
    }

    /**
     * Returns null when no default of that type has been set, which the refusal tests rely on to
     * prove nothing was written.
     */
    private static String defaultTone(Context context, int type) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        return uri == null ? null : uri.toString();
    }

    @Test
    public void optionsSetRingtoneNotificationAndAlarm() {
        // The media provider must be registered before the tap so the app's insert lands where
        // rows can be counted.
        FakeProvider media = Robolectric.setupContentProvider(FakeProvider.class, "media");
        RingtonesActivity grid = optionsOfFirstMelody(STORAGE);

        tap(grid.od.findViewById(R.id.ringtone));
        // Setting a tone first copies the melody to the app's external files directory as
        // "<title>.mp3".
        assertTrue(new File(grid.getExternalFilesDir(null), "Alarm Beeps.mp3").length() > 0);
        assertEquals(1, media.rows.size());
        String inserted = defaultTone(grid, RingtoneManager.TYPE_RINGTONE);
        // On an empty provider the first inserted row gets id 1, so the default ringtone points at
        // .../audio/media/1.
        assertTrue(inserted.endsWith("/audio/media/1"));
        assertEquals("'Alarm Beeps' " + grid.getString(R.string.successfully_set_ringtone), ShadowToast.getTextOfLatestToast());
        // Another dialog has been shown since od opened.
        assertNotSame(grid.od, ShadowDialog.getLatestDialog());

        // The row stands now, so these update it and find it by its title.
        tap(grid.od.findViewById(R.id.notification));
        assertEquals(inserted, defaultTone(grid, RingtoneManager.TYPE_NOTIFICATION));
        tap(grid.od.findViewById(R.id.alarm));
        assertEquals(inserted, defaultTone(grid, RingtoneManager.TYPE_ALARM));
        assertEquals("'Alarm Beeps' " + grid.getString(R.string.successfully_set_alarm), ShadowToast.getTextOfLatestToast());
        // Still one row: notification and alarm reused the row made for the ringtone instead of
        // inserting again.
        assertEquals(1, media.rows.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void optionsDialogShowsEveryChoiceWhole() {
        RingtonesActivity grid = optionsOfFirstMelody();
        for (int id : new int[]{R.id.set_ringtone, R.id.set_notification, R.id.set_alarm, R.id.set_contact, R.id.nativeButton}) {
            TextView choice = grid.od.findViewById(id);
            assertEquals(choice.getText().toString(), 1, choice.getLineCount());
        }
    }

    @Test
    public void lockedMelodyOpensNoOptions() {
        RingtonesActivity grid = openGrid();
        tap(row(grid, 11).itemView.findViewById(R.id.options));
        // A locked melody never creates the options dialog; a toast is the only response.
        assertNull(grid.od);
        assertEquals(grid.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingStoragePermissionIsAskedAndRefusalExplained() {
        Robolectric.setupContentProvider(FakeProvider.class, "media");
        RingtonesActivity grid = optionsOfFirstMelody();
        ShadowActivity shadow = shadowOf(grid);
        tap(grid.od.findViewById(R.id.ringtone));
        // With storage not granted, the choice becomes a request under code 102 and nothing is set
        // yet.
        assertEquals(102, shadow.getLastRequestedPermission().requestCode);
        assertNull(defaultTone(grid, RingtoneManager.TYPE_RINGTONE));

        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // When the system still allows a rationale, the denial shows an explanation that can ask
        // again.
        grid.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(grid.getString(R.string.permission_storage_ringtone), shadowOf(rationale).getMessage());

        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // With no rationale allowed, as after a permanent refusal, the dialog instead offers to
        // open the app's details settings.
        grid.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(grid.getString(R.string.permission_storage_ringtone_settings), shadowOf(settings).getMessage());
        tap(settings.getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());

        // Back from the settings with the permission given, the choice is carried out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The result code is ignored: on return the activity checks the permission again and, now
        // granted, carries out the pending ringtone choice.
        shadow.receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertTrue(defaultTone(grid, RingtoneManager.TYPE_RINGTONE).endsWith("/audio/media/1"));
    }

    @Test
    public void refusedWriteSettingsOpensItsScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The write-settings app op is set to refused, so setting the alarm has to send the user
        // to the write-settings screen first.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        RingtonesActivity grid = optionsOfFirstMelody(STORAGE);
        tap(grid.od.findViewById(R.id.alarm));
        ShadowActivity.IntentForResult opened = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened.intent.getAction());
        assertEquals(103, opened.requestCode);
        // Nothing is written while that screen is open; the alarm default stays unset.
        assertNull(defaultTone(grid, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void contactGetsTheMelody() {
        Robolectric.setupContentProvider(FakeProvider.class, "media");
        FakeProvider contacts = Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
        ContentValues ana = new ContentValues();
        ana.put(ContactsContract.Contacts.DISPLAY_NAME, "Ana");
        ana.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
        // A contact row with a phone number is added so the picked uri resolves to a name and to a
        // row the app can update.
        Uri picked = contacts.add(ContactsContract.Contacts.CONTENT_URI, ana);

        RingtonesActivity grid = optionsOfFirstMelody(STORAGE);
        tap(grid.od.findViewById(R.id.contact));
        // Storage is granted but contacts are not, so the contact choice asks under 101.
        assertEquals(101, shadowOf(grid).getLastRequestedPermission().requestCode);
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(CONTACTS, true);
        grid.onRequestPermissionsResult(101, new String[]{CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(grid.getString(R.string.permission_write_contacts), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        // Once granted, the flow goes on to the contact picker without a second tap.
        grid.onRequestPermissionsResult(101, new String[]{CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(73729, picker.requestCode);

        // The picked contact's name comes from the provider row, giving "Ana" in the toast and the
        // custom_ringtone set to a media uri on that same row.
        shadowOf(grid).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(grid.getString(R.string.successfully_assign_to_1) + " Alarm Beeps "
                + grid.getString(R.string.successfully_assign_to_2) + " Ana", ShadowToast.getTextOfLatestToast());
        assertTrue(contacts.rows.get(0).getAsString("custom_ringtone").contains("/audio/media/"));
    }
}
