package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall;

import android.content.Context;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveAppConfig;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.dispatch.DispatchPaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.dispatchsyncronex.DispatchSyncronexPaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.gristmill.GristmillPaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.lee.StLouisPaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.pressplus.PressPlusPaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.syncronex.SyncronexPaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.tecnavia.TecnaviaPaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.townnews.TownNewsPaywallHandler;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall.wehco.WehcoPaywallHandler;
import com.garrotor.capi.UserPreferences;

import java.util.Locale;

/**
 * This class provide paywall specified functionality
 */
public class PaywallUtils {

    /**
     * UserPreferences key whose value names the paywall and may chain key=value settings after
     * commas.
     */
    public static final String PAYWALL_KEY = "paywall";

    /**
     * Enum with description of all available paywall solutions
     */
    public enum Paywalls {

        /**
         * Paywall: Syncronex
         */
        SYNCRONEX("syncronex", new
                String[]{"syncronex_authorize_url", "syncronex_sign_in_url",
                "syncronex_password_url"}),

        /**
         * Paywall: Tecnavia
         */
        TECNAVIA("tecnavia", new String[]{"tecnavia_app_id"}),

        /**
         * Paywall: Tecnavia with wrong name
         */
        TECHNAVIA("technavia", new String[]{"tecnavia_app_id"}),

        /**
         * Paywall: Gristmill
         */
        GRISTMILL("gristmill", new String[]{"gristmill_paywall_app_id",
                "gristmill_paywall_host"}),

        /**
         * Paywall: Press plus
         */
        PRESSPLUS("pressplus", new String[]{"pressplus_zoneuuid"}),

        /**
         * Paywall: St Louis
         */
        STL("stl", new String[]{"stl_paywall_syncronex_url",
                "stl_paywall_syncronex_company", "stl_paywall_syncronex_property",
                "stl_paywall_blox_url", "stl_paywall_blox_key", "stl_paywall_blox_secret"}),

        /**
         * Paywall: Wehco
         */
        WEHCO("wehco", new String[]{"wehco_authentication_url",
                "wehco_registration_url", 
                "wehco_pub_group", "wehco_free_page_views"}),

        /**
         * Paywall: Dispatch
         */
        DISPATCH("dispatch", new String[]{"dispatch_pw_base_url",
                "dispatch_pw_register_url", 
                "dispatch_pw_forgot_password_url",
                "dispatch_pw_contact_support_url", 
                "dispatch_pw_privacy_policy_url",
                "dispatch_pw_subscribe_url", 
                "dispatch_pw_product_name"}),

        /**
         * Paywall: Town News
         */
        TOWNNEWS("town-news", new String[]{"api", "key", "secret"}),
        
        /**
         * Paywall: Dispatch Syncronex
         */
        DISPATCH_SYNCRONEX("dispatch-syncronex", new String[]{"authorization_url",
                                                                                         "login_url", 
                                                                                         "forgot_my_password_url"});
                                                                                

        /**
         * Compared case-insensitively with the first item of the paywall value.
         */
        private String paywallId;
        /**
         * Keys that must all be non-blank in UserPreferences for checkParams to accept this
         * paywall.
         */
        private String[] params;

        /**
         * Create Paywall enum item with paywall id and required paywall additional parameters.
         * @param paywallId paywall id
         * @param params required paywall parameters
         */
        Paywalls(String paywallId, String[] params) {
            this.paywallId = paywallId;
            this.params = params;
        }

        /**
         * Return paywall id value.
         * @return paywallId value.
         */
        public String getPaywallId() {
            return paywallId;
        }

        /**
         * Return array of Strings, where every string represents paywall additional parameter that is
         * used in app. This parameter is set in cloud UserPreferences.
         *
         * @return params array of additional paywall parameters.
         */
        public String[] getParams() {
            // Returns the internal array itself, so changes made by a caller affect every later
            // check.
            return params;
        }
    }

    private static final String DEV_DISABLE_PAYWALL = "dev_disable_paywall";
    /**
     * Chained flags are on only for this exact string.
     */
    private static final String TRUE_STR = "1";
    public static final int CODE_SHOW_PAYWALL_LOGIN = 1500;
    private static final String PARAM_PREMIUM = "premium";
    private static final String PARAM_FREE = "free";
    private static final String PARAM_RESET = "reset";
    private static final String PARAM_VIDEO = "video";
    private static final String PARAM_PHOTO = "photo";

