/*
 * Receives a broadcast and only logs its action under the "myLogs" tag; it starts nothing and
 * keeps no state.
 */
package ru.melvomex.goodapps1.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartServiceReceiver  extends BroadcastReceiver  {
    final String LOG_TAG = "myLogs";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(LOG_TAG, "onReceive "
                + intent.getAction());


    }
}
