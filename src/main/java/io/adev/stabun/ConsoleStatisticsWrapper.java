/*
 * Writes each statistics event to the Android log at info level, as the screen name followed by
 * the string form of the parameter map.
 */
package io.adev.stabun;

import android.util.Log;

import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.Map;

import static android.content.ContentValues.TAG;

public class ConsoleStatisticsWrapper
        implements StatisticsWrapper
{
    @Override
    public void send(String screenName, Map<String, String> params)
    {
        Log.i(TAG, "screenName=" + screenName + ", " + params.toString());
    }
}
