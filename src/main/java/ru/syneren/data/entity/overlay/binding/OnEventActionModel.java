package ru.syneren.data.entity.overlay.binding;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

/** One action of an OnEventModel: a selector sent to an overlay (params "target", else its own). */
@Table(name = "OnEventActionModel")
public class OnEventActionModel extends Model {

    /** e.g. "start", "pause", "stop", "sleep", "changestate", "nextstate", "playslideshow". */
    @Column public String selector;
    /** The params as a JSON object text, e.g. {"target":"v1"} or {"time":1.5}. */
    @Column(name = "params") public String paramsJson;
    @Column(name = "OnEventModel") public OnEventModel onEventModel;

    /** paramsJson parsed; set by OverlayModel.onEventModels(). */
    public JSONObject params;

    public OnEventActionModel() {
    }
}
