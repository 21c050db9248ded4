package ru.melvomex.goodapps1.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

public class Spanny extends SpannableStringBuilder {

    private int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(final CharSequence text) {
        super(text);
    }

    public Spanny(final CharSequence text, final Object what) {
        super(text);
        setSpan(what, 0, text.length());
    }

    public Spanny(final CharSequence text, final Object... what) {
        super(text);
        for (final Object w : what)
            setSpan(w, 0, length());
    }

    public void setFlag (final int flag) {
        this.flag = flag;
    }

    private void setSpan(final Object what, final int start, final int end) {
        setSpan(what, start, end, flag);
    }


    public interface GetSpan {
        Object getSpan();
    }


    /**
     * Create a SpannableString with the specified text and associate it with the span
     */
    public static SpannableString spanText(final CharSequence text, final Object span) {
        final SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Create a SpannableString with the specified text and associate all spans
     */
    public static SpannableString spanText(final CharSequence text, final Object... span) {
        final SpannableString spannableString = new SpannableString(text);
        for (final Object o : span)
            spannableString.setSpan(o, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Append text to this builder and return the new builder
     */
    @Override
    public Spanny append(final CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * Append text to this builder and set the spans of this builder with the flags
     */
    public Spanny append(final CharSequence text, final Object what) {
        append(text);
        setSpan(what, this.length() - text.length(), this.length());
        return this;
    }

    /**
     * Append text to this builder and set the image span on a leading dot
     */
    public Spanny append(final CharSequence text, final ImageSpan what) {
        final String dot = ".";
        append(dot + text);
        setSpan(what, this.length() - (dot + text).length(), this.length() - (dot + text).length() + 1);
        return this;
    }

    /**
     * Append text to this builder and set the spans of this builder with the flags
     */
    public Spanny append(final CharSequence text, final Object... what) {
        append(text);
        for (final Object w : what)
            setSpan(w, this.length() - text.length(), this.length());
        return this;
    }

    /**
     * Search for the text and associate a span using the listener
     */
    public Spanny findAndSpan(final CharSequence text, final GetSpan getSpan) {
        int tempEnd = 0;
        while (tempEnd != -1) {
            final int start = toString().indexOf(text.toString(), tempEnd);
            if (start != -1) {
                tempEnd = start + text.length();
                setSpan(getSpan.getSpan(), start, tempEnd);
            } else {
                tempEnd = -1;
            }
        }
        return this;
    }

    /**
     * Append text to the builder
     *
     * @param text the string to be appended
     * @return this builder
     */
    @Deprecated
    public Spanny appendText(final CharSequence text) {
        append(text);
        return this;
    }

}
