/** Stand-in for React Native's UIBlock (not served here): work run on the main thread against the views. */
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
