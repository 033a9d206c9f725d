/*
 * Callback contract through which an on-event action model is handed to an implementer.
 */
package ru.syneren.viewer.overlay;

import ru.syneren.data.entity.overlay.binding.OnEventActionModel;

public interface OnEventReceiver {
    public void receiveOnEvent(OnEventActionModel onEventActionModel);
}
