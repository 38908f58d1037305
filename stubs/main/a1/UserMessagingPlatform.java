// Stand-in for the consent platform (the consent service can't be reached from here). There is no
// form: loadForm stands for the user answering it, storing the answer (every purpose consented)
// under the standard TCF key, and reports no error.
package a1;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadForm(Activity activity, OnConsentFormDismissedListener listener) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(ConsentInformation.PURPOSE_CONSENTS, "1111111111").commit();
        listener.onConsentFormDismissed(null);
    }
}
