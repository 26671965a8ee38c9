package com.app.ringtonesnew.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.ringtonesnew.R;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * One per app: the start, action and exit interstitials, the banner, and the native ads that the
 * home carousel, the melody grid and the dialogs show. Native ad outcomes reach AdsListener
 * later on the main looper, never from inside initializeNativeAds.
 */
public class AdHelper {

    public static final int EXIT_AD_ONLY = 1;
    public static final int ACTION_AD_ONLY = 2;
    public static boolean nativeAdsLoaded = false;

    private static AdHelper instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private final ArrayList<AdsListener> listeners = new ArrayList<>();
    private int nativeAdsPending;
    private Activity activity;
    private InterstitialAd startInterstitial, actionInterstitial, exitInterstitial;

    public interface AdsListener {
        void nativeLoaded();

        void nativeFailed();
    }

    private AdHelper(Context context) {
        this.context = context;
        nativeAdsLoaded = false;
    }

    /**
     * An activity passed in becomes the one that interstitials are shown on.
     */
    public static AdHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new AdHelper(application);
        if (context instanceof Activity)
            instance.activity = (Activity) context;
        return instance;
    }

    public void loadStartInterstitial() {
        startInterstitial = loadInterstitial(R.string.start_interstitial_id);
    }

    public void showStartInterstitial() {
        show(startInterstitial);
    }

    public void showInterstitalForActionName(String actionName) {
        show(actionInterstitial);
    }

    /**
     * Loads the exit or the action interstitial again unless it is still loaded.
     */
    public void onReload(int which) {
        if (which == EXIT_AD_ONLY && (exitInterstitial == null || !exitInterstitial.isLoaded()))
            exitInterstitial = loadInterstitial(R.string.exit_interstitial_id);
        else if (which == ACTION_AD_ONLY && (actionInterstitial == null || !actionInterstitial.isLoaded()))
            actionInterstitial = loadInterstitial(R.string.action_interstitial_id);
    }

    private InterstitialAd loadInterstitial(int adUnitId) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getString(adUnitId));
        ad.loadAd();
        return ad;
    }

    private void show(InterstitialAd ad) {
        if (ad != null && ad.isLoaded() && activity != null)
            ad.show(activity);
    }

    /**
     * Loads count native ads once. Listeners that come while a load is under way are told when
     * it ends; those that come after it succeeded are told at once, through the main looper.
     */
    public void initializeNativeAds(int count, AdsListener listener) {
        listeners.add(listener);
        if (nativeAdsLoaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tellListeners();
                }
            });
        } else if (nativeAdsPending == 0) {
            nativeAds.clear();
            nativeAdsPending = count;
            for (int i = 0; i < count; i++) {
                NativeAd ad = new NativeAd(context, context.getString(R.string.native_ad_id));
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded(NativeAd ad) {
                        nativeAds.add(ad);
                        nativeAdDone();
                    }

                    @Override
                    public void onError(NativeAd ad, String error) {
                        nativeAdDone();
                    }
                });
                ad.loadAd();
            }
        }
    }

    private void nativeAdDone() {
        if (--nativeAdsPending == 0) {
            nativeAdsLoaded = !nativeAds.isEmpty();
            tellListeners();
        }
    }

    private void tellListeners() {
        ArrayList<AdsListener> told = new ArrayList<>(listeners);
        listeners.clear();
        for (AdsListener listener : told) {
            if (nativeAdsLoaded)
                listener.nativeLoaded();
            else
                listener.nativeFailed();
        }
    }

    public ArrayList<NativeAd> getNativeAds() {
        return nativeAds;
    }

    public void addAdMobBanner(RelativeLayout holder) {
        AdView banner = new AdView(holder.getContext());
        banner.setAdUnitId(context.getString(R.string.banner_ad_id));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.addView(banner, params);
    }

    /**
     * Lets go of a screen that is going away, so that no interstitial is shown on it.
     */
    public void onStop() {
        if (activity != null && activity.isFinishing())
            activity = null;
    }
}
