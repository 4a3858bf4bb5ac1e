/*
 * Connects a Unity game to the AATKit ad SDK: the game calls the public aatkit* methods with plain
 * names and integer codes, and most of them turn a placement name into an SDK placement ID through
 * placementsMap and run the SDK call on the activity's UI thread. Calls with no result are posted
 * as a Runnable; calls that return a value wrap the work in a FutureTask and block the caller on
 * get(). SDK delegate callbacks go the other way and reach the game through UnitySendMessage,
 * usually with the placement name as the parameter. An init method must succeed first, because the
 * guarded methods check isInitialized and otherwise log an error and return false, null or
 * nothing. Placement IDs, reload flags, multi-size banners with their layout params, and consent
 * state are all held in one shared object reached through instance().
 */
package com.taltator.addapptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.taltator.addapptr.ad.VASTAdData;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the SDK delegate and the ManagedConsent delegate. The init methods register the
 * instance() object with the SDK, and createManagedConsent registers this object with each
 * ManagedConsent it builds, so placement, rule and consent callbacks all arrive here.
 */
public class AATKitActivity implements AATKit.Delegate, ManagedConsent.ManagedConsentDelegate {
    /**
     * Plugin version string that init reports to PluginVersioningTool and that aatkitGetVersion
     * puts in front of the SDK's own version.
     */
    private static final String VERSION = "2.17.3";
    private static final String TAG = "AATKitUnity";
    /**
     * Created on the first call to instance(). The init tasks pass this reference to setDelegate,
     * so delegate callbacks go to this object and not to any other instance of the class.
     */
    private static AATKitActivity sInstance;
    /**
     * Set to true only as the last step of an init task on the UI thread, so it stays false if
     * configuration parsing or SDK init throws. aatkitOnDestroy clears it. isAATKit also requires
     * AATKit.isInitialized().
     */
    private boolean isInitialized = false;
    /**
     * Controls log(). Only aatkitSetDebugEnabled sets it, and nothing here turns it off again.
     */
    private boolean debugLog = false;
    /**
     * Taken from UnityPlayer.currentActivity again on every isActivity() call. The guarded methods
     * call isActivity() before they use this field.
     */
    private Activity activity;

    /**
     * Maps placement names from the game to SDK placement IDs. Creating a placement under a name
     * that is already present overwrites the old ID. getPlacementNameById does the reverse lookup
     * by scanning this map.
     */
    private HashMap<String, Integer> placementsMap = new HashMap<String, Integer>();
    /**
     * Holds one auto-reload flag per placement name. Placements created as Native get no entry.
     * Resume, pause, add-to-view and remove-from-view read these flags to decide whether to
     * restart or stop reloading.
     */
    private HashMap<String, Boolean> placementsAutoreload = new HashMap<String, Boolean>();
    private HashMap<String, AATKitNativeAd> nativeAds = new HashMap<String, AATKitNativeAd>();
    private String aatkitObject;

    /**
     * Holds the most recent multi-size banner layout for each placement ID.
     * aatkitHaveAdForPlacementWithBannerView destroys the layout it replaces.
     */
    private HashMap<Integer, BannerPlacementLayout> loadedMultiSizeBanners = new HashMap<>();
    /**
     * Layout params for each multi-size placement ID. An entry is created by the first banner
     * delivery or the first aatkitSetMultiSizePosition call. Later banner deliveries reuse the
     * stored entry, so a position the game has set is kept when the banner reloads.
     */
    private HashMap<Integer, FrameLayout.LayoutParams> multiSizeLayoutParams = new HashMap<>();

    private ManagedConsent managedConsent;
    /**
     * A consent object that has asked for UI and has not been shown yet. showConsentDialogIfNeeded
     * presents it and sets this field back to null.
     */
    private ManagedConsent managedConsentNeedingUI;
    /**
     * Dialog languages collected from the configuration JSON. They are applied to new
     * ManagedConsent objects and to those that ask for UI, but only when the list is not empty.
     */
    private List<ManagedConsent.Language> supportedConsentDialogLanguages;

    private static int nativeAdLastId = 0;

    /**
     * Placement size codes sent by the game. aatkitCreatePlacement handles BannerAuto and Rewarded
     * separately and uses every other code as an index into PlacementSize.values(), so each code
     * picks the PlacementSize constant at that ordinal.
     */
    private static final int Banner320x53 = 0;
    private static final int Banner768x90 = 1;
    private static final int Banner300x250 = 2;
    private static final int Fullscreen = 3;
    private static final int Native = 5;
    private static final int MultiSizeBanner = 6;
    private static final int Rewarded = 7;
    private static final int BannerAuto = 10;

    /**
     * Values of the "Type" key inside the "Consent" JSON object, read in setRuntimeConfiguration.
     */
    private static final int ManagedConsentType = 0;
    private static final int SimpleConsentType = 1;

    /**
     * Alignment codes that switchLayoutParams turns into FrameLayout gravity, used for both
     * standard and multi-size banners.
     */
    private static final int TopLeft = 0;
    private static final int TopCenter = 1;
    private static final int TopRight = 2;
    private static final int BottomLeft = 3;
    private static final int BottomCenter = 4;
    private static final int BottomRight = 5;

    /**
     * Reads Unity's current activity once at construction. Guarded methods read it again later
     * through isActivity().
     */
    public AATKitActivity() {
        supportedConsentDialogLanguages = new LinkedList<ManagedConsent.Language>();
        activity = UnityPlayer.currentActivity;
    }

    // Single instance (Singleton) accessor
    public static AATKitActivity instance() {
        if (sInstance == null) {
            sInstance = new AATKitActivity();
        }

        return sInstance;
    }

    //**************************************************************
    // ****************** Lifecycle methods ************************
    //**************************************************************

