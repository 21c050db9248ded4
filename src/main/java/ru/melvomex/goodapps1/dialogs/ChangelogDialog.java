/*
 * Builds a dialog fragment that shows changelog HTML from the app's assets in a WebView placed
 * inside a MaterialDialog custom view. onCreateDialog inflates the layout, builds the dialog
 * around it, and then points the WebView at the asset file. If loading throws, a small inline HTML
 * error page with the exception message is loaded instead.
 */
package ru.melvomex.goodapps1.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.melvomex.goodapps1.R;

public class ChangelogDialog extends DialogFragment {
    
    /**
     * Static factory; the fragment takes no arguments, so callers get a plain new instance and
     * show it through a fragment manager.
     */
    public static ChangelogDialog create() {
        return new ChangelogDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = null;
        try {	view = LayoutInflater.from(getActivity())
                .inflate(2131492920, null);
        } catch (InflateException e) { }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.changelog)
                .titleGravity(GravityEnum.CENTER)
                .customView(view, false)
                .positiveText(android.R.string.ok)
                .build();

        WebView wv = (WebView) view.findViewById(np.NPFog.d(2145374709));
        try {
            wv.loadUrl("file:///android_asset/changelog.html");
            // A transparent background lets the dialog's own background show behind the page
            // content.
            wv.setBackgroundColor(Color.TRANSPARENT);
        } catch (Throwable e) {
            // The fallback page includes the exception's localized message, so the reason for the
            // failure appears in the dialog.
            wv.loadData("<h1>Unable to load</h1><p>" + e.getLocalizedMessage() + "</p>", "text/html", "UTF-8");
        }

        return dialog;
    }
}
