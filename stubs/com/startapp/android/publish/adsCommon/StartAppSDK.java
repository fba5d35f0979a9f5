// Stand-in for the StartApp ad SDK, which no registry here serves: the members the app calls,
// showing no ads and sending nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    /**
     * Ignores the app id and the returnAds flag, which the real init uses to start the SDK.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
