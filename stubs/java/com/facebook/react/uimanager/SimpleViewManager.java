/** Stand-in for React Native's SimpleViewManager (not served here): a view manager with no layout node of its own. */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {}
