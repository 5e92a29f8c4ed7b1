/*
 * Turns the kiosk's saved style colours into Android colour ints, each falling back to a fixed
 * default when it is missing or unreadable. Both factories read the preferences afresh, so every
 * call reflects the latest saved styles.
 */
package com.calrolia.android.pojo;

import android.graphics.Color;

import com.calrolia.android.global.storage.KioskPreferences;

import org.json.JSONObject;

/** The kiosk colours saved by KioskPreferences.saveKiosk, as colour ints. */
public class StyleBackgroundColorPojo {
    private int default_background;
    private int publication_menu_background_color;
    private int publication_menu_icon_color;

    private StyleBackgroundColorPojo(JSONObject styles) {
        default_background = color(styles, "default_background", Color.WHITE);
        publication_menu_background_color = color(styles, "publication_menu_background_color", Color.DKGRAY);
        publication_menu_icon_color = color(styles, "publication_menu_icon_color", Color.WHITE);
    }

    /**
     * Accepts what Color.parseColor accepts, such as #RRGGBB, #AARRGGBB or a colour name; anything
     * else gives the fallback.
     */
    private static int color(JSONObject styles, String key, int fallback) {
        try {
            return Color.parseColor(styles.optString(key));
        } catch (RuntimeException e) { // "" or a bad colour
            return fallback;
        }
    }

    public static StyleBackgroundColorPojo getStyleInstance() {
        return new StyleBackgroundColorPojo(KioskPreferences.getInstance().getStyles());
    }

    public static StyleBackgroundColorPojo getStyleInstanceStart() {
        // Returns exactly what getStyleInstance returns.
        return getStyleInstance();
    }

    public int getDefault_background() {
        return default_background;
    }

    public int getPublication_menu_background_color() {
        return publication_menu_background_color;
    }

    public int getPublication_menu_icon_color() {
        return publication_menu_icon_color;
    }
}
