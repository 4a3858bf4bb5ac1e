package com.taltator.addapptr.consent;

import java.util.List;

/**
 * A vendor of the vendor list with the purposes (by consent and by legitimate interest) and
 * features it uses.
 */
public class IABVendor {

    final int id;
    final String name;
    final List<Integer> purposeIds;
    final List<Integer> legIntPurposeIds;
    final List<Integer> featureIds;

    IABVendor(final int id, final String name, final List<Integer> purposeIds,
              final List<Integer> legIntPurposeIds, final List<Integer> featureIds) {
        this.id = id;
        this.name = name;
        this.purposeIds = purposeIds;
        this.legIntPurposeIds = legIntPurposeIds;
        this.featureIds = featureIds;
    }
}
