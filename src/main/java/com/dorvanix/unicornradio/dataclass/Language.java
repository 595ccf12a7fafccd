/*
 * Persists the user's chosen language both as a code string and as a list index in a private
 * preference file named "Language". Each setter writes one value with commit, and each getter
 * reads it back, with a default when nothing was saved.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

public class Language {
    public static final String LanguageCode = "LanguageCode";
    public static final String LanguageIndex = "LanguageIndex";

    public static void setLanguageCode(String langCode) {
        SharedPreferences LanguagePref = AppController.getInstance().getSharedPreferences(
                Language.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LanguagePref.edit();
        editor.putString(LanguageCode, langCode);
        editor.commit();
    }

    /**
     * The index and the code are stored separately, so keeping them in step is up to the caller.
     */
    public static void setLanguageIndex(int langIndex) {
        SharedPreferences LanguagePref = AppController.getInstance().getSharedPreferences(
                Language.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LanguagePref.edit();
        editor.putInt(LanguageIndex, langIndex);
        editor.commit();
    }

    public static String getLanguageCode() {
        SharedPreferences LanguagePref = AppController.getInstance().getSharedPreferences(
                Language.class.getSimpleName(), Context.MODE_PRIVATE);
        // Empty string when no language code has been saved.
        return LanguagePref.getString(LanguageCode, "");
    }

    public static int getLanguageIndex() {
        SharedPreferences LanguagePref = AppController.getInstance().getSharedPreferences(
                Language.class.getSimpleName(), Context.MODE_PRIVATE);
        // -1 when no index has been saved, a value no list position can have.
        return LanguagePref.getInt(LanguageIndex, -1);
    }

}
