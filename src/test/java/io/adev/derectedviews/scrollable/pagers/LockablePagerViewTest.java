/*
 * Builds horizontal and vertical pagers over a LinearLayout of three 300 x 400 views, then
 * measures and lays them out by hand. Each test jumps to a page with setPage, sends a synthetic
 * tap, and records which page index reaches the click listener. The recorded list shows both which
 * page was hit and that each tap was reported once.
 */
package io.adev.derectedviews.scrollable.pagers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.adev.derectedviews.scrollable.AbstractLockableScrollableView;
import io.adev.derectedviews.scrollable.OnPageClickListener;

/**
 * Pagers of three 300 x 400 pages whose views do not take touches, laid out as a parent would.
 */
@RunWith(RobolectricTestRunner.class)
public class LockablePagerViewTest {

    /**
     * Holds page indices in the order the listener saw them. JUnit makes a new test instance for
     * each test, so each list starts empty.
     */
    private final List<Integer> mClicks = new ArrayList<>();

    private <P extends AbstractLockablePagerView> P pager(P pager, int w, int h, boolean horizontal) {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout pages = new LinearLayout(context);
        pages.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) pages.addView(new View(context), new LinearLayout.LayoutParams(300, 400));
        // The content holds all three pages along the scroll axis: 3 x 300 = 900 wide for a
        // horizontal pager, or 3 x 400 = 1200 tall for a vertical one.
        pager.addView(pages, new FrameLayout.LayoutParams(horizontal ? 900 : 300, horizontal ? 400 : 1200));
        // An exact measure and layout give the pager the w x h that a parent would give it,
        // because no window lays it out in this test.
        pager.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, w, h);
        pager.setOnPageClickListener(new OnPageClickListener() {
            @Override
            public void onPageClick(int page, View pageView, AbstractLockableScrollableView parent) {
                mClicks.add(page);
            }
        });
        // the gesture detectors are made on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /**
     * Sends a down and an up at the same point 50 ms apart. It then runs the main looper 600 ms
     * ahead, so messages that a gesture detector posts with a delay, such as a single-tap
     * confirmation, run before the clicks are checked.
     */
    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void aTapOnTheLastPageClicksThatPageOnce() {
        HorizontalLockablePagerView pager = pager(new HorizontalLockablePagerView(RuntimeEnvironment.getApplication()), 300, 400, true);
        // With no animation, page 2, the last one, is in place before the tap. A 300 x 400 pager
        // shows exactly one page.
        pager.setPage(2, false);
        tap(pager, 150, 200);
        assertEquals(Collections.singletonList(2), mClicks);
    }

    @Test
    public void aTapClicksThePageUnderItBelowTheStartOffset() {
        // as the menu's scrubber has it: a margin of 50 above and below the page
        VerticalLockablePagerView pager = pager(new VerticalLockablePagerView(RuntimeEnvironment.getApplication()), 300, 500, false);
        // Pages start 50 px down, so in the 500 px tall pager a 400 px page spans y 50 to 450. The
        // tap at y = 430 is near the bottom of the page but still inside it.
        pager.setStartOffset(50);
        pager.setPage(2, false);
        tap(pager, 150, 430);
        pager.setPage(0, false);
        tap(pager, 150, 430);
        // The list must hold 2 and then 0: each tap hit the page that was current and was counted
        // only once.
        assertEquals(java.util.Arrays.asList(2, 0), mClicks);
    }
}
