/*
 * A java.util.Timer subclass that adds only a log tag constant.
 */
package ru.syneren.utils.timer;

import java.util.Timer;

public class UniqueIdTaskTimer extends Timer {

    private final static String TAG = "UniqueIdTaskTimer";
}
