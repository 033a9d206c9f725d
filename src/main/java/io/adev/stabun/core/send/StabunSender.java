/*
 * Base for objects that send statistics for one screen. send passes the params to each wrapper
 * given at construction, together with the screenName the subclass supplies.
 */
package io.adev.stabun.core.send;

import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.List;
import java.util.Map;

public abstract class StabunSender {

    private final List<StatisticsWrapper> mWrappers;

    public StabunSender(List<StatisticsWrapper> wrappers) {
        mWrappers = wrappers;
    }

    protected void send(Map<String, String> params) {
        for (StatisticsWrapper wrapper : mWrappers) {
            wrapper.send(screenName(), params);
        }
    }

    protected abstract String screenName();
}
