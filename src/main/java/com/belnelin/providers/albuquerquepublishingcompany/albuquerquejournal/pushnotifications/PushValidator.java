/*
 * Forms a chain of validators, each tied to one push provider type. getPushForConfig asks this
 * validator for a handler and, if it gives none, passes the request to the next validator set with
 * setNextValidator. A validator produces a handler only when the configured push type matches
 * getType, ignoring case, and isValid accepts the configuration. The handler class is then loaded
 * by name and built through its no-argument constructor.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.pushnotifications;

import android.support.annotation.Nullable;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

import java.lang.reflect.Constructor;

abstract class PushValidator {

    private PushValidator nextPushValidator;

    void setNextValidator(PushValidator pushValidator) {
        nextPushValidator = pushValidator;
    }

    PushHandler getPushForConfig() {
        PushHandler pushHandler = getPushHandler();
        if (pushHandler == null && nextPushValidator != null) {
            pushHandler = nextPushValidator.getPushForConfig();
        }
        return pushHandler;
    }

    abstract String getType();

    protected abstract boolean isValid();

    protected abstract String getPushHandlerClassName();

    @Nullable
    private PushHandler getPushHandler() {
        return isSet() && isValid() ? createPushHandler() : null;
    }

    private PushHandler createPushHandler() {
        Class<?> clazz;
        PushHandler handler;
        try {
            clazz = Class.forName(getPushHandlerClassName());
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            handler = (PushHandler) constructor.newInstance();
        } catch (Exception e) {
            // Any reflection failure is logged and yields null, which lets getPushForConfig fall
            // through to the next validator.
            VerveApplication.getInstance().getEventLogger().logDebugConfig("PushValidator-createPushHandler",
                    "Cannot create handler: " + getPushHandlerClassName());
            handler = null;
        }

        return handler;
    }

    boolean isSet() {
        return VerveApplication.getInstance().getString(R.string.push_notification_type).equalsIgnoreCase(getType());
    }
}