    public void aatkitOnResume() {
        log("onResume");
        // Both checks must pass. isActivity() runs first and refreshes the activity field that the
        // posted Runnable then uses.
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.onActivityResume(activity);
                    // Restarts auto-reload only for placements whose flag is true, which is the
                    // state stopPlacementsAutoReload left in place at pause.
                    startPlacementsAutoReload();
                }
            });
        }
    }

    /**
     * Goes through the reload flags and starts the SDK auto-reload for each true entry, using the
     * ID stored under the same name. Entries whose flag is false are skipped.
     */
    private void startPlacementsAutoReload() {
        for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
            if (entry.getValue()) {
                AATKit.startPlacementAutoReload(placementsMap.get(entry.getKey()));
            }
        }
    }

    public void aatkitOnPause() {
        log("onPause");
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.onActivityPause(activity);
                    // Stops reloading after the SDK pause. The flags themselves stay unchanged, so
                    // the next resume restarts the same placements.
                    stopPlacementsAutoReload();
                }
            });
        }
    }

    /**
     * Mirror of startPlacementsAutoReload. It stops the SDK auto-reload for each placement whose
     * flag is true and leaves the flags as they are.
     */
    private void stopPlacementsAutoReload() {
        for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
            if (entry.getValue()) {
                AATKit.stopPlacementAutoReload(placementsMap.get(entry.getKey()));
            }
        }
    }

    public void aatkitOnDestroy() {
        log("onDestroy");
        // Unlike most guarded methods, this one checks isAATKit() first. That order is harmless
        // because isAATKit does not read the activity field.
        if (isAATKit() && isActivity()) {
            // Cleared on the calling thread right away, so any guarded call that arrives before
            // the UI task runs already fails isAATKit.
            isInitialized = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isInitialized = false;
                    AATKit.onActivityPause(activity);
                    stopPlacementsAutoReload();
                    // Both maps are emptied after reloading has stopped, so placement names from
                    // before destroy no longer resolve and must be created again after a new init.
                    placementsMap.clear();
                    placementsAutoreload.clear();
                    AATKit.destroy();
                }
            });
        }
    }

    /**
     * Writes a debug log line only after aatkitSetDebugEnabled has been called. Errors are logged
     * directly with Log.e and bypass this flag.
     */
    private void log(String string) {
        if (debugLog) {
            Log.d(TAG, string);
        }
    }

    /**
     * Reloads the activity field from Unity on every call and reports whether one exists. Guarded
     * methods call it first so that their UI work targets the current activity.
     */
    private boolean isActivity() {
        activity = UnityPlayer.currentActivity;
        if (activity != null) {
            return true;
        }
        Log.e(TAG, "Fatal error! Activity is null.");
        return false;
    }

    /**
     * True only when this wrapper's flag is set and the SDK also reports itself initialized.
     * Otherwise it logs an error and returns false.
     */
    private boolean isAATKit() {
        if (isInitialized && AATKit.isInitialized()) {
            return true;
        }
        Log.e(TAG, "Fatal error! aatkit is not initialized!");
        return false;
    }

    //**************************************************************
    // ****************** ManagedConsent handling ******************
    //**************************************************************

    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent managedConsent) {
        managedConsentNeedingUI = managedConsent;
        if (supportedConsentDialogLanguages.size() > 0) {
            managedConsentNeedingUI.setSupportedLanguages(supportedConsentDialogLanguages);
        }
        aatkitEvent("OnManagedConsentNeedsUserInterface", "");
    }

    /**
     * Shows the pending consent dialog at most once. It returns true when a dialog was presented
     * and false when nothing is pending. The game receives OnManagedConsentCompletion when the
     * dialog's completion Runnable runs.
     */
    public boolean showConsentDialogIfNeeded(Activity mActivity) {
        if (managedConsentNeedingUI != null) {
            managedConsentNeedingUI.presentConsentDialog(mActivity, new Runnable() {
                @Override
                public void run() {
                    aatkitEvent("OnManagedConsentCompletion", "");
                }
            });
            // Cleared right after presenting and before the completion Runnable runs, so a second
            // call made while the dialog is open returns false.
            managedConsentNeedingUI = null;
            return true;
        }
        return false;
    }

    /**
     * Shows the dialog of the ManagedConsent built by the latest configuration, whether or not one
     * is pending. If only a SimpleConsent or no consent was configured, managedConsent is null and
     * nothing happens.
     */
    public void showConsentDialog(final Activity mActivity) {
        if (managedConsent != null) {
            managedConsent.presentConsentDialog(mActivity, new Runnable() {
                @Override
                public void run() {
                    aatkitEvent("OnManagedConsentCompletion", "");
                }
            });
        }
    }


    //**************************************************************
    // ***************** Helper Methods ****************************
    //**************************************************************

    @SuppressLint("NewApi")
    private double getDeviceScreenDiagonal(Activity mActivity) {
        // Works out the physical screen diagonal in inches from the pixel size and the x and y
        // dpi. For example, 1080x1920 pixels at 440 dpi on both axes gives 2.45 and 4.36 inches,
        // and sqrt(6.03 + 19.04) ≈ 5.0.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float widthPixels = metrics.widthPixels;
        float heightPixels = metrics.heightPixels;

        // On API 14 to 16 the raw width and height are read by reflection. Any exception is
        // ignored, and the values from getMetrics, which may leave out system decorations, are
        // kept.
        if (android.os.Build.VERSION.SDK_INT >= 14 && android.os.Build.VERSION.SDK_INT < 17) {
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        } else if (android.os.Build.VERSION.SDK_INT >= 17) {
            try {
                // On API 17 and later, getRealMetrics also refreshes metrics.xdpi and ydpi, which
                // are used below. getRealSize is then invoked by reflection to get the full pixel
                // size.
                display.getRealMetrics(metrics);

                Point p = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, p);
                widthPixels = p.x;
                heightPixels = p.y;
            } catch (Exception ignored) {
            }
        }

        float widthDpi = metrics.xdpi;
        float heightDpi = metrics.ydpi;
        // Pixels divided by dots per inch gives inches on each axis. The diagonal is then found
        // with the Pythagorean formula.
        float widthInches = widthPixels / widthDpi;
        float heightInches = heightPixels / heightDpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        return diagonalInches;
    }

    /**
     * Reverse lookup from an SDK placement ID to the game's name by scanning placementsMap in
     * HashMap order. It returns an empty string when no name has the ID, so callback events for
     * unknown IDs carry an empty parameter.
     */
    private String getPlacementNameById(int placementId) {
        for (Map.Entry<String, Integer> entry : placementsMap.entrySet()) {
            // Compares a boxed Integer with an int, which unboxes it, so this is a comparison by
            // value and not by reference.
            if (entry.getValue() == placementId) {
                return entry.getKey();
            }
        }
        return "";
    }

    //**************************************************************
    // ***************** AATKit initialization *********************
    //**************************************************************

    public void aatkitInit(String gameObject, final String customConfiguration) {
        // The game object is stored before any checks, so even a repeated init call sends later
        // events to the newly named object.
        Log.d(TAG, "init");
        aatkitObject = gameObject;
        // Runs setup only when the SDK is not yet initialized. Otherwise only the event target
        // changes.
        if (isActivity() && !AATKit.isInitialized()) {
            // The work runs on the UI thread and the caller blocks on get() until it finishes. If
            // the caller is already on the UI thread, runOnUiThread runs the task at once, so
            // get() does not wait forever.
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                    AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
                    // Registers the instance() object as the delegate, so SDK callbacks reach the
                    // same object the game uses.
                    configuration.setDelegate(sInstance);
                    // The custom configuration is applied before AATKit.init. A malformed JSON
                    // string throws here, which stops the task before isInitialized is set.
                    setCustomConfiguration(configuration, customConfiguration);
                    AATKit.init(configuration);
                    // Tells the SDK right away that the activity is in the resumed state, because
                    // the activity is already running when init is called.
                    AATKit.onActivityResume(activity);
                    isInitialized = true;
                    return true;
                }
            });

            activity.runOnUiThread(t);
            try {
                if (!t.get()) {
                    Log.e(TAG, "Can't init aatkit!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "init call error!", e.getCause());
            }
        }
    }

    /**
     * Copies the optional init keys from the JSON string into the SDK configuration and then
     * applies the runtime keys. A missing key leaves the SDK default in place. A key with the
     * wrong type makes org.json throw a JSONException, which fails the whole init.
     */
    private void setCustomConfiguration(AATKitConfiguration configuration, final String customConfiguration) throws JSONException {
        JSONObject jsonObject = new JSONObject(customConfiguration);
        if (jsonObject.has("AlternativeBundleId")) {
            String alternativeBundleId = jsonObject.getString("AlternativeBundleId");
            // An empty bundle ID is treated as not set. Only non-empty values reach the
            // configuration.
            if (alternativeBundleId != null && !alternativeBundleId.equals("")) {
                configuration.setAlternativeBundleId(alternativeBundleId);
            }
        }

        if (jsonObject.has("InitialRules")) {
            String initialRules = jsonObject.getString("InitialRules");
            if (initialRules != null && !initialRules.equals("")) {
                configuration.setInitialRules(initialRules);
            }
        }

        // org.json's getBoolean accepts a real boolean or the strings "true" and "false". Anything
        // else throws.
        if (jsonObject.has("ShouldCacheRules")) {
            configuration.setShouldCacheRules(jsonObject.getBoolean("ShouldCacheRules"));
        }

        if (jsonObject.has("ShouldReportUsingAlternativeBundleId")) {
            configuration.setShouldReportUsingAlternativeBundleId(jsonObject.getBoolean("ShouldReportUsingAlternativeBundleId"));
        }

        if (jsonObject.has("UseDebugShake")) {
            configuration.setUseDebugShake(jsonObject.getBoolean("UseDebugShake"));
        }

        if (jsonObject.has("TestModeAccountId")) {
            int testModeAccountId = jsonObject.getInt("TestModeAccountId");
            // An account ID of 0 is treated as not set, so test mode is turned on only for a
            // non-zero ID.
            if (testModeAccountId != 0) {
                configuration.setTestModeAccountId(testModeAccountId);
            }
        }

        // AATKitConfiguration is accepted where an AATKitRuntimeConfiguration is expected, so the
        // same geo-location and consent keys work both at init and in
        // aatkitReconfigureUsingConfiguration.
        setRuntimeConfiguration(configuration, jsonObject);
    }

    /**
     * Builds a new runtime configuration from only the runtime keys present in the JSON and passes
     * it to AATKit.reconfigure on the UI thread. Parse errors are caught and logged, and in that
     * case reconfigure is not called.
     */
    public void aatkitReconfigureUsingConfiguration(final String customConfiguration) {
        log("aatkitReconfigureUsingConfiguration");
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AATKitRuntimeConfiguration runtimeConfiguration = new AATKitRuntimeConfiguration();
                        JSONObject jsonObject = new JSONObject(customConfiguration);
                        setRuntimeConfiguration(runtimeConfiguration, jsonObject);
                        AATKit.reconfigure(runtimeConfiguration);
                    } catch (JSONException e) {
                        Log.e(TAG, "aatkitReconfigureUsingConfiguration call error!", e.getCause());
                    }
                }
            });
        }
    }

    /**
     * Reads the geo-location and consent-required flags, then the optional "Consent" object. Its
     * "Type" chooses a managed or a simple consent. Any other type, or a missing "Type", leaves
     * consent unset in this configuration.
     */
    private void setRuntimeConfiguration(AATKitRuntimeConfiguration configuration, JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("UseGeoLocation")) {
            configuration.setUseGeoLocation(jsonObject.getBoolean("UseGeoLocation"));
        }
        if (jsonObject.has("ConsentRequired")) {
            configuration.setConsentRequired(jsonObject.getBoolean("ConsentRequired"));
        }

        if (jsonObject.has("Consent")) {
            JSONObject consentJSON = jsonObject.getJSONObject("Consent");
            if (consentJSON.has("Type")) {
                int type = consentJSON.getInt("Type");
                switch (type) {
                    case ManagedConsentType:
                        createManagedConsent(configuration, consentJSON);
                        break;
                    case SimpleConsentType:
                        createSimpleConsent(configuration, consentJSON);
                        break;
                }
            }
        }
    }

    /**
     * Creates a new ManagedConsent with this object as its delegate and replaces the one
     * showConsentDialog uses. It sets the opt-out flag if that key is present, adds the listed
     * dialog languages, and attaches the consent to the configuration.
     */
    private void createManagedConsent(AATKitRuntimeConfiguration configuration, JSONObject consentJSON) throws JSONException {
        managedConsent = new ManagedConsent(this);
        if (consentJSON.has("ManagedConsentShouldOptOutOnDetails")) {
            managedConsent.setShouldOptOutOnDetails(consentJSON.getBoolean("ManagedConsentShouldOptOutOnDetails"));
        }
        // Languages are added to the shared list, which managedConsentNeedsUserInterface also
        // reads.
        createSupportedConsentDialogLanguages(consentJSON);
        if (supportedConsentDialogLanguages.size() > 0) {
            managedConsent.setSupportedLanguages(supportedConsentDialogLanguages);
        }
        configuration.setConsent(managedConsent);
    }

    /**
     * Chooses a SimpleConsent state from the "NonIABConsent" integer. When the key is missing, the
     * state is unknown. A value outside 0 to 2 matches no case, and no consent is set.
     */
    private void createSimpleConsent(AATKitRuntimeConfiguration configuration, JSONObject consentJSON) throws JSONException {
        // 0 = obtained, 1 = unknown (default), 2 = withheld
        int nonIABConsent = 1;
        if (consentJSON.has("NonIABConsent")) {
            nonIABConsent = consentJSON.getInt("NonIABConsent");
        }
        switch (nonIABConsent) {
            case 0:
                configuration.setConsent(new SimpleConsent(NonIABConsent.OBTAINED));
                break;
            case 1:
                configuration.setConsent(new SimpleConsent(NonIABConsent.UNKNOWN));
                break;
            case 2:
                configuration.setConsent(new SimpleConsent(NonIABConsent.WITHHELD));
                break;
        }
    }

    /**
     * Turns each integer in "ManagedConsentLanguages" into a ManagedConsent.Language using the
     * fixed table below. Codes outside 0 to 23 are logged and skipped. A non-integer entry makes
     * getInt throw a JSONException, which stops the surrounding configuration.
     */
    private void createSupportedConsentDialogLanguages(JSONObject consentJSON) throws JSONException {
        if (consentJSON.has("ManagedConsentLanguages")) {
            JSONArray languageList = consentJSON.getJSONArray("ManagedConsentLanguages");
            for (int i = 0; i < languageList.length(); i++) {
                int lang = languageList.getInt(i);
                ManagedConsent.Language language = null;
                switch (lang) {
                    case 0:
                        language = ManagedConsent.Language.BULGARIAN;
                        break;
                    case 1:
                        language = ManagedConsent.Language.CROATIAN;
                        break;
                    case 2:
                        language = ManagedConsent.Language.CZECH;
                        break;
                    case 3:
                        language = ManagedConsent.Language.DANISH;
                        break;
                    case 4:
                        language = ManagedConsent.Language.DUTCH;
                        break;
                    case 5:
                        language = ManagedConsent.Language.ESTONIAN;
                        break;
                    case 6:
                        language = ManagedConsent.Language.ENGLISH;
                        break;
                    case 7:
                        language = ManagedConsent.Language.FINNISH;
                        break;
                    case 8:
                        language = ManagedConsent.Language.FRENCH;
                        break;
                    case 9:
                        language = ManagedConsent.Language.GERMAN;
                        break;
                    case 10:
                        language = ManagedConsent.Language.GREEK;
                        break;
                    case 11:
                        language = ManagedConsent.Language.HUNGARIAN;
                        break;
                    case 12:
                        language = ManagedConsent.Language.IRISH;
                        break;
                    case 13:
                        language = ManagedConsent.Language.ITALIAN;
                        break;
                    case 14:
                        language = ManagedConsent.Language.LATVIAN;
                        break;
                    case 15:
                        language = ManagedConsent.Language.LITHUANIAN;
                        break;
                    case 16:
                        language = ManagedConsent.Language.MALTESE;
                        break;
                    case 17:
                        language = ManagedConsent.Language.POLISH;
                        break;
                    case 18:
                        language = ManagedConsent.Language.PORTUGUESE;
                        break;
                    case 19:
                        language = ManagedConsent.Language.ROMANIAN;
                        break;
                    case 20:
                        language = ManagedConsent.Language.SLOVAK;
                        break;
                    case 21:
                        language = ManagedConsent.Language.SLOVENIAN;
                        break;
                    case 22:
                        language = ManagedConsent.Language.SPANISH;
                        break;
                    case 23:
                        language = ManagedConsent.Language.SWEDISH;
                        break;
                    default:
                        log("Language " + lang + " is not supported!");
                        break;
                }
                // language stays null only in the default branch, so unsupported codes never reach
                // the list.
                if (language != null) {
                    supportedConsentDialogLanguages.add(language);
                }
            }
        }
    }

    /**
     * Older init path: the same blocking UI-thread setup as aatkitInit(gameObject,
     * customConfiguration), but with no JSON configuration, so only SDK defaults apply.
     */
    @Deprecated
    public void aatkitInit(String gameObject) {
        Log.d(TAG, "init");
        aatkitObject = gameObject;
        if (isActivity() && !AATKit.isInitialized()) {
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                    AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
                    configuration.setDelegate(sInstance);
                    AATKit.init(configuration);
                    AATKit.onActivityResume(activity);
                    isInitialized = true;
                    return true;
                }
            });

            activity.runOnUiThread(t);
            try {
                if (!t.get()) {
                    Log.e(TAG, "Can't init aatkit!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "init call error!", e.getCause());
            }
        }
    }

    @Deprecated
    public void aatkitInitWithTestMode(String gameObject, final int testID) {
        Log.d(TAG, "initWithTestMode");
        aatkitObject = gameObject;
        if (isActivity() && !AATKit.isInitialized()) {
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    JSONObject jsonObject = new JSONObject("{\"AlternativeBundleId\":\"999\"}");
                    int example = jsonObject.getInt("AlternativeBundleId");
                    Log.d(TAG, "AlternativeBundleId = " + example);
                    Log.d(TAG, "Init testID = " + testID);

                    PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                    AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
                    configuration.setDelegate(sInstance);
                    // The test account ID goes into the configuration before init, so it applies
                    // from the first request.
                    configuration.setTestModeAccountId(testID);
                    AATKit.init(configuration);
                    AATKit.onActivityResume(activity);
                    isInitialized = true;
                    return true;
                }
            });
            activity.runOnUiThread(t);
            try {
                if (!t.get()) {
                    Log.e(TAG, "Can't init aatkit!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "initWithTestMode call error!", e.getCause());
            }
        }
    }

    @Deprecated
    public void aatkitInitWithRulesCaching(String gameObject, final boolean cachingEnabled, final String initialRules) {
        Log.d(TAG, "initWithRulesCaching");
        aatkitObject = gameObject;
        if (isActivity() && !AATKit.isInitialized()) {
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, VERSION);
                    AATKitConfiguration configuration = new AATKitConfiguration(activity.getApplication());
                    configuration.setDelegate(sInstance);
                    configuration.setShouldCacheRules(cachingEnabled);
                    configuration.setInitialRules(initialRules);
                    AATKit.init(configuration);
                    AATKit.onActivityResume(activity);
                    isInitialized = true;
                    return true;
                }
            });

            activity.runOnUiThread(t);
            try {
                if (!t.get()) {
                    Log.e(TAG, "Can't init aatkit!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "initWithRulesCaching call error!", e.getCause());
            }
        }
    }

    /**
     * Turns on this wrapper's debug logging for the rest of the process. The SDK's own verbose log
     * is controlled separately by the log.tag property named in the message.
     */
    public void aatkitSetDebugEnabled() {
        if (isActivity()) {
            Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
            debugLog = true;
        }
    }

    /**
     * Turns the SDK debug screen on or off on the UI thread. Nothing happens if init has not
     * succeeded.
     */
    public void aatkitSetDebugShakeEnabled(final boolean enabled) {

        log("setDebugShakeEnabled = " + enabled);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        AATKit.enableDebugScreen();
                    } else {
                        AATKit.disableDebugScreen();
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread with no init check. The result has the form "<plugin version>
     * (internal <SDK version>)".
     */
    public String aatkitGetVersion() {
        log("getVersion");
        return VERSION + " (internal " + AATKit.getVersion() + ")";
    }

    /**
     * Returns the SDK's debug text on the calling thread, with no init check.
     */
    public String aatkitGetDebugInfo() {
        log("getDebugInfo");
        return AATKit.getDebugInfo();
    }

    /**
     * Blocking query. The game's integer is used as an ordinal of AATKitAdNetwork and then mapped
     * to the SDK enum. An index out of range throws inside the task, which is caught at get() and
     * gives false.
     */
    public boolean aatkitIsNetworkEnabled(final int network) {
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    AATKitAdNetwork networkType = AATKitAdNetwork.values()[network];
                    boolean isNetworkEnabled = AATKit.isNetworkEnabled(getAdNetworkFor(networkType));
                    log("isNetworkEnabled" + network + " = " + isNetworkEnabled);
                    return isNetworkEnabled;
                }
            });

            activity.runOnUiThread(t);
            try {
                return t.get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "isNetworkEnabled call error!", e.getCause());
            }
        }
        return false;
    }

    /**
     * Posts the change to the UI thread. network is used as an ordinal of AATKitAdNetwork, in the
     * same way as in aatkitIsNetworkEnabled.
     */
    public void aatkitSetNetworkEnabled(final int network, final boolean enabled) {
        log("setNetworkEnabled " + network);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKitAdNetwork networkType = AATKitAdNetwork.values()[network];
                    AATKit.setNetworkEnabled(getAdNetworkFor(networkType), enabled);
                }
            });
        }
    }

    //*******************************************************
    // ****************** AATKit delegate *******************
    //*******************************************************

    @Override
    public void aatkitHaveAd(int placementId) {
        log("EventHaveAd: " + getPlacementNameById(placementId));
        aatkitEvent("OnHaveAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitHaveVASTAd(int placementId, VASTAdData vastAdData) {
        //Not supported in Unity
    }

    @Override
    public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout) {
        log("EventHaveAdForPlacementWithBannerView: placement=" + getPlacementNameById(placementId) + " bannerPlacementLayout " + bannerPlacementLayout.toString());
        final BannerPlacementLayout oldBanner = loadedMultiSizeBanners.get(placementId);
        if (oldBanner != null) {
            // The previous layout is destroyed before the new one is stored, so only the latest
            // banner for this placement is kept in loadedMultiSizeBanners.
            oldBanner.destroy();
        }
        loadedMultiSizeBanners.put(placementId, bannerPlacementLayout);
        FrameLayout frameLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Reusing the stored params keeps any position or alignment the game set earlier.
        FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placementId);
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // A placement that has never been positioned defaults to bottom-center. The params are
            // saved, so later alignment and position calls can update this same entry.
            layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
            multiSizeLayoutParams.put(placementId, layoutParams);
        }

        // The game gets OnHaveAdOnMultiSizeBanner only after the view has been added.
        frameLayout.addView(bannerPlacementLayout, layoutParams);
        aatkitEvent("OnHaveAdOnMultiSizeBanner", getPlacementNameById(placementId));

    }

    /**
     * Returns the popup's content view when it is a BannerPlacementLayout, and null otherwise.
     */
    private BannerPlacementLayout getBannerPlacementLayout(PopupWindow window) {
        View contentView = window.getContentView();
        BannerPlacementLayout bannerPlacement = null;
        if (contentView instanceof BannerPlacementLayout) {
            bannerPlacement = (BannerPlacementLayout) contentView;
        }
        return bannerPlacement;
    }

    @Override
    public void aatkitNoAd(int placementId) {
        // Each of these callbacks turns the placement ID back into the game's name and forwards it
        // under a fixed event name.
        log("EventNoAds: " + getPlacementNameById(placementId));
        aatkitEvent("OnNoAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitPauseForAd(int placementId) {
        log("EventPauseForAd: " + getPlacementNameById(placementId));
        aatkitEvent("OnPauseForAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitResumeAfterAd(int placementId) {
        log("EventResumeAfterAd: " + getPlacementNameById(placementId));
        aatkitEvent("OnResumeAfterAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitShowingEmpty(int placementId) {
        log("EventShowingEmpty: " + getPlacementNameById(placementId));
        aatkitEvent("OnShowingEmpty", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitUserEarnedIncentive(int placementId) {
        log("EventUserEarnedIncentive: " + getPlacementNameById(placementId));
        aatkitEvent("OnUserEarnedIncentive", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitObtainedAdRules(boolean haveNewAdRules) {
        log("EventObtainedAdRules: " + haveNewAdRules);
        // The boolean is sent as the text "true" or "false", because UnitySendMessage carries only
        // a string parameter.
        aatkitEvent("ObtainedAdRules", haveNewAdRules ? "true" : "false");
    }

    /**
     * Sends an event by calling the named method on the game object stored at init, with a single
     * string argument.
     */
    private void aatkitEvent(String event, String param) {
        UnityPlayer.UnitySendMessage(aatkitObject, event, param);
    }

    @Override
    public void aatkitUnknownBundleId() {
        log("Your application's bundle ID was not recognized by the AddApptr server.");
    }

    /**
     * Creates placement. For banner sizes the placement view is added to the activity.
     *
     * @param placementName Cannot be null.
     * @return Width and height of the placement separated by 'x'.
     */
    public String aatkitCreatePlacement(final String placementName, final int placementSize) {
        log("createPlacement: " + placementName + " - " + placementSize);
        if (isActivity() && isAATKit()) {
            // The whole placement setup runs on the UI thread while the caller blocks. Any
            // exception in it is caught at get() and makes the method return null.
            FutureTask<String> t = new FutureTask<String>(new Callable<String>() {
                public String call() throws Exception {
                    int placementId;
                    int returnSize = placementSize;
                    // BannerAuto is not a PlacementSize ordinal. On tablets it resolves to the
                    // largest banner the SDK allows in the current orientation, and on other
                    // devices to 320x53. returnSize stores the resolved code so that the size
                    // below matches the banner actually created.
                    if (placementSize == BannerAuto) {
                        boolean isPad = AATKit.isTablet(activity);
                        if (isPad) {
                            returnSize = determineCurrentPlacementSizeForTablet();
                            placementId = createPlacementWithProperSizeForTablet(returnSize, placementName);
                        } else {
                            placementId = AATKit.createPlacement(placementName, PlacementSize.Banner320x53);
                            returnSize = Banner320x53;
                        }
                    } else if (placementSize == Rewarded) {
                        placementId = AATKit.createRewardedVideoPlacement(placementName);
                    } else {
                        // Any other code is used directly as a PlacementSize ordinal. A code with
                        // no constant at that index throws, and the method returns null.
                        placementId = AATKit.createPlacement(placementName, PlacementSize.values()[placementSize]);
                    }

                    // Only plain banner placements have a view placed on screen now. Fullscreen,
                    // native, multi-size and rewarded placements are not added here. Multi-size
                    // banners are added later, when their layout arrives.
                    if (placementSize != Fullscreen && placementSize != Native && placementSize != MultiSizeBanner && placementSize != Rewarded) {
                        // Fetches a view contained within the placement. The returned view can then be
                        // placed on the users screen as necessary.
                        View placementView = AATKit.getPlacementView(placementId);
                        addPlacementToView(placementView);
                    }
                    placementsMap.put(placementName, placementId);
                    // Native placements get no reload flag. Every other placement starts with its
                    // flag set to false.
                    if (placementSize != Native) {
                        placementsAutoreload.put(placementName, false);
                    }

                    int width = 0;
                    int height = 0;
                    // Banner sizes are converted from dp to pixels with the display density. For
                    // example, at a density of 2.625, 320x53 gives Math.round(840) x
                    // Math.round(139.125), so the result is "840x139".
                    float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
                    switch (returnSize) {
                        case Banner320x53:
                            width = Math.round(320 * scale);
                            height = Math.round(53 * scale);
                            break;
                        case Banner768x90:
                            width = Math.round(768 * scale);
                            height = Math.round(90 * scale);
                            break;
                        case Banner300x250:
                            width = Math.round(300 * scale);
                            height = Math.round(250 * scale);
                            break;
                        case MultiSizeBanner:
                            break;
                        // Fullscreen reports the pixel size of the default display as given by
                        // getMetrics.
                        case Fullscreen:
                            Display display = activity.getWindowManager().getDefaultDisplay();
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            display.getMetrics(outMetrics);
                            width = outMetrics.widthPixels;
                            height = outMetrics.heightPixels;
                            break;
                        case Rewarded:
                            break;
                    }
                    log("placement size: " + width + "x" + height);
                    // MultiSizeBanner, Rewarded and Native do not set a size, so these placements
                    // return "0x0".
                    return width + "x" + height;
                }
            });

            activity.runOnUiThread(t);
            try {
                return t.get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "createPlacement call error!", e.getCause());
            }
        }
        // Reached when a guard fails or the task threw an exception. The caller gets null, not a
        // size string.
        return null;
    }

    /**
     * Asks the SDK for the largest banner allowed in the current orientation and turns it into one
     * of this class's banner codes.
     */
    private int determineCurrentPlacementSizeForTablet() {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PlacementSize currentPlacementSize = AATKit.maximumBannerSizeLandscape(activity);
            return detectMaxBannerSize(currentPlacementSize);
        } else {
            PlacementSize currentPlacementSize = AATKit.maximumBannerSizePortrait(activity);
            return detectMaxBannerSize(currentPlacementSize);
        }
    }

    /**
     * Turns the SDK's answer into a banner code. Only Banner768x90 is kept, and any other size
     * becomes Banner320x53.
     */
    private int detectMaxBannerSize(PlacementSize placementSize) {
        int convertedSize;
        if (placementSize == PlacementSize.Banner768x90) {
            convertedSize = Banner768x90;
        } else {
            convertedSize = Banner320x53;
        }
        return convertedSize;
    }

    /**
     * Creates the tablet banner with the size chosen above. Any code other than Banner768x90 gives
     * a 320x53 placement.
     */
    private int createPlacementWithProperSizeForTablet(int currentPlacementSize, String placementName) {
        int createdPlacement = 0;
        if (currentPlacementSize == Banner768x90) {
            createdPlacement = AATKit.createPlacement(placementName, PlacementSize.Banner768x90);
        } else {
            createdPlacement = AATKit.createPlacement(placementName, PlacementSize.Banner320x53);
        }
        return createdPlacement;
    }

    /**
     * Adds the placement view to the content FrameLayout only if the view has no parent yet.
     * Android throws when a view that already has a parent is added again, so repeated calls do
     * nothing.
     */
    private void addPlacementToView(View placementView) {
        ViewParent currentParent = placementView.getParent();
        if (currentParent == null) {
            FrameLayout frameLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            frameLayout.addView(placementView);
        }
    }

    /**
     * Puts an existing placement's view back on screen. If the placement's reload flag is set,
     * reloading starts again, undoing the stop made by aatkitRemovePlacementFromView.
     */
    public void aatkitAddPlacementToView(final String placementName) {
        log("addPlacementToView: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fetches a view contained within the placement. The returned view can then be
                    // placed on the users screen as necessary.
                    View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
                    addPlacementToView(placementView);

                    if (placementsAutoreload.get(placementName)) {
                        AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                    }
                }
            });
        }
    }

    /**
     * Removes the placement view from the content FrameLayout. ViewGroup.removeView does nothing
     * if the view is not a child. Reloading is stopped if the placement's flag is set, but the
     * flag stays true so that adding the view back restarts it.
     */
    public void aatkitRemovePlacementFromView(final String placementName) {
        log("removePlacementFromView: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout frameLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    frameLayout.removeView(AATKit.getPlacementView(placementsMap.get(placementName)));

                    if (placementsAutoreload.get(placementName)) {
                        AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                    }
                }
            });
        }
    }

    /**
     * Starts SDK auto-reload and sets the flag, so pause and resume, and remove and add, stop and
     * restart it from then on.
     */
    public void aatkitStartPlacementAutoReload(final String placementName) {
        log("startPlacementAutoReload: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                    placementsAutoreload.put(placementName, true);
                }
            });
        }
    }

    /**
     * Stops SDK auto-reload and clears the flag, so resume and add-to-view no longer restart it.
     */
    public void aatkitStopPlacementAutoReload(final String placementName) {
        log("stopPlacementAutoReload: " + placementName);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                    placementsAutoreload.put(placementName, false);
                }
            });
        }
    }

    /**
     * Blocking reload that returns the SDK's boolean result. It returns false when a guard fails
     * or the task throws.
     */
    public boolean aatkitReloadPlacement(final String placementName) {
        log("reloadPlacement: " + placementName);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return AATKit.reloadPlacement(placementsMap.get(placementName));
                }
            });
            activity.runOnUiThread(t);
            try {
                return t.get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "reloadPlacement call error!", e.getCause());
            }
        }
        return false;
    }

    /**
     * Same as aatkitReloadPlacement, but passes the forced flag to the SDK's two-argument reload.
     */
    public boolean aatkitReloadPlacementForced(final String placementName, final boolean forced) {
        log("reloadPlacement: " + placementName + " forced: " + forced);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return AATKit.reloadPlacement(placementsMap.get(placementName), forced);
                }
            });
            activity.runOnUiThread(t);
            try {
                return t.get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "reloadPlacementForced call error!", e.getCause());
            }
        }
        return false;
    }

    /**
     * Blocking query of whether the placement has an ad loaded. It returns false when a guard
     * fails or an error occurs.
     */
    public boolean aatkitHasAdForPlacement(final String placementName) {
        log("hasAdForPlacement: " + placementName);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return AATKit.hasAdForPlacement(placementsMap.get(placementName));
                }
            });
            activity.runOnUiThread(t);
            try {
                return t.get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "hasAdForPlacement call error!", e.getCause());
            }
        }
        return false;
    }

    /**
     * Starts auto-reload with an interval in seconds but does not change the placement's reload
     * flag. Resume, pause and the add and remove view calls therefore act on it only if the flag
     * was already true.
     */
    public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
        log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AATKit.startPlacementAutoReload(placementsMap.get(placementName), seconds);
                }
            });
        }
    }

    /**
     * Aligns a standard banner in one of the six corner or edge positions with no offset.
     */
    public void aatkitSetPlacementAlignment(final String placementName, final int bannerAlignment) {
        log("setPlacementAlignment: " + placementName + " - " + bannerAlignment);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alignBanner(placementName, bannerAlignment, 0, 0);
                }
            });
        }
    }

    /**
     * Aligns a standard banner and shifts it by x and y pixels. The sign of each value chooses
     * which margin is used, as described at setOffsetForLayoutParams.
     */
    public void aatkitSetPlacementAlignmentWithOffset(final String placementName, final int bannerAlignment, final int x, final int y) {
        log("aatkitSetPlacementAlignmentWithOffset: " + placementName + " - " + bannerAlignment + " - " + x + " - " + y);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alignBanner(placementName, bannerAlignment, x, y);
                }
            });
        }

    }

    /**
     * Replaces the view's layout params with new ones. Any earlier position or alignment on this
     * view is discarded, not combined.
     */
    private void alignBanner(String placementName, int bannerAlignment, int x, int y) {
        View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
        FrameLayout.LayoutParams layoutParams = switchLayoutParams(bannerAlignment);
        setOffsetForLayoutParams(layoutParams, x, y);
        placementView.setLayoutParams(layoutParams);
    }

    /**
     * The name and the loaded banner are looked up on the calling thread, before the guards run.
     * If no multi-size banner has arrived yet for this placement, nothing is aligned.
     */
    public void aatkitSetMultiSizeAlignment(final String placementName, final int multiSizeAlignment) {
        log("aatkitSetMultiSizeAlignment: " + placementName + " - " + multiSizeAlignment);
        int placementId = placementsMap.get(placementName);
        final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementId);

        if (isActivity() && isAATKit() && multiSizeBanner != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, 0, 0);
                }
            });
        }
    }

    /**
     * Same lookup and rule as aatkitSetMultiSizeAlignment, with an added x and y pixel offset.
     */
    public void aatkitSetMultiSizeAlignmentWithOffset(final String placementName, final int multiSizeAlignment, final int x, final int y) {
        log("aatkitSetMultiSizeAlignmentWithOffset: " + placementName + " - " + multiSizeAlignment + " - " + x + " - " + y);
        int placementId = placementsMap.get(placementName);
        final BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementId);

        if (isActivity() && isAATKit() && multiSizeBanner != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alignMultiSizeBanner(multiSizeBanner, placementName, multiSizeAlignment, x, y);
                }
            });
        }
    }

    /**
     * Applies the new alignment to the loaded banner. The params are stored only if the placement
     * already has an entry, so a banner delivered later uses the stored params only when such an
     * entry existed.
     */
    private void alignMultiSizeBanner(BannerPlacementLayout multiSizeBanner, String placementName, int multiSizeAlignment, final int x, final int y) {
        FrameLayout.LayoutParams layoutParams = switchLayoutParams(multiSizeAlignment);
        setOffsetForLayoutParams(layoutParams, x, y);
        multiSizeBanner.setLayoutParams(layoutParams);

        int placementId = placementsMap.get(placementName);
        if (multiSizeLayoutParams.containsKey(placementId)) {
            multiSizeLayoutParams.put(placementId, layoutParams);
        }
    }

    /**
     * Turns a signed offset into one margin per axis. For example, x = -20 and y = 15 set
     * rightMargin to 20 and topMargin to 15. A zero leaves that axis's margins at 0 in the new
     * params.
     */
    private void setOffsetForLayoutParams(FrameLayout.LayoutParams layoutParams, int x, int y) {
        if (x > 0) {
            layoutParams.leftMargin = x;
        } else if (x < 0) {
            layoutParams.rightMargin = -x;
        }

        if (y > 0) {
            layoutParams.topMargin = y;
        } else if (y < 0) {
            layoutParams.bottomMargin = -y;
        }
    }

    @NonNull
    private FrameLayout.LayoutParams switchLayoutParams(int multiSizeAlignment) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (multiSizeAlignment) {
            case TopLeft:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case TopCenter:
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case TopRight:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case BottomLeft:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BottomCenter:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
            case BottomRight:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        return layoutParams;
    }

    /**
     * Places a standard banner at an absolute pixel position, measured from the top-left corner of
     * the content frame, by setting the left and top margins.
     */
    public void aatkitSetPlacementPosition(final String placementName, final int posX, final int posY) {
        log("setPlacementPosition: " + placementName + " - " + posX + "x" + posY);
        if (isActivity() && isAATKit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    layoutParams.leftMargin = posX;
                    layoutParams.topMargin = posY;
                    placementView.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Checks that the name is known before posting. The position is stored in the shared params
     * map even if no banner has been loaded yet, so the first banner that arrives uses it.
     */
    public void aatkitSetMultiSizePosition(final String placementName, final int posX, final int posY) {
        log("aatkitSetMultiSizePosition: " + posX + "x" + posY);
        final boolean placementIsFound = placementsMap.containsKey(placementName);
        if (isActivity() && isAATKit() && placementIsFound) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int placementId = placementsMap.get(placementName);
                    FrameLayout.LayoutParams layoutParams = multiSizeLayoutParams.get(placementId);
                    if (layoutParams == null) {
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        multiSizeLayoutParams.put(placementId, layoutParams);
                    }
                    // Gravity is forced to top-left on the stored params, so any earlier alignment
                    // for this placement is replaced by absolute positioning.
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    layoutParams.leftMargin = posX;
                    layoutParams.topMargin = posY;

                    BannerPlacementLayout multiSizeBanner = loadedMultiSizeBanners.get(placementId);
                    if (multiSizeBanner != null) {
                        multiSizeBanner.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    /**
     * Blocking call that returns the SDK's result for showing the placement. It returns false when
     * a guard fails or the task throws.
     */
    public boolean aatkitShowPlacement(final String placementName) {
        log("showPlacement: " + placementName);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return AATKit.showPlacement(placementsMap.get(placementName));
                }
            });
            activity.runOnUiThread(t);
            try {
                return t.get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "showPlacement call error!", e.getCause());
            }
        }
        return false;
    }

    /**
     * Blocking query. false is returned both when the cap is not reached and when a guard fails or
     * an error occurs.
     */
    public boolean aatkitIsFrequencyCapReachedForPlacement(final String placementName) {
        log("isFrequencyCapReachedForPlacement: " + placementName);
        if (isActivity() && isAATKit()) {
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return AATKit.isFrequencyCapReachedForPlacement(placementsMap.get(placementName));
                }
            });
            activity.runOnUiThread(t);
            try {
                return t.get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "isFrequencyCapReachedForPlacement call error!", e.getCause());
            }
        }
        return false;
    }

    /**
     * Blocking wrapper around showConsentDialogIfNeeded. It returns true only when a pending
     * consent dialog was presented.
     */
    public boolean aatkitShowConsentDialogIfNeeded() {
        log("showConsentDialogIfNeeded");
        if (isActivity() && isAATKit()) {
            // Holds the activity refreshed by isActivity() in a final local so the task presents
            // the dialog on that activity.
            final Activity currentActivity = activity;
            FutureTask<Boolean> t = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return showConsentDialogIfNeeded(currentActivity);
                }
            });
            activity.runOnUiThread(t);
            try {
                return t.get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "showConsentDialogIfNeeded call error!", e.getCause());
            }
        }
        return false;
    }

    /**
     * Posts showConsentDialog to the UI thread. It does nothing when the current configuration has
     * no ManagedConsent.
     */
    public void aatkitShowConsentDialog() {
        log("aatkitShowConsentDialog");
        if (isActivity() && isAATKit()) {
            final Activity currentActivity = activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConsentDialog(currentActivity);
                }
            });
        }
    }

    /**
     * Runs on the calling thread with no init guard. An index outside AATKitAdNetwork throws
     * straight to the caller. A network with no mapping gives null and is skipped.
     */
    public void aatkitAddAdNetworkForKeywordTargeting(int network) {
        log("aatkitAddAdNetworkForKeywordTargeting: " + network);
        AATKitAdNetwork networkType = AATKitAdNetwork.values()[network];
        final AdNetwork adNetworkFor = getAdNetworkFor(networkType);
        if (adNetworkFor != null) {
            AATKit.addAdNetworkForKeywordTargeting(adNetworkFor);
        }
    }

    /**
     * Mirror of aatkitAddAdNetworkForKeywordTargeting. It removes the mapped network on the
     * calling thread and skips networks with no mapping.
     */
    public void aatkitRemoveAdNetworkForKeywordTargeting(int network) {
        log("aatkitRemoveAdNetworkForKeywordTargeting: " + network);
        AATKitAdNetwork networkType = AATKitAdNetwork.values()[network];
        final AdNetwork adNetworkFor = getAdNetworkFor(networkType);
        if (adNetworkFor != null) {
            AATKit.removeAdNetworkForKeywordTargeting(adNetworkFor);
        }
    }

    /**
     * The game picks a network by its ordinal in this list, so the order of the constants
     * determines which integer means which network.
     */
    private enum AATKitAdNetwork {
        HOUSE,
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
        LOOPME,
        AMAZON,
        MOPUB,
        OPENX,
        FLURRY,
        PERMODO,
        APPNEXUS,
        INNERACTIVE,
        APPNEXUSHBMOPUB,
        APPNEXUSHBDFP,
        OGURY,
        CRITEO,
        SPOTX,
        GENERICVAST,
        ONEBYAOL,
        THIRDPRESENCE,
        RUBICON,
        YANDEX,
        AMAZONHB,
        INLOCO,
        TEADS,
    };

    /**
     * Maps the local enum to the SDK's AdNetwork. Constants with no case, such as HOUSE or AMAZON,
     * go to the default branch, are logged, and give null.
     */
    private AdNetwork getAdNetworkFor(AATKitAdNetwork aatKitAdNetwork) {
        switch (aatKitAdNetwork) {
            case INMOBI:
                return AdNetwork.INMOBI;
            case ADMOB:
                return AdNetwork.ADMOB;
            case EMPTY:
                return AdNetwork.EMPTY;
            case APPLOVIN:
                return AdNetwork.APPLOVIN;
            case SMARTAD:
                return AdNetwork.SMARTAD;
            case ADX:
                return AdNetwork.ADX;
            case DFP:
                return AdNetwork.DFP;
            case SMAATO:
                return AdNetwork.SMAATO;
            case FACEBOOK:
                return AdNetwork.FACEBOOK;
            case UNITYADS:
                return AdNetwork.UNITYADS;
            case ADCOLONY:
                return AdNetwork.ADCOLONY;
            case LOOPME:
                return AdNetwork.ONEBYAOL;
            case MOPUB:
                return AdNetwork.MOPUB;
            case FLURRY:
                return AdNetwork.FLURRY;
            case APPNEXUS:
                return AdNetwork.APPNEXUS;
            case OGURY:
                return AdNetwork.OGURY;
            case CRITEO:
                return AdNetwork.CRITEO;
            case SPOTX:
                return AdNetwork.SPOTX;
            case GENERICVAST:
                return AdNetwork.GENERICVAST;
            case ONEBYAOL:
                return AdNetwork.ONEBYAOL;
            case RUBICON:
                return AdNetwork.RUBICON;
            case YANDEX:
                return AdNetwork.YANDEX;
            case AMAZONHB:
                return AdNetwork.AMAZONHB;
            case INLOCO:
                return AdNetwork.INLOCO;
            case TEADS:
                return AdNetwork.TEADS;
            default:
                log("This network does not exist or it's not supported!");
        }
        return null;
    }

    /**
     * Sets targeting for one placement on the calling thread. Unknown placement names are ignored.
     */
    public void aatkitSetTargetingInfo(final String placementName, final HashMap<String, List<String>> targetingInfo) {
        log("aatkitSetTargetingInfo: " + placementName);
        if (placementsMap.containsKey(placementName)) {
            AATKit.setTargetingInfo(placementsMap.get(placementName), targetingInfo);
        }
    }

    /**
     * Sets targeting for all placements on the calling thread, with no init guard.
     */
    public void aatkitSetTargetingInfo(final HashMap<String, List<String>> targetingInfo) {
        log("aatkitSetTargetingInfo");
        AATKit.setTargetingInfo(targetingInfo);
    }

    /**
     * Maps the game's gravity code and passes it to the SDK for a known placement. Unsupported
     * codes give -1 and are dropped.
     */
    public void aatkitSetPlacementContentGravity(final String placementName, final int gravity) {
        log("aatkitSetPlacementContentGravity: " + placementName + " gravity: " + gravity);
        if (placementsMap.containsKey(placementName)) {
            int gravityFinal = getGravityFor(gravity);
            if (gravityFinal != -1) {
                AATKit.setPlacementContentGravity(placementsMap.get(placementName), gravityFinal);
            }
        }
    }

    /**
     * Codes 0, 1 and 2 map to top, bottom and center. The Gravity constants used are positive, so
     * -1 can serve as the unsupported marker without clashing with them.
     */
    private int getGravityFor(int gravity) {
        switch (gravity) {
            case 0:
                return Gravity.TOP;
            case 1:
                return Gravity.BOTTOM;
            case 2:
                return Gravity.CENTER;
            default:
                log("Unsupported gravity value: " + gravity);
        }
        return -1;
    }


}
