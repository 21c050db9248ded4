/*
 * Shows a centred dialog that asks the user to support the project. Its positive button opens
 * BuyActivity and puts the caller's fromWhere tag in the "from" extra. Any exception while
 * building or showing the dialog is swallowed, so callers get no signal that it failed.
 */
package ru.melvomex.goodapps1.dialogs;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.activities.BuyActivity;

public class SupportProjectDialog {
    public static void show(final Context context, final String fromWhere) {
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .title(R.string.support_title)
                    .content(context.getString(np.NPFog.d(2144980998)))
                    .titleGravity(GravityEnum.CENTER)
                    .positiveText(R.string.buy)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The tag is passed through unchanged under the same "from" key that
                            // AboutFragment fills with "from about" for its buy button.
                            context.startActivity(new Intent(context, BuyActivity.class)
                                    .putExtra("from", fromWhere));
                        }
                    });
            builder.show();
        } catch (Exception e) { }
    }
}
