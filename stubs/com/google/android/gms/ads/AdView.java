package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the AdMob banner, an ad service that is not rebuilt here: a plain coloured strip
 * that names its ad unit.
 */
public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 236, 179));
        setTextColor(Color.rgb(33, 33, 33));
        setPadding(16, 16, 16, 16);
    }

    public void setAdUnitId(String adUnitId) {
        setText(adUnitId);
    }
}
