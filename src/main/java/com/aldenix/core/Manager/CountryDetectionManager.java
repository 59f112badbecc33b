/*
 * Gives the caller a country code through a listener. It tries the SIM's country first, then the
 * network's (skipped on CDMA phones), then the default locale's country. Failure is reported only
 * when all three come back empty. The callback runs synchronously, before setAutoDetectedCountry
 * returns.
 */
package com.aldenix.core.Manager;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Detects the user's country from the SIM, then the mobile network, then the device locale.
 */
public class CountryDetectionManager {

    public interface OnCountryChangeListener {
        void onCountrySelectedSuccess(String countryCode);

        void onCountryAutoDetectionFailed();
    }

    private static final CountryDetectionManager instance = new CountryDetectionManager();

    public static CountryDetectionManager getInstance() {
        return instance;
    }

    public void setAutoDetectedCountry(Activity activity, OnCountryChangeListener listener) {
        // A null activity skips both telephony sources and falls straight through to the locale.
        String code = null;
        if (activity != null) {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                code = telephony.getSimCountryIso();
                // The network country is unreliable on CDMA phones.
                if (TextUtils.isEmpty(code) && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    code = telephony.getNetworkCountryIso();
                }
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        if (TextUtils.isEmpty(code)) {
            listener.onCountryAutoDetectionFailed();
        } else {
            // Upper-cased with Locale.US so that the result never depends on the device language,
            // e.g. "us" becomes "US".
            listener.onCountrySelectedSuccess(code.toUpperCase(Locale.US));
        }
    }
}
