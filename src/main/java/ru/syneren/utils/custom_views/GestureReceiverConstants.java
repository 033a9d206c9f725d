/*
 * Bit flags for gesture kinds, each a distinct power of two from 1 to 1 << 15, with helpers to
 * test a mask and to render it as names. A receiver's receiveMask returns an OR of these flags.
 * isReceiver checks that mask through haveMask, and maskToString walks a fixed name table.
 */
package ru.syneren.utils.custom_views;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class GestureReceiverConstants {

    public static final int SINGLE_TAP_RECEIVER = 1;
    public static final int DOUBLE_TAP_RECEIVER = 1 << 1;

    public static final int LEFT_EVENT_RECEIVER = 1 << 2;
    public static final int RIGHT_EVENT_RECEIVER = 1 << 3;
    public static final int UP_EVENT_RECEIVER = 1 << 4;
    public static final int DOWN_EVENT_RECEIVER = 1 << 5;
    public static final int PINCH_EVENT_RECEIVER = 1 << 6;

    public static final int TWO_POINTER_RIGHT_EVENT_RECEIVER = 1 << 7;
    public static final int TWO_POINTER_LEFT_EVENT_RECEIVER = 1 << 8;
    public static final int TWO_POINTER_DOWN_EVENT_RECEIVER = 1 << 9;
    public static final int TWO_POINTER_UP_EVENT_RECEIVER = 1 << 10;

    /**
     * This is a real bit, not zero, so haveMask tests it like any other flag.
     */
    public static final int NON_RECEIVER = 1 << 11;

    public static final int RIGHT_CYCLE_RECEIVER = 1 << 12;
    public static final int LEFT_CYCLE_RECEIVER = 1 << 13;
    public static final int DOWN_CYCLE_RECEIVER = 1 << 14;
    public static final int UP_CYCLE_RECEIVER = 1 << 15;

    /**
     * Returns true when the two ints share at least one set bit. A multi-bit flag therefore
     * matches if any of its bits is present. For example, field 5 (bits 1 and 4) with flag 4 gives
     * true, and with flag 2 gives false.
     */
    public static boolean haveMask(int field, int flag) {
        return (field & flag) != 0;
    }

    /**
     * The mask may combine several flags. The result is true if the receiver accepts any one of
     * them.
     */
    public static boolean isReceiver(GestureReceiver receiver, int mask) {
        return haveMask(receiver.receiveMask(), mask);
    }

    /**
     * Pairs each flag with its name in declaration order. This order fixes the order of names in
     * maskToString's output.
     */
    private static final List<Pair<Integer, String>> masksWithNames = new ArrayList<>();
    static {
        masksWithNames.add(new Pair<>(SINGLE_TAP_RECEIVER, "SINGLE_TAP_RECEIVER"));
        masksWithNames.add(new Pair<>(DOUBLE_TAP_RECEIVER, "DOUBLE_TAP_RECEIVER"));
        masksWithNames.add(new Pair<>(LEFT_EVENT_RECEIVER, "LEFT_EVENT_RECEIVER"));
        masksWithNames.add(new Pair<>(RIGHT_EVENT_RECEIVER, "RIGHT_EVENT_RECEIVER"));
        masksWithNames.add(new Pair<>(UP_EVENT_RECEIVER, "UP_EVENT_RECEIVER"));
        masksWithNames.add(new Pair<>(DOWN_EVENT_RECEIVER, "DOWN_EVENT_RECEIVER"));
        masksWithNames.add(new Pair<>(PINCH_EVENT_RECEIVER, "PINCH_EVENT_RECEIVER"));
        masksWithNames.add(new Pair<>(TWO_POINTER_RIGHT_EVENT_RECEIVER, "TWO_POINTER_RIGHT_EVENT_RECEIVER"));
        masksWithNames.add(new Pair<>(TWO_POINTER_LEFT_EVENT_RECEIVER, "TWO_POINTER_LEFT_EVENT_RECEIVER"));
        masksWithNames.add(new Pair<>(TWO_POINTER_DOWN_EVENT_RECEIVER, "TWO_POINTER_DOWN_EVENT_RECEIVER"));
        masksWithNames.add(new Pair<>(TWO_POINTER_UP_EVENT_RECEIVER, "TWO_POINTER_UP_EVENT_RECEIVER"));
        masksWithNames.add(new Pair<>(NON_RECEIVER, "NON_RECEIVER"));
        masksWithNames.add(new Pair<>(RIGHT_CYCLE_RECEIVER, "RIGHT_CYCLE_RECEIVER"));
        masksWithNames.add(new Pair<>(LEFT_CYCLE_RECEIVER, "LEFT_CYCLE_RECEIVER"));
        masksWithNames.add(new Pair<>(DOWN_CYCLE_RECEIVER, "DOWN_CYCLE_RECEIVER"));
        masksWithNames.add(new Pair<>(UP_CYCLE_RECEIVER, "UP_CYCLE_RECEIVER"));
    }

    /**
     * Joins the names of all table flags present in the mask with " | ". A mask of 0, or one with
     * no bits from the table, gives an empty string.
     */
    public static String maskToString(int mask){
        StringBuilder sb= new StringBuilder();
        boolean first = true;
        for (Pair<Integer, String> keyValue : masksWithNames) {
            // Each table entry is tested against the whole mask. For example, mask 68 (4 | 64)
            // yields LEFT_EVENT_RECEIVER | PINCH_EVENT_RECEIVER.
            if(haveMask(keyValue.first,mask)) {
                // The separator goes before every name except the first, so the result has no
                // leading or trailing " | ".
                if(first) {
                    first = false;
                }else {
                    sb.append(" | ");
                }
                sb.append(keyValue.second);
            }
        }
        return sb.toString();
    }

}
