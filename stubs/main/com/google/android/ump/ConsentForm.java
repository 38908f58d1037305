// Stand-in for the consent platform's form (the consent service can't be reached from here): only
// the listener that the form calls when it is closed.
package com.google.android.ump;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
