/*
 * Sizes one full-width image per orientation, with its height set through
 * ScreenSizeManager.changeRatio, and saves the model under FN.BIG_MODEL so it can be restored
 * later.
 */
package ru.syneren.utils.screen.newsstand.model;

import ru.syneren.utils.NapApplication;
import ru.syneren.utils.screen.ScreenSizeManager;
import ru.syneren.utils.screen.ScreenUtils;
import ru.syneren.utils.storage.FN;

public class BigBoundsModel extends AbstractBoundsModel{
    private final int mLandscapeW;
    private final int mLandscapeH;
    private final int mPortraitW;
    private final int mPortraitH;

    public BigBoundsModel(){
        ScreenUtils.getDp(NapApplication.appContext);

        mLandscapeW = ScreenSizeManager.getScreenWidth(true, false);
        // Landscape and portrait pass the ratio arguments in opposite order, 4:3 and 3:4, so the
        // two orientations get mirrored proportions.
        mLandscapeH = ScreenSizeManager.changeRatio(mLandscapeW, 4.0F, 3.0F);
        mPortraitW = ScreenSizeManager.getScreenWidth(false, false);
        mPortraitH = ScreenSizeManager.changeRatio(mPortraitW, 3.0F, 4.0F);

        store(this, FN.BIG_MODEL);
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
