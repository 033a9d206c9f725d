/*
 * Stores values as strings in the app's default SharedPreferences, keyed by a FieldName constant's
 * name, or NAME_index when an index is given. Indexed writes of non-null values also record the
 * index in a JSON array under the field's "__POSTFIXES" key, which getAll, getPostfixes and
 * removeAll read back. init or load must run first. get and put do nothing while prefs is null,
 * but contains, remove and clear dereference it.
 */
package ru.syneren.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import ru.syneren.utils.log.ALog;
import ru.syneren.utils.serialize.SerializableObject;

public class SavedInfo {
    /**
     * Every method casts this to Enum, so an implementation that is not an enum fails with
     * ClassCastException.
     */
    public interface FieldName {

    }
    /**
     * Supplies a value lazily; runIfNull calls it only when the key is absent.
     */
    public interface PutTask {
        Object get();
    }

    /**
     * Volatile, so the instance set by load is visible to other threads.
     */
    public static volatile SharedPreferences prefs;
    private static final String TAG = "SavedInfo";

    public static synchronized boolean init(String APP_VERSION, Context context){
        SavedInfo.load(context);

        String currentAppVersion = SavedInfo.get(AFieldName.VERSION);
        // With "1.2" stored and APP_VERSION "1.3", this wipes every preference and the files
        // directory, stores "1.3" and returns false. A first run with nothing stored does the same
        // but returns true.
        if (currentAppVersion == null || !currentAppVersion.equals(APP_VERSION)){
            // clear shared prefs
            SavedInfo.clear();

            // clear cache
            FileUtils.deleteDirectory(context.getFilesDir(), false);
            // Written after the clear, so the new version survives it.
            put(AFieldName.VERSION, APP_VERSION);
        }

        // true only when no version was stored before
        return currentAppVersion == null;
    }

    public static void load(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized void reload(Context context) {
        load(context);
    }

    public static void runIfNull(FieldName name, PutTask task){
        if (!contains(name)) {
            putIfNull(((Enum) name).name(), task.get());
        }
    }

    public static void runIfNull(FieldName fieldName, Object index, PutTask task){
        if (!contains(fieldName, index)){
            putIfNull(fieldName, index, task.get());
        }
    }

    public static void putIfNull(FieldName field, Object object){
        putIfNull(((Enum) field).name(), object);
    }

    public static void putIfNull(FieldName field, Object index, Object object){
        if (object != null) {
            // The index is registered even when the key already holds a value; addPostfix ignores
            // duplicates, so each index is listed once.
            addPostfix(field, index);
        }

        putIfNull(((Enum) field).name() + "_" + index, object);
    }

    private static void putIfNull(String key, Object object) {
        if (!contains(key))
            put(key, object);
    }

    public static void put(FieldName field, Object object) {
        put(((Enum) field).name(), object);
    }

    public static void put(FieldName fieldName, Object index, Object object){
        if (object != null) {
            addPostfix(fieldName, index);
        }

        put(((Enum) fieldName).name() + "_" + index, object);
    }

    private static synchronized void put(String key, Object data){
        // Null data is ignored rather than removing the key. apply updates the in-memory map at
        // once, so a following get or contains sees the value.
        if (prefs != null && data != null) {
            String serializedData = ru.syneren.utils.serialize.SerializeUtils.serialize(data);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, serializedData);
            editor.apply();
        }
    }

    public static String get(FieldName field){
        return get(((Enum) field).name());
    }

    public static String get(FieldName fieldName, Object index){
        return get(((Enum) fieldName).name() + "_" + index);
    }

    private static String get(String key) {
        return prefs != null ? prefs.getString(key, null) : null;
    }

    public static <T extends SerializableObject> T deserialize(FieldName fieldName, Class<?> clazz){
        return deserialize(((Enum) fieldName).name(), clazz);
    }

    public static <T extends SerializableObject> T deserialize(FieldName name, Object index, Class<?> clazz){
        return deserialize(((Enum) name).name() + "_" + index, clazz);
    }

    private static <T extends SerializableObject> T deserialize(String key, Class<?> clazz) {
        if (contains(key)) {
            try {
                // clazz needs an accessible no-argument constructor. Any failure there or in
                // deserialize is logged and yields null, as does an absent key.
                T result = (T) clazz.newInstance();
                String serializedData = prefs.getString(key, null);
                result.deserialize(serializedData);
                return result;
            } catch (Throwable e) {
                ALog.e(TAG, e);
            }
        }
        return null;
    }

