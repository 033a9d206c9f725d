/*
 * Registers the app's magazines in the local database and reads them back. initMagazines ensures
 * an old-API magazine from the AppInfo credentials, and adds an API 2.0 magazine only for
 * single-magazine API 2.0 builds. The getters query the MagazineModel20 table, either whole or by
 * login, and getMagazineHolders wraps each row for display by name.
 */
package ru.syneren.data.source.local;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.entity.magazine.MagazineModel;
import ru.syneren.data.entity.magazine.MagazineModel20;

public abstract class Magazines {

    public static void initMagazines() {
        // old API
        MagazineModel.addMagazineIfNeeded(AppInfo.username, AppInfo.password, AppInfo.username);

        // The API 2.0 record is added only when both conditions hold; multi-magazine builds add
        // nothing here.
        if (AppInfo.isApi20 && AppInfo.isSingleMagazine()) {
            MagazineModel20.addMagazineIfNeeded(AppInfo.magazineId, AppInfo.magazineName,
                    AppInfo.userEmail, AppInfo.userLogin, AppInfo.roles, AppInfo.publisherId, AppInfo.publisherName);
        }
    }

    @NotNull
    public static List<MagazineModel20> getMagazinesByLogin(@NotNull String login){
        return new Select().from(MagazineModel20.class).where("userLogin = ?",login).execute();
    }

    static public List<MagazineModel20> getMagazines() {
        return new Select().from(MagazineModel20.class).execute();
    }

    static public List<MagazineModel20Holder> getMagazineHolders() {
        final List<MagazineModel20> magazineModel20List = getMagazines();
        final List<MagazineModel20Holder> result = new ArrayList<>();
        for (final MagazineModel20 magazine:magazineModel20List) {
            result.add(new MagazineModel20Holder(magazine));
        }
        return result;
    }

    static public class MagazineModel20Holder{
        final private MagazineModel20 mModel;
        public MagazineModel20Holder(MagazineModel20 magazine){
            mModel = magazine;
        }

        /**
         * The holder's text form is the magazine name, so views that render items through toString
         * show names.
         */
        @Override
        public String toString() {
            return mModel.magazineName;
        }

        /**
         * Returns the magazine's own magazineId, not the database row id.
         */
        public long id(){
            return mModel.magazineId;
        }
    }
}
