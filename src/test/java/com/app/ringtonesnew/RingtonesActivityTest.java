/*
 * Drives the ringtone grid under Robolectric through the AppDriver helpers: openGrid starts the
 * activity, row fetches the view holder at an adapter position, tap clicks a view, and idle lets
 * queued work and time pass. Each test opens a fresh grid and works through its rows, the play
 * dialog held in grid.pd and the options dialog in grid.od. Playback state is read from the
 * activity's static mMediaPlayer and mPlayingPosition, so what one tap leaves behind is what the
 * next assertion sees.
 */
package com.app.ringtonesnew;

import static com.app.ringtonesnew.AppDriver.idle;
import static com.app.ringtonesnew.AppDriver.openGrid;
import static com.app.ringtonesnew.AppDriver.row;
import static com.app.ringtonesnew.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.ringtonesnew.dialogs.PlayDialog;
import com.app.ringtonesnew.helpers.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingtonesActivityTest {

    @Test
    public void gridShowsMelodiesLocksAndAdRows() {
        RingtonesActivity grid = openGrid();
        RecyclerView view = grid.findViewById(R.id.ringtoneView);
        // Twelve adapter positions, with positions 5 and 10 of view type 1, the type whose row
        // (checked at 10 below) carries the native ad title; adapter positions therefore do not
        // match melody indexes past the first ad row.
        assertEquals(12, view.getAdapter().getItemCount());
        assertEquals(1, view.getAdapter().getItemViewType(5));
        assertEquals(1, view.getAdapter().getItemViewType(10));
        RecyclerView.ViewHolder first = row(grid, 0);
        assertEquals("Alarm Beeps", ((TextView) first.itemView.findViewById(R.id.itemTitle)).getText().toString());
        assertTrue(((TextView) first.itemView.findViewById(R.id.size)).getText().toString().endsWith(" KB"));
        RecyclerView.ViewHolder locked = row(grid, 11);
        assertEquals("Two Tone", ((TextView) locked.itemView.findViewById(R.id.itemTitle)).getText().toString());
        // The locked row is told apart only by its listen icon, compared by the resource id the
        // drawable was built from.
        assertEquals(R.drawable.lock, shadowOf(((ImageView) locked.itemView.findViewById(R.id.listen)).getDrawable()).getCreatedFromResId());
        TextView adTitle = row(grid, 10).itemView.findViewById(R.id.nativeTitl);
        // NativeAd returns its placement id as the ad title, so the row shows exactly the id
        // string the app passed in.
        assertEquals(grid.getString(R.string.native_ad_id), adTitle.getText().toString());
    }

    @Test
    public void playingAMelodyMovesProgressAndStopsOnPlayOrAtItsEnd() {
        RingtonesActivity grid = openGrid();
        tap(row(grid, 1).itemView.findViewById(R.id.container));
        assertTrue(grid.pd.isShowing());
        assertEquals("Bright Morning", ((TextView) grid.pd.findViewById(R.id.playTitle)).getText().toString());
        // Total time is shown in whole seconds; the melody used here runs three seconds, which the
        // idle spans below rely on.
        assertEquals("3 sec", ((TextView) grid.pd.findViewById(R.id.totalTime)).getText().toString());
        assertEquals(View.VISIBLE, grid.pd.findViewById(R.id.native_dialog).getVisibility());
        // Play toggles, so two taps leave the player as the dialog opened it, stopped; the third
        // tap starts it.
        tap(grid.pd.findViewById(R.id.playButton));
        tap(grid.pd.findViewById(R.id.playButton));
        assertFalse(RingtonesActivity.mMediaPlayer.isPlaying());
        tap(grid.pd.findViewById(R.id.playButton));
        assertTrue(RingtonesActivity.mMediaPlayer.isPlaying());
        idle(1500);
        assertTrue(((SeekBar) grid.pd.findViewById(R.id.progress)).getProgress() > 0);
        // 1500 + 2000 ms runs past the three-second end, so completion must stop the player and
        // reset the playing position.
        idle(2000);
        assertFalse(RingtonesActivity.mMediaPlayer.isPlaying());
        assertEquals(RingtonesActivity.NOT_PLAYING, RingtonesActivity.mPlayingPosition);
    }

    @Test
    public void eachPlayDialogWatchesTheVolumeOnlyWhileOpen() {
        RingtonesActivity grid = openGrid();
        ShadowContentResolver resolver = shadowOf(grid.getApplicationContext().getContentResolver());
        // Each open must register exactly one settings observer, so the second pass only holds if
        // dismissing the first dialog removed its observer; idle(500) lets the dismissal finish
        // first.
        for (int open = 0; open < 2; open++) {
            tap(row(grid, 0).itemView.findViewById(R.id.listen));
            assertEquals(1, resolver.getContentObservers(Settings.System.CONTENT_URI).size());
            grid.pd.dismiss();
            idle(500);
        }
        assertTrue(resolver.getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void lockedMelodyGivesLockAndToast() {
        RingtonesActivity grid = openGrid();
        tap(row(grid, 11).itemView.findViewById(R.id.listen));
        tap(grid.pd.findViewById(R.id.playButton));
        assertFalse(RingtonesActivity.mMediaPlayer.isPlaying());
        assertEquals(grid.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
        // The locked tap leaves unlocked at the number of melodies after the first locked index:
        // with, say, 10 melodies and first locked index 8 that is 1.
        assertEquals(UIApplication.MELODIES_COUNT - UIApplication.FIRST_LOCKED_INDEX - 1, grid.unlocked);
    }

    /**
     * setProgress alone reports fromUser as false, so the listener is called again with true, as a
     * real drag would, and idle lets any posted work run.
     */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle(10);
    }

    @Test
    public void playerControlsSeekSetVolumeMuteStepAndOpenOptions() {
        RingtonesActivity grid = openGrid();
        tap(row(grid, 0).itemView.findViewById(R.id.listen));
        PlayDialog pd = grid.pd;
        // On the first melody there is nothing before it, so Previous starts disabled.
        assertFalse(pd.findViewById(R.id.previous).isEnabled());
        tap(pd.findViewById(R.id.playButton));

        SeekBar progress = pd.findViewById(R.id.progress);
        drag(progress, 250);
        // Dragging to 250 must seek the player to at least half of MELODY_MILLIS.
        assertTrue(RingtonesActivity.mMediaPlayer.getCurrentPosition() >= AppDriver.MELODY_MILLIS / 2);

        AudioManager audio = (AudioManager) grid.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = pd.findViewById(R.id.volumeBar);
        drag(volume, 3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(pd.findViewById(R.id.speaker));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.mute, shadowOf(((ImageView) pd.findViewById(R.id.speaker)).getDrawable()).getCreatedFromResId());
        // Unmuting returns to 3, so the level from before the mute is kept, not a default.
        tap(pd.findViewById(R.id.speaker));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A volume key changes the stream; the settings observer moves the bar.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // This is the change a real volume key would send; the dialog's observer must read the
        // stream back and move the bar to 5.
        grid.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle(10);
        assertEquals(5, volume.getProgress());

        // Next loads adapter row 1 into the open dialog, enables Previous and stops playback.
        tap(pd.findViewById(R.id.next));
        idle(300);
        assertEquals("Bright Morning", ((TextView) pd.findViewById(R.id.playTitle)).getText().toString());
        assertTrue(pd.findViewById(R.id.previous).isEnabled());
        assertEquals(RingtonesActivity.NOT_PLAYING, RingtonesActivity.mPlayingPosition);
        tap(pd.findViewById(R.id.previous));
        idle(300);
        assertEquals("Alarm Beeps", ((TextView) pd.findViewById(R.id.playTitle)).getText().toString());

        // Options swaps dialogs: the play dialog hides while od is shown and comes back once od is
        // dismissed.
        tap(pd.findViewById(R.id.optionsButton));
        idle(500);
        assertTrue(grid.od.isShowing());
        assertFalse(pd.isShowing());
        grid.od.dismiss();
        idle(10);
        assertTrue(pd.isShowing());
    }
}
