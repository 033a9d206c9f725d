package ru.syneren.data.entity.magazine;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** A magazine of the 1.0 API, known by the account it is read with. */
@Table(name = "MagazineModel")
public class MagazineModel extends Model {

    @Column public String username;
    @Column public String password;
    @Column public String name;

    public static MagazineModel addMagazineIfNeeded(String username, String password, String name) {
        MagazineModel magazine = new Select().from(MagazineModel.class).where("username = ?", username).executeSingle();
        if (magazine == null) {
            magazine = new MagazineModel();
            magazine.username = username;
        }
        magazine.password = password;
        magazine.name = name;
        magazine.save();
        return magazine;
    }

    public static MagazineModel getCurrentMagazine() {
        return new Select().from(MagazineModel.class).orderBy("Id").executeSingle();
    }
}
