/*
 * Contract for a statistics destination that takes a screen name and string parameters.
 */
package io.adev.stabun.core.wrapper;

import java.util.Map;

public interface StatisticsWrapper {

    void send(String screenName, Map<String, String> params);
}
