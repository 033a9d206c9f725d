package ru.syneren.data.entity.overlay.binding;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

import ru.syneren.data.entity.overlay.OverlayModel;

/** The actions an overlay runs on an event ("click", "doubleclick", "enterview"). */
@Table(name = "OnEventModel")
public class OnEventModel extends Model {

    @Column public String event;
    /** "sequence" or "parallel". */
    @Column public String actionGroupType;
    @Column(name = "OverlayModel") public OverlayModel overlayModel;

    /** The actions in order; set by OverlayModel.onEventModels(). */
    public List<OnEventActionModel> onEventActionModels;

    public OnEventModel() {
    }
}
