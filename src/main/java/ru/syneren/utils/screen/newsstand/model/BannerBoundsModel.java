/*
 * Works out banner image sizes for both orientations once, from the screen width and a fixed
 * aspect ratio for each device class, and saves the model under FN.BANNER_MODEL.
 */
package ru.syneren.utils.screen.newsstand.model;

import ru.syneren.utils.screen.ScreenSizeManager;
import ru.syneren.utils.storage.FN;

public class BannerBoundsModel extends AbstractBoundsModel{
    private final int mLandscapeW;
    private final int mLandscapeH;
    private final int mPortraitW;
    private final int mPortraitH;

    public BannerBoundsModel(boolean isTablet){
        if (isTablet){
            /**
             * Tablet banners keep a 2048x660 ratio in landscape and a 1536x660 ratio in portrait.
             * */
            mLandscapeW = ScreenSizeManager.getScreenWidth(true, true);
            // Multiplying before dividing keeps integer precision: a 1280-wide screen gives 1280 *
            // 660 / 2048 = 412.5, truncated to 412.
            mLandscapeH = mLandscapeW * 660 / 2048;

            mPortraitW = ScreenSizeManager.getScreenWidth(false, false);
            mPortraitH = mPortraitW * 660 / 1536;
        } else {
            /**
             * Phone banners keep a 1242x536 ratio in both orientations.
             * */
            mLandscapeW = ScreenSizeManager.getScreenWidth(true, false);
            // The phone case works the same way: 1080 * 536 / 1242 truncates to 466.
            mLandscapeH = mLandscapeW * 536 / 1242;

            mPortraitW = ScreenSizeManager.getScreenWidth(false, false);
            mPortraitH = mPortraitW * 536 / 1242;
        }
        // Runs last, so the saved copy holds all four final sizes.
        store(this, FN.BANNER_MODEL);
    }

    @Override
    public int getW(boolean isLand) {
        return isLand ? mLandscapeW : mPortraitW;
    }

    @Override
    public int getH(boolean isLand) {
        return isLand ? mLandscapeH : mPortraitH;
    }
}
