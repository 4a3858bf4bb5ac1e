/*
 * Shows a consent screen in a chosen language and reports the user's choices to a static close
 * listener. Before the activity attaches, the default locale is switched to the language set
 * through setSelectedLanguage, and finish switches it back. onCreate reads two intent extras,
 * broadcasts that the screen was shown, and asks an IABVendorlistProvider, with this activity as
 * delegate, for a translated vendor list. When the list arrives, its purposes and features plus
 * one extra simple-consent entry fill a list view. The save button encodes the consent data,
 * finishes, and calls the listener once before clearing it.
 */
package com.taltator.addapptr;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.taltator.addapptr.consent.ConsentActivityListAdapter;
import com.taltator.addapptr.consent.EncodedIABConsent;
import com.taltator.addapptr.consent.Feature;
import com.taltator.addapptr.consent.IABVendorlistProvider;
import com.taltator.addapptr.consent.IABVendorsListDialog;
import com.taltator.addapptr.consent.NonIABVendor;
import com.taltator.addapptr.consent.Purpose;
import com.taltator.addapptr.module.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConsentActivity extends Activity implements IABVendorlistProvider.Delegate {

    final static String INTENT_OPT_OUT_BY_DEFAULT = "OPT_OUT_BY_DEFAULT";
    final static String INTENT_SIMPLE_CONSENT_ENABLED = "SIMPLE_CONSENT_ENABLED";
    /**
     * Broadcast action sent once the screen has been set up, so receivers learn that consent is
     * being asked.
     */
    final static String CONSENT_ACTIVITY_SHOWN = "AATKIT_CONSENT_ACTIVITY_SHOWN";

    /**
     * Static, so it is shared by every instance; it is cleared after a save or a failed download,
     * so onClosed fires at most once per listener.
     */
    private static OnCloseListener listener;
    /**
     * Must be set before the activity starts, because attachBaseContext calls equals on it.
     */
    private static String selectedLanguage;

    /**
     * Screen id handed to EncodedIABConsent with the consent data.
     */
    private static final int CONSENT_SCREEN_ID = 1;
    /**
     * Non-null only when attachBaseContext changed the default locale; finish uses it to decide
     * whether to restore it.
     */
    private Locale originalLocale;

    static void setOnCloseListener(final OnCloseListener listener) {
        ConsentActivity.listener = listener;
    }

    static void setSelectedLanguage(final String language) {
        selectedLanguage = language;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Switches only when the languages differ: with "de" selected and a default of "en", the
        // locale becomes "de"; with "en" selected, the context is left alone and originalLocale
        // stays null.
        if (!selectedLanguage.equals(Locale.getDefault().getLanguage().toLowerCase())) {
            originalLocale = Locale.getDefault();
            final Locale locale = new Locale(selectedLanguage);
            Locale.setDefault(locale);
            final Resources resources = newBase.getResources();
            final Configuration configuration = new Configuration(resources.getConfiguration());
            // From API 17 a separate configuration context carries the new locale and the shared
            // resources are untouched; older versions change those resources in place, which is
            // why finish resets the configuration only below API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
                newBase = newBase.createConfigurationContext(configuration);
            } else {
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        super.attachBaseContext(newBase);
    }

    interface OnCloseListener {
        void onClosed(final EncodedIABConsent encodedIABConsent, final boolean simpleConsentEnabled);
    }

    /**
     * Null until onVendorlistReady; the save and detail-dialog handlers read it.
     */
    private IABVendorlistProvider.IABConsentData iabConsentData;
    private Purpose simpleConsentPurpose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
        setTitle(R.string.aatkit_cmp_consent);
        setContentView(R.layout.aatkit_activity_consent);
        // Built here rather than taken from the vendor list; its enabled state is passed to the
        // listener on its own, beside the encoded consent.
        simpleConsentPurpose = new Purpose(-1, false, getString(R.string.aatkit_cmp_more_partners), getString(R.string.aatkit_cmp_explanation_2));
        final boolean simpleConsentEnabledByDefault = getIntent().getBooleanExtra(INTENT_SIMPLE_CONSENT_ENABLED, false);
        final boolean optOutByDefault = getIntent().getBooleanExtra(INTENT_OPT_OUT_BY_DEFAULT, false);
        simpleConsentPurpose.setEnabled(simpleConsentEnabledByDefault);

        // Posting to the root view runs the broadcast on the main thread after onCreate has
        // returned.
        getWindow().getDecorView().getRootView().post(new Runnable() {
            @Override
            public void run() {
                Intent consentShownIntent = new Intent();
                consentShownIntent.setAction(CONSENT_ACTIVITY_SHOWN);
                sendBroadcast(consentShownIntent);
            }
        });

        final IABVendorlistProvider vendorlistProvider = new IABVendorlistProvider(this, optOutByDefault);
        // The result comes back through onVendorlistReady or onFailedToGetVendorlist.
        vendorlistProvider.downloadTranslatedVendorlist(selectedLanguage, false);
    }

    private void presentPurposesList() {
        // The adapter gets a mixed list in a fixed order: purposes, then features, then the
        // simple-consent entry last.
        final List<Object> elements = new ArrayList<>(iabConsentData.getPurposes());
        elements.addAll(iabConsentData.getFeatures());
        elements.add(simpleConsentPurpose);
        // The view changes run on the main thread whichever thread delivered the vendor list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                final ListView listView = findViewById(R.id.listView);
                listView.setAdapter(new ConsentActivityListAdapter(ConsentActivity.this, elements));
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.saveConsentSettingsButton).setVisibility(View.VISIBLE);
            }
        });

    }

    public void onSaveConsentSettingsButtonClick(final View view) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Save consent settings button has been clicked.");
        }
        // A null listener means a save already happened or the download failed, so repeated clicks
        // do nothing.
        if (listener == null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Listener has already been cleared, ignoring this save consent settings button click.");
            }
            return;
        }
        final EncodedIABConsent encodedIABConsent = new EncodedIABConsent(CONSENT_SCREEN_ID, iabConsentData);
        // Finishing first restores the locale before the listener runs; clearing it afterwards
        // blocks a second call.
        finish();
        listener.onClosed(encodedIABConsent, simpleConsentPurpose.isEnabled());
        listener = null;
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored on the consent screen
    }

    @Override
    public void finish() {
        // Restoring original locale settings
        if (originalLocale != null) {
            // Below API 17 the shared resources were changed in attachBaseContext, so their
            // configuration is reset as well.
            Locale.setDefault(originalLocale);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final Configuration configuration = new Configuration(getResources().getConfiguration());
                configuration.locale = originalLocale;
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            }
        }
        super.finish();
    }

    public void showSimpleConsentDetailsDialog() {
        // Lists the non-IAB partners; the dialog cannot be cancelled, so only its OK button closes
        // it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogsView = getLayoutInflater().inflate(R.layout.aatkit_cmp_details_dialog, null);
        final ListView listView = dialogsView.findViewById(R.id.cmp_list_view);
        listView.setAdapter(new NonIABVendor.ListAdapter(this));
        builder.setView(dialogsView);
        builder.setTitle(getString(R.string.aatkit_cmp_more_partners))
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showPurposeDetailsDialog(final Purpose purpose) {
        // Shows only the vendors from the loaded list that match the given purpose.
        IABVendorsListDialog.showFilteredByPurpose(this, iabConsentData.getVendors(), purpose);
    }

    public void showFeatureDetailsDialog(final Feature feature) {
        // Shows only the vendors from the loaded list that match the given feature.
        IABVendorsListDialog.showFilteredByFeature(this, iabConsentData.getVendors(), feature);
    }


    @Override
    public void onVendorlistReady(IABVendorlistProvider.IABConsentData iabConsentData) {
        this.iabConsentData = iabConsentData;
        presentPurposesList();
    }

    @Override
    public void onFailedToGetVendorlist() {
        // Leaving consent screen after failure in downloading vendorlist
        listener = null;
        // With the listener cleared first, the host gets no onClosed call when the vendor list
        // could not be loaded.
        finish();
    }

    @Override
    public Context getContext() {
        // Gives the vendor list provider this activity as its context.
        return this;
    }
}
