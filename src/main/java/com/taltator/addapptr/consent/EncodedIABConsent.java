/*
 * Builds the consent string once, at construction, from the screen's current choices. Fields are
 * appended as '0' and '1' characters, then packed into bytes and encoded; getConsentString only
 * returns the result. Both time fields get the same current time.
 */
package com.taltator.addapptr.consent;

import android.util.Base64;

import java.util.HashSet;
import java.util.Set;

/**
 * The consent string of the IAB consent framework v1, in its bit layout: version (6 bits),
 * created and last updated (36 bits each, deciseconds since the epoch), CMP id and CMP version
 * (12 bits each), consent screen (6 bits), consent language (two letters, 6 bits each, 'a' = 0),
 * vendor list version (12 bits), allowed purposes (24 bits, purpose 1 first), max vendor id
 * (16 bits), encoding type (1 bit, 0: bit field) and a bit per vendor id from 1 to the max vendor
 * id; padded to whole bytes and encoded as web-safe base64 without padding.
 * <p>
 * A vendor is allowed when every purpose it asks consent for (its purposeIds) is allowed; the
 * purposes it uses by legitimate interest need no consent.
 */
public class EncodedIABConsent {

    private static final int VERSION = 1;
    // No registered CMP id.
    private static final int CMP_ID = 0;
    private static final int CMP_VERSION = 1;
    private static final int PURPOSE_BITS = 24;

    private final String consentString;

    public EncodedIABConsent(final int consentScreen, final IABVendorlistProvider.IABConsentData data) {
        // Deciseconds since the epoch, as the two 36-bit time fields take them.
        final long now = System.currentTimeMillis() / 100;
        final StringBuilder bits = new StringBuilder();
        append(bits, VERSION, 6);
        append(bits, now, 36);
        append(bits, now, 36);
        append(bits, CMP_ID, 12);
        append(bits, CMP_VERSION, 12);
        append(bits, consentScreen, 6);
        // Letters count from 'a', e.g. "en" gives 4 and 13, so the language needs at least two
        // characters.
        append(bits, data.getLanguage().charAt(0) - 'a', 6);
        append(bits, data.getLanguage().charAt(1) - 'a', 6);
        append(bits, data.getVendorListVersion(), 12);
        final Set<Integer> allowedPurposes = new HashSet<>();
        for (final Purpose purpose : data.getPurposes()) {
            if (purpose.isEnabled()) {
                allowedPurposes.add(purpose.getId());
            }
        }
        // Only ids 1 to 24 are written, with purpose 1 as the first bit; enabled purposes with
        // other ids leave no trace.
        for (int id = 1; id <= PURPOSE_BITS; id++) {
            bits.append(allowedPurposes.contains(id) ? '1' : '0');
        }
        int maxVendorId = 0;
        for (final IABVendor vendor : data.getVendors()) {
            maxVendorId = Math.max(maxVendorId, vendor.id);
        }
        append(bits, maxVendorId, 16);
        // Encoding type 0: a bit field follows.
        bits.append('0');
        final boolean[] allowedVendors = new boolean[maxVendorId + 1];
        for (final IABVendor vendor : data.getVendors()) {
            // containsAll of an empty set is true, so a vendor asking for no purposes is always
            // allowed; ids with no vendor stay false.
            allowedVendors[vendor.id] = allowedPurposes.containsAll(vendor.purposeIds);
        }
        for (int id = 1; id <= maxVendorId; id++) {
            bits.append(allowedVendors[id] ? '1' : '0');
        }
        // Example: the fields before the vendor bits take 173 bits, so a max vendor id of 10 gives
        // 183 bits and (183 + 7) / 8 = 23 bytes, the last one padded with zeros.
        final byte[] bytes = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                // Bits go most significant first: bit 9 lands in byte 1 under mask 0x40.
                bytes[i / 8] |= 0x80 >> (i % 8);
            }
        }
        consentString = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Writes the lowest length bits of value, highest first, e.g. value 5 with length 6 gives
     * 000101.
     */
    private static void append(final StringBuilder bits, final long value, final int length) {
        for (int i = length - 1; i >= 0; i--) {
            bits.append((value >> i & 1) == 1 ? '1' : '0');
        }
    }

    public String getConsentString() {
        return consentString;
    }
}
