/*
 * Maps a banner row with its id, format, data, link, placement, type, order number, timestamps,
 * block flag and owning MagazineModel20.
 */
package ru.syneren.data.entity.banner;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

import ru.syneren.data.entity.magazine.MagazineModel20;

@Table(name = "BannerModel20")
public class BannerModel20 extends Model {

    @Column public int bannerId;
    @Column public String bannerFormat;
    @Column public String bannerData;
    @Column public String href;
    @Column public String place;
    @Column public String bannerType;
    @Column public int number;
    @Column public Date createDate;
    @Column public Date updateDate;
    /** "horizontal" or "vertical". */
    @Column(name = "orientation_banner") public String orientation;
    @Column public boolean isBlock;
    @Column(name = "MagazineModel20") public MagazineModel20 magazineModel20;

    /**
     * Only the exact value "horizontal" counts, so a null or any other orientation is treated as
     * vertical.
     */
    public boolean hor() {
        return "horizontal".equals(orientation);
    }
}
