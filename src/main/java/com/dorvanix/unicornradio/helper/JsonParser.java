package com.dorvanix.unicornradio.helper;

import org.json.JSONObject;

public class JsonParser {

    /**
     * The key's value as text; "" when the key is missing, JSON null or unreadable. Never null.
     */
    public static String getStringWithNotNull(JSONObject jsonObject, String key) {
        try {
            // Checked first because getString turns a JSON null into the text "null".
            if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key))
                return "";
            return jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
