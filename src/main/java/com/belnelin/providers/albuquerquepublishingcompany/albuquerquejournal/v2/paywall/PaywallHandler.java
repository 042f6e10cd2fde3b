package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.EventLogger;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

import java.util.Locale;

/**
 * Base abstract paywall class.
 */
public abstract class PaywallHandler {

    /**
     * How should user be authenticated?
     * AUTO_LOGIN - user is logged in automatically
     * USE_LOGIN - using login method
     * USE_LOGIN_INTENT - using login intent
     */
    public enum loginApproach {AUTO_LOGIN, USE_LOGIN, USE_LOGIN_INTENT}

    //Paywall configuration
    protected boolean handleIsPremium;
    /**
     * Copied from the chained paywall settings by PaywallUtils. A handler created without them
     * keeps false, 0 and null.
     */
    protected boolean showOnPhotoGallery;
    protected boolean showOnVideoGallery;
    /**
     * PaywallUtils passes -1 when no free item was configured and 0 when the value could not be
     * parsed.
     */
    protected int freeViewsCount;
    protected String reset;

    /** Global event logger  */
    protected EventLogger eventLogger = VerveApplication.getInstance().getEventLogger();

    /**
     * Initialize the paywall
     * @param context context
     */
    public abstract void init(Context context);

    /** Deinitialize the paywall  */
    public abstract void deInit();

    /**
     * Authorize access to content item
     * @param cb display block that contains content item
     * @param item content item that need to be verified
     * @param listener listener for callback events
     */
    public abstract void authorizeContent(DisplayBlock cb, ContentItem item, PaywallListener listener);

    /**
     * Get approach for login
     * @return returns approach for login see {@link loginApproach}
     */
    public abstract loginApproach getLoginApproach();

    /**
     * Login the user (directly)
     * @param listener login listener that receives callback events
     */
    public abstract void login(PaywallListener listener);

    /**
     * Get intent for login (in case or {@link loginApproach#USE_LOGIN_INTENT})
     * @return login intent. Created by paywall.
     */
    public abstract Intent getLoginIntent();

    /** Get paywall user identificator */
    public abstract String getUserId();

    /** Logout the current user */
    public abstract void logout(PaywallLogoutListener paywallLogoutListener);

    /** Return flag wether user can logout or not. */
    public abstract boolean isLogoutEnabled();

    /**
     * Setter for handle is premium configuration
     * @param isPremium value of is premium flag
     */
    public void setHandleIsPremium(boolean isPremium) {
        handleIsPremium = isPremium;
    }

    /**
     * Setter for display content on the photo gallery
     * @param showOnPhotoGallery value of  showOnPhotoGallery flag
     */
    public void setShowOnPhotoGallery(boolean showOnPhotoGallery) {
        this.showOnPhotoGallery = showOnPhotoGallery;
    }

    /**
     * Setter for display content on the video gallery
     * @param showOnVideoGallery value of  showOnVideoGallery flag
     */
    public void setShowOnVideoGallery(boolean showOnVideoGallery) {
        this.showOnVideoGallery = showOnVideoGallery;
    }

    /**
     * Setter for free count
     * @param freeViewsCount free count to set
     */
    public void setFreeViewsCount(int freeViewsCount) {
        this.freeViewsCount = freeViewsCount;
    }

    /**
     * Setter for reset logic
     * @param reset reset value
     */
    public void setReset(String reset) {
        this.reset = reset;
    }

    /**
     * Handler for ignoring the premium. This method should be called from {@link  #authorizeContent} method.
     * This method pass authorization success for non premium content if premium feature is enabled.
     * @param item content item that need to be verified
     * @param listener listener for callback events
     * @return true - if this method handle paywall authorization. Otherwise false.
     */
    protected boolean handleIgnorePremiumContent(ContentItem item, PaywallListener listener) {
        // When premium handling is off, item is never read here, so every item goes to the
        // paywall's own check.
        if (handleIsPremium && !item.isPremium()) {
            listener.onAuthorizeContentSuccess();
            // The listener has already been called, so the caller must end its own check here to
            // avoid a second callback.
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Lists the configuration for logging; reset prints as null when unset.
        return "handleIsPremium: " + handleIsPremium + ", showOnPhotoGallery: " + showOnPhotoGallery + ", showOnVideoGallery: " + showOnVideoGallery + ", freeViewsCount: " + freeViewsCount + ", reset: " + reset;
    }

    /**
     * Checks if key is present and has value
     * @param paywallArray configuration array
     * @param key key to check
     * @return true if key is present and has value, false otherwise
     */
    private static boolean isKeyInPresentAndValid(String[] paywallArray, String key) {
        // A null paywallArray throws. key must be lowercase, because configuration keys are
        // lowercased before comparing.
        for (String paywallParam : paywallArray) {
            // Whitespace around '=' is dropped: "api = abc" gives ["api", "abc"]. "api=" gives a
            // single part and is skipped.
            String keyValuePair[] = paywallParam.split("\\s*=\\s*"); // split key and value

            if (keyValuePair.length == 2) {
                String currentKey = keyValuePair[0] != null ? keyValuePair[0].toLowerCase(Locale.getDefault()) : null;
                // key is present in configuration and has a non-empty value
                if (key.equals(currentKey) && keyValuePair[1] != null && !TextUtils.isEmpty(keyValuePair[1].trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if paywall config params are defined and they have values.
     * @param paywallArray configuration array
     * @param paramList array of param keys to check
     * @return true if all params are present and has values, false otherwise
     */
    public static boolean checkPaywallConfigParams(String[] paywallArray, String[] paramList) {
        // A null or empty paramList passes. Otherwise every listed key must be present with a
        // value, and checking stops at the first missing one.
        if (paramList != null) {
            for (String paywallParam : paramList) {
                if (!isKeyInPresentAndValid(paywallArray, paywallParam)) {
                    return false;
                }
            }
        }
        return true;
    }
}
