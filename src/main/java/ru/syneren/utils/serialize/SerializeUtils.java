/*
 * Turns values into strings for storage. Plain values become text, while collections and maps
 * become JSON whose members are themselves serialized to strings, recursively.
 */
package ru.syneren.utils.serialize;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerializeUtils {

    public static String serialize(Object what){
        // Null input returns this empty string, not null.
        String result = "";
        if (what == null){
        } else if (what instanceof String){
            result = (String) what;
        } else if (what instanceof Number){
            result = String.valueOf(what);
        } else if (what instanceof SerializableObject){
            result = ((SerializableObject) what).serialize();
        } else if (what instanceof AbstractCollection){
            result = serializeCollection((AbstractCollection<?>) what);
        } else if (what instanceof AbstractMap){
            result = serializeMap((AbstractMap<?, ?>) what);
        } else {
            result = what.toString();
        }
        return result;
    }

    public static String serializeCollection(Collection<?> what){
        String result;
        if (what == null){
            result = "[]";
        } else {
            JSONArray jsonArray = new JSONArray();
            for (Object object : what){
                // Each element becomes a string, so nesting ends up as escaped text: the list [1,
                // [2]] yields ["1","[\"2\"]"].
                jsonArray.put(serialize(object));
            }
            result = jsonArray.toString();
        }
        return result;
    }

    public static String serializeMap(Map<?,?> what){
        String result;
        if (what == null){
            result = "{}";
        } else {
            JSONObject jsonObject = new JSONObject();
            for (Object entry : what.entrySet()){
                if (entry instanceof Map.Entry<?,?>){
                    Map.Entry<?,?> mapEntry = (Map.Entry<?,?>) entry;
                    try {
                        // Keys go through serialize too, so a null key becomes "" and two keys
                        // with equal text keep only the last value. An entry whose put throws is
                        // skipped after its stack trace is printed.
                        jsonObject.put(serialize(mapEntry.getKey()), serialize(mapEntry.getValue()));
                    } catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            }
            result = jsonObject.toString();
        }
        return result;
    }
}
