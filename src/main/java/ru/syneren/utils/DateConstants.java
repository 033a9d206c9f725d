/*
 * Shared date formatters, one for date only and one for date plus time, both using the device's
 * default locale.
 */
package ru.syneren.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateConstants {
    public final static SimpleDateFormat formatterSimple = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final static SimpleDateFormat FORMATTER_FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
}
