package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Cancelable {@link com.google.android.gms.common.api.ResultCallback}
 *
 * @param <T> the type of Result that this ResultCallback will handle.
 */
abstract class CancelableResultCallback<T extends Result> implements ResultCallback<T>
{
    /**
     * Once set, this flag is never cleared, so cancel is permanent for this instance.
     */
    private boolean canceled;

    @Override
    public final void onResult( @NonNull T result ) {
        // Results arriving after cancel are dropped. The pending request itself is not stopped
        // here.
        if( !canceled ) {
            onResultEx( result );
        }
    }

    /**
     * Stop receiving onResult calls
     */
    public void cancel() {
        canceled = true;
    }

    /**
     * A callback that will receive the asynchronous result and process. Called only if callback has not been canceled.
     *
     * @param result the result of the ResultCallback
     */
    abstract void onResultEx( @NonNull T result );
}
