/*
 * A ZoomView that moves to the MENU_HIDDEN page on a single tap; every other gesture is handled by
 * ZoomView.
 */
package ru.syneren.viewer.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.syneren.utils.custom_views.zoom_view.ZoomView;

public class MenuPager extends ZoomView {

    public MenuPager(Context context) {
        this(context, null);
    }

    public MenuPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        setPage(MenuView.MENU_HIDDEN, true, true);
    }
}
