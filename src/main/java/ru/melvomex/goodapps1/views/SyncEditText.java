package ru.melvomex.goodapps1.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

/**
 * An edit text that reports every change of its text to one listener, together with itself, so a
 * single listener can serve several fields.
 */
public class SyncEditText extends AppCompatEditText {

    public interface OnTextChangedListener {
        void onTextChanged(View view, CharSequence text);
    }

    // Not initialised here: TextView's constructor already calls onTextChanged, before field
    // initialisers run.
    private OnTextChangedListener mOnTextChangedListener;

    public SyncEditText(Context context) {
        super(context);
    }

    public SyncEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        mOnTextChangedListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mOnTextChangedListener != null) {
            mOnTextChangedListener.onTextChanged(this, text);
        }
    }
}
