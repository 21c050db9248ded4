/*
 * Keeps the reader's settings (theme, font, text size, orientation) in a private SharedPreferences
 * file, exposed through static getters and setters. init must run first, since every access goes
 * through the static SharedPreferences it assigns. Typed helpers do the raw reads and writes, and
 * the public methods map settings onto them. The theme is stored as a name and turned back into a
 * ThemeFactory type on read.
 */
package galderix.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import galderix.reader.theme.ThemeFactory;

import np.NPFog;

public class ReaderPreferences {

    public static final String DEFAULT_THEME = "grey";
    public static final String DEFAULT_FONT = "Literata";
    public static final int DEFAULT_STEP_TEXT_SIZE = NPFog.d(14078015);
    public static final int DEFAULT_MAX_TEXT_SIZE = NPFog.d(14077991);
    public static final int DEFAULT_MIN_TEXT_SIZE = NPFog.d(14078009);
    public static final int DEFAULT_TEXT_SIZE = NPFog.d(14078003);
    public static final int DEFAULT_ORIENTATION = NPFog.d(14078010);

    public static final String THEME_SEPIA_NAME = "sepia";
    public static final String THEME_DARK_NAME = "dark";
    public static final String THEME_GREY_NAME = "grey";
    public static final String THEME_WHITE_NAME = "white";



    /**
     * Storage keys; renaming one makes stored values unreachable, so reads fall back to defaults.
     */
    public static final String PREFERENCE_THEME = "theme";
    public static final String PREFERENCE_TEXT_SIZE = "text_size";
    public static final String PREFERENCE_FONT = "font";
    public static final String PREFERENCE_ORIENTATION = "orientation";

    /**
     * Null until init; any getter or setter before that throws a NullPointerException.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Application context, so no Activity is kept alive by this static field.
     */
    private static Context mContext;

    /**
     * commit writes to storage synchronously, blocking the caller; each setter opens its own
     * editor and writes one value.
     */
    protected static void setStringPreference(String key, String value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    protected static void setFloatPreference(String key, float value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    protected static void setIntPreference(String key, int value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    protected static void setBoolPreference(String key, boolean value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns defValue when the key is absent; a stored value of another type throws a
     * ClassCastException.
     */
    protected static String getStringPreference(String preference, String defValue){
        return mSharedPreferences.getString(preference, defValue);
    }

    protected static float getFloatPreference(String preference, float defValue){
        return mSharedPreferences.getFloat(preference, defValue);
    }

    protected static int getIntPreference(String preference, int defValue){
        return mSharedPreferences.getInt(preference, defValue);
    }

    protected static boolean getBoolPreference(String preference, boolean defValue){
        return mSharedPreferences.getBoolean(preference, defValue);
    }



    /**
     * Stored as the theme's name; getTheme converts it back through ThemeFactory.
     */
    public static void setTheme(ThemeFactory.ThemeTypes type){
        String theme = ThemeFactory.getThemeNameByType(type);
        setStringPreference(PREFERENCE_THEME, theme);
    }

    public static void setFont(String value){
        setStringPreference(PREFERENCE_FONT, value);
    }

    public static void setScreenOrientation(int value){
        setIntPreference(PREFERENCE_ORIENTATION, value);
    }

    public static void setTextSize(int value){
        setIntPreference(PREFERENCE_TEXT_SIZE, value);
    }





    /**
     * With nothing saved, the "grey" default name is converted.
     */
    public static ThemeFactory.ThemeTypes getTheme(){
        String theme = getStringPreference(PREFERENCE_THEME, DEFAULT_THEME);
        return ThemeFactory.getThemeTypeByName(theme);
    }

    public static String getFont() {
        return getStringPreference(PREFERENCE_FONT, DEFAULT_FONT);
    }

    public static int getScreenOrientation() {
        // Default lets the sensor choose the orientation.
        return getIntPreference(PREFERENCE_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public static int getTextSize() {
        // Default 13 lies inside the 7 to 25 range the Reader's size buttons use.
        return getIntPreference(PREFERENCE_TEXT_SIZE, 13);
    }




    /**
     * Starts the preference manager.
     */
    public static void init(Context context){
        // Calling init again swaps in new references; the file name and private mode stay the
        // same.
        mSharedPreferences = context.getSharedPreferences("newprefs", Context.MODE_PRIVATE);
        mContext = context.getApplicationContext();
    }
}
