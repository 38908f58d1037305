// Stand-in for the consent platform (the consent service can't be reached from here). There is no
// form: loadAndShowConsentFormIfRequired stands for the user answering it, storing the answer
// (every purpose consented) under the standard TCF key, and reports no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(ConsentInformation.PURPOSE_CONSENTS, "1111111111").commit();
        listener.onConsentFormDismissed(null);
    }
}
