/*
 * Keeps one static bounds model for each image kind (list, big, special, banner) and answers width
 * and height per orientation from it. initIfNeeded first makes sure the screen size model exists
 * and then builds any model that is still null from the given column counts, offsets and special
 * sizes. Each getter first calls restoreIfNeeded, which restores the screen model and loads any
 * null model from its FN key through AbstractBoundsModel.restore. Each getter then delegates to
 * getW or getH of its model.
 */
package ru.syneren.utils.screen.newsstand;

import android.app.Activity;

import ru.syneren.utils.R;
import ru.syneren.utils.screen.ScreenSizeManager;
import ru.syneren.utils.screen.newsstand.model.AbstractBoundsModel;
import ru.syneren.utils.screen.newsstand.model.BannerBoundsModel;
import ru.syneren.utils.screen.newsstand.model.BigBoundsModel;
import ru.syneren.utils.screen.newsstand.model.ListBoundsModel;
import ru.syneren.utils.screen.newsstand.model.SpecialBoundsModel;
import ru.syneren.utils.storage.FN;

public class NewsstandBoundsManager {

    /**
     * Each model is built once per process; while a field is set, later initIfNeeded calls with
     * other arguments do not change it.
     */
    private static ListBoundsModel sListModel = null;
    private static BigBoundsModel sBigModel = null;
    private static SpecialBoundsModel sSpecialModel = null;
    private static BannerBoundsModel sBannerModel = null;

    public static void initIfNeeded(
            int landscapeColumnNum, int portraitColumnNum, int imageOffsets,
            int specialWide, int specialNarrow, Activity activity) {
        // The screen size model is prepared before the bounds models are built.
        ScreenSizeManager.initIfNeeded(activity);

        if (sListModel == null) {
            sListModel = new ListBoundsModel(landscapeColumnNum, portraitColumnNum, imageOffsets);
        }
        if (sBigModel == null) {
            sBigModel = new BigBoundsModel();
        }
        if (sSpecialModel == null) {
            sSpecialModel = new SpecialBoundsModel(specialWide, specialNarrow);
        }
        if (sBannerModel == null) {
            // The tablet flag comes from the R.bool.isTab resource, the same one ScreenSizeModel
            // reads.
            boolean isTab = activity.getResources().getBoolean(R.bool.isTab);
            sBannerModel = new BannerBoundsModel(isTab);
        }
    }

    /**
     * Lets the getters work after a process restart without an Activity, as long as saved entries
     * exist under the FN keys.
     */
    private static void restoreIfNeeded() {
        ScreenSizeManager.restoreIfNeeded();

        if (sListModel == null) {
            // The cast must match the type stored under the key, otherwise ClassCastException is
            // thrown.
            sListModel = (ListBoundsModel) AbstractBoundsModel.restore(FN.LIST_MODEL);
        }
        if (sBigModel == null) {
            sBigModel = (BigBoundsModel) AbstractBoundsModel.restore(FN.BIG_MODEL);
        }
        if (sSpecialModel == null) {
            sSpecialModel = (SpecialBoundsModel) AbstractBoundsModel.restore(FN.SPECIAL_MODEL);
        }
        if (sBannerModel == null) {
            sBannerModel = (BannerBoundsModel) AbstractBoundsModel.restore(FN.BANNER_MODEL);
        }
    }

    /**
     * All getters share this shape: restore what is missing, then ask the model for the
     * orientation given.
     */
    public static int getListImageW(boolean isLandscape) {
        restoreIfNeeded();
        return sListModel.getW(isLandscape);
    }

    public static int getListImageH(boolean isLandscape) {
        restoreIfNeeded();
        return sListModel.getH(isLandscape);
    }

    public static int getBigImageW(boolean isLandscape) {
        restoreIfNeeded();
        return sBigModel.getW(isLandscape);
    }

    public static int getBigImageH(boolean isLandscape) {
        restoreIfNeeded();
        return sBigModel.getH(isLandscape);
    }

    public static int getSpecialImageW(boolean isLandscape) {
        restoreIfNeeded();
        return sSpecialModel.getW(isLandscape);
    }

    public static int getSpecialImageH(boolean isLandscape) {
        restoreIfNeeded();
        return sSpecialModel.getH(isLandscape);
    }

    public static int getBannerImageW(boolean isLandscape) {
        restoreIfNeeded();
        return sBannerModel.getW(isLandscape);
    }

    public static int getBannerImageH(boolean isLandscape) {
        restoreIfNeeded();
        return sBannerModel.getH(isLandscape);
    }

}
