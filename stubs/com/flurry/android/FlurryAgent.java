package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which can't be had here: build() starts the session and
 * logEvent writes the event to the log instead of sending it.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean sessionActive;

    private FlurryAgent() {
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            sessionActive = true;
            if (logEnabled)
                Log.i(TAG, "session started for " + context.getPackageName() + " with key " + apiKey);
        }
    }
}
