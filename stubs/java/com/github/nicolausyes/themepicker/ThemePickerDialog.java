// Stand-in for nicolausyes' ThemePickerDialog: an AlertDialog built in code with two rows of colour
// swatches (background, text) and a preview; OK hands the chosen pair to the callback.
package com.github.nicolausyes.themepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ThemePickerDialog extends AlertDialog {

    public interface OnPositiveCallback {
        void onClick(@ColorInt int backgroundColor, @ColorInt int textColor);
    }

    private static final int[] BACKGROUND_COLORS = {
            0xFFFFFFFF, 0xFFF4ECD8, 0xFFE8E8E8, 0xFFC7CDD1, 0xFF5A5A5C, 0xFF303030, 0xFF000000
    };
    private static final int[] TEXT_COLORS = {
            0xFF000000, 0xFF333333, 0xFF5B4636, 0xFF1A237E, 0xFF9E9E9E, 0xFFD0D0D0, 0xFFFFFFFF
    };
    private static final int SWATCH_SIZE_DP = 32;
    private static final int SWATCH_MARGIN_DP = 4;
    private static final int PADDING_DP = 16;

    private int mBackgroundColor;
    private int mTextColor;
    private OnPositiveCallback mOnPositiveCallback;
    private TextView mPreview;
    private final List<View> mBackgroundSwatches = new ArrayList<>();
    private final List<View> mTextSwatches = new ArrayList<>();

    ThemePickerDialog(Builder builder) {
        super(builder.mContext);
        mBackgroundColor = builder.mBackgroundColor;
        mTextColor = builder.mTextColor;
        mOnPositiveCallback = builder.mOnPositiveCallback;

        setTitle("Цвета темы");
        setView(createContent());
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnPositiveCallback != null) {
                    mOnPositiveCallback.onClick(mBackgroundColor, mTextColor);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (OnClickListener) null);
    }

    int getBackgroundColor() {
        return mBackgroundColor;
    }

    int getTextColor() {
        return mTextColor;
    }

    private View createContent() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(PADDING_DP);
        root.setPadding(padding, padding, padding, 0);

        mPreview = new TextView(context);
        mPreview.setText("Так будет выглядеть текст");
        mPreview.setGravity(Gravity.CENTER);
        mPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mPreview.setPadding(padding, padding, padding, padding);
        root.addView(mPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(createLabel("Фон"));
        root.addView(createSwatchRow(withInitial(BACKGROUND_COLORS, mBackgroundColor), mBackgroundSwatches, true));
        root.addView(createLabel("Текст"));
        root.addView(createSwatchRow(withInitial(TEXT_COLORS, mTextColor), mTextSwatches, false));

        updateSelection();
        return root;
    }

    private TextView createLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setPadding(0, dpToPx(12), 0, dpToPx(4));
        return label;
    }

    /** The palette with the initial colour put first when it is not one of the palette's colours. */
    private static int[] withInitial(int[] palette, int initial) {
        for (int color : palette) {
            if (color == initial) {
                return palette;
            }
        }
        int[] colors = new int[palette.length + 1];
        colors[0] = initial;
        System.arraycopy(palette, 0, colors, 1, palette.length);
        return colors;
    }

    private View createSwatchRow(int[] colors, List<View> swatches, final boolean background) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = dpToPx(SWATCH_SIZE_DP);
        int margin = dpToPx(SWATCH_MARGIN_DP);
        for (final int color : colors) {
            View swatch = new View(getContext());
            swatch.setTag(color);
            swatch.setContentDescription(String.format("#%06X", color & 0xFFFFFF));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (background) {
                        mBackgroundColor = color;
                    } else {
                        mTextColor = color;
                    }
                    updateSelection();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatches.add(swatch);
        }
        scroll.addView(row);
        return scroll;
    }

    private void updateSelection() {
        mPreview.setBackgroundColor(mBackgroundColor);
        mPreview.setTextColor(mTextColor);
        markSwatches(mBackgroundSwatches, mBackgroundColor);
        markSwatches(mTextSwatches, mTextColor);
    }

    private void markSwatches(List<View> swatches, int selectedColor) {
        for (View swatch : swatches) {
            int color = (Integer) swatch.getTag();
            boolean selected = color == selectedColor;
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke(dpToPx(selected ? 3 : 1), selected ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
            swatch.setBackground(circle);
            swatch.setSelected(selected);
        }
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics()));
    }

    public static class Builder {
        final Context mContext;
        int mBackgroundColor = Color.WHITE;
        int mTextColor = Color.BLACK;
        OnPositiveCallback mOnPositiveCallback;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder initBackgroundColor(@ColorInt int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        public Builder initTextColor(@ColorInt int textColor) {
            mTextColor = textColor;
            return this;
        }

        public Builder onPositive(OnPositiveCallback callback) {
            mOnPositiveCallback = callback;
            return this;
        }

        ThemePickerDialog build() {
            return new ThemePickerDialog(this);
        }
    }
}
