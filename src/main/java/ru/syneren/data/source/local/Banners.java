/*
 * Queries and deletes banner rows of two model generations. BannerModel rows are scoped by the
 * current magazine, using the 2.0 or the older magazine column as AppInfo.isApi20 selects.
 * BannerModel20 rows are scoped by the magazine passed in. A missing or invalid 2.0 magazine gives
 * an empty list or no deletion, without a query. clearNotActualBannerModels prunes stored 2.0
 * banners whose id is not among the current ids.
 */
package ru.syneren.data.source.local;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.entity.banner.BannerModel;
import ru.syneren.data.entity.banner.BannerModel20;
import ru.syneren.data.entity.magazine.MagazineModel;
import ru.syneren.data.entity.magazine.MagazineModel20;

public abstract class Banners {
    public static List<BannerModel> getAllBannerModels() {
        // The magazine condition is added below, on whichever column matches the current API
        // generation.
        From select = new Select().from(BannerModel.class);
        if (AppInfo.isApi20) {
            MagazineModel20 magazine = MagazineModel20.getCurrentMagazine();
            // Returning early skips the query, so no banners are listed without a usable magazine.
            if (magazine == null || magazine == MagazineModel20.INVALID_MODEL) return Collections.emptyList();
            select = select.and("MagazineModel20 = ?", magazine.getId());
        } else {
            MagazineModel magazine = MagazineModel.getCurrentMagazine();
            select = select.and("MagazineModel = ?", magazine.getId());
        }
        return select.execute();
    }

    public static void clear(BannerModel model) {
        // Deletes by image, narrowed to the current magazine, so a row with the same image in
        // another magazine survives.
        From from = new Delete().from(BannerModel.class).where("img = ?", model.img);
        if (AppInfo.isApi20) {
            MagazineModel20 magazine = MagazineModel20.getCurrentMagazine();
            // Without a valid magazine nothing is deleted.
            if (magazine == null || magazine == MagazineModel20.INVALID_MODEL) return;
            from = from.and("MagazineModel20 = ?", magazine.getId());
        } else {
            MagazineModel magazine = MagazineModel.getCurrentMagazine();
            from = from.and("MagazineModel = ?", magazine.getId());
        }
        from.execute();
    }

    public static List<BannerModel20> getBannerModels20(MagazineModel20 magazine) {
        if (magazine == null || magazine == MagazineModel20.INVALID_MODEL) return Collections.emptyList();
        From select = new Select().from(BannerModel20.class)
                .where("MagazineModel20 = ?", magazine.getId());
        return select.execute();
    }

    public static List<BannerModel20> getBannerModels20(MagazineModel20 magazine, boolean isLandscape) {
        if (magazine == null || magazine == MagazineModel20.INVALID_MODEL) return Collections.emptyList();
        From select = new Select().from(BannerModel20.class)
                .where("MagazineModel20 = ?", magazine.getId())
                .and("orientation_banner = ?", isLandscape ? "horizontal" : "vertical");
        return select.execute();
    }

    public static void clearNotActualBannerModels(Collection<Integer> actualBannerIds, MagazineModel20 currentMagazine) {
        // Deletes one row at a time. With ids {1, 3} and stored banners 1, 2 and 3, only banner 2
        // is deleted. An empty id collection deletes every banner of the magazine.
        Collection<BannerModel20> bannerModels = getBannerModels20(currentMagazine);
        for (BannerModel20 bannerModel : bannerModels) {
            if (!actualBannerIds.contains(bannerModel.bannerId)) {
                bannerModel.delete();
            }
        }
    }

    public static void clearAllApi10Banners() {
        // Removes all BannerModel rows for every magazine, whatever AppInfo.isApi20 is.
        new Delete().from(BannerModel.class).execute();
    }
}
