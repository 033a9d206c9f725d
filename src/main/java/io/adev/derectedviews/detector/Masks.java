/*
 * Defines gesture kinds as single-bit flags that combine with OR into one receiver mask, with
 * helpers to test overlap and to print a mask as names. The Mask annotation lets lint check that
 * int parameters hold these flags or OR combinations of them.
 */
package io.adev.derectedviews.detector;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Masks {
    /**
     * Each of the sixteen flags is a distinct power of two from 1 to 32768, so any combination
     * fits in an int and each set bit decodes to one name.
     */
    public static final int SINGLE_TAP_RECEIVER = 1;      // 00000 00001
    public static final int DOUBLE_TAP_RECEIVER = 2;      // 00000 00010
    public static final int LEFT_EVENT_RECEIVER = 4;    // 00000 00100
    public static final int RIGHT_EVENT_RECEIVER = 8;          // 00000 01000
    public static final int UP_EVENT_RECEIVER = 16;         // 00000 10000
    public static final int DOWN_EVENT_RECEIVER = 32;       // 00001 00000
    public static final int PINCH_EVENT_RECEIVER = 64;       // 00010 00000
    public static final int TWO_POINTER_RIGHT_EVENT_RECEIVER = 128;     // 00100 00000
    public static final int TWO_POINTER_LEFT_EVENT_RECEIVER = 256;    // 01000 00000
    public static final int TWO_POINTER_DOWN_EVENT_RECEIVER = 512;     // 10000 00000
    public static final int TWO_POINTER_UP_EVENT_RECEIVER = 1024;         // 100000 00000
    public static final int NON_RECEIVER = 2048;          // 000010 00000 00000
    public static final int RIGHT_CYCLE_RECEIVER = 4096;        // 000100 00000 00000
    public static final int LEFT_CYCLE_RECEIVER = 8192;         // 001000 00000 00000
    public static final int DOWN_CYCLE_RECEIVER = 16384;       // 010000 00000 00000
    public static final int UP_CYCLE_RECEIVER = 32768;            // 100000 00000 00000
    /**
     * Maps each single flag to its name for printing; because it is a HashMap, iteration order
     * need not follow the numeric order of the bits.
     */
    private static final Map<Integer, String> NAMES = new HashMap<>();
    static {
        NAMES.put(SINGLE_TAP_RECEIVER,                  "SINGLE_TAP_RECEIVER");
        NAMES.put(DOUBLE_TAP_RECEIVER,                  "DOUBLE_TAP_RECEIVER");
        NAMES.put(LEFT_EVENT_RECEIVER,                  "LEFT_EVENT_RECEIVER");
        NAMES.put(RIGHT_EVENT_RECEIVER,                 "RIGHT_EVENT_RECEIVER");
        NAMES.put(UP_EVENT_RECEIVER,                    "UP_EVENT_RECEIVER");
        NAMES.put(DOWN_EVENT_RECEIVER,                  "DOWN_EVENT_RECEIVER");
        NAMES.put(PINCH_EVENT_RECEIVER,              "PINCH_EVENT_RECEIVER");
        NAMES.put(TWO_POINTER_RIGHT_EVENT_RECEIVER,"TWO_POINTER_RIGHT_EVENT_RECEIVER");
        NAMES.put(TWO_POINTER_LEFT_EVENT_RECEIVER, "TWO_POINTER_LEFT_EVENT_RECEIVER");
        NAMES.put(TWO_POINTER_DOWN_EVENT_RECEIVER, "TWO_POINTER_DOWN_EVENT_RECEIVER");
        NAMES.put(TWO_POINTER_UP_EVENT_RECEIVER,   "TWO_POINTER_UP_EVENT_RECEIVER");
        NAMES.put(NON_RECEIVER,                         "NON_RECEIVER");
        NAMES.put(RIGHT_CYCLE_RECEIVER,                 "RIGHT_CYCLE_RECEIVER");
        NAMES.put(LEFT_CYCLE_RECEIVER,                  "LEFT_CYCLE_RECEIVER");
        NAMES.put(DOWN_CYCLE_RECEIVER,                  "DOWN_CYCLE_RECEIVER");
        NAMES.put(UP_CYCLE_RECEIVER,                    "UP_CYCLE_RECEIVER");
    }

    /**
     * True when the two masks share any bit: haveMask(1 | 8, 8 | 16) is true through 8,
     * haveMask(1, 2) is false, and a zero on either side is always false.
     */
    public static boolean haveMask(@Mask int whereHave, @Mask int which) {
        return (whereHave & which) != 0;
    }

    /**
     * Collects the name of every flag in NAMES whose bit is set in the mask; bits with no entry
     * are skipped.
     */
    private static List<String> getMaskStrings(@Mask int mask) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : NAMES.entrySet())
            if (haveMask(mask, entry.getKey())) {
                names.add(entry.getValue());
            }
        return names;
    }

    /**
     * Wraps the names in braces with comma separators: mask 9 gives SINGLE_TAP_RECEIVER and
     * RIGHT_EVENT_RECEIVER in map order, and mask 0 gives the braces with two spaces between them.
     */
    public static String getMaskString(@Mask int mask) {
        List<String> names = getMaskStrings(mask);
        StringBuilder builder = new StringBuilder("{ ");
        for (int i = 0; i < names.size(); i++) {
            builder.append(names.get(i)).append(i != names.size() - 1 ? ", " : "");
        }
        builder.append( " }");
        return builder.toString();
    }

    /**
     * flag = true lets lint accept OR-combined values, and SOURCE retention keeps the annotation
     * out of compiled classes.
     */
    @IntDef(flag = true, value = {
            SINGLE_TAP_RECEIVER,
            DOUBLE_TAP_RECEIVER,
            LEFT_EVENT_RECEIVER,
            RIGHT_EVENT_RECEIVER,
            UP_EVENT_RECEIVER,
            DOWN_EVENT_RECEIVER,
            PINCH_EVENT_RECEIVER,
            TWO_POINTER_RIGHT_EVENT_RECEIVER,
            TWO_POINTER_LEFT_EVENT_RECEIVER,
            TWO_POINTER_DOWN_EVENT_RECEIVER,
            TWO_POINTER_UP_EVENT_RECEIVER,
            NON_RECEIVER,
            RIGHT_CYCLE_RECEIVER,
            LEFT_CYCLE_RECEIVER,
            DOWN_CYCLE_RECEIVER,
            UP_CYCLE_RECEIVER,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mask {
    }
}
