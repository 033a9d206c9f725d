package ru.syneren.data.entity.overlay.state;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ru.syneren.data.entity.overlay.OverlayModel;

/** A state of a container overlay: which of its children are shown in it. */
@Table(name = "StateModel")
public class StateModel extends Model {

    @Column public String stateId;
    /** The overlayIds of the children shown in this state, separated by commas. */
    @Column public String items;
    @Column(name = "OverlayModel") public OverlayModel overlayModel;

    public StateModel() {
    }

    public boolean hasItem(String overlayId) {
        if (items == null || overlayId == null) return false;
        for (String item : items.split(",")) {
            if (item.trim().equals(overlayId)) return true;
        }
        return false;
    }
}
