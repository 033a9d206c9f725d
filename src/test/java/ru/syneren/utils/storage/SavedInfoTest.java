/*
 * Checks indexed SavedInfo entries under FN.PRICE. getAll returns a JSON array string of the
 * remaining values, so removing one key leaves only the other value, and removeAll leaves an empty
 * array. SavedInfo is loaded with the application before any put.
 */
package ru.syneren.utils.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavedInfoTest {

    @Test
    public void removedIndexedEntriesLeaveGetAll() {
        SavedInfo.load(RuntimeEnvironment.getApplication());
        SavedInfo.put(FN.PRICE, "monthly", "$1.99");
        SavedInfo.put(FN.PRICE, "yearly", "$19.99");

        SavedInfo.remove(FN.PRICE, "monthly");
        assertEquals("[\"$19.99\"]", SavedInfo.getAll(FN.PRICE));

        SavedInfo.removeAll(FN.PRICE);
        assertEquals("[]", SavedInfo.getAll(FN.PRICE));
    }
}
