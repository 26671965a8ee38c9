/*
 * Builds the ringtone list and, once ads are turned on, mixes ringtone rows with Facebook native
 * ad rows. Ringtone titles and sizes come from parallel arrays in UIApplication, and before
 * setNativeAds runs each adapter position maps straight to a title index. setNativeAds loads the
 * ads, grows the item count and sets the flag that makes getItemViewType mark every nativeSkip-th
 * position from nativeStart on as an ad row. getPosition turns the remaining positions back into
 * title indices. After a short animation, taps go to the OnRingtoneClickListener with the title
 * index, and rows past the unlocked index show a lock icon.
 */
package com.app.ringtonesnew.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.AdHelper;
import com.app.ringtonesnew.helpers.UIApplication;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ItemHolder> {

    private Activity activity;
    private Typeface typeface;
    private OnRingtoneClickListener onRingtoneClickListener;

    private LayoutInflater mInflater;
    private ArrayList<NativeAd> listOfNativeAds;

    private String[] titles;
    private int padding;
    /**
     * Number of adapter rows; it starts as the title count and grows once, by the number of ad
     * rows, in setNativeAds.
     */
    private int size;
    /**
     * Highest title index shown as playable; higher indices get the lock icon.
     */
    private int unlocked;
    private boolean nativeAds = false;

    /**
     * How many ads the ad rows rotate through; setNativeAds caps it to the number of ads loaded.
     */
    private int nativeNo;
    /**
     * nativeStart and nativeSkip are read from resources in setNativeAds and stay zero until then.
     */
    private int nativeStart;
    private int nativeSkip;

    /**
     * Common base type so one adapter can hold both row kinds; onBindViewHolder casts to the
     * subtype by view type.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    class RingtoneHolder extends ItemHolder {
        LinearLayout container;
        TextView title, size;
        ImageView listen, options;

        public RingtoneHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            title = (TextView) itemView.findViewById(R.id.itemTitle);
            size = (TextView) itemView.findViewById(R.id.size);
            listen = (ImageView) itemView.findViewById(R.id.listen);
            options = (ImageView) itemView.findViewById(R.id.options);
        }
    }

    class NativeHolder extends ItemHolder {
        LinearLayout container;
        RelativeLayout mustView;
        MediaView cover;
        TextView title;
        TextView button;

        public NativeHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.native_layout);
            mustView = (RelativeLayout) itemView.findViewById(R.id.mustView);
            cover = (MediaView) itemView.findViewById(R.id.nativeCovr);
            title = (TextView) itemView.findViewById(R.id.nativeTitl);
            button = (TextView) itemView.findViewById(R.id.nativeBtn);
        }
    }

    /**
     * Both callbacks receive the title index of the tapped row, not the adapter position, so ad
     * rows never shift which ringtone is meant.
     */
    public interface OnRingtoneClickListener {

        void onPlayClicked(int position);

        void onOptionsClicked(int position);
    }

    /**
     * nativeNo is the most ads the caller wants rotated; unlocked is the last title index shown as
     * playable.
     */
    public RingtoneAdapter(Activity activity, int nativeNo , int unlocked) {

        this.activity = activity;
        titles = UIApplication.arrayOfMelodyNames;
        size = titles.length;
        typeface = UIApplication.getTypeface(activity, 2);
        padding = (int) UIApplication.PADDING;

        this.unlocked = unlocked;
        this.nativeNo = nativeNo;

        mInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // The nativeAds check comes before the modulo, so while ads are off the expression
        // short-circuits and nativeSkip, still zero, is never divided by. Example with nativeStart
        // 4 and nativeSkip 4: positions 4, 8 and 12 are ad rows (type 1) and the rest are ringtone
        // rows (type 0).
        return (position >= nativeStart && nativeAds && (position % nativeSkip == 0)) ? 1 : 0;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // getItemViewType only returns 0 or 1, so the switch covers every type in use.
        ItemHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new RingtoneHolder(mInflater.inflate(R.layout.ringtone_item, parent, false));
                break;
            case 1:
                holder = new NativeHolder(mInflater.inflate(R.layout.native_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        // Both row kinds get the same fixed size from UIApplication.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIApplication.ITEM_WIDTH, UIApplication.ITEM_HEIGHT);
        if(holder.getItemViewType() == 0) {
            // Converts the adapter position to a title index, which also indexes
            // arrayOfRingtoneSize and is the value the listener receives.
            final int pos = getPosition(position);
            final RingtoneHolder ringtoneHolder = (RingtoneHolder) holder;
            // Locked rows still pass taps to the listener; only the lock icon and the dimmed
            // options button mark them.
            if(pos > unlocked){
                ringtoneHolder.listen.setImageResource(R.drawable.lock);
                ringtoneHolder.options.setAlpha(0.7f);
            } else {
                ringtoneHolder.listen.setImageResource(R.drawable.play);
                ringtoneHolder.options.setAlpha(1f);
            }
            // Removes every ".mp3" substring from the file name before display.
            ringtoneHolder.title.setText(titles[pos].replace(".mp3", ""));
            ringtoneHolder.title.setTypeface(typeface);
            ringtoneHolder.size.setText(UIApplication.arrayOfRingtoneSize[pos]);
            ringtoneHolder.size.setTypeface(typeface);
            // Listeners are set again on each bind so that the captured pos matches the row's
            // current title after recycling.
            ringtoneHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.click_out);
                    ringtoneHolder.container.startAnimation(animation);
                    // The 120 ms delay lets the click animation start before the callback runs;
                    // onRingtoneClickListener must be set by then, because it is called without a
                    // null check.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRingtoneClickListener.onPlayClicked(pos);
                        }
                    }, 120);
                }
            });
            ringtoneHolder.listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.click_effect);
                    ringtoneHolder.listen.startAnimation(animation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRingtoneClickListener.onPlayClicked(pos);
                        }
                    }, 120);
                }
            });
            ringtoneHolder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.click_effect);
                    ringtoneHolder.options.startAnimation(animation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRingtoneClickListener.onOptionsClicked(pos);
                        }
                    }, 120);
                }
            });

            ringtoneHolder.container.setLayoutParams(params);
            ringtoneHolder.container.setPadding(padding, padding, padding, padding);
        } else {
            NativeHolder nativeHolder = (NativeHolder) holder;

            // Ad rows cycle through the loaded ads by position: with nativeNo 3, positions 4, 8
            // and 12 use ads 1, 2 and 0.
            final int pos = position % nativeNo;
            nativeHolder.title.setText(listOfNativeAds.get(pos).getAdTitle());
            nativeHolder.button.setText(listOfNativeAds.get(pos).getAdCallToAction());
            nativeHolder.cover.setNativeAd(listOfNativeAds.get(pos));
            List<View> clickableViews = new ArrayList<View>();
            clickableViews.add(nativeHolder.title);
            clickableViews.add(nativeHolder.button);
            // Only the title and the button are registered as clickable; the container is the view
            // the SDK tracks.
            listOfNativeAds.get(pos).registerViewForInteraction(nativeHolder.container,clickableViews);
            View adChoicesView = new AdChoicesView(activity, listOfNativeAds.get(pos), true);
            if (adChoicesView != null) {
                // Clears the AdChoices view left by an earlier bind of this recycled row before
                // adding the new one.
                nativeHolder.mustView.removeAllViews();
                nativeHolder.mustView.addView(adChoicesView);
            }

            nativeHolder.container.setLayoutParams(params);
            nativeHolder.container.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public void setOnRingtoneClickListener(OnRingtoneClickListener onRingtoneClickListener) {
        this.onRingtoneClickListener = onRingtoneClickListener;
    }

    /**
     * The body runs only once, because both the flag and the unchanged size stop a second call
     * from adding the ad rows again.
     */
    public void setNativeAds() {
        if(!nativeAds && size == titles.length) {
            listOfNativeAds = AdHelper.getInstance(activity).getNativeAds();
            nativeSkip = activity.getResources().getInteger(R.integer.nativeSkip);
            nativeStart = activity.getResources().getInteger(R.integer.nativeStart);
            // Keeps the rotation from reaching past the ads that were actually loaded.
            if(listOfNativeAds.size() <= nativeNo) {
                nativeNo = listOfNativeAds.size();
            }
            // Adds one row per nativeSkip titles, rounded up: with 20 titles and nativeSkip 5, (19
            // / 5) + 1 = 4, giving 24 rows.
            size += ((size - 1) / nativeSkip) + 1;
            nativeAds = true;
            // Redraws all rows, since both the item count and the type of many positions change.
            refreshView();
        }
    }

    /**
     * Subtracts the ad rows before a position, counted as position / nativeSkip, and leaves
     * positions at or before nativeStart unchanged. Example with nativeStart 4 and nativeSkip 4:
     * position 6 maps to 6 - 1 = 5, and position 2 stays 2.
     */
    public int getPosition(int position){
        return nativeAds == true ? (position > nativeStart ? position - (position / nativeSkip) : position) : position;
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

}
