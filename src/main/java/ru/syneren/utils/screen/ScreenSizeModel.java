/*
 * Measures the device screen once from an Activity and keeps its two sides, bar sizes and a tablet
 * flag, so it can be serialized and reused. The constructor adds the navigation bar back onto the
 * display metrics to get full-panel sides; getScreenWidth and getScreenHeight then subtract it
 * again unless fullscreen is asked for. Below KITKAT no bar is ever added or subtracted.
 */
package ru.syneren.utils.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.Serializable;

import ru.syneren.utils.R;

public class ScreenSizeModel implements Serializable {

    private final boolean mIsTab;
    /**
     * Longer side in pixels as measured by the constructor: landscape width, or portrait height,
     * plus the navigation bar where it applies.
     */
    private final int mWideDimension;
    private final int mNarrowDimension;
    /**
     * Read at construction but not used by the size getters.
     */
    private final int mStatusBarHeight;
    private final int mNavigationBarWidth;
    private final int mNavigationBarHeight;

    public ScreenSizeModel(Activity activity) {
        DisplayMetrics dMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

        mNavigationBarWidth = getNavigationBarWidth(activity);
        mNavigationBarHeight = getNavigationBarHeight(activity);
        mStatusBarHeight = getStatusBarHeight(activity);
        mIsTab = activity.getResources().getBoolean(R.bool.isTab);

        // Width greater than height marks landscape. In landscape a phone gets the bar width added
        // to its long side, a tablet the bar height to its short side, e.g. phone metrics 1794 x
        // 1080 with a bar 126 wide give 1920 x 1080.
        if (dMetrics.widthPixels > dMetrics.heightPixels) {
            //landscape
            mWideDimension =
                    dMetrics.widthPixels + (mIsTab || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : mNavigationBarWidth);
            mNarrowDimension =
                    dMetrics.heightPixels + (!mIsTab || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : mNavigationBarHeight);
        } else {
            //portrait
            mWideDimension =
                    dMetrics.heightPixels + (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : mNavigationBarHeight);
            // In portrait the bar sits below the content, so only the long side grows, e.g. 1080 x
            // 1794 with a bar 126 high gives wide 1920 and narrow 1080.
            mNarrowDimension = dMetrics.widthPixels;
        }
    }

    /**
     * Landscape on a phone removes the bar width again unless fullscreen, e.g. 1920 - 126 = 1794;
     * portrait always returns the narrow side unchanged.
     */
    public int getScreenWidth(boolean isLandscape, boolean fullscreen) {
        return isLandscape ? mWideDimension - (mIsTab || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
                fullscreen ? 0 : mNavigationBarWidth) : mNarrowDimension;
    }

    public int getScreenHeight(boolean isLandscape, boolean fullscreen) {
        // The stored sides already include the navigation bar from the constructor (the narrow
        // one only on tablets), so height below fullscreen subtracts it again.
        return isLandscape ? mNarrowDimension - (!mIsTab || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
                        fullscreen ? 0 : mNavigationBarHeight) :
                mWideDimension - (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
                        fullscreen ? 0 : mNavigationBarHeight);
    }

    //Status bar
    public static int getStatusBarHeight(final Context context) {
        int result = 0;
        // Looks the dimension up by name in the platform package; an id of 0 means not found, and
        // the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //Navigation bar
    private static int getNavigationBarHeight(final Context context) {
        Resources resources = context.getResources();

        // The bar counts only if the platform flag config_showNavigationBar exists and is true;
        // otherwise the size is 0 even if a bar height dimension is defined.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigation = id > 0 && resources.getBoolean(id);
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 && hasNavigation ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Same check as getNavigationBarHeight but reads the bar width, which matters for phones in
     * landscape.
     */
    private static int getNavigationBarWidth(final Context context) {
        Resources resources = context.getResources();

        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigation = id > 0 && resources.getBoolean(id);
        int resourceId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        return resourceId > 0 && hasNavigation ? resources.getDimensionPixelSize(resourceId) : 0;
    }


}
