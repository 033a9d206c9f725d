/*
 * Checks that ALog.setLogInFile stores its enabled flag in SavedInfo even while ALog.logFile is
 * null. SavedInfo is loaded first, with the plain Application that @Config supplies, so the flag
 * can be read back.
 */
package ru.syneren.utils.log;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.syneren.utils.storage.AFieldName;
import ru.syneren.utils.storage.SavedInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ALogTest {

    @Test
    public void logInFileIsSavedBeforeALogFileIsSetUp() {
        SavedInfo.load(RuntimeEnvironment.getApplication());
        // Clearing logFile puts ALog in the state before a log file exists.
        ALog.logFile = null;

        ALog.setLogInFile(true);

        assertTrue(SavedInfo.getBoolean(AFieldName.IS_LOG_IN_FILE_ENABLED));
    }
}
