/*
 * Shows a list of Facebook Audience Network native ads in a RecyclerView, one row per ad, each row
 * inflated from the native_main layout. The holder looks up a row's views once, when the row is
 * created. Each bind then fills those views from the ad at that position, loads the ad's icon,
 * registers the clickable views with the ad and inserts a fresh AdChoices view. The ad list is
 * held by reference, so a caller that changes it must notify the adapter itself.
 */
package com.app.ringtonesnew.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsAdapter extends RecyclerView.Adapter<NativeAdsAdapter.NativeAdItemHolder> implements View.OnClickListener{

    ArrayList<NativeAd> nativeAds;
    Activity activity;

    /**
     * The list is stored as given, not copied, and its order decides the row order.
     */
    public NativeAdsAdapter(Activity activity , ArrayList<NativeAd> nativeAds)
    {
        this.nativeAds=nativeAds;
        this.activity=activity;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public NativeAdsAdapter.NativeAdItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent so layout params resolve, but with attach false, because RecyclerView
        // adds the row itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.native_main, parent, false);
        return new NativeAdsAdapter.NativeAdItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NativeAdsAdapter.NativeAdItemHolder holder, int position) {
        holder.txtNativeAdTitle.setText(nativeAds.get(position).getAdTitle());
        holder.txtNativeAdButtonTitle.setText(nativeAds.get(position).getAdCallToAction());
        holder.socialContext.setText(nativeAds.get(position).getAdSocialContext());
        holder.adBody.setText(nativeAds.get(position).getAdBody());
        NativeAd.Image icon = nativeAds.get(position).getAdIcon();
        // Loads the ad's icon image into the row's ImageView through the SDK helper.
        NativeAd.downloadAndDisplayImage(icon,holder.nativeIcon);
        // Only the title, the call-to-action text and the icon react to taps; the body and
        // social-context text are shown but not registered.
        List<View> clickableViews=new ArrayList<>();
        clickableViews.add(holder.txtNativeAdTitle);
        clickableViews.add(holder.txtNativeAdButtonTitle);
        clickableViews.add(holder.nativeIcon);
        // Registers the image holder layout as the ad's view so the SDK can track impressions and
        // route taps on the listed views to the ad.
        nativeAds.get(position).registerViewForInteraction(holder.rlNativeAdImageHolder,clickableViews);
        View adChoicesView = new AdChoicesView(activity, nativeAds.get(position), true);
        if (adChoicesView != null) {
            // Rows are recycled, so the old AdChoices view is removed first; without this a reused
            // row would show one badge for every past bind.
            holder.rlMustViewHolder.removeAllViews();
            holder.rlMustViewHolder.addView(adChoicesView);
        }
    }

    @Override
    public int getItemCount() {
        // One row per ad, with no other row types.
        return nativeAds.size();
    }

    /**
     * Caches the view lookups once per inflated row so that binds avoid repeated findViewById
     * calls.
     */
    class NativeAdItemHolder extends RecyclerView.ViewHolder
    {
        ImageView nativeIcon;
        TextView txtNativeAdButtonTitle,txtNativeAdSponsored,socialContext,adBody,txtNativeAdTitle;
        RelativeLayout rlNativeAdImageHolder,rlMustViewHolder,llNativeItemRoot;
        public NativeAdItemHolder(View v)
        {
            super(v);
            nativeIcon=(ImageView) v.findViewById(R.id.nativeIcon);
            txtNativeAdButtonTitle=(TextView) v.findViewById(R.id.nativeAdButtonTitle);
            txtNativeAdSponsored=(TextView) v.findViewById(R.id.sponsorLabel);
            socialContext=(TextView) v.findViewById(R.id.socialContent);
            adBody=(TextView) v.findViewById(R.id.adBody);
            txtNativeAdTitle=(TextView) v.findViewById(R.id.txtNativeAdTitle);
            rlNativeAdImageHolder=(RelativeLayout) v.findViewById(R.id.rlNativeAdImageHolder);
            rlMustViewHolder=(RelativeLayout) v.findViewById(R.id.rlMustViewHolder);
            llNativeItemRoot=(RelativeLayout) v.findViewById(R.id.llNativeItemRoot);
        }
    }
}
