/*
 * Stands in for the React Native side of an app under Robolectric. The constructor resets the
 * library's process-wide CaptureCamera and sets up fake permission grants, a back camera with
 * flash, and compass sensors. It then registers the packages' modules and view managers, keyed by
 * name. render creates views under tags and applies props through setProp, which finds the
 * @ReactProp setter by reflection. call finds the @ReactMethod by name, supplies a Promise that
 * records its result, and spins the main looper and a caller pump until it settles. gpsFix and
 * compass feed the location and sensor shadows.
 */
package to.hover.android.app.example

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.capture.camera.CaptureCamera
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.annotations.ReactProp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import to.hover.android.app.HVEventEmitterPackage
import to.hover.android.app.ReactCameraPackage

/**
 * The React Native app's part, under Robolectric: the activity, the device and the user's grants,
 * the bridge that registers the two packages, renders their views by tag, sets props by name and
 * calls module methods by name as JavaScript does.
 */
class ReactHost(permissions: Boolean = true) {
    /**
     * The activity is built and started but not resumed. resume() moves it on later, so views
     * exist before the activity is in front.
     */
    val controller: ActivityController<AppCompatActivity> =
        Robolectric.buildActivity(AppCompatActivity::class.java).create().start()
    val activity: AppCompatActivity = controller.get()
    /**
     * The bridge context that every module and view manager receives; it wraps the activity.
     */
    val context = ReactApplicationContext(activity)
    private val uiManager = UIManagerModule(context)
    val modules: Map<String, NativeModule>
    val viewManagers: Map<String, ViewManager<*, *>>
    /**
     * Views by tag. render adds to this map and unmount removes from it.
     */
    private val views = mutableMapOf<Int, View>()

    init {
        // Each host is a new app process: the library's process-wide CaptureCamera starts unset.
        CaptureCamera::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val app = shadowOf(activity.application)
        if (permissions) app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A phone with a flash and a back camera mounted at 90 degrees
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        // (once per application: a second host in the same test shares its CameraManager)
        val cameras = activity.getSystemService(CameraManager::class.java)!!
        if ("0" !in cameras.cameraIdList) shadowOf(cameras).addCamera("0", back)
        // and an accelerometer and a magnetometer for the compass
        val sensors = shadowOf(activity.getSystemService(SensorManager::class.java))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
        val packages = listOf(ReactCameraPackage(), HVEventEmitterPackage())
        context.registerNativeModule(uiManager)
        // Each module is registered with the context as it is created, then keyed by its name for
        // call.
        modules = packages.flatMap { it.createNativeModules(context) }.onEach { context.registerNativeModule(it) }
            .associateBy { it.name }
        // Keyed by manager name, so render's component must match a manager's name, or getValue
        // throws.
        viewManagers = packages.flatMap { it.createViewManagers(context) }.associateBy { it.name }
    }

