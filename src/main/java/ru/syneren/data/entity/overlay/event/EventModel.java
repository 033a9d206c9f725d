package ru.syneren.data.entity.overlay.event;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

import ru.syneren.data.entity.overlay.OverlayModel;

/** A gesture an overlay handles ("horizontalSwipe", "verticalSwipe") and how (params). */
@Table(name = "EventModel")
public class EventModel extends Model {

    @Column public String event;
    /** The params as a JSON object text, e.g. {"handler":"changeState","reverseDirection":true}. */
    @Column(name = "params") public String paramsJson;
    @Column(name = "OverlayModel") public OverlayModel overlayModel;

    /** paramsJson parsed; set by OverlayModel.eventModels(). */
    public JSONObject params;

    public EventModel() {
    }
}
