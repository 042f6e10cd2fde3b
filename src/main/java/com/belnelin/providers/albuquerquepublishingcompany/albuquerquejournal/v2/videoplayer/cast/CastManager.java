/*
 * A process-wide singleton: init creates it with the application context, and getInstance returns
 * null until init has run. Media router events lead to onRouteSelected and onRouteUnselected,
 * which connect through the Cast API and launch or join the receiver. On success they attach a
 * message callback on the media namespace, and the MEDIA_STATUS messages it receives update the
 * cached playing state, position and duration that the getters work from. One player listener is
 * held at a time and reached through a proxy; loading, error, prepared, seek and disconnect events
 * go out through it, and the start position for each load is asked of it. The paths that drop a
 * device all call tearDown, which cancels pending results and resets the session and media fields.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the app's videos on a cast device.
 * <p/>
 * It watches the media router for cast routes (the cast button is shown while there is one),
 * connects to the device of the selected route, starts the media receiver application there and
 * loads the current video at the position the player reports. Play, pause, seek and the positions
 * then go to the device ({@link CastPlayerControl}); the device's status comes back through the
 * {@link CastManagerListener}. When the route is left the player takes the video back.
 * <p/>
 * The selected route and the receiver session are saved, so that after a restart the session is
 * joined again once the same route shows up (see {@link ReconnectionStatus}).
 */
public class CastManager {

    /**
     * Google's default media receiver application
     */
    private static final String RECEIVER_APPLICATION_ID = "CC1AD845";
    /**
     * The namespace of the cast media protocol: LOAD, PLAY, PAUSE and SEEK go out on it, and
     * MEDIA_STATUS messages come back on it.
     */
    private static final String MEDIA_NAMESPACE = "urn:x-cast:com.google.cast.media";
    /**
     * Keys in the manager's own preferences file; when both are set at construction, the session
     * is marked for rejoining.
     */
    private static final String PREF_ROUTE_ID = "route-id";
    private static final String PREF_SESSION_ID = "session-id";

    /**
     * Set once by init; getInstance returns null before that, so callers such as the player
     * fragment need init to have run.
     */
    private static CastManager instance;

    private final MediaRouter mediaRouter;
    private final MediaRouteSelector mediaRouteSelector;
    private final CastMediaRouterCallback mediaRouterCallback;
    /**
     * All player events and position queries go through this proxy; setCastManagerListener gives
     * it the current listener.
     */
    private final CastManagerListenerProxy listenerProxy = new CastManagerListenerProxy();
    /**
     * addRouteListener keeps this free of duplicates, and onNewRouteAdded walks a copy, so a
     * listener may remove itself while it is being told.
     */
    private final List<CastManagerRouteListener> routeListeners = new ArrayList<CastManagerRouteListener>();
    private final PreferenceAccessor preferenceAccessor;

    /**
     * Becomes STARTED when a saved route and session exist at construction; when it is IN_PROGRESS
     * onRouteSelected joins instead of launching; a successful join sets FINALIZED, and a failed
     * join or leaving the route sets INACTIVE.
     */
    private ReconnectionStatus reconnectionStatus = ReconnectionStatus.INACTIVE;
    private boolean mediaButtonVisible;

    private CastManagerListener castManagerListener;
    private CastItem castItem;

    private CastDevice selectedDevice;
    private Cast.CastOptions connection;
    private String sessionId;
    private boolean mediaChannelAttached;
    /**
     * Kept so that tearDown, and a newer load, can cancel the pending result.
     */
    private CancelableResultCallback<Cast.ApplicationConnectionResult> applicationCallback;
    private CancelableResultCallback<Status> loadCallback;
    /**
     * Incremented before each outgoing message, so every LOAD and media command carries a new id,
     * starting at 1.
     */
    private int requestId;

    // the device's media status
    private int mediaSessionId;
    private boolean playing;
    private long mediaDuration;
    /**
     * mediaPosition is the device position in ms at mediaPositionTime, an elapsedRealtime stamp;
     * getCurrentMediaPosition extrapolates from this pair.
     */
    private long mediaPosition;
    private long mediaPositionTime;

