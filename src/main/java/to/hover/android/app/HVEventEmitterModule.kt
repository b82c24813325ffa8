package to.hover.android.app

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class HVEventEmitterModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript looks this module up by this exact string, so renaming it breaks every
     * NativeModules lookup and emitter subscription.
     */
    override fun getName(): String {
        return "HVEventEmitter"
    }

    @ReactMethod
    fun addListener(eventName: String?) {
        /*
        Keep: Required for RN built in Event Emitter Calls.
        */
    }

    @ReactMethod
    fun removeListeners() {
        /*
        Keep: Required for RN built in Event Emitter Calls.
        */
    }

    companion object {
        private const val REACT_IMPORT = "HVEventEmitter"
    }
}
