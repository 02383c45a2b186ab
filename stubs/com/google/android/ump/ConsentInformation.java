/*
 * Stand-in for the User Messaging Platform's ConsentInformation, which no registry here serves. No
 * consent server is asked: every update succeeds and no form is required, and the consent so gathered
 * is kept in the app's SharedPreferences.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String GATHERED = "consent_gathered";
    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Calls onSuccess at once and ignores its arguments, whereas UMP asks its server first.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return preferences.getBoolean(GATHERED, false);
    }

    void setGathered() {
        preferences.edit().putBoolean(GATHERED, true).commit();
    }
}
