/*
 * Tests ScreenSizeModel on a 320x480 dp portrait screen at mdpi, where one dp is one pixel. The
 * first test expects both calls shown to return the narrow side, 320. The second uses an activity
 * whose Resources report config_showNavigationBar as true. It expects the height with the second
 * argument true to exceed the plain height by the bar's 48 px.
 */
package ru.syneren.utils.screen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w320dp-h480dp-port-mdpi")
public class ScreenSizeModelTest {

    @Test
    public void portraitWidthIsTheNarrowSideReadWithThePinnedIsTabId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenSizeModel model = new ScreenSizeModel(activity);
        assertEquals(320, model.getScreenWidth(false, false));
        assertEquals(320, model.getScreenHeight(true, false));
    }

    /** An activity on a platform that shows a navigation bar (48 px at mdpi). */
    public static class NavigationBarActivity extends Activity {
        @Override
        public Resources getResources() {
            final Resources resources = super.getResources();
            // Wraps the resources so only getBoolean changes: the platform's
            // config_showNavigationBar id returns true, and every other id defers to super.
            return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    return id == resources.getIdentifier("config_showNavigationBar", "bool", "android") || super.getBoolean(id);
                }
            };
        }
    }

    @Test
    public void portraitHeightLeavesOutTheNavigationBarUnlessFullscreen() {
        Activity activity = Robolectric.buildActivity(NavigationBarActivity.class).setup().get();
        ScreenSizeModel model = new ScreenSizeModel(activity);
        assertEquals(480, model.getScreenHeight(false, false));
        // 480 + 48 = 528, the height with the navigation bar included.
        assertEquals(528, model.getScreenHeight(false, true));
    }
}
