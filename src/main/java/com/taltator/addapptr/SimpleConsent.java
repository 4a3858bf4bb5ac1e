/*
 * Wraps the app's own NonIABConsent value. It keeps Consent's empty onConfigured, so applying it
 * opens no consent screen.
 */
package com.taltator.addapptr;

/**
 * A consent the app obtained itself and hands to AATKit as it stands.
 */
public class SimpleConsent extends Consent {

    private final NonIABConsent nonIABConsent;

    public SimpleConsent(final NonIABConsent nonIABConsent) {
        this.nonIABConsent = nonIABConsent;
    }

    @Override
    public String toString() {
        return "SimpleConsent(" + nonIABConsent + ")";
    }
}
