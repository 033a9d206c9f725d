package ru.syneren.data.entity.article;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** The page size of an article in one orientation, in view pixels. */
@Table(name = "ArticleBoundsModel")
public class ArticleBoundsModel extends Model {

    /**
     * Width and height in view pixels: the layout size times cof, rounded.
     */
    @Column public int w;
    @Column public int h;
    /** Scale from the article's layout size to the view size (view px / layout px). */
    @Column public float cof;

    public ArticleBoundsModel() {
    }
}
