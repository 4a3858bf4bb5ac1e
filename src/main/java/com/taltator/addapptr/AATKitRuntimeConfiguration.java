/*
 * Holds the settings AATKit may change while running, and its setters store them as given. Consent
 * counts as required unless turned off, and consent stays null until set.
 */
package com.taltator.addapptr;

/**
 * The settings that can change while AATKit runs (see AATKit.reconfigure).
 */
public class AATKitRuntimeConfiguration {
    boolean useGeoLocation;
    boolean consentRequired = true;
    Consent consent;

    public void setUseGeoLocation(boolean useGeoLocation) {
        this.useGeoLocation = useGeoLocation;
    }

    public void setConsentRequired(boolean consentRequired) {
        this.consentRequired = consentRequired;
    }

    public void setConsent(Consent consent) {
        this.consent = consent;
    }
}
