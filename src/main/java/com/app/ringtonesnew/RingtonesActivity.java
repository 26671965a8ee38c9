/*
 * Shows the melody grid and runs a single shared MediaPlayer that plays melodies packed in the app
 * assets. Taps from the grid open a full-screen play dialog or an options dialog, and only one of
 * them is visible at a time, because showDialog hides the grid and each dismiss listener restores
 * it. While the play dialog is open, a posted runnable drives its progress bar and a settings
 * observer mirrors the music volume into it. Permission results and a picked contact come back
 * through onRequestPermissionsResult and onActivityResult, which finish assigning the chosen
 * melody as a contact's ringtone through MediaStore and the contacts provider.
 */
package com.app.ringtonesnew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ringtonesnew.adapters.RingtoneAdapter;
import com.app.ringtonesnew.dialogs.OptionsDialog;
import com.app.ringtonesnew.dialogs.PlayDialog;
import com.app.ringtonesnew.helpers.AdHelper;
import com.app.ringtonesnew.helpers.UIApplication;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the listener for grid clicks, play-dialog controls and native-ad load results, so every
 * UI event ends up in one of these methods.
 */
public class RingtonesActivity extends Activity implements
        RingtoneAdapter.OnRingtoneClickListener,
        PlayDialog.OnItemClickListener,
        AdHelper.AdsListener {

    /**
     * Sentinel for mPlayingPosition; real positions start at 0, so -1 cannot collide with one.
     */
    public static final int NOT_PLAYING = -1;

    GridLayoutManager gridLayoutManager;
    RecyclerView gridView;
    TextView title;
    /**
     * PLAY, STOP and LOCK are icon codes passed to the play dialog's setPlayingIcon; nativeNo is
     * the native-ad count read from resources.
     */
    int PLAY = 1, STOP = 2, LOCK = 3, nativeNo;
    /**
     * playDialogOpen stays true while the play dialog is merely hidden behind the options dialog;
     * clickDelay blocks repeat taps for 500 ms.
     */
    boolean playDialogOpen = false, clickDelay = false;
    Handler mHandler = new Handler();
    /**
     * Posted on mHandler while a melody plays and removed by stopPlayback.
     */
    PlaybackUpdater mProgressUpdater = new PlaybackUpdater();
    RingtoneAdapter ringtoneAdapter;
    /**
     * Both are static, so they outlive one activity instance; onCreate releases any player left by
     * an earlier one.
     */
    public static int mPlayingPosition;
    public static MediaPlayer mMediaPlayer;
    /**
     * Highest grid position that may be played or opened; anything above it counts as locked.
     */
    public int unlocked;
    OptionsDialog od;
    PlayDialog pd;
    AudioManager audioManager = null;
    SettingsContentObserver settingsObserver;
    /**
     * Grid position last opened in a dialog, used to scroll the grid back after a dismiss.
     */
    public int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtones);

        UIApplication.getMelodiesFromAssets(this);

        // The volume keys change the music stream, the same stream setVolume and the observer
        // read.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The stored count minus one becomes the highest unlocked index: a stored 10 gives
        // unlocked = 9, so positions 0 through 9 are playable.
        unlocked = UIApplication.prefs.getInt("Brojac", UIApplication.MELODIES_COUNT - UIApplication.FIRST_LOCKED_INDEX) - 1;

        title = (TextView) findViewById(R.id.appTitle);
        title.setTypeface(UIApplication.getTypeface(this,1));


        // Column count comes from resources, so it can differ by screen configuration.
        gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columns));
        gridView = (RecyclerView) this.findViewById(R.id.ringtoneView);
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(gridLayoutManager);
        nativeNo = getResources().getInteger(R.integer.nativeNo);
        // Results arrive later through nativeLoaded or nativeFailed, because this activity is
        // passed as the AdsListener.
        AdHelper.getInstance(this).initializeNativeAds(nativeNo,this);

        // The adapter gets the same unlocked limit the click handlers check.
        ringtoneAdapter = new RingtoneAdapter(this, nativeNo, this.unlocked);
        gridView.setAdapter(ringtoneAdapter);
        ringtoneAdapter.setOnRingtoneClickListener(this);

        // The player is static and shared. Each create releases the old one and starts from a
        // fresh instance with nothing playing.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        mMediaPlayer = new MediaPlayer();
        mPlayingPosition = NOT_PLAYING;

        // Builds the analytics agent with logging enabled and the key taken from a string
        // resource.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, getString(R.string.flurry));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the ad on every resume, including the first one after onCreate.
        AdHelper.getInstance(this).onReload(AdHelper.ACTION_AD_ONLY);
        // Dismissing the play dialog here runs its dismiss listener, which stops playback and
        // clears playDialogOpen; since the options dialog is still showing, the grid stays hidden
        // until that dialog closes.
        if (od != null && od.isShowing() && pd != null)
            pd.dismiss();
    }

    @Override
    protected void onPause() {
        // Playback never continues once the activity leaves the foreground.
        stopPlayback();
        super.onPause();
    }

    @Override
    protected void onStop() {

        // The static player is released only when the activity is really finishing; on a plain
        // stop it stays for the return.
        if (isFinishing() && mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        AdHelper.getInstance(this).onStop();
        super.onStop();
    }

    /**
     * Sets clickDelay and clears it 500 ms later on the main thread, so taps in that window are
     * ignored.
     */
    public void onClickDelay() {
        clickDelay = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickDelay = false;
            }
        }, 500L);
    }

    /*
     * -------------  CLICK LISTENERS -----------------
     */
    /*
    When user clicks the options icon
     */
    @Override
    public void onOptionsClicked(int position) {
        // A second tap within 500 ms of the last accepted one does nothing.
        if (!clickDelay) {
            onClickDelay();
            // Locked positions only get a toast; no dialog opens.
            if (position > unlocked)
                Toast.makeText(this, getString(R.string.locked), Toast.LENGTH_SHORT).show();
            else {
                // hide() does not fire the play dialog's dismiss listener, so playback, the volume
                // observer and playDialogOpen all stay as they are until the options dialog brings
                // the play dialog back.
                if (pd != null && pd.isShowing())
                    pd.hide();
                this.position = position;
                openOptionsDialog();
            }
        }
    }

    @Override
    public void onPlayClicked(int position) {
        // Once the play dialog is open, a click toggles playback for that position instead of
        // opening another dialog.
        if (!playDialogOpen) {
            if (!clickDelay) {
                onClickDelay();
                AdHelper.getInstance(this).showInterstitalForActionName("onPlayDialog");
                // No play dialog is created while the options dialog is on screen.
                if (od == null || !od.isShowing()) {
                    pd = new PlayDialog(this, position);
                    showDialog(pd);
                    this.position = position;
                    if (AdHelper.nativeAdsLoaded) {
                        // Ads are reused in rotation: with 3 loaded ads, position 7 gets index 7 %
                        // 3 = 1.
                        int nativeIndex = position % AdHelper.getInstance(this).getNativeAds().size();
                        pd.setNativeAd(AdHelper.getInstance(this).getNativeAds().get(nativeIndex));
                    }
                    pd.setOnItemClickListener(this);
                    // Closing the play dialog shows the grid again only if the options dialog is
                    // not covering it, then stops playback and removes the observer that setVolume
                    // registered.
                    pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (od == null || !od.isShowing()) {
                                RingtonesActivity.this.findViewById(R.id.content).setVisibility(View.VISIBLE);
                                gridView.scrollToPosition(RingtonesActivity.this.position);
                            }
                            stopPlayback();
                            getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
                            playDialogOpen = false;
                        }
                    });
                    playDialogOpen = true;
                    // The melody is prepared before setVolume so the dialog already shows title,
                    // duration and navigation state; nothing starts playing until a later click
                    // reaches playMelody.
                    prepareMelody(position);
                    setVolume();
                }
            }
        } else
            playMelody(position);
    }

    public void openOptionsDialog() {
        od = new OptionsDialog(this, position);
        od.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This brings back a play dialog that was hidden when the options opened (a hidden
                // dialog is not isShowing(), but it is still open). Without one, the grid is shown
                // again.
                if (pd != null && playDialogOpen) {
                    pd.show();
                } else
                    RingtonesActivity.this.findViewById(R.id.content).setVisibility(View.VISIBLE);
                gridView.scrollToPosition(RingtonesActivity.this.position);
            }
        });
        showDialog(od);
        // The dialog title is the file name without its extension, so "Bells.mp3" becomes "Bells".
        od.setTitle(UIApplication.arrayOfMelodyNames[position].replace(".mp3", ""));
        if (AdHelper.nativeAdsLoaded) {
            int nativeIndex = position % AdHelper.getInstance(this).getNativeAds().size();
            od.setNativeAd(AdHelper.getInstance(this).getNativeAds().get(nativeIndex));
        }
    }

    @Override
    public void onMelodyChanged(int position, boolean direction) {
        // Switching melodies stops the current one and prepares the new one without starting it;
        // the next play click starts it.
        stopPlayback();
        prepareMelody(position);
        this.position = position;
        AdHelper.getInstance(this).showInterstitalForActionName("onMelodyChanged");
    }

    /*
     * -------------  PLAY MELODY -----------------
     */
    void playMelody(int position) {
        // Locked positions only show a toast.
        if (position <= unlocked) {
            // Clicking the position that is already playing acts as stop.
            if (position == mPlayingPosition) {
                stopPlayback();
                pd.stopPlayAnim();
            } else {
                if (pd.isShowing()) {
                    pd.setPlayingIcon(STOP);
                    pd.setProgressTouchEnabled(true);
                }
                // mPlayingPosition is set before the updater is posted, because the updater runs
                // only while it is not NOT_PLAYING.
                mPlayingPosition = position;
                // prepareMelody resets the player, which is needed because stop() leaves it unable
                // to start again without a new prepare.
                prepareMelody(position);
                mHandler.postDelayed(mProgressUpdater, 10);
                mMediaPlayer.start();
                pd.startPlayAnim();
                // The completion listener is reattached on each start; on completion stopPlayback
                // resets the dialog and the animation stops.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onMelodyComplete();
                        pd.stopPlayAnim();
                    }
                });
            }
        } else
            Toast.makeText(this, getString(R.string.locked), Toast.LENGTH_SHORT).show();
    }

    /*
     * PREPARE MELODY
     */
    public void prepareInfo(int melodyIndex) {
        // Dialog fields are updated only while the dialog is visible; Previous is off at index 0
        // and Next at the last index.
        if (pd.isShowing()) {
            pd.setPreviousEnabled((melodyIndex != 0));
            pd.setNextEnabled((melodyIndex != (UIApplication.MELODIES_COUNT - 1)));
            pd.setTitle(UIApplication.arrayOfMelodyNames[melodyIndex].replace(".mp3", ""));
            pd.setDuration(mMediaPlayer.getDuration());
        }
        // The lock icon is set even when the dialog is hidden.
        if (melodyIndex > this.unlocked) {
            pd.setPlayingIcon(LOCK);
        }
    }

    /*
    MUST be called on play melody
     */
    public void prepareMelody(int melodyIndex) {
        // Indexes past the end of the resource array are ignored and the player is left untouched.
        if (UIApplication.arrayOfMelodyResources.length > melodyIndex) {
            if (mMediaPlayer == null)
                mMediaPlayer = new MediaPlayer();
            // reset() returns the player to its idle state, the only state from which
            // setDataSource is allowed, whatever state the last melody left it in.
            mMediaPlayer.reset();
            try {
                AssetFileDescriptor descriptor = getAssets().openFd(
                        UIApplication.arrayOfMelodyResources[melodyIndex]);
                // The asset is read through its descriptor with offset and length, because assets
                // packed in the APK share one file.
                mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                // prepare() blocks until the player is ready, so getDuration in prepareInfo is
                // valid right after it.
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(false);
                prepareInfo(melodyIndex);
                // The descriptor is closed only after prepare has consumed it.
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A melody that cannot be opened leaves the player stopped and the dialog in its
                // idle state.
                stopPlayback();
            }
        }
    }

    /**
     * Makes the dialog fill the screen with a transparent window background, then hides the grid
     * beneath it.
     */
    public void showDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // INVISIBLE keeps the grid's layout and scroll state, so the dismiss listeners can show it
        // again in place.
        findViewById(R.id.content).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProgressChanged(int value) {
        // Seeking is applied only while a melody is playing; a stray IllegalStateException from
        // the player is only logged.
        if (mPlayingPosition != NOT_PLAYING) {
            try {
                mMediaPlayer.seekTo(value);
            } catch (IllegalStateException e) {
                Log.d("PLAYER Error", e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void onVolumeChanged(int value) {
        // Flag 0 changes the music volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    @Override
    public void nativeLoaded() {
        // The adapter learns of the native ads only on success; the banner is added on both
        // success and failure.
        ringtoneAdapter.setNativeAds();
        AdHelper.getInstance(this).addAdMobBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
    }

    @Override
    public void nativeFailed() {
        AdHelper.getInstance(this).addAdMobBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
    }

    /*
     * Updates the play dialog's progress and time while a melody is playing.
     */
    private class PlaybackUpdater implements Runnable {
        @Override
        public void run() {
            // Stops reposting itself once playback is stopped or the dialog or player is gone.
            if (mPlayingPosition != NOT_PLAYING && pd != null && mMediaPlayer != null) {
                // Progress runs on a 0 to 500 scale: 15000 ms into a 30000 ms melody gives 15000 *
                // 500 / 30000 = 250; a zero duration yields 0 instead of dividing by zero.
                pd.setProgress(mMediaPlayer.getDuration() == 0 ? 0 :
                        mMediaPlayer.getCurrentPosition() * 500 / mMediaPlayer.getDuration());
                pd.setTime(mMediaPlayer.getCurrentPosition());
                // Reposts itself every 10 ms while playing.
                mHandler.postDelayed(this, 10);
            }
        }
    }

    /**
     * Resets the dialog to its idle state only if it is visible, but always clears
     * mPlayingPosition and removes the updater.
     */
    private void stopPlayback() {
        if (pd != null && pd.isShowing()) {
            pd.setProgressTouchEnabled(false);
            pd.setPlayingIcon(PLAY);
            pd.setProgress(0);
            pd.setTime(0);
        }
        mPlayingPosition = NOT_PLAYING;
        // stop() is called only on a playing player; a later playMelody prepares it again through
        // prepareMelody.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.stop();
        if (mHandler != null)
            mHandler.removeCallbacks(mProgressUpdater);
    }

    /**
     * Called when a media file has finished playing.
     */
    private void onMelodyComplete() {
        stopPlayback();
    }

    /**
     * Fills the dialog's volume control from the music stream; any failure while doing so is only
     * printed.
     */
    private void setVolume() {
        try {
            pd.setMaxVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            pd.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Register settings content observer that will be notified when the system settings change,
        // until the play dialog is dismissed
        settingsObserver = new SettingsContentObserver(this.getApplicationContext(), new Handler());
        // Each open of the play dialog registers a new observer; the play dialog's dismiss
        // listener unregisters the current one.
        this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
    }

    /*
     * Sets the volume in the play dialog when the volume buttons are pressed.
     */
    public class SettingsContentObserver extends ContentObserver {
        /**
         * Keeps its own AudioManager taken from the context passed in, separate from the
         * activity's field.
         */
        private AudioManager audioManager;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any change under system settings rereads the music volume and pushes it into the
            // play dialog.
            pd.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Only the first entry of grantResults is checked: 102 is the storage request, 101 the
     * contacts request, and a grant for either retries the ringtone assignment in the options
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (requestCode == 102) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (od != null)
                        od.setRingtone();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // While the system still allows a rationale, the user is asked again, and Yes
                    // repeats the request with the same code 102.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_ringtone));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(RingtonesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        });
                        builder.show();
                    } else {
                        // When no rationale may be shown, the only way forward is the app's
                        // details screen in system settings.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_ringtone_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", RingtonesActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                // Returning from settings lands in onActivityResult with 102,
                                // which checks the storage permission again.
                                startActivityForResult(intent, 102);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        });
                        builder.show();
                    }
                }
            }
            // Same flow as the storage case, but for writing contacts under code 101.
            if (requestCode == 101) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (od != null)
                        od.setRingtone();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_write_contacts));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(RingtonesActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, 101);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_write_contacts_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", RingtonesActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 101);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This branch takes the contact chosen by the user as a URI in data and assigns the
            // options dialog's melody to that contact.
            case 73729:
                if (resultCode == Activity.RESULT_OK) {
                    Cursor cursor = null, mediaCursor = null;
                    try {
                        Uri result = data.getData();
                        String ringtoneName = od.getTitle();
                        // The URI's last segment is stored as raw_contact_id in the contact
                        // update.
                        String contactId = result.getLastPathSegment();

                        String[] PROJECTION = new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER
                        };
                        String SORT_ORDER = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

                        // The first row of this query provides the contact _ID and display name
                        // used below.
                        cursor = RingtonesActivity.this.getContentResolver().query(result, PROJECTION, null, null, SORT_ORDER);
                        cursor.moveToFirst();

                        // The MediaStore row points at a copy named after the melody title in the
                        // app's external files directory.
                        File melodyFile = new File(getExternalFilesDir(null), ringtoneName.concat(".mp3"));
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, melodyFile.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, ringtoneName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                        values.put(MediaStore.MediaColumns.SIZE, melodyFile.length());
                        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);

                        // The content URI used for an insert depends on the path, which decides
                        // between internal and external media.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(melodyFile.getAbsolutePath());
                        ContentResolver contentResolver = getContentResolver();
                        int externalUpdated = 0;
                        int internalUpdated = 0;
                        // A row already titled like the melody is updated in place, external
                        // storage first and then internal; an exception counts as zero rows for
                        // both.
                        try {
                            externalUpdated = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{ringtoneName});
                            internalUpdated = contentResolver.update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values, "TITLE=?", new String[]{ringtoneName});
                        } catch (Exception e) {
                            internalUpdated = 0;
                            externalUpdated = 0;
                        }

                        // When no existing row was updated, a new media row is inserted and its
                        // URI is set as the contact's ringtone directly.
                        if (externalUpdated <= 0 && internalUpdated <= 0) {
                            Uri insertedUri = contentResolver.insert(uri, values);
                            String phoneId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            String phoneName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, phoneId);
                            ContentValues contentValues = new ContentValues();
                            // The contact update writes the column names as raw strings.
                            contentValues.put("raw_contact_id", contactId);
                            contentValues.put("custom_ringtone", insertedUri.toString());
                            int updated = 0;
                            try {
                                updated = getContentResolver().update(contactUri, contentValues, null, null);
                            } catch (Exception e) {

                            }
                            if (updated > 0) {
                                Toast.makeText(RingtonesActivity.this, getString(R.string.successfully_assign_to_1) + " " + ringtoneName + " " + getString(R.string.successfully_assign_to_2) + " " + phoneName, Toast.LENGTH_SHORT).show();
                                // The interstitial appears one second after the success toast.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdHelper.getInstance(RingtonesActivity.this).showInterstitalForActionName("onSet");
                                    }
                                }, 1000);

                            } else
                                Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();
                            // This break leaves the switch; the finally block still closes both
                            // cursors.
                            break;
                        }
                        Uri realUri = null;
                        // When the external update changed exactly one row the external table is
                        // searched, otherwise the internal one if it did.
                        if (externalUpdated == 1) {
                            mediaCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                            realUri = Uri.parse("content://media/external/audio/media");
                        } else if (internalUpdated == 1) {
                            mediaCursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
                            realUri = Uri.parse("content://media/internal/audio/media");
                        }
                        mediaCursor.moveToFirst();
                        Uri newUri = null;
                        // Rows are scanned in order for a case-insensitive title match, and the
                        // first match's _ID forms the ringtone URI.
                        while (!mediaCursor.isAfterLast()) {
                            if (ringtoneName.compareToIgnoreCase(mediaCursor.getString(mediaCursor.getColumnIndex("TITLE"))) == 0) {
                                int currentId = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                newUri = Uri.withAppendedPath(realUri, currentId + "");
                                break;
                            }
                            mediaCursor.moveToNext();
                        }

                        // With a URI found the contact is updated as in the insert branch;
                        // otherwise only the error toast is shown.
                        if (newUri != null) {
                            int updated = 0;
                            String phoneName = "";
                            try {
                                String phoneId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                                phoneName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, phoneId);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("raw_contact_id", contactId);
                                contentValues.put("custom_ringtone", newUri.toString());
                                updated = getContentResolver().update(contactUri, contentValues, null, null);
                            } catch (Exception e) {

                            }
                            if (updated > 0) {
                                Toast.makeText(RingtonesActivity.this, getString(R.string.successfully_assign_to_1) + " " + ringtoneName + " " + getString(R.string.successfully_assign_to_2) + " " + phoneName, Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdHelper.getInstance(RingtonesActivity.this).showInterstitalForActionName("onSet");
                                    }
                                }, 1000);


                            } else
                                Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                            Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Log.d("on onActivityResult: ", e.toString());
                        Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                        if (mediaCursor != null)
                            mediaCursor.close();
                    }
                }
                break;
            case 102:
                // After the settings screen, the assignment is retried only if storage permission
                // is now granted.
                if (ContextCompat.checkSelfPermission(RingtonesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    od.setRingtone();
                }
                break;
            case 103: {
                // Code 103 runs the application's permission check again.
                UIApplication.checkPermissionAndRun(this);
                break;
            }
        }
    }
}
