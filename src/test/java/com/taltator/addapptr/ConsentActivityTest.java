/*
 * Tests the consent screen under Robolectric. Each test builds a ManagedConsent whose callbacks
 * count UI requests and completions. It asks that consent to present its dialog from a host
 * activity, and builds the started ConsentActivity from the intent that was captured. The first
 * test serves the vendor list locally, checks the German rows and their dialogs, and toggles two
 * rows. It then saves and decodes the stored consent string bit by bit. The second test starts no
 * server, so the download fails and the screen closes with nothing saved.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

/**
 * The tall screen qualifier lets the ListView lay out all nine rows as children at once, since it
 * only creates views for rows that fit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ConsentActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured before start() changes the default, so restoreLocale can put it back.
     */
    private final Locale deviceLocale = Locale.getDefault();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private ManagedConsent consent;
    /**
     * Number of times ManagedConsent's constructor callback has run.
     */
    private int uiRequests;
    /**
     * Number of times the completion callback passed to presentConsentDialog has run.
     */
    private int done;

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    private ConsentActivity start(final Locale device) {
        // Set before the dialog is requested. With only English and German supported, a French
        // device ends up with English resources, as the second test checks.
        Locale.setDefault(device);
        consent = new ManagedConsent(managedConsent -> uiRequests++);
        consent.setSupportedLanguages(Arrays.asList(ManagedConsent.Language.ENGLISH, ManagedConsent.Language.GERMAN));
        consent.presentConsentDialog(host, () -> done++);
        // Robolectric records the started intent but does not launch it, so the screen is built by
        // hand from that intent.
        final Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
    }

    /**
     * Takes the first child of the row's first child as the label, so it breaks if the row
     * layout's nesting changes.
     */
    private static String name(final View row) {
        return ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /**
     * Clicking a row opens an alert dialog. Its items are the vendor names shown for that row.
     */
    private static CharSequence[] dialogItemsAfterClicking(final View row) {
        row.performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    /**
     * Reads length bits starting at from as an unsigned binary number; for example, "000001" gives
     * 1.
     */
    private static int field(final String bits, final int from, final int length) {
        return Integer.parseInt(bits.substring(from, from + length), 2);
    }

    @Test
    public void savedConsentHoldsLanguagePurposesAndVendorsAndIsReportedOnce() throws Exception {
        // Started before the screen so the download finds it, and stopped in finally so the port
        // is free for the next test.
        final HttpServer server = VendorlistServer.start(context);
        try {
            final ConsentActivity activity = start(Locale.GERMAN);
            consent.onConfigured(context);
            assertEquals(1, uiRequests);
            final ListView list = activity.findViewById(R.id.listView);
            // The download answers through the main looper, so waitFor keeps idling it. The nine
            // rows are five purposes (0 to 4), three features (5 to 7) and the extra partners (8).
            VendorlistServer.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 9);

            // purposes (in German), features, the extra partners last
            assertEquals("Personalisierung", name(list.getChildAt(1)));
            assertEquals("Abgleich mit Offline-Datenquellen", name(list.getChildAt(5)));
            assertEquals(activity.getString(R.string.aatkit_cmp_more_partners), name(list.getChildAt(8)));

            // Row 2 is purpose 3. Its dialog lists the vendors that use it.
            assertArrayEquals(new String[]{"Bluefinch Media", "Harborlight Ads", "Tindervale Exchange"},
                    dialogItemsAfterClicking(list.getChildAt(2)));
            assertArrayEquals(new String[]{"Harborlight Ads", "Copperleaf Insights"},
                    dialogItemsAfterClicking(list.getChildAt(7)));
            list.getChildAt(8).performClick();
            final AlertDialog partners = ShadowAlertDialog.getLatestAlertDialog();
            // The extra partners dialog has one entry for each AdNetwork value.
            assertEquals(AdNetwork.values().length,
                    ((ListView) partners.findViewById(R.id.cmp_list_view)).getAdapter().getCount());

            // purpose 3 off, extra partners on
            ((ViewGroup) list.getChildAt(2)).getChildAt(1).performClick();
            ((ViewGroup) list.getChildAt(8)).getChildAt(1).performClick();
            // The back button does not close the screen; only saving does.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());

            final View save = activity.findViewById(R.id.saveConsentSettingsButton);
            save.performClick();
            // The second click must not report again, which the count of 1 below checks.
            save.performClick();
            assertTrue(activity.isFinishing());
            assertEquals(1, done);

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            assertTrue(preferences.getBoolean(ManagedConsent.SIMPLE_CONSENT_KEY, false));
            final StringBuilder bits = new StringBuilder();
            // Turns the URL-safe Base64 string into a string of bits, eight per byte, most
            // significant bit first. The & 0xff keeps a byte such as -1 as "11111111" rather than
            // 32 ones.
            for (final byte b : Base64.getUrlDecoder().decode(preferences.getString("IABConsent_ConsentString", ""))) {
                bits.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
            }
            // Offsets follow the IAB consent string version 1 layout. Version is at 0, consent
            // screen at 102, language at 108, vendor list version at 120, purposes at 132, max
            // vendor id at 156, and encoding type plus vendor bits from 172.
            assertEquals(1, field(bits.toString(), 0, 6));
            assertEquals(1, field(bits.toString(), 102, 6));
            // Each 6-bit letter is an offset from 'a': 3 gives 'd' and 4 gives 'e', which makes
            // "de".
            assertEquals("de", "" + (char) ('a' + field(bits.toString(), 108, 6)) + (char) ('a' + field(bits.toString(), 114, 6)));
            assertEquals(12, field(bits.toString(), 120, 12));
            // One bit per purpose: 1, 2, 4 and 5 are allowed, and 3 is the one switched off.
            assertEquals("110110000000000000000000", bits.substring(132, 156));
            // Max vendor id 9 means the bit field that follows has nine vendor bits.
            assertEquals(9, field(bits.toString(), 156, 16));
            // bit field encoding; vendors 3, 6 and 9 need no consent for purpose 3
            assertEquals("0001001001", bits.substring(172, 182));

            // Once consent is saved, configuring again does not request the UI a second time.
            consent.onConfigured(context);
            assertEquals(1, uiRequests);
        } finally {
            // A delay of 0 frees the port at once.
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadClosesTheScreenAndReportsNothing() throws Exception {
        // No server is running here, so the vendor list download fails.
        final ConsentActivity activity = start(Locale.FRENCH);
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Waits for the screen to close itself after the failed download.
        VendorlistServer.waitFor(activity::isFinishing);
        // A save click after closing must neither complete nor write a consent string.
        activity.findViewById(R.id.saveConsentSettingsButton).performClick();

        assertEquals(0, done);
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_ConsentString", null));
        // The screen switched its resources to English without changing the JVM default locale.
        assertEquals(Locale.FRENCH, Locale.getDefault());
    }
}
