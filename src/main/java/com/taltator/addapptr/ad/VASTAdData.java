package com.taltator.addapptr.ad;

/**
 * The data of a video ad in VAST form, handed to the delegate.
 */
public class VASTAdData {
}