    public static String getAll(FieldName fieldName) {
        JSONArray result = new JSONArray();
        List<String> postfixes = getPostfixes(fieldName);
        for (int i = 0; i < postfixes.size(); i++){
            String index = postfixes.get(i);
            String value = get(fieldName, index);
            result.put(value);
        }

        return result.toString();
    }

    private static synchronized void addPostfix(FieldName name, Object index) {
        List<String> postfixes = getPostfixes(name);
        // Indices are compared as String.valueOf text, so 3 and "3" share one entry. For example,
        // put(F, 3, x) then put(F, "a", y) leaves ["3","a"] in the postfix list and the values
        // under F_3 and F_a.
        if (!postfixes.contains(String.valueOf(index))){
            postfixes.add(String.valueOf(index));
        }

        // This key is built from the field's toString, while the value keys use Enum.name(); the
        // two agree as long as the enum does not override toString.
        put(name + "__POSTFIXES", postfixes);
    }

    private static synchronized void removePostfix(FieldName name, Object index) {
        List<String> postfixes = getPostfixes(name);
        postfixes.remove(String.valueOf(index));

        put(name + "__POSTFIXES", postfixes);
    }

    public static synchronized List<String> getPostfixes(FieldName name){
        List<String> result = new ArrayList<>();

        try {
            // A malformed array is logged and whatever was parsed before the error is returned, so
            // the result is never null.
            String sPostfixes = get(name + "__POSTFIXES");
            if (sPostfixes != null){
                JSONArray jPostfixes = new JSONArray(sPostfixes);
                for (int i = 0; i < jPostfixes.length(); i++){
                    result.add(jPostfixes.getString(i));
                }
            }
        } catch (Throwable th){
            ALog.e(TAG, th);
        }

        return result;
    }

    public static boolean getBoolean(FieldName field){
        return getBoolean(((Enum) field).name());
    }

    public static boolean getBoolean(FieldName field, Object index){
        return getBoolean(((Enum) field).name() + "_" + index);
    }

    private static boolean getBoolean(String key) {
        String value = get(key);
        boolean result = false;
        try {
            // parseBoolean does not throw: it gives true only for "true" in any letter case, and a
            // missing key reads as false.
            result = Boolean.parseBoolean(value);
        } catch (Throwable e){
            ALog.e(TAG, e);
        }

        return result;
    }

    public static boolean contains(FieldName fieldName, Object index) {
        return contains(((Enum) fieldName).name() + "_" + index);
    }

    public static boolean contains(FieldName fieldName) {
        return contains(((Enum) fieldName).name());
    }

    private static boolean contains(String name) {
        return prefs.contains(name);
    }

    public static void removeAll(FieldName fieldName){
        List<String> postfixes = getPostfixes(fieldName);
        // getPostfixes returns a new list, so each removal rewrites the stored list rather than
        // this one. Afterwards the postfix key holds "[]" instead of being deleted.
        for (String postfix : postfixes){
            remove(fieldName, postfix);
        }
    }
    public static void remove(FieldName fieldName, Object index) {
        remove(((Enum) fieldName).name() + "_" + index);
        removePostfix(fieldName, index);
    }

    public static void remove(FieldName fieldName) {
        remove(((Enum) fieldName).name());
    }

    private static void remove(String key) {
        if (prefs.contains(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static void clear() {
        // A snapshot of every key, so clear drops all entries in these preferences, including
        // VERSION and every postfix list.
        Map<String, ?> map = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();

        for (String key : map.keySet()) {
            if (prefs.contains(key)) {
                editor.remove(key);
            }
        }

        editor.apply();
    }

    public static int getInt(FieldName fieldName, int fail) {
        String value = get(fieldName);
        int result = fail;
        try {
            // Missing or non-numeric values return fail: "12" gives 12, while "abc" or null throw
            // NumberFormatException and fall back to fail.
            result = Integer.parseInt(value);
        } catch (Throwable e) {}
        return result;
    }

    public static int getInt(FieldName fieldName, Object index, int fail) {
        String value = get(fieldName, index);
        int result = fail;
        try {
            result = Integer.parseInt(value);
        } catch (Throwable e) {}
        return result;
    }
}
