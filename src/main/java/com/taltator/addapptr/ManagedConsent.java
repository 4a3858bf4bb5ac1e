/*
 * Runs the SDK's own consent flow. onConfigured asks the delegate for a consent screen while no
 * consent string is stored. presentConsentDialog opens ConsentActivity in a chosen language; when
 * it closes, it saves the encoded string and the simple-consent choice to the default
 * SharedPreferences, then runs the caller's callback. Once a string is saved, later configurations
 * no longer ask the delegate.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.taltator.addapptr.consent.EncodedIABConsent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A consent obtained with the SDK's own consent screen (ConsentActivity). The encoded consent
 * string is stored under the IAB framework's key in the default SharedPreferences.
 */
public class ManagedConsent extends Consent {

    static final String CONSENT_STRING_KEY = "IABConsent_ConsentString";
    /**
     * Holds the user's simple-consent choice; it is read back to open the screen with that choice,
     * false on first use.
     */
    static final String SIMPLE_CONSENT_KEY = "AATKit_SimpleConsentEnabled";

    public interface ManagedConsentDelegate {
        void managedConsentNeedsUserInterface(ManagedConsent managedConsent);
    }

    public enum Language {
        BULGARIAN("bg"), CROATIAN("hr"), CZECH("cs"), DANISH("da"), DUTCH("nl"), ESTONIAN("et"),
        ENGLISH("en"), FINNISH("fi"), FRENCH("fr"), GERMAN("de"), GREEK("el"), HUNGARIAN("hu"),
        IRISH("ga"), ITALIAN("it"), LATVIAN("lv"), LITHUANIAN("lt"), MALTESE("mt"), POLISH("pl"),
        PORTUGUESE("pt"), ROMANIAN("ro"), SLOVAK("sk"), SLOVENIAN("sl"), SPANISH("es"), SWEDISH("sv");

        private final String code;

        Language(final String code) {
            this.code = code;
        }
    }

    private final ManagedConsentDelegate delegate;
    private boolean shouldOptOutOnDetails;
    /**
     * All languages by default; an empty list leaves only the English fallback.
     */
    private List<Language> supportedLanguages = Arrays.asList(Language.values());

    public ManagedConsent(final ManagedConsentDelegate delegate) {
        this.delegate = delegate;
    }

    public void setShouldOptOutOnDetails(final boolean shouldOptOutOnDetails) {
        this.shouldOptOutOnDetails = shouldOptOutOnDetails;
    }

    public void setSupportedLanguages(final List<Language> supportedLanguages) {
        // Copied, so later changes to the caller's list do not change which language is picked.
        this.supportedLanguages = new ArrayList<>(supportedLanguages);
    }

    /**
     * Starts the consent screen in the device's language when it is supported, else in English.
     * onDone runs once the user saved the consent.
     */
    public void presentConsentDialog(final Activity activity, final Runnable onDone) {
        final String deviceLanguage = Locale.getDefault().getLanguage();
        // Example: device language "de" picks GERMAN when it is in the list; "ja", or "de" left
        // out of the list, falls back to ENGLISH, even when ENGLISH itself is not listed.
        Language language = Language.ENGLISH;
        for (final Language supported : supportedLanguages) {
            if (supported.code.equals(deviceLanguage)) {
                language = supported;
            }
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // The language and the close listener reach ConsentActivity through static setters, so
        // they are set before the activity is started.
        ConsentActivity.setSelectedLanguage(language.code);
        ConsentActivity.setOnCloseListener(new ConsentActivity.OnCloseListener() {
            @Override
            public void onClosed(final EncodedIABConsent encodedIABConsent, final boolean simpleConsentEnabled) {
                // apply writes in the background but updates the preferences in memory at once, so
                // code run from onDone already reads the new values.
                preferences.edit()
                        .putString(CONSENT_STRING_KEY, encodedIABConsent.getConsentString())
                        .putBoolean(SIMPLE_CONSENT_KEY, simpleConsentEnabled)
                        .apply();
                onDone.run();
            }
        });
        final Intent intent = new Intent(activity, ConsentActivity.class);
        intent.putExtra(ConsentActivity.INTENT_OPT_OUT_BY_DEFAULT, shouldOptOutOnDetails);
        intent.putExtra(ConsentActivity.INTENT_SIMPLE_CONSENT_ENABLED, preferences.getBoolean(SIMPLE_CONSENT_KEY, false));
        activity.startActivity(intent);
    }

    @Override
    void onConfigured(final Context context) {
        // Only a missing string triggers the request; nothing else about the stored value is
        // checked.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString(CONSENT_STRING_KEY, null) == null) {
            delegate.managedConsentNeedsUserInterface(this);
        }
    }

    @Override
    public String toString() {
        return "ManagedConsent(languages: " + supportedLanguages + ", opt out on details: " + shouldOptOutOnDetails + ")";
    }
}
