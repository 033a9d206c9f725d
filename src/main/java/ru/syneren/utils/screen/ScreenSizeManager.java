/*
 * Caches one ScreenSizeModel in a static field and hands out screen width and height from it. The
 * model comes from two sources: the static initializer and restoreIfNeeded deserialize it from the
 * SavedInfo entry under FN.SCREEN_SIZE_MODEL, while initIfNeeded measures it from an Activity and
 * serializes it back under that same key. Getters call restoreIfNeeded first, so a model saved in
 * an earlier run can serve sizes before any Activity is available.
 */
package ru.syneren.utils.screen;

import android.app.Activity;

import ru.syneren.utils.log.ALog;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.utils.storage.SerializeUtils;

public abstract class ScreenSizeManager {

    private static final String TAG = "ScreenSizeManager";

    /**
     * Shared by every getter; stays null when nothing is saved yet or deserializing failed, until
     * initIfNeeded or a later restore fills it.
     */
    private static ScreenSizeModel sModel;

    static {
        // Runs once, when the class loads; restore catches any Throwable and returns null instead,
        // so loading the class never fails on bad saved data.
        sModel = restore();
    }

    public static void restoreIfNeeded() {
        if (sModel == null) {
            sModel = restore();
        }
    }

    /**
     * Any failure while reading or casting the saved string is logged and turned into a null
     * model.
     */
    private static ScreenSizeModel restore() {
        ScreenSizeModel model;

        try {
            String serializedModel = SavedInfo.get(FN.SCREEN_SIZE_MODEL);
            model = (ScreenSizeModel) SerializeUtils.deserialize(serializedModel);
        } catch (Throwable e) {
            ALog.e(TAG, "screen size model deserializing failed");
            model = null;
        }
        return model;
    }

    private static void store(ScreenSizeModel screenSizeModel) {
        try {
            String serializedModel = SerializeUtils.serialize(screenSizeModel);
            SavedInfo.put(FN.SCREEN_SIZE_MODEL, serializedModel);
        } catch (Throwable t) {
            ALog.e(TAG, t);
        }
    }

    /**
     * Measures only when no model is cached, so an Activity passed later never replaces a model
     * that was restored or built earlier.
     */
    public static void initIfNeeded(Activity activity) {
        if (sModel == null) {
            sModel = new ScreenSizeModel(activity);
            store(sModel);
        }
    }

    public static int getScreenWidth(boolean isLandscape, boolean fullscreen) {
        restoreIfNeeded();
        return sModel.getScreenWidth(isLandscape, fullscreen);
    }

    public static int getScreenHeight(boolean isLandscape, boolean fullscreen) {
        restoreIfNeeded();
        return sModel.getScreenHeight(isLandscape, fullscreen);
    }

    /**
     * Rescales a size from one ratio to another in float before truncating, e.g. inp 300, inpRatio
     * 1.5, outRatio 2 gives 300 / 1.5 * 2 = 400.
     */
    public static int changeRatio(int inp, float inpRatio, float outRatio) {
        return (int) (inp / inpRatio * outRatio);
    }

}
