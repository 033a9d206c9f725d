/*
 * Base for menu scrubber views that keeps two flags so subclasses' load/unload and select/unselect
 * hooks run only on real state changes. Repeated calls of the IfNeeded methods do nothing.
 */
package ru.syneren.viewer.menu.scrubber;

import android.content.Context;
import android.widget.FrameLayout;

abstract public class AbstractScrubberView extends FrameLayout {
    private boolean mIsLoaded = false;
    private boolean mIsSelected = false;

    public AbstractScrubberView(Context context) {
        super(context);
    }

    protected abstract void load();
    protected abstract void unload();
    protected abstract void onSelected();
    protected abstract void onUnselected();

    public void loadIfNeeded(){
        if (!mIsLoaded) {
            // The flag is set after the hook, so a hook that throws leaves the view counted as
            // unloaded.
            load();
            mIsLoaded = true;
        }
    }

    public void unloadIfNeeded(){
        if (mIsLoaded){
            unload();
            mIsLoaded = false;
        }
    }

    protected boolean isScrubberSelected(){
        return mIsSelected;
    }

    public void onSelectedIfNeeded() {
        if (!mIsSelected){
            onSelected();
            mIsSelected = true;
        }
    }

    public void onUnselectedIfNeeded() {
        if (mIsSelected){
            onUnselected();
            mIsSelected = false;
        }
    }
}
