/*
 * Sizes one list-cell image per orientation. The screen width is split into the given number of
 * columns and a per-image offset is taken off. The height is set at 4:3 in landscape and 3:4 in
 * portrait. The model saves itself under FN.LIST_MODEL.
 */
package ru.syneren.utils.screen.newsstand.model;

import ru.syneren.utils.screen.ScreenSizeManager;
import ru.syneren.utils.storage.FN;

public class ListBoundsModel extends AbstractBoundsModel{
    private final int mLandscapeW;
    private final int mLandscapeH;
    private final int mPortraitW;
    private final int mPortraitH;

    public ListBoundsModel(int landscapeColumnNum, int portraitColumnNum, int imageOffsets){
        mLandscapeW = getImageW(true, landscapeColumnNum, imageOffsets);
        mLandscapeH = getImageH(true, mLandscapeW);
        mPortraitW = getImageW(false, portraitColumnNum, imageOffsets);
        mPortraitH = getImageH(false, mPortraitW);

        store(ListBoundsModel.this, FN.LIST_MODEL);
    }

    private int getImageW(boolean isLand, int columNum, int imageOffsets){
        // Integer division drops the remainder: 1080 px over 3 columns with offsets 20 gives 360 -
        // 20 = 340. Zero columns throws ArithmeticException, and offsets at least as large as the
        // column width give zero or less.
        int itemW = ScreenSizeManager.getScreenWidth(isLand, false) / columNum;
        return itemW - imageOffsets;
    }

    private int getImageH(boolean isLand, int imageW){
        return isLand ? ScreenSizeManager.changeRatio(imageW, 4.0F, 3.0F) : ScreenSizeManager.changeRatio(imageW, 3.0F, 4.0F);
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
