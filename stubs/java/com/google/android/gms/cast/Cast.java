// Stand-in for Google Cast's entry point (com.google.android.gms.cast; no support-era cast library
// is served): there is never a device to connect to, so every call on a connection fails.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public final class Cast {

    private static final Status NO_DEVICE = new Status(CommonStatusCodes.ERROR, "no cast device");

    public static final CastApi CastApi = new CastApi() {

        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(CastOptions connection, String applicationId) {
            // This result is ready at once, with an error status and a null session id, in this
            // stub. Google Cast instead delivers the result after trying to launch the receiver
            // application on the device.
            return new FailedResult<ApplicationConnectionResult>(new NoApplication());
        }

        @Override
        public PendingResult<ApplicationConnectionResult> joinApplication(CastOptions connection, String applicationId, String sessionId) {
            return new FailedResult<ApplicationConnectionResult>(new NoApplication());
        }

        @Override
        public PendingResult<Status> stopApplication(CastOptions connection, String sessionId) {
            return new FailedResult<Status>(NO_DEVICE);
        }

        // This stub registers nothing, so onMessageReceived is never called here. Google Cast
        // routes the receiver's messages on that namespace to these callbacks.
        @Override
        public void setMessageReceivedCallbacks(CastOptions connection, String namespace, MessageReceivedCallback callbacks) {
        }

        @Override
        public PendingResult<Status> sendMessage(CastOptions connection, String namespace, String message) {
            return new FailedResult<Status>(NO_DEVICE);
        }
    };

    private Cast() {
    }

    /**
     * The receiver application on a device and the messages sent to it.
     */
    public interface CastApi {

        PendingResult<ApplicationConnectionResult> launchApplication(CastOptions connection, String applicationId);

        PendingResult<ApplicationConnectionResult> joinApplication(CastOptions connection, String applicationId, String sessionId);

        PendingResult<Status> stopApplication(CastOptions connection, String sessionId);

        void setMessageReceivedCallbacks(CastOptions connection, String namespace, MessageReceivedCallback callbacks);

        PendingResult<Status> sendMessage(CastOptions connection, String namespace, String message);
    }

    /**
     * A connection to one cast device.
     */
    public static final class CastOptions {

        private final CastDevice device;
        /**
         * This stub keeps the listener but never calls it. Google Cast calls the listener when the
         * receiver application disconnects.
         */
        private final Listener listener;

        private CastOptions(CastDevice device, Listener listener) {
            this.device = device;
            this.listener = listener;
        }

        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder(device, listener);
        }

        public static final class Builder {

            private final CastDevice device;
            private final Listener listener;

            private Builder(CastDevice device, Listener listener) {
                this.device = device;
                this.listener = listener;
            }

            public CastOptions build() {
                return new CastOptions(device, listener);
            }
        }
    }

    public interface ApplicationConnectionResult extends Result {

        String getSessionId();
    }

    public interface MessageReceivedCallback {

        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /**
     * Events of a connection to a cast device.
     */
    public static abstract class Listener {

        public void onApplicationDisconnected(int statusCode) {
        }
    }

    private static final class NoApplication implements ApplicationConnectionResult {

        @Override
        public Status getStatus() {
            return NO_DEVICE;
        }

        @Override
        public String getSessionId() {
            return null;
        }
    }

    /**
     * Already done, with the given (failed) result.
     */
    private static final class FailedResult<R extends Result> extends PendingResult<R> {

        private final R result;
        private boolean canceled;

        FailedResult(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            if (!canceled) {
                callback.onResult(result);
            }
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
