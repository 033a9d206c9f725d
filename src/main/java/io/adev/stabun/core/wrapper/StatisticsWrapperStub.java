/*
 * Discards every event, for places that need a wrapper that sends nothing.
 */
package io.adev.stabun.core.wrapper;

import java.util.Map;

public class StatisticsWrapperStub implements StatisticsWrapper {
    @Override
    public void send(String screenName, Map<String, String> params) {
        //do nothing
    }
}
