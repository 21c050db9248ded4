/*
 * Counts app launches in private preferences and, from the tenth launch on, shows a three-button
 * rating dialog whenever a network connection is active. The "never" and "rate now" buttons set a
 * don't-show flag whose key carries a fixed suffix, and every button resets the count.
 * incrementLaunch hands its editor to the dialog, so the callbacks write through the same editor.
 */
package ru.melvomex.goodapps1.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;

import np.NPFog;

import ru.melvomex.goodapps1.R;

public class AppRater {

    private final static int LAUNCHES_UNTIL_PROMPT = NPFog.d(14078004);
    private final static String APP_PNAME = "ru.melvomex.goodapps1";


    private final static String PREF_NAME = "apprater";
    private final static String PREF_LAUNCH_COUNT = "launch_count";
    private final static String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    /**
     * Appended to the don't-show key, so changing this value gives every user a fresh, unset flag.
     */
    private final static String PREF_APP_VERSION_CODE = "3.0.1";

    public static void incrementLaunch(final Context context) {

        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Once the flag is set, launches are no longer counted at all.
            if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN + PREF_APP_VERSION_CODE, false)) {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
            editor.putLong(PREF_LAUNCH_COUNT, launch_count);

            // The count returns to zero only inside a button callback, so each later online launch
            // shows the dialog again until a button is pressed.
            if (launch_count >= 10L) {
                // When offline, the dialog is skipped for this launch, but the incremented count
                // is still stored.
                if (isNetworkAvailable(context)) {
                    showRateDialog(context, editor);
                }
            }

            // show() returns before the user answers, so this commit stores the new count. A
            // button callback later commits the same editor again with its own changes.
            editor.commit();
        } catch (Exception ex) {}
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        new MaterialDialog.Builder(context)
                .title(R.string.rate_this_app)
                .content(R.string.rate_this_app_content)

                .btnStackedGravity(GravityEnum.CENTER)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)

                .positiveText(R.string.rate_now)
                .neutralText(R.string.rate_later)
                .negativeText(R.string.rate_never)

                .stackingBehavior(StackingBehavior.ALWAYS)

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            if (editor != null) {
                                // The flag and the reset are committed before the store page
                                // opens, so they persist even if startActivity throws into the
                                // swallowed catch.
                                editor.putBoolean(PREF_DONT_SHOW_AGAIN + PREF_APP_VERSION_CODE, true);
                                editor.putLong(PREF_LAUNCH_COUNT, 0L);
                                editor.commit();
                            }
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        } catch (Exception ex) {}
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (editor != null) {
                            editor.putBoolean(PREF_DONT_SHOW_AGAIN + PREF_APP_VERSION_CODE, true);
                            editor.putLong(PREF_LAUNCH_COUNT, 0L);
                            editor.commit();
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Only the count is reset and the flag stays unset, so the dialog comes
                        // back on the tenth launch after this one.
                        editor.putLong(PREF_LAUNCH_COUNT, 0L);
                        editor.commit();
                    }
                })
                .show();
    }
}
