package ru.syneren.analytics;

import io.adev.stabun.core.send.StabunSender;
import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A sender of the publisher's events: each event is a category, an action and a label, handed to
 * every wrapper as the params "category", "action" and "label" (the names the wrappers read).
 */
public abstract class PubStabunSender extends StabunSender {

    /**
     * The wrappers read these same key names, so renaming one here means the wrappers no longer
     * find that value.
     */
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_LABEL = "label";

    public PubStabunSender(List<StatisticsWrapper> wrappers) {
        super(wrappers);
    }

    /**
     * Sends one event through all wrappers. The map is new and mutable for every call: the
     * wrappers may change it (the Facebook wrapper removes "action"), and no change outlives the
     * event.
     */
    protected void send(String category, String action, String label) {
        // A HashMap takes null values, so a null label becomes a null entry. Wrappers then leave
        // it out or pass the null on.
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_CATEGORY, category);
        params.put(PARAM_ACTION, action);
        params.put(PARAM_LABEL, label);
        send(params);
    }
}
