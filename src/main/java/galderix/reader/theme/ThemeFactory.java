/*
 * Maps each of the four theme types to its color resources and to the name under which preferences
 * store it, and maps names back to types. create resolves the resource colors for a type, builds a
 * Theme and returns whatever ThemesPreferences.getTheme gives back for it. getThemeNameByType and
 * getThemeTypeByName undo each other for the four known names; any other name falls back to GREY.
 */
package galderix.reader.theme;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import galderix.reader.R;
import galderix.reader.ReaderPreferences;

public class ThemeFactory {

    public enum ThemeTypes {
        WHITE,
        SEPIA,
        GREY,
        DARK
    }

    /**
     * Builds the theme from the type's color resources and then applies the colors the user has
     * picked for that type (ThemesPreferences), if any.
     */
    public static Theme create(Context context, ThemeTypes type) {
        int backgroundColorId;
        int textColorId;
        // GREY shares the default branch, so any enum constant without its own case gets the grey
        // colors. A null type throws NullPointerException at this switch.
        switch (type) {
            case WHITE:
                backgroundColorId = R.color.theme_white_background;
                textColorId = R.color.theme_white_text;
                break;
            case SEPIA:
                backgroundColorId = R.color.theme_sepia_background;
                textColorId = R.color.theme_sepia_text;
                break;
            case DARK:
                backgroundColorId = R.color.theme_dark_background;
                textColorId = R.color.theme_dark_text;
                break;
            case GREY:
            default:
                backgroundColorId = R.color.theme_grey_background;
                textColorId = R.color.theme_grey_text;
                break;
        }
        // ContextCompat.getColor turns each resource id into an ARGB int before the Theme is
        // built.
        Theme theme = new Theme(type,
                ContextCompat.getColor(context, backgroundColorId),
                ContextCompat.getColor(context, textColorId));
        // Callers must keep this returned Theme, not assume it is the instance built above.
        return ThemesPreferences.getTheme(context, theme);
    }

    /**
     * The name under which ReaderPreferences and ThemesPreferences store the type.
     */
    public static String getThemeNameByType(ThemeTypes type) {
        // Same fallback as in create: GREY sits on the default branch, so its name is also the
        // name given to any type without its own case.
        switch (type) {
            case WHITE:
                return ReaderPreferences.THEME_WHITE_NAME;
            case SEPIA:
                return ReaderPreferences.THEME_SEPIA_NAME;
            case DARK:
                return ReaderPreferences.THEME_DARK_NAME;
            case GREY:
            default:
                return ReaderPreferences.THEME_GREY_NAME;
        }
    }

    /**
     * An unknown name gives GREY, the type of ReaderPreferences.DEFAULT_THEME.
     */
    public static ThemeTypes getThemeTypeByName(String name) {
        // Example: the stored SEPIA name gives SEPIA, and a misspelt name passes all four checks
        // and gives GREY. A round trip through getThemeNameByType gives back the same type for
        // each of the four types.
        if (ReaderPreferences.THEME_WHITE_NAME.equals(name))
            return ThemeTypes.WHITE;
        if (ReaderPreferences.THEME_SEPIA_NAME.equals(name))
            return ThemeTypes.SEPIA;
        if (ReaderPreferences.THEME_GREY_NAME.equals(name))
            return ThemeTypes.GREY;
        if (ReaderPreferences.THEME_DARK_NAME.equals(name))
            return ThemeTypes.DARK;
        return ThemeTypes.GREY;
    }
}
