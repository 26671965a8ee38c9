package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the looping pager, which com.lsjwzh:recyclerviewpager:1.0.8 does not hold: a plain
 * RecyclerViewPager from that package. Its caller wraps the position round itself.
 */
public class LoopRecyclerViewPager extends RecyclerViewPager {

    public LoopRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
