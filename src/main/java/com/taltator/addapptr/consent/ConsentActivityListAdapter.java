/*
 * Shows the consent screen's list of Purpose and Feature objects, one row per element with its
 * name and description. A Purpose row also gets a switch that writes its allowed state straight
 * into that object. Taps go back to the ConsentActivity, which opens the element's details dialog.
 * The list is kept as given, not copied, so the count and rows follow its current contents.
 */
package com.taltator.addapptr.consent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.taltator.addapptr.ConsentActivity;

import java.util.List;

/**
 * The consent screen's rows: a Purpose (with a switch allowing it) or a Feature, each with its
 * name and description; a tap shows its details. The Purpose with id -1 is the simple-consent
 * entry, whose details are the non-IAB partners.
 */
public class ConsentActivityListAdapter extends BaseAdapter {

    private final ConsentActivity activity;
    private final List<Object> elements;

    public ConsentActivityListAdapter(final ConsentActivity activity, final List<Object> elements) {
        this.activity = activity;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(final int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Position doubles as id, so ids stay stable only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A fresh row is built on every call, so each row's switch and listeners are bound to the
        // element at that position.
        final LinearLayout row = new LinearLayout(activity);
        // 12 dp in pixels, e.g. 24 px at density 2.0.
        final int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        final LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        final TextView name = new TextView(activity);
        name.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        final TextView description = new TextView(activity);
        texts.addView(name);
        texts.addView(description);
        // Width 0 with weight 1 lets the texts take whatever width is left after the switch.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final Object element = elements.get(position);
        if (element instanceof Purpose) {
            final Purpose purpose = (Purpose) element;
            name.setText(purpose.getName());
            description.setText(purpose.getDescription());
            final Switch toggle = new Switch(activity);
            // Checked before the listener is attached, so setting the initial state does not call
            // setEnabled.
            toggle.setChecked(purpose.isEnabled());
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                    purpose.setEnabled(isChecked);
                }
            });
            row.addView(toggle);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (purpose.getId() == -1) {
                        activity.showSimpleConsentDetailsDialog();
                    } else {
                        activity.showPurposeDetailsDialog(purpose);
                    }
                }
            });
        } else {
            // Any element that is not a Purpose must be a Feature; anything else fails this cast.
            final Feature feature = (Feature) element;
            name.setText(feature.getName());
            description.setText(feature.getDescription());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    activity.showFeatureDetailsDialog(feature);
                }
            });
        }
        return row;
    }
}