    public static void init(Context context) {
        // Repeated calls keep the first instance; only the application context is held, never the
        // caller's activity.
        if (instance == null) {
            instance = new CastManager(context.getApplicationContext());
        }
    }

    public static CastManager getInstance() {
        return instance;
    }

    private CastManager(Context context) {
        preferenceAccessor = new PreferenceAccessor(context);
        mediaRouter = MediaRouter.getInstance(context);
        // Only routes that can run the receiver application match this selector, so the router
        // reports only such devices.
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(RECEIVER_APPLICATION_ID))
                .build();
        mediaRouterCallback = new CastMediaRouterCallback(this);

        // a session of an earlier run is joined again once its route is found
        if (preferenceAccessor.getStringFromPreference(PREF_ROUTE_ID) != null
                && preferenceAccessor.getStringFromPreference(PREF_SESSION_ID) != null) {
            reconnectionStatus = ReconnectionStatus.STARTED;
        }
        // Discovery is requested so that routes are searched for actively from construction on.
        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    public PreferenceAccessor getPreferenceAccessor() {
        return preferenceAccessor;
    }

    public ReconnectionStatus getReconnectionStatus() {
        return reconnectionStatus;
    }

    public void setReconnectionStatus(ReconnectionStatus reconnectionStatus) {
        this.reconnectionStatus = reconnectionStatus;
    }

    // --- routes

    public void setMediaButtonVisibility(boolean visible) {
        mediaButtonVisible = visible;
    }

    public boolean isMediaButtonVisible() {
        return mediaButtonVisible;
    }

    public void addRouteListener(CastManagerRouteListener listener) {
        if (!routeListeners.contains(listener)) {
            routeListeners.add(listener);
        }
    }

    public void removeRouteListener(CastManagerRouteListener listener) {
        routeListeners.remove(listener);
    }

    public void onNewRouteAdded() {
        for (CastManagerRouteListener listener : new ArrayList<CastManagerRouteListener>(routeListeners)) {
            listener.onNewRouteAdded();
        }
    }

