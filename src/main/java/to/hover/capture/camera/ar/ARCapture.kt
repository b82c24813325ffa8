/*
 * Models one AR capture session as a serializable tree: a mutable list of captured images with
 * camera intrinsics and transforms, app and device metadata, order settings, and an optional world
 * map of image and plane anchors. The whole tree goes to and from JSON through one shared Json
 * instance in the companion, which ignores unknown keys when decoding and pretty-prints when
 * encoding. Nested types that hold arrays override equals and hashCode, so data-class equality
 * compares array contents rather than array references. AppBlob fills its device fields from
 * Android Build and a Context.
 */
package to.hover.capture.camera.ar

import android.content.Context
import android.os.Build
import app.camera.imaging.appVersionName
import app.capture.guidance.GuidanceMode
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ARCapture(
    val images: MutableList<Image>,
    val app: AppBlob,
    val order: OrderBlob,
    var worldmap: WorldMap? = null,
) {
    companion object {
        private val json = Json { ignoreUnknownKeys = true; prettyPrint = true }
        /**
         * The companion property must be qualified as ARCapture.json because the parameter named
         * json shadows it inside this function.
         */
        fun fromJson(json: String): ARCapture = ARCapture.json.decodeFromString(serializer(), json)
    }

    /**
     * Because Json leaves encodeDefaults off by default, fields still at their default values,
     * such as userInitiated being true, may be left out of the output.
     */
    fun toJson() = json.encodeToString(serializer(), this)

    /**
     * Because userInitiated defaults to true and both CCC flags default to false, JSON that lacks
     * those keys still decodes.
     */
    @Serializable
    data class Image(
        val identifier: String,
        val createdAt: String,
        val imageResolution: IntArray,
        val intrinsics: Array<FloatArray>,
        val transform: Array<FloatArray>,
        val orientation: Int,
        val userInitiated: Boolean = true,
        val CCCComplete: Boolean = false,
        val CCCSubmittable: Boolean = false,
    ) {
        // Arrays are compared and hashed by content
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Image

            if (identifier != other.identifier) return false
            if (createdAt != other.createdAt) return false
            if (!imageResolution.contentEquals(other.imageResolution)) return false
            // contentDeepEquals descends into each inner FloatArray, whereas contentEquals on an
            // Array<FloatArray> would compare the inner arrays by reference.
            if (!intrinsics.contentDeepEquals(other.intrinsics)) return false
            if (!transform.contentDeepEquals(other.transform)) return false
            if (orientation != other.orientation) return false
            if (userInitiated != other.userInitiated) return false
            if (CCCComplete != other.CCCComplete) return false
            return CCCSubmittable == other.CCCSubmittable
        }

        // Each field is folded in with the factor 31, covering every field that equals checks, so
        // equal images always get equal hashes. For example, two images whose transform values
        // match but live in separate array instances hash the same.
        override fun hashCode(): Int {
            var result = identifier.hashCode()
            result = 31 * result + createdAt.hashCode()
            result = 31 * result + imageResolution.contentHashCode()
            result = 31 * result + intrinsics.contentDeepHashCode()
            result = 31 * result + transform.contentDeepHashCode()
            result = 31 * result + orientation
            result = 31 * result + userInitiated.hashCode()
            result = 31 * result + CCCComplete.hashCode()
            result = 31 * result + CCCSubmittable.hashCode()
            return result
        }
    }

    @Serializable
    data class WorldMap(
        val anchors: Anchors,
    ) {
        @Serializable
        data class Anchors(
            val images: List<AnchorImage>,
            val planes: List<AnchorPlane>,
        ) {
            @Serializable
            data class AnchorImage(val identifier: String, val transform: Array<FloatArray>) {
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (javaClass != other?.javaClass) return false

                    other as AnchorImage

                    if (identifier != other.identifier) return false
                    if (!transform.contentDeepEquals(other.transform)) return false

                    return true
                }

                override fun hashCode(): Int {
                    var result = identifier.hashCode()
                    result = 31 * result + transform.contentDeepHashCode()
                    return result
                }
            }

            @Serializable
            data class AnchorPlane(
                val type: String,
                val extent: FloatArray,
                val center: FloatArray,
                val transform: Array<FloatArray>,
            ) {
                /**
                 * extent and center are flat arrays, so contentEquals is enough for them, but
                 * transform is nested and needs a deep comparison.
                 */
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (javaClass != other?.javaClass) return false

                    other as AnchorPlane

                    if (type != other.type) return false
                    if (!extent.contentEquals(other.extent)) return false
                    if (!center.contentEquals(other.center)) return false
                    if (!transform.contentDeepEquals(other.transform)) return false

                    return true
                }

                override fun hashCode(): Int {
                    var result = type.hashCode()
                    result = 31 * result + extent.contentHashCode()
                    result = 31 * result + center.contentHashCode()
                    result = 31 * result + transform.contentDeepHashCode()
                    return result
                }
            }
        }
    }

    /**
     * denseGuidanceMode is a var, so it can be changed after the capture is built.
     */
    @Serializable
    data class OrderBlob(
        var denseGuidanceMode: GuidanceMode,
    )

    @Serializable
    data class AppBlob(
        val appVersion: String,
        val sdkVersion: String,
        val deviceName: String,
        val deviceOS: String,
        val deviceOSVersion: String,
    ) {
        companion object {
            fun fromContext(context: Context): AppBlob {
                val appVersion = appVersionName(context)
                val deviceName = Build.MODEL
                // This is the API level as a number rendered to a string, for example "34", not
                // the release name.
                val deviceOSVersion = Build.VERSION.SDK_INT.toString()
                return create(appVersion, deviceName, deviceOSVersion)
            }

            /**
             * sdkVersion and deviceOS are fixed here, so callers pass only the three values that
             * vary, and no Context is needed.
             */
            fun create(appVersion: String, deviceName: String, deviceOSVersion: String) =
                AppBlob(appVersion, "2.5.1", deviceName, "Android", deviceOSVersion)
        }
    }
}
