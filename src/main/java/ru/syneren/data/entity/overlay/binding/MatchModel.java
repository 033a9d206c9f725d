package ru.syneren.data.entity.overlay.binding;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ru.syneren.data.entity.overlay.OverlayModel;

/**
 * Binds an overlay to an attribute of another: when attr of target changes, set becomes to if the
 * new value equals value, else elseto.
 */
@Table(name = "MatchModel")
public class MatchModel extends Model {

    /** overlayId of the overlay whose attribute is watched. */
    @Column public String target;
    /** The watched attribute, e.g. "state". */
    @Column public String attr;
    @Column public String value;
    /** The own attribute that is set, e.g. "selected" (SET and TO are SQL keywords). */
    @Column(name = "setAttr") public String set;
    @Column(name = "toValue") public String to;
    @Column public String elseto;
    @Column(name = "OverlayModel") public OverlayModel overlayModel;

    public MatchModel() {
    }
}