    /**
     * Lets the user pick a cast route, or leave the one in use
     */
    public void showRouteChooser(Context context) {
        // Every route except the phone's default one; the list is final so that the click handler
        // below can map the tapped index back to its route.
        final List<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>();
        for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
            if (!route.equals(mediaRouter.getDefaultRoute())) {
                routes.add(route);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With a device connected, the dialog offers only cancel and a button that leaves the
        // route; otherwise it lists the routes by name, and an empty list gives a dialog with only
        // cancel.
        if (selectedDevice != null) {
            builder.setTitle(selectedDevice.getFriendlyName())
                    .setPositiveButton(android.R.string.cancel, null)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // the router tells the route callback, which leaves the session
                            mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
                        }
                    });
        } else {
            String[] names = new String[routes.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = routes.get(i).getName();
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the router tells the route callback, which connects
                    mediaRouter.selectRoute(routes.get(which));
                }
            }).setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * Connects to the device and starts (or, when recovering, joins) the receiver application
     */
    public void onRouteSelected(CastDevice device) {
        // The device in use is dropped before the new one is taken, so only one connection is
        // held.
        if (selectedDevice != null) {
            tearDown();
        }
        selectedDevice = device;
        connection = Cast.CastOptions.builder(device, new CastListener(this)).build();

        // Read once and captured, so the result is handled as a rejoin or a fresh launch according
        // to the state at selection time.
        final boolean recovering = reconnectionStatus == ReconnectionStatus.IN_PROGRESS;
        applicationCallback = new CancelableResultCallback<Cast.ApplicationConnectionResult>() {
            @Override
            void onResultEx(@NonNull Cast.ApplicationConnectionResult result) {
                onApplicationConnected(result, recovering);
            }
        };
        // Ended by onApplicationConnected on either outcome.
        listenerProxy.onCastManagerLoadingStarted();
        if (recovering) {
            // A rejoin asks for the session id saved by an earlier successful connection; a fresh
            // launch starts a new session.
            Cast.CastApi.joinApplication(connection, RECEIVER_APPLICATION_ID,
                    preferenceAccessor.getStringFromPreference(PREF_SESSION_ID)).setResultCallback(applicationCallback);
        } else {
            Cast.CastApi.launchApplication(connection, RECEIVER_APPLICATION_ID).setResultCallback(applicationCallback);
        }
    }

    private void onApplicationConnected(Cast.ApplicationConnectionResult result, boolean recovering) {
        // On failure a rejoin is given up and its saved session cleared, so the next start does
        // not try it again; selecting the default route then takes the phone off the cast route.
        if (!result.getStatus().isSuccess()) {
            Logger.logDebug("CastManager: receiver application not connected: " + result.getStatus());
            listenerProxy.onCastManagerLoadingFinished();
            if (recovering) {
                reconnectionStatus = ReconnectionStatus.INACTIVE;
                preferenceAccessor.saveStringToPreference(PREF_SESSION_ID, null);
            }
            listenerProxy.onCastManagerChromeCastConnectionError(new ChromeCastException(
                    ChromeCastException.Reason.APPLICATION_CONNECT_FAILED, new Exception(result.getStatus().toString())));
            tearDown();
            mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
            return;
        }
        // Saved so that the session can be joined again after a restart.
        sessionId = result.getSessionId();
        preferenceAccessor.saveStringToPreference(PREF_SESSION_ID, sessionId);

        // the media channel: the device's status messages come back here
        Cast.CastApi.setMessageReceivedCallbacks(connection, MEDIA_NAMESPACE, new Cast.MessageReceivedCallback() {
            @Override
            public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
                onMediaStatus(message);
            }
        });
        // From here on, setCastItem loads items on the device at once instead of waiting for the
        // connection.
        mediaChannelAttached = true;
        listenerProxy.onCastManagerLoadingFinished();

        if (recovering) {
            // the router selects the recovered route; that selection is not acted on again
            reconnectionStatus = ReconnectionStatus.FINALIZED;
            // Selects the saved route if it is among the router's routes; if it is missing,
            // nothing is selected.
            String routeId = preferenceAccessor.getStringFromPreference(PREF_ROUTE_ID);
            for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
                if (route.getId().equals(routeId)) {
                    mediaRouter.selectRoute(route);
                }
            }
        }
        // An item set before the connection finished is loaded now, at the player's current
        // position.
        if (castItem != null) {
            loadItem(castItem, listenerProxy.getCurrentPosition());
        }
    }

    /**
     * The route was left: the player takes the video back
     */
    public void onRouteUnselected() {
        // The receiver is stopped only if a session was made; both saved ids are then cleared so
        // that no rejoin is tried later.
        if (connection != null && sessionId != null) {
            Cast.CastApi.stopApplication(connection, sessionId);
        }
        preferenceAccessor.saveStringToPreference(PREF_ROUTE_ID, null);
        preferenceAccessor.saveStringToPreference(PREF_SESSION_ID, null);
        reconnectionStatus = ReconnectionStatus.INACTIVE;
        // Read before tearDown clears selectedDevice, so only a manager that had a device tells
        // the player to take the video back.
        boolean wasConnected = selectedDevice != null;
        tearDown();
        if (wasConnected) {
            listenerProxy.onCastDisconnected();
        }
    }

    /**
     * The receiver application on the device went away
     */
    public void onApplicationDisconnected(int statusCode) {
        // Only the saved session is cleared here before falling back to the default route, and the
        // player is told of the disconnect in every case.
        listenerProxy.onCastManagerChromeCastConnectionError(new ChromeCastException(
                ChromeCastException.Reason.APPLICATION_DISCONNECTED, new Exception("status code " + statusCode)));
        preferenceAccessor.saveStringToPreference(PREF_SESSION_ID, null);
        tearDown();
        mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
        listenerProxy.onCastDisconnected();
    }

    private void tearDown() {
        // Resets the manager to having no device; requestId and mediaPositionTime are not reset,
        // so ids keep counting across sessions.
        if (applicationCallback != null) {
            applicationCallback.cancel();
            applicationCallback = null;
        }
        if (loadCallback != null) {
            loadCallback.cancel();
            loadCallback = null;
        }
        selectedDevice = null;
        connection = null;
        sessionId = null;
        mediaChannelAttached = false;
        playing = false;
        mediaSessionId = 0;
        mediaDuration = 0;
        mediaPosition = 0;
    }

    // --- the video

    /**
     * The player tells and asks through this listener; null or another listener replaces it
     */
    public void setCastManagerListener(CastManagerListener listener) {
        castManagerListener = listener;
        listenerProxy.setOrgListener(listener);
    }

    public void removeCastManagerListener(CastManagerListener listener) {
        // Only the registered listener can remove itself, so a fragment being destroyed does not
        // detach a newer one; the item goes with it.
        if (castManagerListener == listener) {
            setCastManagerListener(null);
            castItem = null;
        }
    }

    /**
     * The video being played; while a session runs it is loaded on the device at once
     */
    public void setCastItem(CastItem item) {
        // The item is kept even without a session, so that onApplicationConnected can load it
        // later.
        castItem = item;
        if (mediaChannelAttached) {
            loadItem(item, listenerProxy.getCurrentPosition());
        }
    }

    private void loadItem(CastItem item, final int positionMs) {
        JSONObject message = new JSONObject();
        try {
            JSONObject metadata = new JSONObject();
            // A cast media LOAD message: contentId is the url, streamType is LIVE for live items
            // and BUFFERED otherwise, and currentTime is in seconds, e.g. 90500 ms becomes 90.5.
            metadata.put("metadataType", 0);
            metadata.put("title", item.title);
            JSONObject media = new JSONObject();
            media.put("contentId", item.url);
            media.put("contentType", item.mimeType);
            media.put("streamType", item.isLiveStream ? "LIVE" : "BUFFERED");
            media.put("metadata", metadata);
            message.put("type", "LOAD");
            message.put("requestId", ++requestId);
            message.put("media", media);
            message.put("autoplay", true);
            message.put("currentTime", positionMs / 1000.0);
        } catch (JSONException e) {
            listenerProxy.onCastManagerItemError(e);
            return;
        }
        // A load still pending is cancelled, so only the latest load's result updates the state.
        if (loadCallback != null) {
            loadCallback.cancel();
        }
        loadCallback = new CancelableResultCallback<Status>() {
            @Override
            void onResultEx(@NonNull Status status) {
                listenerProxy.onCastManagerLoadingFinished();
                if (status.isSuccess()) {
                    // On success the cached position starts where the load began and counts as
                    // playing, so getCurrentMediaPosition moves forward even before the first
                    // MEDIA_STATUS arrives.
                    mediaPosition = positionMs;
                    mediaPositionTime = SystemClock.elapsedRealtime();
                    playing = true;
                    listenerProxy.onCastManagerItemPrepared(false);
                } else {
                    listenerProxy.onCastManagerItemError(new Exception("load failed: " + status));
                }
            }
        };
        // Ended by onCastManagerLoadingFinished in the result callback above.
        listenerProxy.onCastManagerLoadingStarted();
        Cast.CastApi.sendMessage(connection, MEDIA_NAMESPACE, message.toString()).setResultCallback(loadCallback);
    }

    /**
     * A MEDIA_STATUS message of the device: state, position and duration of the video
     */
    private void onMediaStatus(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // Other message types on the namespace are ignored, as is a status list that is
            // missing or empty.
            if (!"MEDIA_STATUS".equals(json.optString("type"))) {
                return;
            }
            JSONArray statuses = json.optJSONArray("status");
            if (statuses == null || statuses.length() == 0) {
                return;
            }
            // Only the first status entry is read.
            JSONObject status = statuses.getJSONObject(0);
            // A status without mediaSessionId keeps the known one, which later commands must
            // carry.
            mediaSessionId = status.optInt("mediaSessionId", mediaSessionId);
            // Seconds become ms, e.g. currentTime 12.5 gives 12500; a missing value gives 0.
            mediaPosition = (long) (status.optDouble("currentTime", 0) * 1000);
            mediaPositionTime = SystemClock.elapsedRealtime();
            JSONObject media = status.optJSONObject("media");
            if (media != null && media.has("duration")) {
                mediaDuration = (long) (media.optDouble("duration", 0) * 1000);
            }
            String playerState = status.optString("playerState");
            // BUFFERING counts as playing, and the listener is told only when the value changes.
            boolean nowPlaying = "PLAYING".equals(playerState) || "BUFFERING".equals(playerState);
            if (nowPlaying != playing) {
                playing = nowPlaying;
                listenerProxy.onCastManagerPlayingStatusUpdate(playing);
            }
            // Only IDLE with the reason FINISHED ends the item; other idle reasons do not.
            if ("IDLE".equals(playerState) && "FINISHED".equals(status.optString("idleReason"))) {
                listenerProxy.onCastManagerItemFinished();
            }
        } catch (JSONException e) {
            listenerProxy.onCastManagerItemError(e);
        }
    }

    public void play() {
        sendMediaCommand("PLAY", null);
        // The local state is set without waiting for the device's answer; the next MEDIA_STATUS
        // overwrites it.
        playing = true;
        mediaPositionTime = SystemClock.elapsedRealtime();
    }

    public void pause() {
        // The extrapolated position is frozen before playing is cleared, because
        // getCurrentMediaPosition extrapolates only while playing is true.
        mediaPosition = getCurrentMediaPosition();
        playing = false;
        sendMediaCommand("PAUSE", null);
    }

    public void seekTo(final int positionMs) {
        // The cached position jumps at once, but the listener's onCastManagerSeek is called only
        // after the device accepts the seek.
        mediaPosition = positionMs;
        mediaPositionTime = SystemClock.elapsedRealtime();
        sendMediaCommand("SEEK", positionMs / 1000.0).setResultCallback(new CancelableResultCallback<Status>() {
            @Override
            void onResultEx(@NonNull Status status) {
                if (status.isSuccess()) {
                    listenerProxy.onCastManagerSeek(positionMs);
                }
            }
        });
    }

    /**
     * Commands carry the media session id from the latest status; currentTime is passed only by
     * seekTo, in seconds.
     */
    private com.google.android.gms.common.api.PendingResult<Status> sendMediaCommand(String type, Double currentTime) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", type);
            message.put("requestId", ++requestId);
            message.put("mediaSessionId", mediaSessionId);
            if (currentTime != null) {
                message.put("currentTime", currentTime);
            }
        } catch (JSONException e) {
            listenerProxy.onCastManagerItemError(e);
        }
        return Cast.CastApi.sendMessage(connection, MEDIA_NAMESPACE, message.toString());
    }

    /**
     * In ms; the device's last reported position moved on by the time passed while playing
     */
    public long getCurrentMediaPosition() {
        // E.g. 30000 ms reported, then 2500 ms of elapsed real time while playing, gives 32500;
        // while paused it stays 30000.
        if (playing) {
            return mediaPosition + (SystemClock.elapsedRealtime() - mediaPositionTime);
        }
        return mediaPosition;
    }

    /**
     * In ms
     */
    public long getMediaDuration() {
        // 0 until a status with a duration arrives, and again after tearDown.
        return mediaDuration;
    }

    /**
     * The cast preferences: the selected route and the receiver session
     */
    public static class PreferenceAccessor {
        private final SharedPreferences preferences;

        PreferenceAccessor(Context context) {
            // A private preferences file of the manager's own.
            preferences = context.getSharedPreferences("CastManager", Context.MODE_PRIVATE);
        }

        public void saveStringToPreference(String key, String value) {
            // Saving null removes the key, so getStringFromPreference then returns null; apply
            // writes to disk in the background.
            preferences.edit().putString(key, value).apply();
        }

        public String getStringFromPreference(String key) {
            return preferences.getString(key, null);
        }
    }
}
