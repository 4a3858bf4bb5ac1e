package com.taltator.addapptr;

/**
 * A loaded native ad, which the app lays out itself.
 */
public interface AATKitNativeAd {
}