    private static boolean handleIsPremium;
    private static boolean showOnPhotoGallery;
    private static boolean showOnVideoGallery;
    /**
     * Stays -1 until a free item is read by handleAdditionalParams.
     */
    private static int freeViewsCount = -1;
    private static String reset;

    /**
     * Initialize paywall that is used in application.
     */
    public static void initPaywall() {
        // only if not disabled
        if (!VerveAppConfig.getBoolean(DEV_DISABLE_PAYWALL, false)) {
            UserPreferences up = VerveApplication.getInstance().getCAPI().getUserPreferences(); //read user preferences

            // initialize sdk
            if ((checkParams(up, Paywalls.TECNAVIA) || checkParams(up, Paywalls.TECHNAVIA)) && !TecnaviaPaywallHandler.isPaywallInitialized()){
                TecnaviaPaywallHandler.initPaywall();
            }
        }
    }

    /**
     * Copies the static settings left by the most recent checkParams call, so it must run after
     * the checkParams call that selected this handler.
     */
    private static PaywallHandler  getPaywallHandlerWithAdditionalParameters(PaywallHandler paywallHandler) {

        paywallHandler.setHandleIsPremium(handleIsPremium);
        paywallHandler.setShowOnPhotoGallery(showOnPhotoGallery);
        paywallHandler.setShowOnVideoGallery(showOnVideoGallery);
        paywallHandler.setFreeViewsCount(freeViewsCount);
        paywallHandler.setReset(reset);

        return paywallHandler;
    }

    /**
     * Create instance of PaywallHandler object that implements specific paywall.
     * This object can be used for authorize content item.
     *
     * @return Instance of PaywallHandler object that can be used for authorize content item
     */
    public static PaywallHandler createPaywallHandler() {

        UserPreferences up = VerveApplication.getInstance().getCAPI().getUserPreferences(); //read user preferences

        // only if not disabled
        if (VerveAppConfig.getBoolean(DEV_DISABLE_PAYWALL, false)) {
            // The disabled path skips checkParams and the settings copy, so this handler keeps its
            // field defaults of false, 0 and null.
            return new DefaultPaywallHandler();
        } else if (checkParams(up, Paywalls.SYNCRONEX)) {
            return getPaywallHandlerWithAdditionalParameters(new SyncronexPaywallHandler());
        } else if (checkParams(up, Paywalls.TECNAVIA) || checkParams(up, Paywalls.TECHNAVIA)) {
            return getPaywallHandlerWithAdditionalParameters(new TecnaviaPaywallHandler());
        } else if (checkParams(up, Paywalls.GRISTMILL)) {
            return getPaywallHandlerWithAdditionalParameters(new GristmillPaywallHandler());
        } else if (checkParams(up, Paywalls.PRESSPLUS)) {
            return getPaywallHandlerWithAdditionalParameters(new PressPlusPaywallHandler());
        } else if (checkParams(up, Paywalls.STL)) {
            return getPaywallHandlerWithAdditionalParameters(new StLouisPaywallHandler());
        } else if (checkParams(up, Paywalls.WEHCO)) {
            return getPaywallHandlerWithAdditionalParameters(new WehcoPaywallHandler());
        } else if (checkParams(up, Paywalls.DISPATCH)) {
            return getPaywallHandlerWithAdditionalParameters(new DispatchPaywallHandler());
        } else if (checkParams(up, Paywalls.TOWNNEWS)) {
            return getPaywallHandlerWithAdditionalParameters(new TownNewsPaywallHandler());
        } else if (checkParams(up, Paywalls.DISPATCH_SYNCRONEX)) {
            return getPaywallHandlerWithAdditionalParameters(new DispatchSyncronexPaywallHandler());
        } else {
            // Reached for an unknown name or an incomplete configuration. The handler is returned
            // without chained settings.
            return new DefaultPaywallHandler();
        }
    }

