/*
 * Checks that FORMATTER_FULL prints hours on the 24-hour clock, so an afternoon time at 15:30
 * keeps 15 rather than 03.
 */
package ru.syneren.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;

public class DateConstantsTest {

    @Test
    public void fullFormatKeepsAfternoonHours() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 15, 15, 30, 0);
        assertEquals("2024-03-15 15:30:00", DateConstants.FORMATTER_FULL.format(calendar.getTime()));
    }
}
