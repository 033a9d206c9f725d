package ru.syneren.push.model.parse;

import android.os.Bundle;

import ru.syneren.push.model.PushMessageModel;

/**
 * Reads a push message's data: "title", "text" and "id_issue" (a number, as a string or an int).
 * Missing texts are empty; a missing or malformed issue id is 0.
 */
public class PushModelParser {

    public static PushMessageModel parsePushMessage(Bundle data) {
        // Null data is read as an empty bundle, giving empty texts and id 0.
        if (data == null) data = Bundle.EMPTY;
        int issueId = 0;
        Object id = data.get("id_issue");
        try {
            // toString covers both String and Integer values. " 42 " gives 42; "abc" or a number
            // out of int range gives 0.
            if (id != null) issueId = Integer.parseInt(id.toString().trim());
        } catch (NumberFormatException ignored) {
        }
        return new PushMessageModel(data.getString("title", ""), data.getString("text", ""), issueId);
    }
}
