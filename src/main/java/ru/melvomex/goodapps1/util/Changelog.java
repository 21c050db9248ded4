/*
 * Shows the changelog dialog once per fixed suffix in its preference key, or every time when the
 * caller forces it with showLog. Returns whether the dialog was shown.
 */
package ru.melvomex.goodapps1.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import ru.melvomex.goodapps1.dialogs.ChangelogDialog;

public class Changelog {

    private static final String PREF_NAME = "changelog";
    private static final String PREF_DONT_SHOW_AGAIN = "dontshowagain";

    public static boolean show(Context context, boolean showLog) {

        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // Проверяем, не отключен ли показ
            if (!showLog && prefs.getBoolean(PREF_DONT_SHOW_AGAIN + "3.5.1", false)) {
                return false;
            }

            // Показываем лог
            ChangelogDialog dialog = ChangelogDialog.create();
            // The cast requires an AppCompatActivity. Any other context throws, and the catch
            // turns that into a false result without saving the flag.
            dialog.show(((AppCompatActivity)context).getSupportFragmentManager(), "changelog");

            // Сохраняем информацию о том, что диалог уже показан
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_DONT_SHOW_AGAIN + "3.5.1", true);
            editor.commit();

            return true;

        } catch (Exception ex) {
            return false;
        }
    }

}
