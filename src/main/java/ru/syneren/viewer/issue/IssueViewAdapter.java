/*
 * Gives an IssueView its issue model, menu pager, dimming view, hint view and orientation, and
 * lets it close the hosting activity.
 */
package ru.syneren.viewer.issue;

import android.view.View;

import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.viewer.menu.MenuPager;

public abstract class IssueViewAdapter {
    public abstract IssueModel getIssueModel();
    public abstract MenuPager getMenuPager();

    public abstract View getDarkView();

    public abstract boolean isLandscape();

    public abstract View getHintView();

    public abstract void finishActivity();
}
