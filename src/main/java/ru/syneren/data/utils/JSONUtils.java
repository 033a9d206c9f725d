/*
 * Resolves values inside org.json trees by a path of keys and indexes. getJSONParam walks the
 * path: String steps read object fields and Integer steps read array elements, with getJSONArray
 * turning each intermediate text, object or array into an array. The typed getters then convert
 * the final value, and any failure becomes null.
 */
package ru.syneren.data.utils;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class JSONUtils {

    /**
     * Tries the text as an array first, then as an object wrapped in a one-element array; if both
     * parses fail, the error is printed and null is returned.
     */
    public static JSONArray getJSONArray(String jsonText) {
        JSONArray out = null;

        try {
            out = new JSONArray(jsonText);
        } catch (JSONException e) {
            try {
                out = getJSONArray(new JSONObject(jsonText));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        return out;
    }

    /**
     * Null, and any type other than array, object or String (for example a Number), yields null.
     */
    public static JSONArray getJSONArray(Object json) {
        JSONArray out = null;

        if (json == null) {
            out = null;
        } else if (json instanceof JSONArray) {
            out = (JSONArray) json;
        } else if (json instanceof JSONObject) {
            out = new JSONArray();
            out.put((JSONObject) json);
        } else if (json instanceof String) {
            out = getJSONArray((String) json);
        }

        return out;
    }

    public static Object getJSONParam(Object json, Object... args) {
        Object result_json;
        try {
            result_json = json;

            for (Object arg : args) {
                // An Integer step on a single object wraps it first, so index 0 returns the object
                // itself and any other index throws; arguments that are neither Integer nor String
                // are skipped.
                if (arg.getClass() == Integer.class) result_json = getJSONArray(result_json).get((Integer) arg);
                if (arg.getClass() == String.class) result_json = ((JSONObject) result_json).get(String.valueOf(arg));
            }
        } catch (Throwable e) {
            result_json = null;
        }

        return result_json;
    }

    public static JSONArray getArrayJSONParam(Object json, Object... args) {
        return getJSONArray(getJSONParam(json, args));
    }

    public static String getStringJSONParam(Object json, Object... args) {
        Object res_param = getJSONParam(json, args);
        return res_param == null ? null : String.valueOf(res_param);
    }

    public static Number getNumberJSONParam(Object json, Object... args) {
        Number result_number;

        Object res_param = getJSONParam(json, args);

        if (res_param != null && res_param instanceof Number) {
            result_number = (Number) res_param;
        } else if (res_param != null && res_param instanceof String) {
            try {
                result_number = NumberFormat.getInstance().parse((String) res_param);
            } catch (Throwable e) {
                result_number = -1;
            }
        } else {
            result_number = 0;
        }

        return result_number;
    }
}
