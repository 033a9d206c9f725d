/*
 * Maps the article and page position of a menu scrubber, in one orientation, to that scrubber's
 * index in the menu strip. register reads the two positions from a DepScrubberView. get returns
 * INVALID_INDEX for positions that were never registered. Registering the same position and
 * orientation again overwrites the earlier index.
 */
package ru.syneren.viewer.menu;

import java.util.HashMap;
import java.util.Map;

import ru.syneren.utils.Utils;
import ru.syneren.viewer.menu.dep_scrubber.DepScrubberView;

public class MenuIndexAdapter {

    public static final int INVALID_INDEX = -1;

    private final Map<String, Integer> mMenuIndexMap = new HashMap<>();

    public void register(DepScrubberView scrubberView, int menuIndex, boolean isLandscape) {
        int aPos   = scrubberView.getArticleIndex();
        int aSubPos = scrubberView.getPageIndex();

        put(aPos, aSubPos, menuIndex, isLandscape);
    }

    private void put(int aPos, int aSubPos, int menuIndex, boolean isLandscape) {
        String key = getKey(aPos, aSubPos, isLandscape);
        mMenuIndexMap.put(key, menuIndex);
    }

    public int get(int aPos, int aSubPos, boolean isLandscape) {
        String key = getKey(aPos, aSubPos, isLandscape);
        return mMenuIndexMap.containsKey(key) ? mMenuIndexMap.get(key) : INVALID_INDEX;
    }

    private String getKey(int aPos, int aSubPos, boolean isLandscape) {
        // Key is article, page and orientation code joined by dashes, so the same page in portrait
        // and landscape keeps separate indices.
        return aPos + "-" + aSubPos + "-" + Utils.boolToCode(isLandscape);
    }
}
