/*
 * Holds two lengths given by the caller and saves itself under FN.SPECIAL_MODEL; the portrait box
 * is the landscape box turned sideways.
 */
package ru.syneren.utils.screen.newsstand.model;

import ru.syneren.utils.storage.FN;

public class SpecialBoundsModel  extends AbstractBoundsModel{
    private final int mWide;
    private final int mNarrow;

    public SpecialBoundsModel(int wide, int narrow) {
        this.mWide = wide;
        this.mNarrow = narrow;
        store(this, FN.SPECIAL_MODEL);
    }

    @Override
    public int getW(boolean isLand) {
        return isLand ? mWide : mNarrow;
    }

    @Override
    public int getH(boolean isLand) {
        // With wide 400 and narrow 300, landscape is 400 x 300 and portrait is 300 x 400.
        return isLand ? mNarrow : mWide;
    }
}
