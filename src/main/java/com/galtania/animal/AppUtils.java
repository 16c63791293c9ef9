/*
 * Sends the user to this app's store listing by launching a view intent for a market: URI.
 */
package com.galtania.animal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

    /**
     * Opens this app's page in the store.
     */
    static void openAppStore(Activity activity) {
        // The id is the running app's package name, read from the activity at call time.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
