package ru.syneren.data.entity.overlay.bounds;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** Where an overlay is in one orientation, in view pixels of the article's content. */
@Table(name = "OverlayBoundsModel")
public class OverlayBoundsModel extends Model {

    @Column public float x;
    @Column public float y;
    @Column public int w;
    @Column public int h;

    public OverlayBoundsModel() {
    }

    public boolean isPointInOverlayBounds(int px, int py) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }

    /** Whether the centre of the overlay lies in the given rectangle (e.g. a page). */
    public boolean isCenterInBounds(int bx, int by, int bw, int bh) {
        float cx = x + w / 2f;
        float cy = y + h / 2f;
        return cx >= bx && cx < bx + bw && cy >= by && cy < by + bh;
    }

    /** Whether the overlay and the given rectangle (e.g. a page) overlap. */
    public boolean isIntersectsWithBounds(int bx, int by, int bw, int bh) {
        return x < bx + bw && bx < x + w && y < by + bh && by < y + h;
    }

    /** The width for a horizontal axis, else the height. */
    public int getSize(boolean horizontal) {
        return horizontal ? w : h;
    }
}
