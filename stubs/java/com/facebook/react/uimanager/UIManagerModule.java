/**
 * Stand-in for React Native's UIManagerModule (not served here): holds the views the host has
 * mounted, by tag, and runs UI blocks on the main thread (posted to the main Looper).
 */
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final NativeViewHierarchyManager hierarchyManager = new NativeViewHierarchyManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    /** The host mounts a view created by a view manager under its tag. */
    public void addView(int tag, View view) {
        hierarchyManager.addView(tag, view);
    }

    /** The host unmounts the view under the tag. */
    public void removeView(int tag) {
        hierarchyManager.removeView(tag);
    }

    public void addUIBlock(UIBlock block) {
        // Posts at once here; React Native's queues the block to run with the next batch of UI
        // operations.
        mainHandler.post(() -> block.execute(hierarchyManager));
    }
}
