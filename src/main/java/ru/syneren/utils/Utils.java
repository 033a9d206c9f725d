/*
 * Small screen and format helpers: the action bar height from the theme, the status bar height,
 * and a boolean as a "1" or "0" code.
 */
package ru.syneren.utils;

import android.content.Context;
import android.util.TypedValue;

import ru.syneren.utils.screen.ScreenSizeModel;

public abstract class Utils {

    public static int getActionBarH(Context context) {
        TypedValue value = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize; otherwise converts the dimension
        // to pixels with the current display metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getStatusBarH(Context context) {
        return ScreenSizeModel.getStatusBarHeight(context);
    }

    public static String boolToCode(boolean value) {
        return value ? "1" : "0";
    }
}
