package ads;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.List;

/**
 * Builds the banner and reads the consent answer that the consent form stored.
 */
public class AdBannerFactory {

    /**
     * What the stored TCF purpose consents allow: nothing answered yet, no storage on the device
     * (purpose 1 refused), ads without personalisation (purpose 3 or 4 refused), or personalised
     * ads.
     */
    public enum ConsentStatus { NONE, LIMITED, NON_PERSONALIZED, PERSONALIZED }

    private static final List<String> TEST_DEVICE_IDS = Collections.singletonList("EMULATOR");

    /**
     * A banner as wide as the screen and 50 dp high.
     */
    public static AdView createAdView(Context context, String adUnitId, WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, (int) (50 * metrics.density)));
        return adView;
    }

    public static List<String> getTestDeviceIds() {
        return TEST_DEVICE_IDS;
    }

    /**
     * IABTCF_PurposeConsents holds one '0' or '1' per purpose, purpose 1 first.
     */
    public static ConsentStatus getConsentStatus(Context context) {
        String consents = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", null);
        if (consents == null) {
            return ConsentStatus.NONE;
        }
        if (!consents.startsWith("1")) {
            return ConsentStatus.LIMITED;
        }
        if (consents.length() < 4 || consents.charAt(2) != '1' || consents.charAt(3) != '1') {
            return ConsentStatus.NON_PERSONALIZED;
        }
        return ConsentStatus.PERSONALIZED;
    }
}
