/*
 * Checked exception pairing the underlying cause with a Reason that names which cast step failed,
 * such as connecting, stopping the application or attaching the media channel.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

public class ChromeCastException extends Exception {
    private Reason reason;

    public ChromeCastException( Reason reason, Exception cause ) {
        super( cause );
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }

    public enum Reason {
        APPLICATION_DISCONNECTED, APPLICATION_CONNECT_FAILED, APPLICATION_STOP_FAILED, API_CONNECT_FAILED, ATTACH_MEDIA_CHANNEL_FAILED, DETACH_MEDIA_CHANNEL_FAILED,
        REATTACH_MEDIA_CHANNEL_FAILED
    }
}
