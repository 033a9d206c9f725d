package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Stand-in for org.json's XML class (its jar would bring a second org.json beside Android's): only
 * toJSONObject. An element becomes a key of its parent: its text where it has neither attributes
 * nor children, else an object of them ("content" for mixed text); repeated elements become an array.
 * Values stay strings.
 */
public final class XML {

    private XML() {
    }

    public static JSONObject toJSONObject(String source) throws JSONException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(source));
            JSONObject root = new JSONObject();
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) return root;
            }
            // Reads only the first top-level element, where org.json reads every one.
            readElement(parser, root);
            return root;
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(e.toString());
        }
    }

    private static void readElement(XmlPullParser parser, JSONObject parent) throws Exception {
        String name = parser.getName();
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) readElement(parser, element);
            else if (event == XmlPullParser.TEXT) text.append(parser.getText());
        }
        String content = text.toString().trim();
        Object value = element;
        if (element.length() == 0) value = content;
        else if (!content.isEmpty()) element.put("content", content);
        Object existing = parent.opt(name);
        if (existing == null) parent.put(name, value);
        else if (existing instanceof JSONArray) ((JSONArray) existing).put(value);
        else parent.put(name, new JSONArray().put(existing).put(value));
    }
}
