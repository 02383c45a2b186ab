/* Stand-in for Google Mobile Ads' MobileAds, which no registry here serves: starts no SDK, logs the call and answers at once. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialize");
        // Calls back at once, whereas the SDK calls back asynchronously.
        listener.onInitializationComplete(new InitializationStatus() {});
    }
}
