/*
 * Runs ViewGroupUtils.processFullSize under Robolectric on small wrap-content layouts and checks
 * the size it writes into the parent's layout params: the sum of fixed child sizes along a
 * LinearLayout's orientation, and a FrameLayout child's size plus its margins.
 */
package ru.syneren.utils.view_group;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewGroupUtilsTest {

    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Children of 100x40 and 50x30 plus a wrap-content TextView; the expected totals below count
     * only the two fixed sizes.
     */
    private LinearLayout linear(int orientation) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(orientation);
        layout.setLayoutParams(new ViewGroup.LayoutParams(WRAP, WRAP));
        layout.addView(new View(mContext), new LinearLayout.LayoutParams(100, 40));
        layout.addView(new View(mContext), new LinearLayout.LayoutParams(50, 30));
        layout.addView(new TextView(mContext), new LinearLayout.LayoutParams(WRAP, WRAP));
        return layout;
    }

    @Test
    public void wrapContentChildAddsNothingToALinearLayoutsSum() {
        LinearLayout row = linear(LinearLayout.HORIZONTAL);
        LinearLayout column = linear(LinearLayout.VERTICAL);

        ViewGroupUtils.processFullSize(row);
        ViewGroupUtils.processFullSize(column);

        // 100 + 50 across the row, 40 + 30 down the column; the TextView adds 0 to either.
        assertEquals(150, row.getLayoutParams().width);
        assertEquals(70, column.getLayoutParams().height);
    }

    @Test
    public void frameLayoutCountsBothMarginsOfItsChild() {
        FrameLayout frame = new FrameLayout(mContext);
        frame.setLayoutParams(new ViewGroup.LayoutParams(WRAP, WRAP));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 40);
        // setMargins takes left, top, right, bottom, so the width is 200 + 16 + 8 = 224 and the
        // height 40 + 4 + 6 = 50.
        params.setMargins(16, 4, 8, 6);
        frame.addView(new View(mContext), params);

        ViewGroupUtils.processFullSize(frame);

        assertEquals(224, frame.getLayoutParams().width);
        assertEquals(50, frame.getLayoutParams().height);
    }
}
