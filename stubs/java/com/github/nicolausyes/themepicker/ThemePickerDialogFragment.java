// Stand-in for nicolausyes' ThemePickerDialogFragment: a platform DialogFragment hosting
// ThemePickerDialog; keeps the chosen colours across recreation, the callback is re-attached by onPositive.
package com.github.nicolausyes.themepicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.ColorInt;

public class ThemePickerDialogFragment extends DialogFragment {
    private static final String KEY_BACKGROUND_COLOR = "background_color";
    private static final String KEY_TEXT_COLOR = "text_color";

    private ThemePickerDialog.OnPositiveCallback mOnPositiveCallback;

    public ThemePickerDialogFragment() {
    }

    public static ThemePickerDialogFragment newInstance(ThemePickerDialog.Builder builder) {
        ThemePickerDialogFragment fragment = new ThemePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_BACKGROUND_COLOR, builder.mBackgroundColor);
        args.putInt(KEY_TEXT_COLOR, builder.mTextColor);
        fragment.setArguments(args);
        fragment.mOnPositiveCallback = builder.mOnPositiveCallback;
        return fragment;
    }

    /** Sets the callback for OK; used to re-attach it after the fragment was recreated. */
    public void onPositive(ThemePickerDialog.OnPositiveCallback callback) {
        mOnPositiveCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null && savedInstanceState.containsKey(KEY_BACKGROUND_COLOR)
                ? savedInstanceState : getArguments();
        return new ThemePickerDialog.Builder(getActivity())
                .initBackgroundColor(state.getInt(KEY_BACKGROUND_COLOR))
                .initTextColor(state.getInt(KEY_TEXT_COLOR))
                .onPositive(new ThemePickerDialog.OnPositiveCallback() {
                    @Override
                    public void onClick(@ColorInt int backgroundColor, @ColorInt int textColor) {
                        // Looked up on click, so a callback re-attached after creation is used.
                        if (mOnPositiveCallback != null) {
                            mOnPositiveCallback.onClick(backgroundColor, textColor);
                        }
                    }
                })
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ThemePickerDialog dialog = (ThemePickerDialog) getDialog();
        if (dialog != null) {
            outState.putInt(KEY_BACKGROUND_COLOR, dialog.getBackgroundColor());
            outState.putInt(KEY_TEXT_COLOR, dialog.getTextColor());
        }
    }
}
