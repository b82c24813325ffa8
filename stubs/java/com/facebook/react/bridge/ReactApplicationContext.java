/**
 * Stand-in for React Native's ReactApplicationContext (not served here): the application context
 * of the host, which knows its current activity and the native modules registered with it.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.ContextWrapper;
import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
    private final Activity currentActivity;
    private final List<NativeModule> modules = new ArrayList<>();

    public ReactApplicationContext(Activity currentActivity) {
        super(currentActivity.getApplicationContext());
        this.currentActivity = currentActivity;
    }

    /**
     * Fixed at construction and never null here; React Native's returns whichever activity is
     * current, or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The host registers each module its packages create (and the UIManagerModule). */
    public void registerNativeModule(NativeModule module) {
        modules.add(module);
    }

    /** The first registered module of the given class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : modules) {
            if (moduleClass.isInstance(module)) return moduleClass.cast(module);
        }
        return null;
    }
}