    /**
     * Check if received paywall is used in application by matching paywall id with paywall id received from
     * UserPreferences and check if required paywall field have defined value.
     *
     * @param up       UserPreferences object that keeps application configuration
     * @param paywalls Paywalls object (enum) that will be checked
     * @return true if selected paywall is used in application, otherwise false.
     */
    private static boolean checkParams(UserPreferences up, Paywalls paywalls) {
        // The value is lowercased with the device locale, so the name and every chained key and
        // value are lowercase here. Paywall ids and chained keys must be written in lowercase to
        // match.
        String paywall = up.getValue(PAYWALL_KEY, "").toLowerCase(Locale.getDefault());

        // Commas split the name from the chained settings. For example, "wehco, premium=1, free=5"
        // gives ["wehco", "premium=1", "free=5"]. A value made only of commas gives an empty
        // array.
        String[] paywallArray = paywall.split("\\s*,\\s*");

        // On an empty array the whole string stays as the name and no chained settings are read.
        if (paywallArray.length > 0) {
            paywall = paywallArray[0];   // first value is paywall name, others may be additional values
            // Runs on every call, before the name is compared, so the static settings are
            // refreshed even when this enum does not match. createPaywallHandler relies on that
            // before it copies them into the handler.
            handleAdditionalParams(paywallArray);
        }

        if (paywall.equalsIgnoreCase(paywalls.getPaywallId())) {
            boolean paywallConfigIsCorrect = true;

            // Every listed key must be non-blank in UserPreferences; one missing key rejects the
            // paywall.
            for (String param : paywalls.getParams()) {
                if (!checkParam(up, param)) {
                    paywallConfigIsCorrect = false;
                    break;
                }
            }

            // Only these two paywalls fall back to keys chained inside the paywall value itself,
            // as key=value items after the name.
            if (!paywallConfigIsCorrect) { // check for paywalls which have new parameter format
                if (Paywalls.TOWNNEWS.getPaywallId().equals(paywalls.getPaywallId())) {
                    paywallConfigIsCorrect = PaywallHandler.checkPaywallConfigParams(paywallArray, TownNewsPaywallHandler.getParameters());
                }
                else if (Paywalls.DISPATCH_SYNCRONEX.getPaywallId().equals(paywalls.getPaywallId())) {
                    paywallConfigIsCorrect = PaywallHandler.checkPaywallConfigParams(paywallArray, DispatchSyncronexPaywallHandler.getParameters());
                }
            }
            return paywallConfigIsCorrect;
        }

        return false;
    }

    /**
     * Updates the static settings from the chained key=value items. Only items that split into
     * exactly two parts count: "free=" and "a=b=c" are skipped, and the name item has no '='.
     * Settings are never cleared, so a key removed from the configuration keeps its last value.
     */
    private static void handleAdditionalParams(String paywallArray[]) {
        for (String paywallParam : paywallArray) {
            String keyValuePair[] = paywallParam.split("\\s*=\\s*");

            if (keyValuePair.length == 2) {
                String paramKey = keyValuePair[0];
                String paramVal = keyValuePair[1];

                if (PARAM_PREMIUM.equals(paramKey)) {
                    // Only the exact string "1" turns a flag on; any other value, such as "true",
                    // turns it off.
                    handleIsPremium = TRUE_STR.equals(paramVal);
                } else if (PARAM_VIDEO.equals(paramKey)) {
                    showOnVideoGallery = TRUE_STR.equals(paramVal);
                } else if (PARAM_PHOTO.equals(paramKey)) {
                    showOnPhotoGallery = TRUE_STR.equals(paramVal);
                } else if (PARAM_FREE.equals(paramKey)) {
                    // An unparsable count is logged and stored as 0, while -1 remains only when no
                    // free item was ever read.
                    int n = 0;
                    try {
                        n = Integer.parseInt(paramVal);
                    } catch (NumberFormatException nfe) {
                        // log the invalid value
                        VerveApplication.getInstance().getEventLogger().logWarningPaywall("PaywallUtils-handleAdditionalParams", "free count value: " + keyValuePair[1]);
                    }
                    freeViewsCount = n;
                } else if (PARAM_RESET.equals(keyValuePair[0])) {
                    reset = paramVal;
                }
            }
        }
    }

    /**
     * Check if UserPreferences contain current paywall parameter with defined value.
     *
     * @param up    UserPreferences object that keeps application configuration
     * @param param Paywall parameter to check if defined
     * @return true if parameter is defined and have value, otherwise false.
     */
    private static boolean checkParam(UserPreferences up, String param) {
        // Whitespace-only values count as missing.
        return up.getValue(param, "").trim().length() > 0;
    }

