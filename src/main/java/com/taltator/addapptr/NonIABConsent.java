/*
 * The states a SimpleConsent can report for consent given outside the IAB framework.
 */
package com.taltator.addapptr;

/**
 * The user's consent given outside the IAB framework.
 */
public enum NonIABConsent {
    OBTAINED,
    UNKNOWN,
    WITHHELD
}
