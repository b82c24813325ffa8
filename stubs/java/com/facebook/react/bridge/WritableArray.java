/** Stand-in for React Native's WritableArray (not served here): a plain list; maps are copied in. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableArray {
    private final ArrayList<Object> values = new ArrayList<>();

    public void pushMap(ReadableMap map) {
        values.add(map == null ? null : map.toHashMap());
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }
}
