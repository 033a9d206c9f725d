package ru.syneren.utils.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import ru.syneren.utils.storage.AFieldName;
import ru.syneren.utils.storage.SavedInfo;

/**
 * Android log класс
 *
 */
public class ALog {
    /**
     * Тэг класса
     */
    private static final String TAG = "ALog";

    /**
     * Префикс для i, e и t
     */
    private final static String PUB_PREFIX = "P/";

    /**
     * Префикс для b
     */
    private final static String BEN_PREFIX = "B/";

    /**
     * Дополнительный префикс для t
     */
    private final static String TRC_PREFIX = "T/";
    /**
     * Файл для записи общего лога
     */
    public static File logFile;
    /**
     * Флаг включения логирования в файл
     */
    private static boolean sLogInFileEnabled = false;

    /**
     * Инициализация источника и файла записи общего лога
     *
     * @param context контекст
     */
    public static void init(Context context) {
        // If the files directory is unavailable, logFile stays null and appendLog will then fail
        // on every call; the toast is the only signal.
        try {
            File dir = context.getFilesDir();
            if (dir == null) {
                Toast.makeText(context, "Флеш-карта извлечена", Toast.LENGTH_SHORT).show();
            } else {
                // The file is reused across launches and only created when absent, so entries keep
                // accumulating.
                logFile = new File(dir.getAbsolutePath() + "/main.log");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Записываем строку в файл лога
     *
     * @param text текст
     */
    private static void appendLog(String text) {
        try {
            // Opens in append mode and closes after each line, so every write reaches disk, at the
            // cost of reopening the file per call.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Метод включения или отключения логгирования в файл.
     *
     * @param shouldlog флаг состояния
     */
    public static void setLogInFile(boolean shouldlog) {
        // The preference is saved, but the static sLogInFileEnabled flag is left unchanged here.
        SavedInfo.put(AFieldName.IS_LOG_IN_FILE_ENABLED, shouldlog);
        // The marker is written whether logging is being turned on or off, so the file shows where
        // each session starts and ends.
        appendLog("<!-- logging " + (shouldlog ? "started" : "finished") + " -->");
    }

    /**
     * Формат ошибки
     *
     * @param TAG тэг
     * @param t   throwable
     */
    public static void e(String TAG, Throwable t) {
        // The stack trace goes through "%s" rather than as the format itself, so any '%' inside it
        // cannot break String.format.
        e(TAG, "%s", Log.getStackTraceString(t));
    }

    /**
     * Логгирование ошибки
     *
     * @param TAG    тэг
     * @param string комментарий
     * @param args   аргументы
     */
    public static void e(String TAG, String string, Object... args) {
        // Throws IllegalFormatException if string holds a specifier with no matching argument.
        Log.e(PUB_PREFIX + TAG, String.format(string, args));
    }

    /**
     * Логгирование т.е. принт
     *
     * @param TAG  тэг
     * @param args сообщение
     */
    public static void i(String TAG, String args) {
        log_i(PUB_PREFIX, TAG, args);
    }

    /**
     * Логгирование т.е. принт
     *
     * @param TAG    тэг
     * @param string форматированый текст
     * @param args   параметры
     */
    public static void i(String TAG, String string, Object... args) {
        log_i(PUB_PREFIX, TAG, string, args);
    }

    /**
     * Выведение сообщения с префиксом B/
     *
     * @param TAG    тэг
     * @param string форматированый текст
     * @param args   параметры
     */
    public static void b(String TAG, String string, Object... args) {
        // Formats here and then calls the plain-message overload of log_i, so the formatted text
        // is not formatted a second time.
        log_i(BEN_PREFIX, TAG, String.format(string, args));
    }

    /**
     * Формат принт
     *
     * @param TAG     тэг
     * @param string  форматированый текст
     * @param formats массив параметров
     */
    public static void t(String TAG, String string, Object... formats) {
        // "t" is passed so the walk only starts recording frames after this method's own frame.
        final String traceString = stackTraceToString(Thread.currentThread().getStackTrace(), "t");

        // The tag becomes "P/T/" + TAG, so trace output can be filtered apart from ordinary i()
        // output.
        log_i(PUB_PREFIX + TRC_PREFIX, TAG, String.format(string, formats) + traceString);
    }

    private static void log_i(final String type, final String TAG, final String message) {
        Log.i(type + TAG, message);
    }

    private static void log_i(final String type, final String TAG, final String string, final Object... args) {
        String message = String.format(string, args);
        Log.i(type + TAG, message);
    }

    /**
     * Collects only frames from classes under ru.syneren that lie after the first frame named
     * callerMethodName, as " << File:method" links.
     */
    private static String stackTraceToString(StackTraceElement[] stackTraceElements, final String callerMethodName) {
        final StringBuilder builder = new StringBuilder();
        // The leading tabs push the trace to the right of the message in logcat.
        builder.append("\t\t\t\t\t\t\t\t\t\t");
        boolean callerFound = false;
        for (StackTraceElement element : stackTraceElements) {
            final String methodName = element.getMethodName();
            if (callerFound && element.getClassName().contains("ru.syneren")) {
                builder.append(" << ").append(element.getFileName()).append(":").append(element.getMethodName());
            }
            // The flag is set after the check, so the matching frame itself is never appended;
            // only its callers are.
            if (!callerFound && methodName.equals(callerMethodName)) callerFound = true;

        }
        return builder.toString();
    }

}
