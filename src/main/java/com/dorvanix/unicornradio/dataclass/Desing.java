/*
 * Holds the app's server-supplied design: the design JSON is saved as one string in a preference
 * file named "Desing", and readers parse it to pull out the theme name, logo banner and colors.
 * The theme flag and logo banner are read once and cached in static fields, so a later save does
 * not change what those two readers return. The gradient helpers turn a "#rrggbb" color and the
 * light/dark flag into GradientDrawable backgrounds.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONObject;

public class Desing {
    public static final String THEME_NAME = "theme_name";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String BACKGROUND_MENU_COLOR = "menu_background_color";
    public static final String MENU_COLOR = "menu_color";
    public static final String TOP_BAR_COLOR = "top_bar_color";
    public static final String LOGO_BANNER = "logobanner";
    public static final String SPLASH_SCREEN = "splash_screen";
    public static final String TABLET_SPLASH_SCREEN = "ipad_splash_screen";

    public static final String DesingKey = "DesingKey";
    public static final String DesingUrl = "http://%s.radiohost.example/account/users.assets/%s/json/%s/design.json";

    // Cached light/dark mode read from the design preference
    public static Boolean isLightMode;
    // Cached logo banner read from the design preference
    private static String logoBanner;

    /**
     * Reads the R.bool.isTablet resource for the current configuration.
     */
    public static boolean isTabletDevice() {
        return AppController.getInstance().getResources().getBoolean(R.bool.isTablet);
    }

    public static void saveInPrefrecenc(String string) {
        SharedPreferences desingPref = AppController.getInstance().getSharedPreferences(
                Desing.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = desingPref.edit();
        editor.putString(DesingKey, string);
        editor.commit();
    }

    public static String getPreference() {
        SharedPreferences desingPref = AppController.getInstance().getSharedPreferences(
                Desing.class.getSimpleName(), Context.MODE_PRIVATE);
        return desingPref.getString(DesingKey, null);
    }

    /**
     * Catches any exception, not only JSONException, and returns null.
     */
    public static JSONObject getJsonObject(String Json) {
        try {
            return new JSONObject(Json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * A null field means not read yet; the first call reads theme_name and caches true only for
     * the exact value "light". Any failure along the way, such as no saved design, bad JSON or a
     * missing key, caches false, and no later call reads the preference again.
     */
    public static boolean isLightMode() {
        if(isLightMode == null) {
            try {
                isLightMode = Desing.getJsonObject(Desing.getPreference()).getString(Desing.THEME_NAME).equals("light");
            } catch (Exception e) {
                e.printStackTrace();
                isLightMode = false;
            }
        }
        return isLightMode;
    }

    /**
     * Same caching as isLightMode: the first call stores the logobanner value, or an empty string
     * on any failure, and that value is returned from then on.
     */
    public static String logoBanner() {
        if(logoBanner == null) {
            try {
                logoBanner = getJsonObject(getPreference()).getString(Desing.LOGO_BANNER);
            } catch (Exception e) {
                e.printStackTrace();
                logoBanner = "";
            }
        }
        return logoBanner;
    }

    /**
     * Unlike the two cached readers, this parses the stored design again on every call; "#000000"
     * is returned for any failure, including a missing key.
     */
    public static String getDesingColor(String key) {
        try {
            return getJsonObject(getPreference()).getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "#000000";
    }

    /**
     * Builds a top-to-bottom gradient from the given color down to a fixed gray, lighter in light
     * mode. Color.parseColor throws IllegalArgumentException for a string it cannot read, and
     * nothing here catches it.
     */
    public static GradientDrawable getCustomGradient(final String colorStartString, boolean isLightMode) {

        int colorStart;
        if (isLightMode) {
            colorStart = Color.parseColor("#cccccc");
        } else {
            colorStart = Color.parseColor("#333333");
        }

        int colorEnd = Color.parseColor(colorStartString);

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{colorEnd, colorStart});

        gd.setCornerRadius(1);
        gd.setShape(GradientDrawable.RECTANGLE);
        return gd;
    }


    /**
     * Builds a bottom-to-top gradient that starts from a lightened copy of the given color and
     * ends at a fixed gray, lighter in light mode.
     */
    public static GradientDrawable getTapGradient(String colorStartString, boolean isLightMode) {

        int colorStart;
        if (isLightMode) {
            colorStart = Color.parseColor("#eeeeee");
        } else {
            colorStart = Color.parseColor("#555555");
        }

        int color = Color.parseColor(colorStartString);
        /**
         * Lighten R, G, B by 20 each, capped at 255 so that a channel
         * does not overflow into the next one and produce a wrong color value
         */

        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = (color >> 0) & 0xFF;

        // Example: #F0A010 gives red 240 capped at 255, green 160 to 180 and blue 16 to 36, so the
        // result is #ffb424.
        red = (red + 20 > 255 ? 255 : red + 20);
        green = (green + 20 > 255 ? 255 : green + 20);
        blue = (blue + 20 > 255 ? 255 : blue + 20);

        red = (red << 16);
        green = (green << 8);
        blue = (blue << 0);

        // Only the three color channels are rebuilt, so any alpha in the input is dropped and the
        // lightened color is opaque.
        color = red + green + blue;


        // Red is at least 20 after lightening, so the value is at least 0x140000 and toHexString
        // always yields six digits, which parseColor accepts.
        colorStartString = "#" + Integer.toHexString(color);
        int colorEnd = Color.parseColor(colorStartString);

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{colorEnd, colorStart});

        gd.setCornerRadius(1);
        gd.setShape(GradientDrawable.RECTANGLE);
        return gd;
    }


    /**
     * Builds a top-to-bottom fade that stays transparent through the first two stops and ends in
     * white for light mode or black for dark.
     */
    public static GradientDrawable getFadeGradient(String colorStartString, boolean isLightMode) {

        int colorStart;
        if (isLightMode) {
            colorStart = Color.WHITE;
        } else {
            colorStart = Color.BLACK;
        }

        int color = Color.TRANSPARENT;
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{color, color, colorStart});

        gd.setCornerRadius(1);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientCenter(0f,120f);

        return gd;
    }


}
