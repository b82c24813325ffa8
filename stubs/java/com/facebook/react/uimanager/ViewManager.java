/**
 * Stand-in for React Native's ViewManager (not served here): makes and drops the native views of
 * one JavaScript component. C is the layout node type, which is not modelled here.
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    public abstract T createViewInstance(ThemedReactContext reactContext);

    public void onDropViewInstance(T view) {}
}
