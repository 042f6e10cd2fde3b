/*
 * Forwards the Cast SDK's application-disconnected event, with its status code, to the CastManager
 * given at construction; other Cast.Listener events keep their default handling.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.videoplayer.cast;

import com.google.android.gms.cast.Cast;

/**
 * Internal cast listener
 */

class CastListener extends Cast.Listener {
    private CastManager mng;

    public CastListener( CastManager mng ) {
        super();
        this.mng = mng;
    }

    @Override
    public void onApplicationDisconnected( int statusCode ) {
        mng.onApplicationDisconnected( statusCode );
    }
}
