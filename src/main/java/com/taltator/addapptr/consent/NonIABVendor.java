package com.taltator.addapptr.consent;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.taltator.addapptr.AdNetwork;

/**
 * The partners outside the IAB framework: the ad networks AATKit mediates.
 */
public final class NonIABVendor {

    private NonIABVendor() {
    }

    public static class ListAdapter extends ArrayAdapter<AdNetwork> {

        public ListAdapter(final Context context) {
            super(context, android.R.layout.simple_list_item_1, AdNetwork.values());
        }
    }
}
