/* Stand-in for the User Messaging Platform's ConsentForm, which no registry here serves: only its listener type. */
package com.google.android.ump;

/**
 * It has no show method, unlike UMP's ConsentForm.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
