/*
 * Callback contract for receiving a match delivered as a pair of strings.
 */
package ru.syneren.viewer.overlay;

import android.util.Pair;

public interface MatchReceiver {
    public void receiveMatch(Pair<String, String> match);
}
