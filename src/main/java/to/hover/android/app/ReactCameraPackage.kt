/*
 * Registers ReactCameraModule as the native module and ReactCameraViewManager as the view manager,
 * so JavaScript gets both the imperative camera calls and the CameraView component.
 */
package to.hover.android.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ReactCameraPackage: ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(ReactCameraModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(ReactCameraViewManager())
    }
}
