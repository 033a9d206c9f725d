/*
 * Callback contract for being told whether the layout is now landscape.
 */
package ru.syneren.viewer;

public interface OrientationChangeReceiver {

    void onOrientationChanged(boolean isLandscape);

}
