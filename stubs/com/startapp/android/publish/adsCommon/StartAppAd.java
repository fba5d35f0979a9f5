// Stand-in for the StartApp ad SDK, which no registry here serves: the members the app calls,
// showing no ads.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static void disableSplash() {
    }

    /**
     * Empty, whereas the real call may show an exit ad; back tests see only the app's own toast.
     */
    public static void onBackPressed(Context context) {
    }
}
