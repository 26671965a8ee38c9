/*
 * Shows four choices that make the track named by the dialog title the default ringtone,
 * notification or alarm sound, or start picking a contact for it. Every click goes through
 * setRingtoneFromExternalStorage. It stores the chosen type and copies "<title>.mp3" through
 * UIApplication. It then updates a MediaStore audio row with that title, or inserts a new one, and
 * hands the row's URI to RingtoneManager. The contact choice may first ask for WRITE_CONTACTS and
 * otherwise opens the system contact picker, leaving the result to the activity. setTitle must be
 * called after onCreate has run, since the title view is only looked up there.
 */
package com.app.ringtonesnew.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.AdHelper;
import com.app.ringtonesnew.helpers.UIApplication;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OptionsDialog extends Dialog implements View.OnClickListener{

    /**
     * Last requested RingtoneType value, kept so setRingtone can replay it; starts at 0, the
     * RINGTONE value.
     */
    @SuppressWarnings("unused")
    int currentRingtoneType = 0;
    String ringtoneNameWithExtension;
    private TextView ringtoneText, contactText, alarmText, notificationText, title;
    //network ad
    RelativeLayout nativeLayout;
    RelativeLayout mustRView;
    TextView nativeTitle;
    ImageView nativeCover;
    TextView nativeButton;
    //

    LinearLayout ringtone, contact, alarm, notification;

    private Activity activity;

    private int position;

    @SuppressWarnings("unused")
    public OptionsDialog(Activity a, int pos) {
        super(a);

        activity=a;
        position=pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.options_dialog);

        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        getWindow().getAttributes().dimAmount = 0.0f;

        ringtone= (LinearLayout) findViewById(R.id.ringtone);
        contact= (LinearLayout) findViewById(R.id.contact);
        alarm= (LinearLayout) findViewById(R.id.alarm);
        notification= (LinearLayout) findViewById(R.id.notification);
        title= (TextView) findViewById(R.id.title_settings);
        ringtoneText= (TextView) findViewById(R.id.set_ringtone);
        contactText= (TextView) findViewById(R.id.set_contact);
        alarmText= (TextView) findViewById(R.id.set_alarm);
        notificationText= (TextView) findViewById(R.id.set_notification);

        // All five labels share the typeface UIApplication returns for index 2.
        Typeface tf= UIApplication.getTypeface(activity, 2);

        title.setTypeface(tf);
        ringtoneText.setTypeface(tf);
        contactText.setTypeface(tf);
        alarmText.setTypeface(tf);
        notificationText.setTypeface(tf);

        ringtone.setOnClickListener(this);
        contact.setOnClickListener(this);
        alarm.setOnClickListener(this);
        notification.setOnClickListener(this);

    }

    public void setTitle(String name)
    {
        title.setText(name);
    }

    public String getTitle()
    {
        return (String) title.getText();
    }

    @Override
    public void onClick(View v) {

        // Each of the four rows maps to one RingtoneType value; any other id does nothing.
        switch (v.getId())
        {
            case R.id.ringtone:
                setRingtoneFromExternalStorage(RingtoneType.RINGTONE.getValue());
                break;
            case R.id.notification:
                setRingtoneFromExternalStorage(RingtoneType.NOTIFICATION.getValue());
                break;
            case R.id.alarm:
               setRingtoneFromExternalStorage(RingtoneType.ALARM.getValue());
                break;
            case R.id.contact:
                setRingtoneFromExternalStorage(RingtoneType.CONTACT.getValue());
                break;
            default:
                break;
        }
    }

    // Repeats the last requested action, e.g. after a permission was granted
    public void setRingtone(){
        setRingtoneFromExternalStorage(currentRingtoneType);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void setRingtoneFromExternalStorage(int ringtoneType){
        // Stored before any check, so a later setRingtone call after a permission grant repeats
        // this same choice.
        currentRingtoneType = ringtoneType;
        // When checkPermissionAndRun returns false, the method does nothing more on this call.
        if (UIApplication.checkPermissionAndRun(activity)) {
            try {
                // Copies "<title>.mp3". If the copy fails, an error is shown and nothing is set.
                UIApplication.doCopy(activity, title.getText().toString().concat(".mp3"));
            } catch (IOException e) {
                // A failed copy ends the call here, before any MediaStore write, contact request
                // or interstitial.
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                return;
            }

            // For CONTACT without WRITE_CONTACTS, this call only asks for the permission with
            // request code 101. The answer arrives in the activity's onRequestPermissionsResult,
            // and nothing is set now.
            if(currentRingtoneType == RingtoneType.CONTACT.getValue() && ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS}, 101);
            else {
                String message = "";
                String ringtoneTitle = title.getText().toString();
                // Values 0 to 2 are RINGTONE, NOTIFICATION and ALARM and share the MediaStore
                // path; 3 is CONTACT.
                if (ringtoneType >= 0 && ringtoneType <= 2) {
                    File sdCard = activity.getExternalFilesDir(null);
                    // The file is looked up in the app's external files directory, for example
                    // "Bell" gives <externalFilesDir>/Bell.mp3, the same name that was copied
                    // above.
                    File source = new File(sdCard, title.getText().toString().concat(".mp3"));

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, source.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, ringtoneTitle);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                    // File.length() returns 0 for a missing file, so SIZE is then stored as 0.
                    values.put(MediaStore.MediaColumns.SIZE, source.length());
                    values.put(MediaStore.Audio.Media.ARTIST, activity.getString(R.string.app_name));

                    // TYPE_RINGTONE stays the default; message is set only in the three branches
                    // below and stays empty otherwise.
                    int type = RingtoneManager.TYPE_RINGTONE;
                    if (ringtoneType == RingtoneType.RINGTONE.getValue()) {
                        type = RingtoneManager.TYPE_RINGTONE;
                        message = "'" + ringtoneTitle + "' " + activity.getString(R.string.successfully_set_ringtone);
                    } else if (ringtoneType == RingtoneType.NOTIFICATION.getValue()) {
                        type = RingtoneManager.TYPE_NOTIFICATION;
                        message = "'" + ringtoneTitle + "' " + activity.getString(R.string.successfully_set_notification);
                    } else if (ringtoneType == RingtoneType.ALARM.getValue()) {
                        type = RingtoneManager.TYPE_ALARM;
                        message = "'" + ringtoneTitle + "' " + activity.getString(R.string.successfully_set_alarm);
                    }
                    // All three flags are set to true whichever type was chosen, so the entry is
                    // listed as a ringtone, a notification and an alarm sound.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);

                    // Picks the internal or the external audio table based on the file's path; it
                    // is used only by the first insert attempt below.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(source.getAbsolutePath());

                    // Update an existing entry with this title first
                    Uri newUri = null;
                    ContentResolver contentResolver = activity.getContentResolver();
                    // Update counts decide the path: any count above 0 leads to a lookup of the
                    // existing row, and both at 0 lead to an insert.
                    int internalUpdated = 0, externalUpdated = 0;
                    try {
                        // Rows whose TITLE equals the title exactly get the new values in both
                        // tables; each call returns how many rows changed.
                        internalUpdated = contentResolver.update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{ringtoneTitle});
                        externalUpdated = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{ringtoneTitle});
                    } catch (Exception ignored) {
                        // Any failure during either update is treated as "no rows updated", so the
                        // code falls through to inserting.
                        internalUpdated = 0;
                        externalUpdated = 0;
                    }

                    if (externalUpdated > 0 || internalUpdated > 0) {
                        Cursor cursor = null;
                        Uri contentUri = null;
                        Uri base = null;
                        try {
                            // A table is chosen only when its count is exactly 1, and the external
                            // table is checked first.
                            if (externalUpdated == 1) {
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                // Queries every row of the chosen table with no selection; the
                                // loop below filters by title.
                                cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
                                assert cursor != null;
                                base = Uri.parse("content://media/external/audio/media");
                            } else if (internalUpdated == 1) {
                                contentUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                                cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
                                assert cursor != null;
                                base = Uri.parse("content://media/internal/audio/media");
                            }
                            cursor.moveToFirst();
                            int queriedID;
                            boolean stringTitlesIdentical;
                            newUri = null;
                            // Stops at the first row whose title matches, ignoring case, so a
                            // later duplicate is never used.
                            while (!cursor.isAfterLast()) {
                                stringTitlesIdentical = (ringtoneTitle.compareToIgnoreCase(cursor.getString(cursor.getColumnIndex("TITLE"))) == 0);
                                if (stringTitlesIdentical) {
                                    queriedID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                    newUri = Uri.withAppendedPath(base, "" + queriedID);
                                    break;
                                }
                                cursor.moveToNext();
                            }
                            if (newUri != null) {
                                // Sets the matched row as the system default for the chosen type.
                                // Any exception from here or from the query loop is caught below
                                // and shown as the error toast.
                                RingtoneManager.setActualDefaultRingtoneUri(activity, type, newUri);
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                //check with current session
                                if (type == RingtoneManager.TYPE_RINGTONE && FlurryAgent.isSessionActive()) {
                                    // Logged only for the ringtone type, with the track title as
                                    // the event name, and only while a Flurry session is open.
                                    FlurryAgent.logEvent(ringtoneTitle);
                                }
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Throwable e) {
                            // Catches Throwable, so assertion errors and runtime exceptions from
                            // the lookup both end in the same error toast.
                            Log.d("RINGTONES", "catch exception");
                            Toast.makeText(activity, activity.getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                        } finally {
                            // The cursor is closed on success and on every failure path.
                            if (cursor != null)
                                cursor.close();
                        }
                    } else {

                        // No existing row matched, so a new row is inserted. The path-based table
                        // is tried first, then the internal table, then the external one, until an
                        // insert returns a URI.
                        newUri = contentResolver.insert(uri, values);

                        if (newUri == null)
                            newUri = contentResolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
                        if (newUri == null)
                            newUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                        // A null URI from all three inserts means nothing could be set, and only
                        // the error toast is shown.
                        if (newUri != null) {
                            try {
                                RingtoneManager.setActualDefaultRingtoneUri(activity, type, newUri);
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            } catch (Throwable e) {
                                Log.d("RINGTONES", "catch exception");
                                Toast.makeText(activity, activity.getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs after every ringtone, notification or alarm attempt, whether it
                    // succeeded or showed an error, but not for the contact choice.
                    AdHelper.getInstance(activity).showInterstitalForActionName("onSet");
                } else if (ringtoneType == RingtoneType.CONTACT.getValue()) {
                    // Opens the system contact picker. Its result goes to the activity's
                    // onActivityResult under request code 73729, so that code must match there.
                    Intent contactIntent = new Intent(Intent.ACTION_PICK);
                    contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    activity.startActivityForResult(contactIntent, 73729);
                }
            }
        }
    }

    /**
     * Fills the ad panel from the layout set in onCreate, so it must be called after the dialog is
     * created. Title, cover and call-to-action are registered as the ad's clickable views, and the
     * panel and its spacer are then made visible.
     */
    public void setNativeAd(NativeAd nAd)
    {
        nativeLayout = (RelativeLayout) findViewById(R.id.native_dialog);
        mustRView = (RelativeLayout) findViewById(R.id.mustView);
        nativeTitle = (TextView) findViewById(R.id.nativeTitle);
        nativeCover = (ImageView) findViewById(R.id.nativeCover);
        nativeButton = (TextView) findViewById(R.id.nativeButton);

        nativeTitle.setText(nAd.getAdTitle());
        nativeButton.setText(nAd.getAdCallToAction());

        NativeAd.Image adCover = nAd.getAdCoverImage();
        NativeAd.downloadAndDisplayImage(adCover, nativeCover);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeTitle);
        clickableViews.add(nativeCover);
        clickableViews.add(nativeButton);
        nAd.registerViewForInteraction(nativeLayout, clickableViews);

        // Any previous AdChoices view in mustView is removed before the new one is added, so
        // repeated calls keep only one.
        View adChoicesView = new AdChoicesView(activity, nAd, true);
        if (adChoicesView != null) {
            mustRView.removeAllViews();
            mustRView.addView(adChoicesView);
        }

        nativeLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.space).setVisibility(View.VISIBLE);
    }

    /**
     * Values must match the 0 to 2 / 3 ranges in setRingtoneFromExternalStorage.
     */
    public enum RingtoneType {
        RINGTONE(0), NOTIFICATION(1), ALARM(2), CONTACT(3);

        private final int ringtoneType;

        RingtoneType(int ringtoneType) {
            this.ringtoneType = ringtoneType;
        }

        public int getValue() {
            return this.ringtoneType;
        }
    }
}
