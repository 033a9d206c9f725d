/*
 * Holds the pixel size of an issue's page view for one orientation; create() scales the issue's
 * page size to fit the screen and keeps its aspect ratio.
 */
package ru.syneren.data.entity.issue;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ru.syneren.utils.screen.ScreenSizeManager;

/** The size of an issue's page view: the issue's target dimension fitted into the screen. */
@Table(name = "IssueBoundsModel")
public class IssueBoundsModel extends Model {

    @Column public int viewW;
    @Column public int viewH;

    /**
     * Example: landscape, 1024 wide by 768 narrow, on a 1920x1080 screen: scale = min(1.875,
     * 1.40625) = 1.40625, so the view is 1440x1080. The bounds are returned unsaved.
     */
    public static IssueBoundsModel create(int wideDimension, int narrowDimension, boolean landscape) {
        int pageW = landscape ? wideDimension : narrowDimension;
        int pageH = landscape ? narrowDimension : wideDimension;
        float scale = Math.min((float) ScreenSizeManager.getScreenWidth(landscape, true) / pageW,
                (float) ScreenSizeManager.getScreenHeight(landscape, true) / pageH);
        IssueBoundsModel bounds = new IssueBoundsModel();
        bounds.viewW = Math.round(pageW * scale);
        bounds.viewH = Math.round(pageH * scale);
        return bounds;
    }
}
