/*
 * Drives the home screen through AppDriver: the loading overlay, the start interstitial, the
 * native-ad carousel and banner, arming the reminder on the first launch, the rate, share and
 * more-apps buttons, and the back-button exit dialog. NativeAd.setLoadsFail decides whether native
 * ad loads fail, and every test ends with it set back to false. Preferences are read straight from
 * the "ringtonesnew" file that UIApplication opens, so the values the app writes are visible here.
 */
package com.app.ringtonesnew;

import static com.app.ringtonesnew.AppDriver.idle;
import static com.app.ringtonesnew.AppDriver.launchHome;
import static com.app.ringtonesnew.AppDriver.startHome;
import static com.app.ringtonesnew.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ringtonesnew.adapters.NativeAdsAdapter;
import com.app.ringtonesnew.alarm.AlarmService;
import com.app.ringtonesnew.dialogs.ExitDialog;
import com.app.ringtonesnew.helpers.AdHelper;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The flag is static and one test sets it to true, so the reset keeps that test from changing
     * later ones.
     */
    @After
    public void loadsSucceedAgain() {
        NativeAd.setLoadsFail(false);
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("ringtonesnew", Context.MODE_PRIVATE);
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void launcherShowsHomeScreenPastTheOverlay() {
        MainActivity home = launchHome();
        // After launchHome's nine seconds, the overlay has to be gone.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.loading).getVisibility());
        assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.appTitle)).getText().toString());
        assertEquals("Rate", ((TextView) home.findViewById(R.id.rateText)).getText().toString());
        assertEquals("More apps", ((TextView) home.findViewById(R.id.moreAppsText)).getText().toString());
        assertNotNull(home.findViewById(R.id.note).getAnimation());
        home.findViewById(R.id.melodiesButton).performClick();
        assertEquals(RingtonesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startAdsFillTheCarouselThatScrollsUntilTouched() {
        MainActivity home = launchHome();
        // The newest dialog is the start interstitial, shown once the overlay passes.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        assertEquals(View.VISIBLE, home.mRecyclerView.getVisibility());
        NativeAdsAdapter adapter = (NativeAdsAdapter) home.mRecyclerView.getAdapter();
        // The carousel holds nativeNo ads, and its first row shows the first loaded ad's title.
        assertEquals(home.getResources().getInteger(R.integer.nativeNo), adapter.getItemCount());
        TextView firstTitle = home.mRecyclerView.getChildAt(0).findViewById(R.id.txtNativeAdTitle);
        assertEquals(AdHelper.getInstance(home).getNativeAds().get(0).getAdTitle(), firstTitle.getText().toString());
        RelativeLayout holder = home.findViewById(R.id.rlAdViewHolder);
        assertTrue(holder.getChildAt(0) instanceof AdView);

        int scrollTime = home.getResources().getInteger(R.integer.nativeScrollTime);
        int position = home.mRecyclerView.getCurrentPosition();
        idle(scrollTime);
        // One nativeScrollTime moves the carousel on by one and wraps around: with 5 ads, position
        // 4 goes to 0.
        assertEquals((position + 1) % adapter.getItemCount(), home.mRecyclerView.getCurrentPosition());
        position = home.mRecyclerView.getCurrentPosition();
        long now = SystemClock.uptimeMillis();
        // A down and an up touch stop the loop: the handler is cleared to null, and three more
        // intervals leave the position unchanged.
        home.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        home.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(home.animateLoopHandler);
        idle(3 * scrollTime);
        assertEquals(position, home.mRecyclerView.getCurrentPosition());
    }

    @Test
    public void leavingTheHomeScreenEndsTheCarouselLoop() {
        ActivityController<MainActivity> controller = AppDriver.startHomeController();
        idle(9000);
        MainActivity home = controller.get();
        // The loop is scheduled while the screen is up, and taking the activity through pause,
        // stop and destroy removes it.
        assertTrue(home.animateLoopHandler.hasCallbacks(home.animateCallback));
        controller.pause().stop().destroy();
        assertFalse(home.animateLoopHandler.hasCallbacks(home.animateCallback));
    }

    @Test
    public void failedNativeAdsStillGiveTheBanner() {
        // When every native load fails, nativeAdsLoaded stays false because no ad arrived. The
        // carousel then gets no adapter and its progress view is hidden, but the banner is still
        // added.
        NativeAd.setLoadsFail(true);
        MainActivity home = launchHome();
        assertNull(home.mRecyclerView.getAdapter());
        assertFalse(AdHelper.nativeAdsLoaded);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.nativeProgress).getVisibility());
        assertTrue(((RelativeLayout) home.findViewById(R.id.rlAdViewHolder)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void onlyTheFirstLaunchSchedulesTheReminder() {
        Context app = RuntimeEnvironment.getApplication();
        // The first launch arms the alarm, sets "PrviPut" to false and "versionCode" to 1. After
        // stopAlarm, a second launch arms nothing.
        launchHome();
        assertNotNull(alarms(app).peekNextScheduledAlarm());
        assertFalse(settings(app).getBoolean("PrviPut", true));
        assertEquals(1, settings(app).getInt("versionCode", 0));

        new AlarmService(app).stopAlarm();
        launchHome();
        assertNull(alarms(app).peekNextScheduledAlarm());
    }

    @Test
    public void rateOpensTheStoreThenTheWebThenTellsTheError() {
        MainActivity home = launchHome();
        // The first tap opens the store's market link and sets "rateCounter" to 100.
        tap(home.findViewById(R.id.rateLayout));
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), shadowOf(home).getNextStartedActivity().getData());
        assertEquals(100, settings(home).getInt("rateCounter", 0));

        // With checkActivities on, starting an intent that nothing resolves throws. The market
        // link now fails, so registering a browser for the web link makes the next tap fall back
        // to that link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + home.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        tap(home.findViewById(R.id.rateLayout));
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());

        // With the browser removed, neither link resolves: the tap shows rating_error and
        // "rateCounter" ends at 1.
        shadowOf(home.getPackageManager()).removeResolveInfosForIntent(web, browser.activityInfo.packageName);
        tap(home.findViewById(R.id.rateLayout));
        assertEquals(home.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, settings(home).getInt("rateCounter", 0));
    }

    @Test
    public void shareOffersTheStoreLinkAndRestsASecond() {
        MainActivity home = launchHome();
        // The chooser wraps an ACTION_SEND with the store link. The share button stays disabled
        // for one second, then comes back.
        tap(home.findViewById(R.id.shareLayout));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(home.shareLayout.isEnabled());
        idle(1000);
        assertTrue(home.shareLayout.isEnabled());
    }

    @Test
    public void moreAppsSearchesThePublisherOrTellsTheError() {
        MainActivity home = launchHome();
        tap(home.findViewById(R.id.moreAppsLayout));
        assertEquals(Uri.parse("market://search?q=pub:" + home.getString(R.string.moreAppsChannel)), shadowOf(home).getNextStartedActivity().getData());

        // Once no handler resolves the market search, the tap shows gp_error instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(home.findViewById(R.id.moreAppsLayout));
        assertEquals(home.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity home = launchHome();
        // Back opens an ExitDialog. No only closes it, while yes finishes the activity.
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ExitDialog && ask.isShowing());
        tap(ask.findViewById(R.id.exitNo));
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.exitYes));
        assertTrue(home.isFinishing());
    }

    @Test
    public void backBeforeTheFadeKeepsTheStartAdsAway() {
        // Back comes before any idling, so it is pressed while the overlay is still up. After no
        // and nine seconds, the newest dialog is still the exit dialog, so no interstitial was
        // shown, the carousel has no adapter and the overlay is hidden.
        MainActivity home = startHome();
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        tap(ask.findViewById(R.id.exitNo));
        idle(9000);
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertNull(home.mRecyclerView.getAdapter());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.loading).getVisibility());
    }
}
