/*
 * Lists the networks a rule may name; Placement matches the rule's network string against these
 * constant names exactly, case included.
 */
package com.taltator.addapptr;

/**
 * The ad networks AATKit mediates.
 */
public enum AdNetwork {
    INMOBI,
    ADMOB,
    EMPTY,
    APPLOVIN,
    SMARTAD,
    ADX,
    DFP,
    SMAATO,
    FACEBOOK,
    UNITYADS,
    ADCOLONY,
    MOPUB,
    FLURRY,
    APPNEXUS,
    OGURY,
    CRITEO,
    SPOTX,
    GENERICVAST,
    ONEBYAOL,
    RUBICON,
    YANDEX,
    AMAZONHB,
    INLOCO,
    TEADS
}
