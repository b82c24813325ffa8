/** Stand-in for React Native's ReadableMap (not served here): a map passed over the bridge. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    /** Plain values: Boolean, Double, String, nested HashMap and ArrayList. */
    HashMap<String, Object> toHashMap();
}
