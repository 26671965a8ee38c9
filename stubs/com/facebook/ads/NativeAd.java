package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for the Audience Network native ad, an ad service that is not rebuilt here. With no
 * network a load ends at once, told to the listener later on the main looper; the texts come
 * from the placement id the app gives, and the images are a plain colour.
 */
public class NativeAd {
    private static boolean loadsFail;
    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * For tests only: while set, every load ends in onError.
     */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadsFail)
                    listener.onError(NativeAd.this, "No fill");
                else
                    listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdTitle() {
        return placementId;
    }

    public String getAdBody() {
        return "Ad for " + placementId;
    }

    public String getAdSocialContext() {
        return placementId;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdIcon() {
        return new Image(Color.rgb(255, 193, 7));
    }

    public Image getAdCoverImage() {
        return new Image(Color.rgb(255, 224, 130));
    }

    /**
     * With no network there is nowhere to send a click, so the views stay as they are.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageDrawable(new ColorDrawable(image.color));
    }

    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }
}
