/*
 * Saves the kiosk JSON's styles and settings objects as strings and parses them back on demand. A
 * missing or unparseable stored value reads as an empty object, so callers never get null.
 */
package com.calrolia.android.global.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrolia.android.java.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The kiosk's "styles" and "settings" objects, kept in the main prefs (so a reset wipes them). */
public class KioskPreferences {
    private static final String PREFS = "kiosk_prefs";
    private static final KioskPreferences INSTANCE = new KioskPreferences();

    public static KioskPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveKiosk(JSONObject kiosk) {
        JSONObject styles = kiosk.optJSONObject("styles");
        JSONObject settings = kiosk.optJSONObject("settings");
        // A missing section is saved as "{}", which overwrites whatever was stored before.
        prefs().edit()
                .putString("styles", styles == null ? "{}" : styles.toString())
                .putString("settings", settings == null ? "{}" : settings.toString())
                .apply();
    }

    private JSONObject read(String key) {
        // Each call parses the stored string again, so callers get a fresh object they can change
        // without affecting the stored copy.
        try {
            return new JSONObject(prefs().getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject getStyles() {
        return read("styles");
    }

    public List<String> getPublicationMenuItems() {
        List<String> items = new ArrayList<>();
        // For settings {"publication_menu_items":["a","b"]} the result is [a, b]. Without that
        // array the list is empty, and items that are not strings are turned into text by
        // optString.
        JSONArray array = read("settings").optJSONArray("publication_menu_items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optString(i));
        }
        return items;
    }
}
