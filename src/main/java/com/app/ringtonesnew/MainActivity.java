/*
 * Runs the home screen: a loading overlay, then a start interstitial and an auto-scrolling
 * carousel of native ads, plus rate, share and more-apps buttons. onCreate requests the
 * interstitial and calls initLoading, whose delayed fade shows the interstitial and requests
 * native ads with this activity as listener. AdHelper then calls nativeLoaded or nativeFailed;
 * nativeLoaded builds the carousel through nativeAdsSetup and starts the self-reposting scroll
 * loop in animateNative, which a touch or onDestroy stops. backClicked is shared between
 * onBackPressed and the fade listener, and SharedPreferences keep a first-run flag and a rate
 * counter.
 */
package com.app.ringtonesnew;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ringtonesnew.adapters.NativeAdsAdapter;
import com.app.ringtonesnew.alarm.AlarmService;
import com.app.ringtonesnew.dialogs.ExitDialog;
import com.app.ringtonesnew.helpers.AdHelper;
import com.app.ringtonesnew.helpers.UIApplication;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;

public class MainActivity extends Activity implements AdHelper.AdsListener, View.OnClickListener {


    /**
     * Assigned at the end of initLoading, so it is null until onCreate has run that method.
     */
    LoopRecyclerViewPager mRecyclerView;
    /**
     * Editor taken from settings in onCreate; onCreate and the rate branch of onClick write
     * through it.
     */
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * Reset in onCreate and set by onBackPressed; checked when the loading fade starts so no
     * interstitial or native ad request follows a back press made during the delay.
     */
    boolean backClicked = false;

