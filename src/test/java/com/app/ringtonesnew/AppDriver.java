package com.app.ringtonesnew;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Drives the app from its own start, as a person would, for the tests.
 */
final class AppDriver {
    static final int MELODY_MILLIS = 3000;

    private AppDriver() {
    }

    /**
     * Moves the clock in steps, so that each animation frame comes at its time.
     */
    static void idle(long millis) {
        for (long step = 0; step < millis; step += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - step)));
    }

    /**
     * The launcher activity, just created, in its controller.
     */
    static ActivityController<MainActivity> startHomeController() {
        // Frames come only as the tests move the clock, so an animation can't run it ahead.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static MainActivity startHome() {
        return startHomeController().get();
    }

    /**
     * The launcher activity, past its loading overlay.
     */
    static MainActivity launchHome() {
        MainActivity home = startHome();
        idle(9000);
        return home;
    }

    /**
     * The melody grid, opened from the home screen's button, with its ads told.
     */
    static RingtonesActivity openGrid() {
        // The host's media info: every melody lasts MELODY_MILLIS under Robolectric's player.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(MELODY_MILLIS, 0));
        MainActivity home = launchHome();
        home.findViewById(R.id.melodiesButton).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        RingtonesActivity grid = Robolectric.buildActivity(RingtonesActivity.class, next).setup().get();
        idle(100);
        return grid;
    }

    /**
     * The row at an adapter position, scrolled into view.
     */
    static RecyclerView.ViewHolder row(RingtonesActivity grid, int position) {
        RecyclerView view = grid.findViewById(R.id.ringtoneView);
        view.scrollToPosition(position);
        idle(50);
        return view.findViewHolderForAdapterPosition(position);
    }

    /**
     * The host's part, which Robolectric leaves out here: hands a broadcast to each receiver that
     * the manifest declares for it.
     */
    static void broadcast(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(context, intent);
        idle(10);
    }

    static void tap(View view) {
        view.performClick();
        idle(200);
    }
}
