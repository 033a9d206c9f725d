/*
 * Static helpers that switch an Activity window between fullscreen and normal, give the screen
 * diagonal in inches, and convert dp to pixels. Hiding combines the window fullscreen flag, decor
 * view system UI flags and hiding the action bar; showing clears the flag, resets visibility and
 * shows the action bar. The conversions read the density from the resources' display metrics.
 */
package ru.syneren.utils.screen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Хелпер для заголовочного <br/> статус бара
     */
    public static void setStatusBarShowed(boolean showed, Context ctx) {
        // Casts ctx to Activity, so passing any other Context throws ClassCastException.
        if (showed)
            showStatusBar((Activity) ctx);
        else
            hideStatusBar((Activity) ctx);
    }

    /**
     * Скрытие заголовочного <br/> статус бара
     */
    public static void hideStatusBar(Activity context) {
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = context.getWindow().getDecorView();
        // Hides both bars with sticky immersive mode, so bars brought back by a swipe hide again
        // by themselves; LAYOUT_FULLSCREEN lets content draw under the status bar area.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(uiOptions);
        // The decor view is made non-clickable while hidden and clickable again in showStatusBar.
        decorView.setClickable(false);
        ActionBar actionBar = context.getActionBar();
        if (actionBar != null) actionBar.hide();
    }

    /**
     * Показ заголовочного <br/> статус бара
     */
    public static void showStatusBar(Activity context) {
        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = context.getWindow().getDecorView();
        // View.VISIBLE is 0, so this clears every system UI flag set by hideStatusBar at once.
        decorView.setSystemUiVisibility(View.VISIBLE);
        decorView.setClickable(true);
        ActionBar actionBar = context.getActionBar();
        if (actionBar != null) actionBar.show();
    }


    /**
     * Получение размера дисплея
     *
     * @param context контекст
     * @return размер дисплея
     */
    public static float getDeviceScreenSizeInInches(final Context context) {
        // The diagonal is found by Pythagoras on both sides in inches, with densityDpi for both
        // axes, e.g. 1080 x 1920 at 480 dpi gives 2.25 and 4.0 inches and sqrt(5.0625 + 16) ≈
        // 4.59.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        return (float) Math.sqrt(x + y);
    }

    //-------------------------------------------//
    //----------------Конвертация----------------//
    //--------------------dp-->px----------------//
    //-----------------------------------------//

    /**
     * Перевод dp-> px значение
     *
     * @param sizeInDp размер в dp
     * @param context  контекст
     * @return размер в px
     */
    public static int getSizeInPixels(final float sizeInDp, Context context) {
        float pixel;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, metrics);

        // Truncates instead of rounding, e.g. 3 dp at density 1.5 is 4.5 px and becomes 4.
        return (int) pixel;
    }

    /**
     * получение значения одного dp в тек дисплее
     *
     * @param ctx контекст
     * @return размер
     */
    public static float getDp(Context ctx){
        // Returns the pixel size of one dp, which equals the density factor of the display, e.g.
        // 1.5 on a 240 dpi screen.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, ctx.getResources().getDisplayMetrics());
    }
}
