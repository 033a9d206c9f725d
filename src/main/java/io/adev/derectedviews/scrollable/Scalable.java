/*
 * Contract for setting a scale at a point x, y and reading it back.
 */
package io.adev.derectedviews.scrollable;

public interface Scalable {

    void setScale(float scale, float x, float y);

    public float getScale();
}