    /**
     * Shows the overlay over the still hidden carousel and schedules the fade that triggers the
     * first ads.
     */
    private void initLoading() {
        findViewById(R.id.native_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        // The empty listener makes the overlay clickable, so it consumes taps instead of letting
        // them reach the buttons beneath it.
        findViewById(R.id.loading).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );
        // Fade waits 4000 ms and lasts 4000 ms, so the overlay is fully transparent about 8
        // seconds after onCreate.
        findViewById(R.id.loading).animate()
                .alpha(0f)
                .setDuration(4000)
                .setStartDelay(4000)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (!backClicked) {
                            AdHelper.getInstance(MainActivity.this).showStartInterstitial();
                            // This activity is passed as AdHelper.AdsListener, so the result comes
                            // back through nativeLoaded or nativeFailed.
                            AdHelper.getInstance(MainActivity.this).initializeNativeAds(getResources().getInteger(R.integer.nativeNo), MainActivity.this);
                        }

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha 0 alone still leaves the view catching touches; INVISIBLE removes
                        // it from touch handling.
                        findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });


        mRecyclerView = (LoopRecyclerViewPager) findViewById(R.id.native_view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        backClicked = false;

        // Loading is requested here, before the overlay delay; showStartInterstitial is only
        // called later, when the fade starts.
        AdHelper.getInstance(this).loadStartInterstitial();
        initLoading();
        settings = getSharedPreferences("ringtonesnew", Context.MODE_PRIVATE);
        editor = settings.edit();
        // Fixed at 1 and stored as versionCode once the alarm has been scheduled.
        int loadedMelodies = 1;
        boolean isFirstTime = settings.getBoolean("PrviPut", true);
        // Schedule the alarm on first run or when a newer version unlocks further melodies
        if ((isFirstTime)||(!isFirstTime)&&settings.getInt("versionCode", 1) < loadedMelodies && UIApplication.FIRST_LOCKED_INDEX<=UIApplication.MELODIES_COUNT-1) {
            // && binds tighter than ||, so a first run alone is enough. Later runs need a stored
            // versionCode below loadedMelodies: with the default 1 and loadedMelodies 1, 1 < 1 is
            // false, so the alarm is not scheduled again.
            AlarmService alarm = new AlarmService(this);
            alarm.startAlarm();
            // Storing the code and clearing PrviPut keeps the next launch from scheduling the
            // alarm again.
            editor.putInt("versionCode", loadedMelodies);
            editor.putBoolean("PrviPut", false);
            editor.apply();
        }

        Typeface titleTypeface = UIApplication.getTypeface(this, 1);
        Typeface typeface = UIApplication.getTypeface(this, 2);

        title = (TextView) findViewById(R.id.appTitle);
        rateText = (TextView) findViewById(R.id.rateText);
        shareText = (TextView) findViewById(R.id.shareText);
        moreText = (TextView) findViewById(R.id.moreAppsText);

        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        // All three layouts share onClick, which tells them apart by view id.
        findViewById(R.id.rateLayout).setOnClickListener(this);
        findViewById(R.id.shareLayout).setOnClickListener(this);
        findViewById(R.id.moreAppsLayout).setOnClickListener(this);

        title.setTypeface(titleTypeface);
        rateText.setTypeface(typeface);
        shareText.setTypeface(typeface);
        moreText.setTypeface(typeface);

        // Only the exact resource text "YES" switches on the patterned background.
        if (getString(R.string.bg_pattern).equals("YES"))
            findViewById(R.id.activity_main).setBackgroundResource(R.drawable.pattern_bg);

    }


    /**
     * The View parameter is unused; it gives the signature an XML onClick handler needs.
     */
    public void startRingtoneActivity(View v) {
        Intent intent = new Intent(this, RingtonesActivity.class);
        startActivity(intent);

    }

    /**
     * super is not called, so back does not finish the activity; it only opens ExitDialog and
     * stops the pending start ads.
     */
    @Override
    public void onBackPressed() {
        backClicked = true;
        ExitDialog ed = new ExitDialog(this);

        // Transparent window background lets only the dialog's own layout show.
        ed.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ed.setOnDismissListener(
                new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface d) {
                    }
                });

        ed.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.note).startAnimation(AnimationUtils.loadAnimation(this, R.anim.icon_animate));

        // Runs on every return to this screen, including the first start.
        AdHelper.getInstance(this).onReload(AdHelper.EXIT_AD_ONLY);

    }

    /**
     * The first call configures the pager, attaches an adapter of the loaded ads and fades it in;
     * later calls only replace the adapter. Both paths then call animateNative, which does nothing
     * while a loop is already running.
     */
    private void nativeAdsSetup() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() == null) {
            LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setTriggerOffset(0.1f);
            mRecyclerView.setFlingFactor(0.1f);
            mRecyclerView.setLayoutManager(layout);
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, AdHelper.getInstance(this).getNativeAds()));
            mRecyclerView.setSinglePageFling(false);
            // Any touch stops auto-scroll; returning false still lets the pager handle the
            // gesture. Clearing the handler lets a later animateNative call start a new loop.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (animateLoopHandler != null) {
                        animateLoopHandler.removeCallbacks(animateCallback);
                    }
                    animateLoopHandler = null;
                    return false;
                }
            });
            findViewById(R.id.nativeProgress).setVisibility(View.INVISIBLE);
            findViewById(R.id.native_view).animate().alpha(1f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    findViewById(R.id.nativeProgress).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    findViewById(R.id.native_view).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();

        } else {
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, AdHelper.getInstance(this).getNativeAds()));
        }
        // nativeScrollTime gives the milliseconds each item stays shown before the next scroll.
        animateNative(getResources().getInteger(R.integer.nativeScrollTime));

    }

    /**
     * Non-null only while an auto-scroll loop is scheduled; the touch listener and animateNative
     * rely on that.
     */
    Handler animateLoopHandler;
    Runnable animateCallback;

    /**
     * Posts one runnable that scrolls to the next item and reposts itself after the same delay.
     * The index wraps: with 3 items at position 2, (2 + 1) % 3 = 0 returns to the first.
     */
    public void animateNative(final long scrollItemTimeInMillisec) {
        if (animateLoopHandler == null) {
            animateCallback = new Runnable() {
                public void run() {
                    mRecyclerView.smoothScrollToPosition((mRecyclerView.getCurrentPosition() + 1) % mRecyclerView.getAdapter().getItemCount());
                    animateLoopHandler.postDelayed(this, scrollItemTimeInMillisec);
                }
            };
            animateLoopHandler = new Handler();
            animateLoopHandler.postDelayed(animateCallback, scrollItemTimeInMillisec);
        }
    }

    @Override
    protected void onDestroy() {
        // The carousel loop reposts itself, so it is removed here or it outlives the screen.
        if (animateLoopHandler != null)
            animateLoopHandler.removeCallbacks(animateCallback);
        super.onDestroy();
    }

    /**
     * Called by AdHelper once native ads are ready; the banner is added into rlAdViewHolder in
     * either outcome.
     */
    @Override
    public void nativeLoaded() {
        nativeAdsSetup();
        AdHelper.getInstance(this).addAdMobBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
        findViewById(R.id.nativeProgress).setVisibility(View.INVISIBLE);

    }

    /**
     * The carousel is not set up here, so native_view keeps the INVISIBLE state set in
     * initLoading.
     */
    @Override
    public void nativeFailed() {
        AdHelper.getInstance(this).addAdMobBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
        findViewById(R.id.nativeProgress).setVisibility(View.INVISIBLE);

    }

    /**
     * Looked up in onCreate; shareLayout is also toggled by the share branch of onClick.
     */
    TextView title, rateText, shareText, moreText;
    RelativeLayout shareLayout;

    /**
     * Each branch plays click_effect on its icon, then starts an external activity with a fallback
     * or an error toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreAppsLayout:
                findViewById(R.id.moreApps).startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_effect));

                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                moreAppsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The market: link is tried first; on any exception the web store search is used,
                // and a toast appears only if both fail.
                moreAppsIntent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.moreAppsChannel)));

                try {
                    startActivity(moreAppsIntent);
                } catch (Exception e) {
                    try {
                        moreAppsIntent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.moreAppsChannel)));
                        startActivity(moreAppsIntent);
                    } catch (Exception er) {
                        Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rateLayout:

                findViewById(R.id.rate).startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_effect));
                try {
                    // Only ActivityNotFoundException leads to the web fallback here. rateCounter
                    // becomes 100 when either page opens and 1 when both fail, written with
                    // commit.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
                    editor.putInt("rateCounter", 100);
                    editor.commit();
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                        startActivity(intent);
                        editor.putInt("rateCounter", 100);
                        editor.commit();
                    } catch (Exception exc) {
                        Toast.makeText(getApplicationContext(), getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
                        editor.putInt("rateCounter", 1);
                        editor.commit();
                    }
                }
                break;
            case R.id.shareLayout:
                findViewById(R.id.share).startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_effect));
                // Disabling the button for 1000 ms ignores repeat taps while the chooser opens.
                shareLayout.setEnabled(false);
                shareLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        shareLayout.setEnabled(true);
                    }
                }, 1000);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                share.setType("text/plain");
                // The shared text is the store page URL built from this package name.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + this.getPackageName());
                try {
                    startActivity(Intent.createChooser(share, getString(R.string.share)));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
