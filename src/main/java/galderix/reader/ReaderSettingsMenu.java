/*
 * A settings panel for the reader that inflates its own layout and turns taps on two font-size
 * buttons, four theme circles, three orientation buttons and a font spinner into calls on one
 * OnSettingsChangedListener. The constructors wire the views, and setInitValues must run
 * afterwards to fill the font spinner, set the button states and record the current theme. Tapping
 * an unselected theme selects it and reports it. Tapping the sole selected one opens a color
 * picker; confirming it saves the colors through ThemesPreferences, repaints that circle and
 * reports the theme again. The context must be an AppCompatActivity, because the fragment lookups
 * cast it.
 */
package galderix.reader;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import galderix.reader.theme.Theme;
import galderix.reader.theme.ThemeFactory;
import galderix.reader.theme.ThemesPreferences;

import com.github.nicolausyes.circleview.TwoColorsCircleView;
import com.github.nicolausyes.themepicker.ThemePickerDialog;
import com.github.nicolausyes.themepicker.ThemePickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

public class ReaderSettingsMenu
        extends RelativeLayout
{
    /**
     * Callbacks for each change made in the menu; every click handler skips the call when no
     * listener has been set.
     */
    public interface OnSettingsChangedListener
    {
        void onThemeChanged(ThemeFactory.ThemeTypes theme);

        void onFontChanged(String font);

        /**
         * increaser is true for the bigger-text button and false for the smaller one.
         */
        void onFontSizeChanged(boolean increaser);

        /**
         * Receives an ActivityInfo screen orientation constant: SCREEN_ORIENTATION_SENSOR,
         * SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
         */
        void onScreenOrientationChanged(int orientation);
    }

    /**
     * Fragment tag for the color picker dialog. It is shared by the show call and by the lookup in
     * setupThemes, which finds the dialog again after recreation.
     */
    public static final String TAG = "theme_picker";

    ThemePickerDialogFragment mThemePickerDialog;
    Context mContext;
    View mRootView;
    ArrayList<TwoColorsCircleView> mViewsThemes;
    ArrayList<View> mViewsOrientations;
    Spinner mSpinnerFonts;
    ArrayAdapter<String> mSpinnerAdapter;
    OnSettingsChangedListener mOnSettingsChangedListener;
    /**
     * Theme type of the selected circle. It is set by setInitValues and by theme clicks, and it is
     * read by the picker callback and setupThemeView to know which theme the picked colors belong
     * to.
     */
    ThemeFactory.ThemeTypes mThemeTypeSelected;

    /**
     * Runs when the picker is confirmed. It builds a fresh theme of the selected type, overrides
     * both colors with the picked ones, persists it and repaints the matching circle, then passes
     * the listener only the type, not the colors.
     */
    ThemePickerDialog.OnPositiveCallback mOnPositiveCallback = new ThemePickerDialog.OnPositiveCallback() {
        @Override public void onClick(@ColorInt int backgroundColor, @ColorInt int textColor) {
            Log.d("TAG", "COLOR SELECTED");
            Theme selectedTheme = ThemeFactory.create(mContext, mThemeTypeSelected);
            selectedTheme.setBackgroundColor(backgroundColor);
            selectedTheme.setTextColor(textColor);
            ThemesPreferences.saveTheme(mContext, selectedTheme);
            setupThemeView(selectedTheme);

            if (mOnSettingsChangedListener != null)
                mOnSettingsChangedListener.onThemeChanged(mThemeTypeSelected);
        }
    };

    OnClickListener mOnThemeClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // With no listener the click is ignored entirely, so the selection state does not
            // change either.
            if (mOnSettingsChangedListener == null)
                return;

            // Counts the selected circles; the picker path is taken only when exactly one is
            // selected. For example, if the initial theme matched none of the four, nothing is
            // selected and the first tap just selects.
            int selCount = 0;
            for (TwoColorsCircleView btn : mViewsThemes) {
                if (btn.isSelected())
                    ++selCount;
            }

            // Clicking the already selected theme opens the color picker for it
            if (selCount == 1) {
                for (TwoColorsCircleView btn : mViewsThemes) {
                    if (btn.isSelected() && btn.getId() == v.getId()) {
                        createThemePickerDialog(btn.getFirstColor(), btn.getSecondColor());
                        // The dialog is shown through the activity's fragment manager under TAG,
                        // so setupThemes can find it again.
                        mThemePickerDialog.show(((AppCompatActivity)mContext).getFragmentManager(), TAG);
                        return;
                    }
                }
            }

            // Makes the tapped circle the only selected one before the new theme is reported.
            for (TwoColorsCircleView btn : mViewsThemes) {
                btn.setSelected(btn.getId() == v.getId());
            }

            // Notifies first, then remembers the type for a later color-picker confirmation.
            if (v.getId() == R.id.theme_white) {
                mOnSettingsChangedListener.onThemeChanged(ThemeFactory.ThemeTypes.WHITE);
                mThemeTypeSelected = ThemeFactory.ThemeTypes.WHITE;
            } else if (v.getId() == R.id.theme_sepia) {
                mOnSettingsChangedListener.onThemeChanged(ThemeFactory.ThemeTypes.SEPIA);
                mThemeTypeSelected = ThemeFactory.ThemeTypes.SEPIA;
            } else if (v.getId() == R.id.theme_grey) {
                mOnSettingsChangedListener.onThemeChanged(ThemeFactory.ThemeTypes.GREY);
                mThemeTypeSelected = ThemeFactory.ThemeTypes.GREY;
            } else if (v.getId() == R.id.theme_dark) {
                mOnSettingsChangedListener.onThemeChanged(ThemeFactory.ThemeTypes.DARK);
                mThemeTypeSelected = ThemeFactory.ThemeTypes.DARK;
            }
        }
    };

    OnClickListener mFontSizeClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Any view other than the bigger-text button counts as the smaller one, so the
            // listener gets false.
            if (mOnSettingsChangedListener != null)
                mOnSettingsChangedListener.onFontSizeChanged(v.getId() == R.id.button_text_size_bigger);
        }
    };

    OnClickListener mOrientationClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mOnSettingsChangedListener == null)
                return;

            // Keeps exactly one orientation button selected, the one that was tapped.
            for (View btn : mViewsOrientations)
                btn.setSelected(btn.getId() == v.getId());

            // Auto maps to SCREEN_ORIENTATION_SENSOR and landscape to
            // SCREEN_ORIENTATION_SENSOR_LANDSCAPE, so both let the sensor choose the rotation;
            // landscape is limited to its two directions.
            if (v.getId() == R.id.button_orientation_auto)
                mOnSettingsChangedListener.onScreenOrientationChanged(SCREEN_ORIENTATION_SENSOR);
            else if (v.getId() == R.id.button_orientation_portrait)
                mOnSettingsChangedListener.onScreenOrientationChanged(SCREEN_ORIENTATION_PORTRAIT);
            else if (v.getId() == R.id.button_orientation_landscape)
                mOnSettingsChangedListener.onScreenOrientationChanged(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    };

    /**
     * Builds a new picker fragment seeded with the circle's two colors and the shared positive
     * callback. It replaces any earlier instance held in mThemePickerDialog.
     */
    private void createThemePickerDialog(int backgroundColor, int textColor) {
        mThemePickerDialog = ThemePickerDialogFragment.newInstance(new ThemePickerDialog.Builder(mContext)
                .initBackgroundColor(backgroundColor)
                .initTextColor(textColor)
                .onPositive(mOnPositiveCallback));
    }

    /**
     * Called by every constructor. The layout is inflated and attached to this view before any
     * findViewById, and setupThemes needs mContext and mRootView to be set first.
     */
    protected void init(Context context)
    {
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.layout_reader_menu, this, true);

        mRootView.findViewById(R.id.button_text_size_smaller).setOnClickListener(mFontSizeClickListener);
        mRootView.findViewById(R.id.button_text_size_bigger).setOnClickListener(mFontSizeClickListener);

        setupThemes();

        mViewsOrientations = new ArrayList<>();
        mViewsOrientations.add(mRootView.findViewById(R.id.button_orientation_portrait));
        mViewsOrientations.add(mRootView.findViewById(R.id.button_orientation_landscape));
        mViewsOrientations.add(mRootView.findViewById(R.id.button_orientation_auto));
        for (View b : mViewsOrientations)
            b.setOnClickListener(mOrientationClickListener);

        mSpinnerFonts = (Spinner)mRootView.findViewById(R.id.spinner_fonts);
        // mSpinnerAdapter is created in setInitValues, so font reports depend on that call; the
        // spinner has no items before it.
        mSpinnerFonts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (mOnSettingsChangedListener != null)
                    mOnSettingsChangedListener.onFontChanged(mSpinnerAdapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    /**
     * increaser picks the bigger-text button, otherwise the smaller one. setEnabled runs only when
     * the button's current state differs from enabled.
     */
    public void setFontSizeChangeEnabled(boolean increaser, boolean enabled)
    {
        View button = mRootView.findViewById(increaser ? R.id.button_text_size_bigger : R.id.button_text_size_smaller);
        if (button.isEnabled() == !enabled ||
                !button.isEnabled() == enabled)
            button.setEnabled(enabled);
    }

    /**
     * Fills the menu with the reader's current state and does not call the listener itself. fonts
     * becomes the spinner's item list, and curFont is located in it with ArrayAdapter.getPosition.
     */
    void setInitValues(String[] fonts, String curFont, int orientation, boolean sizeIncreaseEnabled, boolean sizeDecreaseEnabled
    , ThemeFactory.ThemeTypes curTheme)
    {
        mSpinnerAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, fonts);
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerFonts.setAdapter(mSpinnerAdapter);
        mSpinnerFonts.setSelection(mSpinnerAdapter.getPosition(curFont));

        setFontSizeChangeEnabled(true, sizeIncreaseEnabled);
        setFontSizeChangeEnabled(false, sizeDecreaseEnabled);

        // Stored so that a tap on this already-selected circle opens the picker for the right
        // theme type.
        mThemeTypeSelected = curTheme;
        // Only the circle for curTheme is marked selected; a value outside the four types marks
        // none.
        if (curTheme == ThemeFactory.ThemeTypes.WHITE)
            mRootView.findViewById(R.id.theme_white).setSelected(true);
        else if (curTheme == ThemeFactory.ThemeTypes.SEPIA)
            mRootView.findViewById(R.id.theme_sepia).setSelected(true);
        else if (curTheme == ThemeFactory.ThemeTypes.GREY)
            mRootView.findViewById(R.id.theme_grey).setSelected(true);
        else if (curTheme == ThemeFactory.ThemeTypes.DARK)
            mRootView.findViewById(R.id.theme_dark).setSelected(true);

        // Likewise only one orientation button is marked; any other orientation value leaves all
        // three unselected.
        if (orientation == SCREEN_ORIENTATION_SENSOR)
            mRootView.findViewById(R.id.button_orientation_auto).setSelected(true);
        else if (orientation == SCREEN_ORIENTATION_PORTRAIT)
            mRootView.findViewById(R.id.button_orientation_portrait).setSelected(true);
        else if (orientation == SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            mRootView.findViewById(R.id.button_orientation_landscape).setSelected(true);
    }

    public void setOnSettingsChangedListener(OnSettingsChangedListener listener)
    {
        this.mOnSettingsChangedListener = listener;
    }

    public ReaderSettingsMenu(Context context)
    {
        super(context);
        init(context);
    }

    public ReaderSettingsMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ReaderSettingsMenu(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Repaints the one circle whose tag equals mThemeTypeSelected. The tags are the theme types
     * set in setupThemes, and the loop stops at the first match.
     */
    void setupThemeView(Theme theme) {
        for (TwoColorsCircleView btn : mViewsThemes) {
            if (btn.getTag() == mThemeTypeSelected) {
                btn.setFillColor(theme.getBackgroundColor());
                btn.setFirstColor(theme.getBackgroundColor());
                btn.setSecondColor(theme.getTextColor());
                break;
            }
        }
    }

    void setupThemes()
    {
        // Reattach the callback to a picker dialog restored after recreation
        ThemePickerDialogFragment themePickerFragment = (ThemePickerDialogFragment) ((AppCompatActivity) mContext).
                getFragmentManager().findFragmentByTag(TAG);

        if (themePickerFragment != null)
            themePickerFragment.onPositive(mOnPositiveCallback);

        mViewsThemes = new ArrayList<>();
        mViewsThemes.add((TwoColorsCircleView) mRootView.findViewById(R.id.theme_white));
        mViewsThemes.add((TwoColorsCircleView) mRootView.findViewById(R.id.theme_sepia));
        mViewsThemes.add((TwoColorsCircleView) mRootView.findViewById(R.id.theme_grey));
        mViewsThemes.add((TwoColorsCircleView) mRootView.findViewById(R.id.theme_dark));

        for (View b : mViewsThemes) {
            b.setOnClickListener(mOnThemeClickListener);
        }

        // The themes list is filled in the same white, sepia, grey, dark order as mViewsThemes,
        // and the loop below pairs the two lists by index.
        List<Theme> themes = new ArrayList<>();

        // Each entry comes from ThemesPreferences.getTheme, which is given a factory-built theme
        // of that type.
        themes.add(ThemesPreferences.getTheme(mContext, ThemeFactory.create(mContext, ThemeFactory.ThemeTypes.WHITE)));
        themes.add(ThemesPreferences.getTheme(mContext, ThemeFactory.create(mContext, ThemeFactory.ThemeTypes.SEPIA)));
        themes.add(ThemesPreferences.getTheme(mContext, ThemeFactory.create(mContext, ThemeFactory.ThemeTypes.GREY)));
        themes.add(ThemesPreferences.getTheme(mContext, ThemeFactory.create(mContext, ThemeFactory.ThemeTypes.DARK)));


        // The fill and first color both take the theme's background color and the second color
        // takes its text color. The tag stores the theme type for setupThemeView.
        for (int i = 0; i < mViewsThemes.size(); i++) {
            TwoColorsCircleView circleView = mViewsThemes.get(i);
            circleView.setFirstColor(themes.get(i).getBackgroundColor());
            circleView.setSecondColor(themes.get(i).getTextColor());
            circleView.setFillColor(themes.get(i).getBackgroundColor());
            mViewsThemes.get(i).setTag(themes.get(i).getThemeType());
            mViewsThemes.get(i).setOnClickListener(mOnThemeClickListener);
        }
    }
}
