package com.taltator.addapptr;

import android.content.Context;

/**
 * The consent a configuration hands to AATKit: a managed consent (with its own screen) or a
 * simple consent.
 */
public abstract class Consent {

    /**
     * Called by AATKit when a configuration carrying this consent is applied.
     */
    void onConfigured(final Context context) {
    }
}