    /** Renders [component] with [props] under a new tag into the activity's content. */
    fun render(component: String, props: Map<String, Any?>): Int {
        @Suppress("UNCHECKED_CAST")
        val manager = viewManagers.getValue(component) as ViewManager<View, *>
        val view = manager.createViewInstance(ThemedReactContext(context, activity))
        // Tags follow the map size, so the first render gets 1 and the second gets 2.
        val tag = views.size + 1
        view.id = tag
        views[tag] = view
        uiManager.addView(tag, view)
        // Props are applied before the view joins the content, so the setters run on a view that
        // is not yet attached.
        props.forEach { (name, value) -> setProp(tag, name, value) }
        // Once under android.R.id.content, the view is laid out and drawn when the activity is
        // resumed and made visible.
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view)
        return tag
    }

    fun view(tag: Int): View = views.getValue(tag)

    fun setProp(tag: Int, name: String, value: Any?) {
        // The first manager with a matching @ReactProp name is used, whichever component rendered
        // the tag. An unknown prop name throws NoSuchElementException.
        val manager = viewManagers.values.first { it.javaClass.methods.any { m -> m.getAnnotation(ReactProp::class.java)?.name == name } }
        // Reflection passes the value as it is, so its type must suit the setter's parameter, for
        // example a Boolean for saveToGallery.
        manager.javaClass.methods.first { it.getAnnotation(ReactProp::class.java)?.name == name }.invoke(manager, views[tag], value)
    }

    /** React unmounts the view. */
    @Suppress("UNCHECKED_CAST")
    fun unmount(tag: Int, component: String = "CameraView") {
        // Throws if the tag was never rendered or was already unmounted.
        val view = views.remove(tag)!!
        (viewManagers.getValue(component) as ViewManager<View, *>).onDropViewInstance(view)
        uiManager.removeView(tag)
    }

    /** The user brings the app to the front: resumed, laid out and drawn. */
    fun resume() {
        // visible() attaches the window, and idle then runs the queued layout and draw work.
        controller.resume().visible()
        idle()
    }

    /**
     * Runs the tasks queued on the main looper, so work posted there happens on the test thread.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Calls [method] of [module] as JavaScript would and waits for its promise, running the main
     * looper and [pump] (the GL thread's frames) meanwhile; plain maps and lists come back.
     * A method without a promise is called and returns at once.
     */
    fun call(module: String, method: String, vararg args: Any?, pump: () -> Unit = {}): Any? {
        val target = modules.getValue(module)
        // The first public method with this name and @ReactMethod is taken; overloads are not told
        // apart.
        val fn = target.javaClass.methods.first { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        // PENDING tells "not settled yet" apart from a promise that settled with null.
        var result: Any? = PENDING
        val promise = Promise { result = it }
        // Methods without a promise (the emitter's addListener/removeListeners) return at once.
        if (fn.parameterTypes.lastOrNull() != Promise::class.java) return fn.invoke(target, *args)
        fn.invoke(target, *args, promise)
        // Waits at most 60 seconds. If it times out, result is still PENDING and null is returned.
        val end = System.currentTimeMillis() + 60_000
        while (result === PENDING && System.currentTimeMillis() < end) {
            idle()
            pump()
            // Sleeps 5 ms between rounds so work on other threads can move on.
            Thread.sleep(5)
        }
        // ReadableMap results become HashMaps that JSONObject can print. Other values pass through
        // unchanged.
        return (result as? ReadableMap)?.toHashMap() ?: result.takeIf { it !== PENDING }
    }

    /** A GPS fix, as the device reports it. */
    fun gpsFix(lat: Double, lon: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            time = System.currentTimeMillis()
        }
        // The shadow hands the location to registered listeners, and idle then runs whatever they
        // post.
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(location)
        idle()
    }

    /** Accelerometer and magnetometer readings of a phone held upright, facing [facing] (0 north). */
    fun compass(facing: Double, readings: Int = 8) {
        val manager = activity.getSystemService(SensorManager::class.java)!!
        // The heading in radians, used for the horizontal part of the magnetic field.
        val rad = Math.toRadians(facing)
        // The field points north and down: seen from the phone's axes it turns with the heading.
        val gravity = floatArrayOf(0f, 9.81f, 0f)
        // Facing 0 gives (0, -20, -30) and facing 90 gives (-30, -20, 0), so the horizontal pull
        // turns with the heading.
        val field = floatArrayOf((-30 * Math.sin(rad)).toFloat(), -20f, (-30 * Math.cos(rad)).toFloat())
        // Each round sends an accelerometer event and then a magnetometer event.
        repeat(readings) {
            for ((type, values) in listOf(Sensor.TYPE_ACCELEROMETER to gravity, Sensor.TYPE_MAGNETIC_FIELD to field)) {
                val sensor = manager.getDefaultSensor(type)
                // Events reach only listeners already registered with the manager, so the camera
                // must be listening before compass is called.
                shadowOf(manager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build(), sensor)
            }
        }
    }

    private companion object {
        /**
         * Compared by identity with ===, so no real result can equal it.
         */
        val PENDING = Any()
    }
}