    /**
     * Get specified paywall parameter value or empty string if there is no that paywall parameter.
     *
     * @param param Paywall parameter as String to return value, if defined
     * @return Value of paywall parameter as String if parameter is defined, otherwise empty string.
     */
    public static String getPaywallParam(String param) {
        // A null or empty name returns "" without reading preferences.
        if (!TextUtils.isEmpty(param)) {
            UserPreferences up = VerveApplication.getInstance().getCAPI().getUserPreferences();
            return up.getValue(param, "").trim();
        }
        return "";
    }

    /**
     * @return the handleIsPremium
     */
    public static boolean getHandleIsPremium() {
        return handleIsPremium;
    }

    /**
     * @return the showOnPhotoGallery
     */
    public static boolean getShowOnPhotoGallery() {
        return showOnPhotoGallery;
    }

    /**
     * @return the showOnVideoGallery
     */
    public static boolean getShowOnVideoGallery() {
        return showOnVideoGallery;
    }

    /**
     * @return free views count
     */
    public static int getFreeViewsCount() {
        return freeViewsCount;
    }

    /**
     * @return reset logic
     */
    public static String getReset() {
        return reset;
    }

    /**
     * return if paywall is set
     *
     * @return true if some paywall is set
     */
    public static boolean isPaywallConfigured() {
        // Must list the same paywalls as createPaywallHandler. It returns true exactly when that
        // method would build a handler other than DefaultPaywallHandler, and it refreshes the
        // static settings as a side effect.
        boolean paywallConfigured = false;

        UserPreferences up = VerveApplication.getInstance().getCAPI().getUserPreferences(); //read user preferences
        if (!VerveAppConfig.getBoolean(DEV_DISABLE_PAYWALL, false)) {
            if (checkParams(up, Paywalls.SYNCRONEX)) {
                paywallConfigured = true;
            } else if (checkParams(up, Paywalls.TECNAVIA) || checkParams(up, Paywalls.TECHNAVIA)) {
                paywallConfigured = true;
            } else if (checkParams(up, Paywalls.GRISTMILL)) {
                paywallConfigured = true;
            } else if (checkParams(up, Paywalls.PRESSPLUS)) {
                paywallConfigured = true;
            } else if (checkParams(up, Paywalls.STL)) {
                paywallConfigured = true;
            } else if (checkParams(up, Paywalls.WEHCO)) {
                paywallConfigured = true;
            } else if (checkParams(up, Paywalls.DISPATCH)) {
                paywallConfigured = true;
            } else if (checkParams(up, Paywalls.TOWNNEWS)) {
                paywallConfigured = true;
            } else if (checkParams(up, Paywalls.DISPATCH_SYNCRONEX)) {
                paywallConfigured = true;
            }
        }

        return paywallConfigured;
    }

    /**
     * Returns chained parameter if it is available
     *
     * @param paywallArray configuration array
     * @param parameter    parameter to check for
     * @return parameter value if found, otherwise null
     */
    public static String getPaywallChainedParameterValue(String paywallArray[], String parameter) {
        // Keys are lowercased before comparing, so parameter must be lowercase. The first match
        // wins. Items with no value or with several '=' are skipped and give null. Returned values
        // are trimmed.
        for (String paywallParam : paywallArray) {
            String keyValuePair[] = paywallParam.split("\\s*=\\s*"); // split key and value

            if (keyValuePair.length == 2) {
                String key = keyValuePair[0] != null ? keyValuePair[0].toLowerCase(Locale.getDefault()) : null;
                if (parameter.equals(key)) {
                    return keyValuePair[1] != null ? keyValuePair[1].trim() : null;
                }
            }
        }
        return null;
    }

    /**
     * Returns chained parameter if it is available
     *
     * @param context   Context object
     * @param parameter parameter to check for
     * @return parameter value if found, otherwise null
     */
    public static String getPaywallChainedParameterValue(Context context, String parameter) {
        UserPreferences up = VerveApplication.getInstance().getCAPI().getUserPreferences();
        // Unlike checkParams, this value is not lowercased first, so returned values keep their
        // configured case.
        String key = up.getValue(PAYWALL_KEY, "");
        String[] paywallArray = key.split("\\s*,\\s*");
        return getPaywallChainedParameterValue(paywallArray, parameter);
    }
}
