/*
 * Collects the start-up settings for AATKit on top of the runtime ones it inherits. The
 * constructor fixes the Application, and each setter only stores its value in a package-private
 * field. Nothing is checked or copied, so a null or zero stays as given, and unset fields keep
 * Java defaults (null, false, 0).
 */
package com.taltator.addapptr;

import android.app.Application;

/**
 * Everything AATKit.init needs.
 */
public class AATKitConfiguration extends AATKitRuntimeConfiguration {
    /**
     * Final and given only through the constructor, so it cannot be replaced afterwards.
     */
    final Application application;
    AATKit.Delegate delegate;
    /**
     * Left null unless set; setShouldReportUsingAlternativeBundleId stores a separate flag and
     * does not set this field.
     */
    String alternativeBundleId;
    String initialRules;
    boolean shouldCacheRules;
    boolean shouldReportUsingAlternativeBundleId;
    boolean useDebugShake;
    int testModeAccountId;

    public AATKitConfiguration(Application application) {
        this.application = application;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The bundle id the ad rules are made for, in place of the app's own.
     */
    public void setAlternativeBundleId(String alternativeBundleId) {
        this.alternativeBundleId = alternativeBundleId;
    }

    /**
     * The ad rules to start with (JSON: bundleId, and per placement name its network, adspot and
     * frequencyCap).
     */
    public void setInitialRules(String initialRules) {
        this.initialRules = initialRules;
    }

    /**
     * Keeps the rules for the next init, which then needs no initial rules.
     */
    public void setShouldCacheRules(boolean shouldCacheRules) {
        this.shouldCacheRules = shouldCacheRules;
    }

    public void setShouldReportUsingAlternativeBundleId(boolean shouldReportUsingAlternativeBundleId) {
        this.shouldReportUsingAlternativeBundleId = shouldReportUsingAlternativeBundleId;
    }

    /**
     * Shows the debug info when the device is shaken.
     */
    public void setUseDebugShake(boolean useDebugShake) {
        this.useDebugShake = useDebugShake;
    }

    public void setTestModeAccountId(int testModeAccountId) {
        this.testModeAccountId = testModeAccountId;
    }
}
