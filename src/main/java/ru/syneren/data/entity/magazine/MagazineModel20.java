package ru.syneren.data.entity.magazine;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;

/** A magazine of the 2.0 API, with the publisher and the user it was loaded for. */
@Table(name = "MagazineModel20")
public class MagazineModel20 extends Model {

    public static final MagazineModel20 INVALID_MODEL = new MagazineModel20();

    static {
        INVALID_MODEL.magazineId = -1;
    }

    @Column public int magazineId;
    @Column public String magazineName;
    @Column public int publisherId;
    @Column public String publisherName;
    @Column public String userEmail;
    @Column public String userLogin;
    @Column public int roles;

    public static MagazineModel20 addMagazineIfNeeded(int magazineId, String magazineName, String userEmail,
                                                      String userLogin, int roles, int publisherId, String publisherName) {
        MagazineModel20 magazine = get(magazineId);
        if (magazine == null) {
            magazine = new MagazineModel20();
            magazine.magazineId = magazineId;
        }
        magazine.magazineName = magazineName;
        magazine.userEmail = userEmail;
        magazine.userLogin = userLogin;
        magazine.roles = roles;
        magazine.publisherId = publisherId;
        magazine.publisherName = publisherName;
        magazine.save();
        return magazine;
    }

    /** The selected magazine, else the first stored one; INVALID_MODEL when none is stored. */
    public static MagazineModel20 getCurrentMagazine() {
        MagazineModel20 magazine = get(SavedInfo.getInt(FN.MAGAZINE_ID, -1));
        if (magazine == null) {
            magazine = new Select().from(MagazineModel20.class).orderBy("Id").executeSingle();
        }
        return magazine != null ? magazine : INVALID_MODEL;
    }

    public static void setCurrentMagazine(int magazineId) {
        SavedInfo.put(FN.MAGAZINE_ID, magazineId);
    }

    private static MagazineModel20 get(int magazineId) {
        return new Select().from(MagazineModel20.class).where("magazineId = ?", magazineId).executeSingle();
    }
}
