/*
 * Draws a row of dot views that follows a CircularViewPager's current page. setViewPager has to
 * come first, because it installs the page listener and updateDotsCount reads the pager's adapter.
 * updateDotsCount rebuilds one shrunk, half-transparent dot per adapter item and marks the first
 * as selected. Each later page selection animates the previous dot back to the default look and
 * the new one up to full size and opacity.
 */
package ru.syneren.newsstand.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ru.syneren.newsstand.R;

public class PagerDotsIndicatorView extends LinearLayout{

    private CircularViewPager mViewPager;
    private static final float SELECTED_SCALE = 1f;
    private static final float SELECTED_ALPHA = 1f;
    private static final float DEFAULT_SCALE = 0.7f;
    private static final float DEFAULT_ALPHA = 0.5f;
    private static final int DURATION = 200;
    /**
     * Marker meaning no dot is highlighted; it holds until an updateDotsCount call finds at least
     * one item.
     */
    private static final int NOT_SELECTED = -1;

    private int mCurrentPosition = NOT_SELECTED;

    public PagerDotsIndicatorView(Context context) {
        this(context, null);
    }

    public PagerDotsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(CircularViewPager viewPager){
        this.mViewPager = viewPager;
        mViewPager.setOnPageChangeListener(new CircularViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection drives the dots; scroll progress and scroll state are
                // ignored.
                setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void updateDotsCount(){
        // Old dots are cleared first, so calling this again after the adapter's count changes
        // leaves exactly one dot per item.
        removeAllViews();
        int count = mViewPager.getAdapter().getCount();

        int side = getContext().getResources().getDimensionPixelSize(R.dimen.pager_indicator_side);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.pager_indicator_margin);

        for (int i=0;i<count;i++){
            View indicator = new View(getContext());
            LayoutParams params = new LayoutParams(side, side);
            params.leftMargin = margin;
            params.rightMargin = margin;
            indicator.setLayoutParams(params);
            indicator.setBackgroundResource(R.drawable.indicator_item);
            indicator.setScaleX(DEFAULT_SCALE);
            indicator.setScaleY(DEFAULT_SCALE);
            indicator.setAlpha(DEFAULT_ALPHA);
            addView(indicator);
        }
        // The first dot is switched to the selected look instantly, without animation.
        if(getChildCount() > 0){
            mCurrentPosition = 0;
            getChildAt(0).setScaleX(SELECTED_SCALE);
            getChildAt(0).setScaleY(SELECTED_SCALE);
            getChildAt(0).setAlpha(SELECTED_ALPHA);
        }
    }

    private void setPosition(int position){
        // Out-of-range positions, e.g. 5 with five dots (indices 0 to 4), are ignored and leave
        // the current highlight as it is.
        if(position >= 0 && position < getChildCount()){
            // The previously highlighted dot animates back to the default scale and alpha over
            // DURATION milliseconds.
            if(mCurrentPosition != NOT_SELECTED)
                getChildAt(mCurrentPosition).animate().scaleX(DEFAULT_SCALE).scaleY(DEFAULT_SCALE).alpha(DEFAULT_ALPHA).setDuration(DURATION).start();
            if(position != mCurrentPosition)
                getChildAt(position).animate().scaleX(SELECTED_SCALE).scaleY(SELECTED_SCALE).alpha(SELECTED_ALPHA).setDuration(DURATION).start();
            mCurrentPosition = position;
        }
    }
}
