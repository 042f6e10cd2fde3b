// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

/**
 * Answer to Verve.getContent, on the main thread.
 */
public interface ContentListener {

    void onContentRecieved(ContentResponse response);

    void onContentFailed(VerveError error);
}
