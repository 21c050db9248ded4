/*
 * Checks a remote endpoint for a newer app version and shows a one-time dialog that points to the
 * store listing. check posts the build number asynchronously. When the reply parses with an OK
 * status and a non-empty version, it is stored in the static field that show reads later. show
 * skips any response id already recorded in private SharedPreferences, shows the dialog and
 * records the id, so each announced version is offered at most once. Both methods act only while
 * the client-service preference checkNewVersion is true, and both swallow exceptions.
 */
package ru.melvomex.goodapps1.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bluelinelabs.logansquare.LoganSquare;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.data.json.sync.JsonResponse;
import ru.melvomex.goodapps1.data.json.version.JsonNewVersionResponse;
import ru.melvomex.goodapps1.preferences.ClientServicePreferences;

public class NewVersionDialog {
    /**
     * Written from the HTTP callback and read by show. It stays null until a valid response
     * arrives, so show returns false before then.
     */
    static JsonNewVersionResponse mJsonNewVersionResponse;
    private static final String APP_PNAME = "ru.melvomex.goodapps1";
    /**
     * SharedPreferences file name. Keys inside it are PREF_ID followed by the response id, so id 7
     * gives the key "id7".
     */
    private static final String PREF_NAME = "new_version";
    private static final String PREF_ID = "id";

    public static void check(final Context context) {
        try {
            if(ClientServicePreferences.getInstance().init(context).checkNewVersion()) {
                // The current build number goes into the version query parameter; the server's
                // response decides whether a newer version exists.
                final String url = String.format("http://app-updates.example/android/api/v1/updates/checkversion.php?version=%s", 15030501);
                Log.d("TAG", "url = " + url);
                AsyncHttpPost post = new AsyncHttpPost(url);
                // executeString runs asynchronously, so check returns before the result is known
                // and the callback fires later.
                AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                        // On a network error nothing is stored, and any previously stored response
                        // is kept.
                        if (e != null) {
                            Log.d("TAG", "error = " + e.getMessage());
                            return;
                        }
                        Log.d("TAG", "response = " + result);
                        try {
                            JsonNewVersionResponse response = LoganSquare.parse(result, JsonNewVersionResponse.class);
                            // Only an OK status with a non-empty version replaces the stored
                            // response. Parse failures fall into the empty catch and leave the
                            // stored response unchanged.
                            if(response.getResponse() == JsonResponse.Response.OK && !response.version.isEmpty()) {
                                mJsonNewVersionResponse = response;
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        } catch (Exception e)   {

        }
    }

    /**
     * True only when an active network exists and is connected; getActiveNetworkInfo returns null
     * when there is no network.
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the dialog was shown. It returns false when the preference is off, no
     * response is stored, the device is offline, the id was already shown, or anything throws.
     */
    public static boolean show(final Context context) {
        try {
            if(ClientServicePreferences.getInstance().init(context).checkNewVersion() && mJsonNewVersionResponse != null && isNetworkAvailable(context)) {
                SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                // An id that was already shown short-circuits here, so the same version is not
                // announced twice.
                if (pref.getBoolean(PREF_ID + Integer.toString(mJsonNewVersionResponse.id), false)) {
                    return false;
                }
                SharedPreferences.Editor editor = pref.edit();

                new MaterialDialog.Builder(context)
                        .title(R.string.new_version_title_message)
                        .content(String.format(context.getString(np.NPFog.d(2144981243)), mJsonNewVersionResponse.version, "3.5.1"))
                        .titleGravity(GravityEnum.CENTER)
                        .contentGravity(GravityEnum.CENTER)
                        .positiveText(R.string.ok_small)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                try {
                                    // Opens the store listing for this package through the market:
                                    // scheme. If no app handles the intent, the exception is
                                    // ignored.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                                } catch (Exception e) { }
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                            }
                        }).show();
                // The id is marked as shown as soon as the dialog is displayed, whichever button
                // the user presses later.
                editor.putBoolean(PREF_ID + Integer.toString(mJsonNewVersionResponse.id), true);
                // commit writes synchronously, so the flag is saved before show returns true.
                editor.commit();
                return true;
            }
        } catch (Exception e) { }
        return false;
    }

}
