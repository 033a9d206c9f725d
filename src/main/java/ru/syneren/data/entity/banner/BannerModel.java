/*
 * Maps a banner row holding an image value and references to both a MagazineModel and a
 * MagazineModel20 row; it adds nothing to what Model provides.
 */
package ru.syneren.data.entity.banner;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ru.syneren.data.entity.magazine.MagazineModel;
import ru.syneren.data.entity.magazine.MagazineModel20;

/** A banner of the 1.0 API: an image of a magazine. */
@Table(name = "BannerModel")
public class BannerModel extends Model {

    @Column public String img;
    @Column(name = "MagazineModel") public MagazineModel magazineModel;
    @Column(name = "MagazineModel20") public MagazineModel20 magazineModel20;
}
