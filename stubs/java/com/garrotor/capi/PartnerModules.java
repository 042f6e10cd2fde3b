// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

/**
 * Ids of screens that show no feed content, for reportCustomView.
 */
public class PartnerModules {

    public static final int SEARCH = 1;
    public static final int SETTINGS = 2;
}
