package ru.syneren.utils.screen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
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
}
