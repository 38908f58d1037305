// Stand-in for the consent platform's consent information (the consent service can't be reached
// from here). No server: the update succeeds at once, and the answer is the one stored in the
// default SharedPreferences under the standard TCF key.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public class ConsentInformation {

    static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(PURPOSE_CONSENTS);
    }

    public void reset() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PURPOSE_CONSENTS).commit();
    }

    public void complete() {
    }
}
