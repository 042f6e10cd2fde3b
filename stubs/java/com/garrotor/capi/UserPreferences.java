// Stands in for the maker's content SDK (com.garrotor.capi), which is not served: a working replacement that
// reads a JSON content feed (see Verve).
package com.garrotor.capi;

import java.util.HashMap;
import java.util.Map;

/**
 * The feed's "preferences": server-side settings by key.
 */
public class UserPreferences {

    private final Map<String, String> values;

    public UserPreferences(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }

    /** def when the key is missing. */
    public String getValue(String key, String def) {
        String value = values.get(key);
        return value != null ? value : def;
    }

    /** def when the key is missing or not a whole number. */
    public long getLong(String key, long def) {
        try {
            return Long.parseLong(getValue(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
