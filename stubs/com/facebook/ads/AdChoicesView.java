package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Audience Network AdChoices badge: a small plain label.
 */
public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
