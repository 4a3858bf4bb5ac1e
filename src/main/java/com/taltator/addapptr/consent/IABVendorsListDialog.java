package com.taltator.addapptr.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the vendors that use a purpose (by consent or legitimate interest) or a
 * feature.
 */
public final class IABVendorsListDialog {

    private IABVendorsListDialog() {
    }

    public static void showFilteredByPurpose(final Context context, final List<IABVendor> vendors, final Purpose purpose) {
        final List<String> names = new ArrayList<>();
        for (final IABVendor vendor : vendors) {
            if (vendor.purposeIds.contains(purpose.getId()) || vendor.legIntPurposeIds.contains(purpose.getId())) {
                names.add(vendor.name);
            }
        }
        show(context, purpose.getName(), names);
    }

    public static void showFilteredByFeature(final Context context, final List<IABVendor> vendors, final Feature feature) {
        final List<String> names = new ArrayList<>();
        for (final IABVendor vendor : vendors) {
            if (vendor.featureIds.contains(feature.getId())) {
                names.add(vendor.name);
            }
        }
        show(context, feature.getName(), names);
    }

    private static void show(final Context context, final String title, final List<String> names) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names.toArray(new String[0]), null)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }
}
