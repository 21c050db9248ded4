/*
 * Stores each theme's background and text colours in the private "themes_preferences" store, keyed
 * by the ThemeFactory name for the theme's type plus a "_background" or "_text" suffix. getTheme
 * overwrites a Theme's colours with stored values, falling back to its current colours, and
 * saveTheme writes them under the same keys.
 */
package galderix.reader.theme;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemesPreferences {
    public static final String BACKGROUND = "_background";
    public static final String TEXT = "_text";

    protected static int getIntPreference(SharedPreferences preferences, String preferenceName, int preferenceDefault) {
        return preferences.getInt(preferenceName, preferenceDefault);
    }

    /**
     * Changes the passed Theme in place and returns that same instance.
     */
    public static Theme getTheme(Context context, Theme theme) {
        SharedPreferences preferences = context.getSharedPreferences("themes_preferences", Context.MODE_PRIVATE);
        String themeName = ThemeFactory.getThemeNameByType(theme.getThemeType());
        theme.setBackgroundColor(getIntPreference(preferences, themeName + BACKGROUND, theme.getBackgroundColor()));
        theme.setTextColor(getIntPreference(preferences, themeName + TEXT, theme.getTextColor()));
        return theme;
    }

    public static void saveTheme(Context context, Theme theme) {
        SharedPreferences preferences = context.getSharedPreferences("themes_preferences", Context.MODE_PRIVATE);
        String themeName = ThemeFactory.getThemeNameByType(theme.getThemeType());
        setIntPreference(preferences, themeName + BACKGROUND, theme.getBackgroundColor());
        setIntPreference(preferences, themeName + TEXT, theme.getTextColor());
    }

    /**
     * apply() writes asynchronously, and each call uses its own editor, so saveTheme makes two
     * separate writes.
     */
    protected static void setIntPreference(SharedPreferences preferences, String preferenceName, int preferenceValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(preferenceName, preferenceValue);
        editor.apply();
    }
}
