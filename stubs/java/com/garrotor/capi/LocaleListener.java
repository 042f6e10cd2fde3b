// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

import java.util.List;

/**
 * Answer to Verve.getLocales, on the main thread.
 */
public interface LocaleListener {

    void onLocalesRecieved(List<Locale> locales);

    void onLocalesFailed(VerveError error);
}
