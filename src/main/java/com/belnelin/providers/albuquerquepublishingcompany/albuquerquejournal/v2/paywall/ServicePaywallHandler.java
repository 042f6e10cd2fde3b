package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.paywall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveAppConfig;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveUtils;
import com.garrotor.capi.ContentItem;
import com.garrotor.capi.DisplayBlock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The paywall flow shared by the vendor handlers; a subclass names its service URLs and the
 * parameters the vendor's service needs.
 * <p>
 * An article is let through when it is not premium while only premium content is checked, when
 * it is in a gallery the paywall is not shown on, when the meter still has a free view, or when the
 * paywall service confirms the stored login has a subscription. Anything else (no login, no
 * service configured, an error, any answer but a subscription) asks for a login. The login is
 * kept in the preferences file of PaywallMeter, per paywall.
 * <p>
 * The service is called with a form POST (UTF-8) carrying {@code action} (login, authorize or
 * logout), {@code paywall} (the paywall id) and the vendor's parameters, plus
 * {@code username}/{@code password} to log in, {@code token}, {@code url} and {@code id} (the
 * article's link and guid) to authorize, and {@code token} to log out; requests to the login URL
 * carry HTTP Basic authorization when the vendor has an API key and secret. The service answers
 * 200 with a JSON object: to a login {@code {"token": "...", "user": "...", "subscribed": true|false}},
 * to an authorization {@code {"subscribed": true|false}}; 401 or 403 for wrong credentials or a
 * token no longer valid.
 */
public abstract class ServicePaywallHandler extends PaywallHandler {

    private static final int TIMEOUT_MILLIS = 15000;

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "paywall-service");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String paywallId;

    private Context context;
    private PaywallLoginDialog loginDialog;

    /**
     * Raised by every authorization and by deInit; an answer for an older value is dropped.
     */
    private int requestGeneration = 0;

    /**
     * @param paywallId the paywall's id, also the key of its stored login and meter
     */
    protected ServicePaywallHandler(String paywallId) {
        this.paywallId = paywallId;
    }

    //===============================================================
    //=== What a vendor handler supplies
    //===============================================================

    /** The URL logins are posted to; empty when not configured. */
    protected abstract String getLoginUrl();

    /**
     * The URL authorizations are posted to: the login URL unless the vendor has its own; empty
     * when not configured.
     */
    protected String getAuthorizeUrl() {
        return getLoginUrl();
    }

    /** Adds the vendor's own parameters to every request. */
    protected void addServiceParameters(Map<String, String> parameters) {
    }

    /**
     * The API key for HTTP Basic authorization of the requests to the login URL, or null for
     * none.
     */
    protected String getApiKey() {
        return null;
    }

    /** The API secret that goes with getApiKey(). */
    protected String getApiSecret() {
        return null;
    }

    /** The links shown under the login form. */
    protected List<PaywallLoginDialog.Link> getLoginLinks() {
        return new ArrayList<>();
    }

    /** Distinct articles free per metering period. */
    protected int getFreeViews() {
        return freeViewsCount;
    }

    /**
     * A paywall setting: the UserPreferences key, else the same key chained in the paywall value,
     * else the app configuration (VerveAppConfig). Trimmed; "" when set nowhere.
     */
    protected static String getSetting(String key) {
        String value = PaywallUtils.getPaywallParam(key);

        if (TextUtils.isEmpty(value)) {
            value = PaywallUtils.getPaywallChainedParameterValue(VerveApplication.getInstance(), key);
        }

        if (TextUtils.isEmpty(value)) {
            value = VerveAppConfig.getString(key, "");
        }

        return value != null ? value.trim() : "";
    }

    //===============================================================
    //=== PaywallHandler
    //===============================================================

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void deInit() {
        requestGeneration++;

        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }

        context = null;
    }

    @Override
    public void authorizeContent(DisplayBlock cb, ContentItem item, final PaywallListener listener) {
        final int generation = ++requestGeneration;

        if (handleIgnorePremiumContent(item, listener)) {
            return;
        }

        if (isGalleryWithoutPaywall(cb, item)) {
            listener.onAuthorizeContentSuccess();
            return;
        }

        String itemKey = !TextUtils.isEmpty(item.getGuid()) ? item.getGuid() : item.getLink();
        if (new PaywallMeter(paywallId, getFreeViews(), reset).countView(itemKey)) {
            listener.onAuthorizeContentSuccess();
            return;
        }

        String token = getToken();
        String authorizeUrl = getAuthorizeUrl();

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(authorizeUrl)) {
            listener.onRequiresLogin();
            return;
        }

        Map<String, String> parameters = createParameters("authorize");
        parameters.put("token", token);
        parameters.put("url", item.getLink() != null ? item.getLink() : "");
        parameters.put("id", item.getGuid() != null ? item.getGuid() : "");

        post(authorizeUrl, parameters, new ServiceCallback() {
            @Override
            public void onResult(int status, JSONObject answer, Exception exception) {
                if (generation != requestGeneration) {
                    return;
                }

                if (status == HttpURLConnection.HTTP_OK && answer != null && answer.optBoolean("subscribed", false)) {
                    listener.onAuthorizeContentSuccess();
                } else if (status == HttpURLConnection.HTTP_OK) {
                    listener.onAuthorizeContentFailed(new IllegalStateException("no subscription"));
                } else {
                    if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                        clearLogin();
                    }
                    logWarning("authorizeContent", status, exception);
                    listener.onRequiresLogin();
                }
            }
        });
    }

    @Override
    public loginApproach getLoginApproach() {
        return loginApproach.USE_LOGIN;
    }

    /**
     * Shows the login dialog. A login with a subscription reports onLoginSuccess; a login
     * without one (kept, with a note that there is no subscription) and a cancel report
     * onLoginFailed. Wrong credentials and errors are shown in the dialog, which stays open.
     */
    @Override
    public void login(final PaywallListener listener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.onLoginFailed(new IllegalStateException("no screen to log in on"));
            return;
        }

        if (loginDialog != null) {
            loginDialog.dismiss();
        }

        final PaywallLoginDialog dialog = new PaywallLoginDialog(context, getLoginLinks(), new PaywallLoginDialog.Callback() {
            @Override
            public void onLogin(String username, String password) {
                doLogin(username, password, listener);
            }

            @Override
            public void onCancel() {
                loginDialog = null;
                listener.onLoginFailed(new IllegalStateException("login cancelled"));
            }
        });

        loginDialog = dialog;
        dialog.show();
    }

    /**
     * Not used: logins go through the dialog of login().
     */
    @Override
    public Intent getLoginIntent() {
        return null;
    }

    @Override
    public String getUserId() {
        return PaywallMeter.getPreferences().getString(paywallId + ".userId", null);
    }

    /**
     * Forgets the login at once and tells the service. The listener (may be null) hears whether
     * the service took the logout.
     */
    @Override
    public void logout(final PaywallLogoutListener paywallLogoutListener) {
        String token = getToken();
        clearLogin();

        // Logouts are posted to the login URL.
        String logoutUrl = getLoginUrl();

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(logoutUrl)) {
            if (paywallLogoutListener != null) {
                paywallLogoutListener.onLogoutSuccess();
            }
            return;
        }

        Map<String, String> parameters = createParameters("logout");
        parameters.put("token", token);

        post(logoutUrl, parameters, new ServiceCallback() {
            @Override
            public void onResult(int status, JSONObject answer, Exception exception) {
                if (paywallLogoutListener == null) {
                    return;
                }

                if (status == HttpURLConnection.HTTP_OK) {
                    paywallLogoutListener.onLogoutSuccess();
                } else {
                    logWarning("logout", status, exception);
                    paywallLogoutListener.onLogoutFailed();
                }
            }
        });
    }

    @Override
    public boolean isLogoutEnabled() {
        return true;
    }

    //===============================================================
    //=== Internals
    //===============================================================

    private void doLogin(final String username, final String password, final PaywallListener listener) {
        final PaywallLoginDialog dialog = loginDialog;

        if (dialog == null) {
            return;
        }

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            dialog.showError(si.garratia.paywall.townnews.R.string.townnews_invalid_username_or_password);
            return;
        }

        String loginUrl = getLoginUrl();

        if (TextUtils.isEmpty(loginUrl)) {
            dialog.showError(com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R.string.paywall_login_error);
            return;
        }

        Map<String, String> parameters = createParameters("login");
        parameters.put("username", username);
        parameters.put("password", password);

        dialog.setLoading(true);

        post(loginUrl, parameters, new ServiceCallback() {
            @Override
            public void onResult(int status, JSONObject answer, Exception exception) {
                // Dropped when the dialog was closed meanwhile (deInit or a new login).
                if (loginDialog != dialog) {
                    return;
                }

                dialog.setLoading(false);

                String token = answer != null ? answer.optString("token", "") : "";

                if (status == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(token)) {
                    String user = answer.optString("user", "");
                    storeLogin(token, TextUtils.isEmpty(user) ? username : user);

                    loginDialog = null;
                    dialog.dismiss();

                    if (answer.optBoolean("subscribed", false)) {
                        listener.onLoginSuccess();
                    } else {
                        Toast.makeText(context, com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R.string.paywall_not_subscribed, Toast.LENGTH_LONG).show();
                        listener.onLoginFailed(new IllegalStateException("no subscription"));
                    }
                } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                    dialog.showError(si.garratia.paywall.townnews.R.string.townnews_invalid_username_or_password);
                } else {
                    logWarning("login", status, exception);
                    dialog.showError(com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R.string.paywall_login_error);
                }
            }
        });
    }

    /**
     * True when the paywall is not shown on this kind of gallery: video galleries unless the
     * paywall value chains video=1, photo galleries unless it chains photo=1.
     */
    private boolean isGalleryWithoutPaywall(DisplayBlock cb, ContentItem item) {
        String type = cb != null && cb.getType() != null ? cb.getType() : "";

        if (type.contains("video")) {
            return !showOnVideoGallery;
        }

        if (type.contains("photo") || item.isGallery()) {
            return !showOnPhotoGallery;
        }

        return false;
    }

    private Map<String, String> createParameters(String action) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("action", action);
        parameters.put("paywall", paywallId);
        addServiceParameters(parameters);
        return parameters;
    }

    private String getToken() {
        return PaywallMeter.getPreferences().getString(paywallId + ".token", null);
    }

    private void storeLogin(String token, String userId) {
        PaywallMeter.getPreferences().edit()
                .putString(paywallId + ".token", token)
                .putString(paywallId + ".userId", userId)
                .apply();
    }

    private void clearLogin() {
        PaywallMeter.getPreferences().edit()
                .remove(paywallId + ".token")
                .remove(paywallId + ".userId")
                .apply();
    }

    private void logWarning(String call, int status, Exception exception) {
        eventLogger.logWarningPaywall(getClass().getSimpleName() + "-" + call,
                "status: " + status + (exception != null ? ", " + exception.getMessage() : ""));
    }

    private interface ServiceCallback {
        /**
         * @param status    the HTTP status, or -1 when the service was not reached
         * @param answer    the JSON answer of a 200, or null
         * @param exception what went wrong, or null
         */
        void onResult(int status, JSONObject answer, Exception exception);
    }

    /**
     * Posts the form in the background and calls back on the main thread.
     */
    private void post(final String url, final Map<String, String> parameters, final ServiceCallback callback) {
        // The key is sent only to the service it belongs to.
        final String apiKey = url.equals(getLoginUrl()) ? getApiKey() : null;
        final String apiSecret = getApiSecret();

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                JSONObject answer = null;
                Exception exception = null;

                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        connection.setConnectTimeout(TIMEOUT_MILLIS);
                        connection.setReadTimeout(TIMEOUT_MILLIS);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        connection.setRequestProperty("Accept", "application/json");

                        if (!TextUtils.isEmpty(apiKey)) {
                            String credentials = apiKey + ":" + (apiSecret != null ? apiSecret : "");
                            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
                        }

                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(encodeForm(parameters).getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }

                        status = connection.getResponseCode();

                        if (status == HttpURLConnection.HTTP_OK) {
                            answer = new JSONObject(read(connection.getInputStream()));
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | JSONException | RuntimeException e) {
                    exception = e;
                }

                final int resultStatus = status;
                final JSONObject resultAnswer = answer;
                final Exception resultException = exception;

                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultStatus, resultAnswer, resultException);
                    }
                });
            }
        });
    }

    private static String encodeForm(Map<String, String> parameters) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();

        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(parameter.getValue() != null ? parameter.getValue() : "", "UTF-8"));
        }

        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            return VerveUtils.readText(in);
        } finally {
            in.close();
        }
    }
}
