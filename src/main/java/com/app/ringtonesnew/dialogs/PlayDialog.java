/*
 * Shows a player dialog for one track, with play/stop, previous and next, a seek bar, a volume bar
 * with a mute toggle, an options button and an optional ad panel. It plays nothing itself: user
 * actions go out through OnItemClickListener, and the owner pushes state back with setters such as
 * setDuration, setProgress, setTime, setVolume and setPlayingIcon. position is the current item
 * index, moved by previous/next and passed to the listener. Setters that touch views need onCreate
 * to have run, and the listener must be set before the user interacts, because callbacks are
 * invoked without null checks.
 */
package com.app.ringtonesnew.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class PlayDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    int position;
    RelativeLayout dialog;
    ImageView play, previous, next, speaker, options;
    SeekBar progressBar, volumeBar;
    TextView time, duration, titleSlide;
    Handler slideTitleHandler, titleRestartHandler;
    TextView title;
    /**
     * millis is the last duration in milliseconds, used to turn seek-bar progress into a time.
     * volume is the level saved before muting, which toggleVolume restores.
     */
    int millis, seconds, volume;
    OnItemClickListener onItemClickListener;
    //network ad
    RelativeLayout nativeLayout;
    RelativeLayout mustRView;
    TextView nativeTitle;
    ImageView nativeCover;
    TextView nativeButton;
    //

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @SuppressWarnings("unused")
    public PlayDialog(Activity a, int pos) {
        super(a);

        activity = a;
        position = pos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.play_dialog);
        // While the dialog has focus, hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getWindow().getAttributes().dimAmount = 0.0f;

        dialog = (RelativeLayout) findViewById(R.id.play_dialog);
        nativeLayout = (RelativeLayout) findViewById(R.id.native_dialog);

        title = (TextView) findViewById(R.id.playTitle);
        titleSlide = (TextView) findViewById(R.id.slideTitle);
        play = (ImageView) findViewById(R.id.playButton);
        previous = (ImageView) findViewById(R.id.previous);
        next = (ImageView) findViewById(R.id.next);
        speaker = (ImageView) findViewById(R.id.speaker);
        options = (ImageView) findViewById(R.id.optionsButton);
        progressBar = (SeekBar) findViewById(R.id.progress);
        time = (TextView) findViewById(R.id.currentTime);
        duration = (TextView) findViewById(R.id.totalTime);
        volumeBar = (SeekBar) findViewById(R.id.volumeBar);

        Typeface tf = UIApplication.getTypeface(activity, 2);

        title.setTypeface(tf);
        titleSlide.setTypeface(tf);
        time.setTypeface(tf);
        duration.setTypeface(tf);

        slideTitleHandler = new Handler();
        titleRestartHandler = new Handler();

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress is treated as parts of 500 of the duration, for example 30000 ms at
                // progress 250 gives 30000*250/500 = 15000 ms. The product is an int, so it
                // overflows once millis*progress exceeds Integer.MAX_VALUE.
                if (fromUser)
                    onItemClickListener.onProgressChanged(millis * progress / 500);
            }
        });

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // The icon follows every change, including setVolume calls, but only user drags
                // reach the listener.
                setVolumeIcon(progress);

                if (fromUser)
                    onItemClickListener.onVolumeChanged(progress);
            }
        });

        play.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        speaker.setOnClickListener(this);
        options.setOnClickListener(this);

        // Seeking stays off until the owner calls setProgressTouchEnabled(true).
        progressBar.setEnabled(false);
    }

    public void setTitle(String name) {
        title.setText(name);
        titleSlide.setText(name);
    }

    /**
     * 1 shows play with the options button at full opacity, 2 shows stop and leaves opacity as it
     * is, 3 shows a lock and dims options to 0.7; any other value changes nothing.
     */
    public void setPlayingIcon(int playing) {
        switch (playing) {
            case 1:
                play.setImageResource(R.drawable.play);
                options.setAlpha(1.0f);
                break;
            case 2:
                play.setImageResource(R.drawable.stop);
                break;
            case 3:
                play.setImageResource(R.drawable.lock);
                options.setAlpha(0.7f);
                break;
        }
    }

    /**
     * Progress only moves forward, except that 0 resets it. For example, with the bar at 120, a
     * value of 100 is ignored, while 130 and 0 are applied.
     */
    public void setProgress(int value) {
        if (value > progressBar.getProgress() || value == 0)
            progressBar.setProgress(value);
    }

    public void setTime(int millis) {
        // Rounds half up to whole seconds, for example 1499 ms shows "1 sec" and 1500 ms shows "2
        // sec".
        int sec = (int) Math.floor(millis / 1000f + 0.5f);
        String second = String.valueOf(sec) + " sec";
        time.setText(second);
    }

    public void setDuration(int millis) {
        // The stored duration is what the seek-bar listener scales progress against, so it must be
        // set before seeking is useful.
        this.millis = millis;
        seconds = (int) Math.floor(millis / 1000f + 0.5f);
        String second = String.valueOf(seconds) + " sec";
        duration.setText(second);
    }

    public void setPreviousEnabled(boolean enabled) {
        // A disabled button gets no clicks, and half opacity shows that state.
        previous.setEnabled(enabled);
        if (enabled)
            previous.setAlpha(1.0f);
        else
            previous.setAlpha(0.5f);
    }

    public void setNextEnabled(boolean enabled) {
        next.setEnabled(enabled);
        if (enabled)
            next.setAlpha(1.0f);
        else
            next.setAlpha(0.5f);

    }

    /**
     * The icon thresholds in setVolumeIcon are absolute levels, so the icon does not scale with
     * this maximum.
     */
    public void setMaxVolume(int value) {
        volumeBar.setMax(value);
    }

    private void setVolumeIcon(int value) {
        // Levels map to icons as 0 mute, 1 to 4 low, 5 to 9 medium, and 10 or more high.
        if (value == 0) {
            speaker.setImageResource(R.drawable.mute);
        } else if (value < 5) {
            speaker.setImageResource(R.drawable.low_volume);
        } else if (value < 10) {
            speaker.setImageResource(R.drawable.medium_volume);
        } else {
            speaker.setImageResource(R.drawable.high_volume);
        }
    }

    public void setVolume(int value) {
        // A programmatic change calls the bar listener with fromUser false, so only the icon
        // updates; callers that need the listener told must call it themselves, as toggleVolume
        // does.
        volumeBar.setProgress(value);
    }

    public void setProgressTouchEnabled(boolean enabled) {
        progressBar.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton:
                // Play, options and the volume callbacks pass the current position; previous and
                // next report it only after the title slide-out ends.
                onItemClickListener.onPlayClicked(position);
                break;
            case R.id.previous:
                previous.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_effect));
                slideTitleAnim(false, R.anim.slide_right, R.anim.slide_from_left);
                break;
            case R.id.next:
                next.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_effect));
                slideTitleAnim(true, R.anim.slide_left, R.anim.slide_from_right);
                break;
            case R.id.optionsButton:
                onItemClickListener.onOptionsClicked(position);
                break;
            case R.id.speaker:
                toggleVolume();
                break;
        }
    }

    /**
     * Next always increments position with no upper bound; previous decrements it only while it is
     * above 0, so it never goes negative.
     */
    private void slideTitleAnim(final boolean direction, int slideOutAnim, final int slideInAnim) {
        if (direction) {
            position++;
        } else if (position > 0) {
            position--;
        }

        // Cancels any running title marquee first so it cannot overlap the slide.
        stopPlayAnim();

        final Animation slide = AnimationUtils.loadAnimation(activity, slideOutAnim);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener learns the new position and direction only once the old title has
                // slid out, then the new title slides in.
                onItemClickListener.onMelodyChanged(position, direction);
                title.startAnimation(AnimationUtils.loadAnimation(activity, slideInAnim));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        title.startAnimation(slide);
    }

    public void startPlayAnim() {

        // Clearing first removes pending runnables, so repeated calls do not stack delayed steps.
        stopPlayAnim();

        final Animation slide1 = AnimationUtils.loadAnimation(activity, R.anim.slide_play_start);
        final Animation slide2 = AnimationUtils.loadAnimation(activity, R.anim.slide_play_1);
        final Animation slide3 = AnimationUtils.loadAnimation(activity, R.anim.slide_play_1);

        title.startAnimation(slide1);

        // Timeline: the title slides at 0 ms, the second title appears and slides at 500 ms, and
        // the first title slides again at 3500 ms.
        slideTitleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleSlide.setVisibility(View.VISIBLE);
                titleSlide.startAnimation(slide2);

            }
        }, 500);

        titleRestartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                title.startAnimation(slide3);
            }
        }, 3500);
    }

    public void stopPlayAnim() {
        // Passing null removes every pending runnable and message on both handlers, which stops
        // the delayed steps posted by startPlayAnim.
        slideTitleHandler.removeCallbacksAndMessages(null);
        titleRestartHandler.removeCallbacksAndMessages(null);
        title.clearAnimation();
        titleSlide.clearAnimation();
        titleSlide.setVisibility(View.INVISIBLE);
    }

    public void toggleVolume() {
        // A level above 0 is saved and the bar muted; at 0 the saved level is restored. If the bar
        // was never above 0, the saved level is still 0 and nothing changes.
        int vol = volumeBar.getProgress();

        if (vol > 0) {
            volume = vol;
            setVolume(0);
            onItemClickListener.onVolumeChanged(0);
        } else {
            setVolume(volume);
            onItemClickListener.onVolumeChanged(volume);
        }
    }

    /**
     * Same steps as in OptionsDialog: views come from the layout set in onCreate, so it must be
     * called after creation, and each call replaces the AdChoices view.
     */
    public void setNativeAd(NativeAd nAd) {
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

        View adChoicesView = new AdChoicesView(activity, nAd, true);
        if (adChoicesView != null) {
            mustRView.removeAllViews();
            mustRView.addView(adChoicesView);
        }

        nativeLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.space).setVisibility(View.VISIBLE);
    }

    /**
     * onProgressChanged receives a time in milliseconds and onVolumeChanged a volume-bar level.
     * The others receive the dialog position.
     */
    public interface OnItemClickListener {
        void onPlayClicked(int pos);

        void onProgressChanged(int millis);

        void onVolumeChanged(int level);

        void onOptionsClicked(int pos);

        /**
         * direction is true for next and false for previous.
         */
        void onMelodyChanged(int pos, boolean direction);
    }

}
