/*
 * Holds one reader theme, a type and two colors. The colors can be replaced after construction
 * through their setters, while no method here changes the type.
 */
package galderix.reader.theme;

/**
 * A theme type with its background and text colors (ARGB ints).
 */
public class Theme {

    /**
     * Package-private, so other classes of this package can read and write these fields directly
     * without the accessors.
     */
    ThemeFactory.ThemeTypes mThemeType;
    int mBackgroundColor;
    int mTextColor;

    public Theme(ThemeFactory.ThemeTypes themeType, int backgroundColor, int textColor) {
        mThemeType = themeType;
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
    }

    public ThemeFactory.ThemeTypes getThemeType() {
        return mThemeType;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }
}
