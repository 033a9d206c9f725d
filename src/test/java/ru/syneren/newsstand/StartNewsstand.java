/*
 * Shared helpers for the newsstand tests, plus one test that launches the app's launcher activity.
 * settle decides the screen is stable by comparing the text that texts gathers from the window
 * between looper runs, and startNewsstand builds NewsstandActivity and settles it. start resolves
 * the launcher class through the package manager, settles it, prints the visible text and writes a
 * PNG of the window.
 */
package ru.syneren.newsstand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.syneren.data.source.ContentServerRule;

/**
 * The README's start command: the content server stand-in on a free port, then the app as Android
 * starts it (its Application, then the manifest's launcher activity), the main looper run until
 * loading settles, the texts on the screen printed and a screenshot written to target/newsstand.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartNewsstand {

    @Rule
    public final ContentServerRule server = new ContentServerRule();

    /** Runs the main looper while background loads finish: until the loading panel is gone and nothing changes for a while. */
    public static void settle(Activity activity) throws InterruptedException {
        // Starts empty, so the first round counts as unchanged only if no text is visible.
        String last = "";
        View loading = activity.findViewById(R.id.vgLoading);
        // Stops after 20 unchanged rounds in a row once the loading panel is not shown, or after
        // 600 rounds, about 30 s of sleeps. A missing vgLoading counts as not loading. Example: if
        // the text last changes at round 5 and loading is already hidden, quiet reaches 20 at
        // round 25 and the loop ends.
        for (int quiet = 0, i = 0; (quiet < 20 || loading != null && loading.isShown()) && i < 600; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            String now = texts(activity.getWindow().getDecorView(), new StringBuilder()).toString();
            quiet = now.equals(last) ? quiet + 1 : 0;
            last = now;
        }
    }

    public static ru.syneren.newsstand.view.activity.NewsstandActivity startNewsstand() throws InterruptedException {
        ru.syneren.newsstand.view.activity.NewsstandActivity activity =
                Robolectric.buildActivity(ru.syneren.newsstand.view.activity.NewsstandActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    public static StringBuilder texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree. Only the view's
        // own visibility is checked.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Depth-first: each non-empty text goes on its own line, a view's text before its
        // children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage names the manifest's launcher activity. Its class is loaded by
        // name so it can be built with that same intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle(activity);

        System.out.println("Screen of " + launcher.getSimpleName() + ":\n" + texts(activity.getWindow().getDecorView(), new StringBuilder()));
        View root = activity.getWindow().getDecorView();
        // createBitmap needs a width and height greater than zero, so the window must have been
        // laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File png = new File("target/newsstand.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
