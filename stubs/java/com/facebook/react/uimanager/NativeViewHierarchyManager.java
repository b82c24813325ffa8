/** Stand-in for React Native's NativeViewHierarchyManager (not served here): the host's views by tag. */
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

public class NativeViewHierarchyManager {
    private final SparseArray<View> views = new SparseArray<>();

    void addView(int tag, View view) {
        views.put(tag, view);
    }

    void removeView(int tag) {
        views.remove(tag);
    }

    /** The view registered under the tag, or null. */
    public View resolveView(int tag) {
        // Unknown tags give null here; React Native's throws IllegalViewOperationException.
        return views.get(tag);
    }
}
