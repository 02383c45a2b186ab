/* Stand-in for the User Messaging Platform's entry point, which no registry here serves: no form is ever required. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        // No form is ever shown, unlike UMP, and consent is simply recorded.
        new ConsentInformation(activity).setGathered();
        listener.onConsentFormDismissed(null);
    }
}
