/*
 * Static helpers around an ARCore session and saved photos. createSession sets autofocus and
 * installs the back-camera config that pickBestConfig chooses. Frame, anchor and plane data become
 * nested float matrices through poseToMatrix, arrayToMatrix and intrinsicsToMatrix. saveBitmap
 * writes a JPEG first, then adds EXIF tags and saves them before any gallery copy.
 */
package to.hover.capture.camera.ar

import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.Location
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import app.camera.imaging.getOrCreateFile
import app.camera.imaging.nowIsoTimestamp
import app.camera.imaging.saveBitmapAsJpeg
import app.camera.imaging.saveToGallery
import app.camera.imaging.transposeMatrix
import app.camera.imaging.writeLocationExif
import com.google.ar.core.CameraConfig
import com.google.ar.core.CameraConfigFilter
import com.google.ar.core.Config
import com.google.ar.core.ImageMetadata
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.exceptions.MetadataNotFoundException
import to.hover.capture.camera.ar.ARCapture.WorldMap.Anchors.AnchorImage
import to.hover.capture.camera.ar.ARCapture.WorldMap.Anchors.AnchorPlane
import java.io.File
import java.util.ArrayList
import java.util.EnumSet

/** AR helpers: session setup, EXIF, matrices, anchors and planes. */
object ArUtils {
    /**
     * The unique id tag is always set, while orientation and focal length are set only when
     * usable. Nothing reaches the file until the caller runs saveAttributes, as saveBitmap does.
     */
    fun writeExifTags(
        exifInterface: ExifInterface,
        imageID: String,
        orientation: Int,
        focalLength: Float?
    ) {
        exifInterface.setAttribute(ExifInterface.TAG_IMAGE_UNIQUE_ID, imageID)

        // Values outside 0..360 leave the orientation tag unset. Inside the range only 90, 180 and
        // 270 map to rotations, so 0, 45 and 360 all become ORIENTATION_NORMAL.
        if (orientation in 0..360) {
            val orientationValue = when (orientation) {
                90 -> ExifInterface.ORIENTATION_ROTATE_90
                180 -> ExifInterface.ORIENTATION_ROTATE_180
                270 -> ExifInterface.ORIENTATION_ROTATE_270
                else -> ExifInterface.ORIENTATION_NORMAL
            }
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientationValue.toString())
        }
        if (focalLength != null) {
            // EXIF stores the value as a rational in thousandths, with the fraction cut off: 4.5f
            // becomes 4500/1000.
            val focalLengthThousandths = (focalLength * 1000).toInt()
            exifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "$focalLengthThousandths/1000")
        }
    }

    /** Finds the camera config with the largest image size. If those are the same, the largest texture size. */
    private fun pickBestConfig(configs: List<CameraConfig>): CameraConfig {
        // Only widths are compared, and because of >= a later config with equal image and texture
        // widths replaces an earlier one. An empty list leaves best null, so the !! throws.
        var best: CameraConfig? = null
        for (item in configs) {
            if (best == null || item.imageSize.width > best.imageSize.width ||
                item.imageSize.width == best.imageSize.width && item.textureSize.width >= best.textureSize.width
            ) {
                best = item
            }
        }
        return best!!
    }

    /**
     * The transform is the frame's point-cloud array laid out by arrayToMatrix, and the intrinsics
     * come from intrinsicsToMatrix.
     */
    fun createImageData(
        frame: ArFrame,
        identifier: String,
        imageOrientation: Int
    ): ARCapture.Image {
        return ARCapture.Image(
            identifier = identifier,
            createdAt = nowIsoTimestamp(),
            imageResolution = frame.camera.imageDimensions,
            intrinsics = intrinsicsToMatrix(frame.camera),
            transform = arrayToMatrix(frame.pointCloud.points),
            orientation = imageOrientation,
        )
    }
    fun createSession(context: Context): Session {
        val session = Session(context.applicationContext)
        val config = session.config
        config.focusMode = Config.FocusMode.AUTO
        session.configure(config)
        // Only back-facing, 30 fps configs that use neither depth nor stereo sensors are offered
        // to pickBestConfig.
        val filter = CameraConfigFilter(session)
        filter.facingDirection = CameraConfig.FacingDirection.BACK
        filter.targetFps = EnumSet.of(CameraConfig.TargetFps.TARGET_FPS_30)
        filter.depthSensorUsage = EnumSet.of(CameraConfig.DepthSensorUsage.DO_NOT_USE)
        filter.stereoCameraUsage = EnumSet.of(CameraConfig.StereoCameraUsage.DO_NOT_USE)

        val cameraConfigs = session.getSupportedCameraConfigs(filter)
        session.cameraConfig = pickBestConfig(cameraConfigs)
        return session
    }

    /**
     * Pose.toMatrix writes a column-major 4x4, and index i lands at result[i/4][i%4], so each
     * inner array holds one column. For example, the translation at indices 12 to 14 ends up in
     * result[3][0..2].
     */
    private fun poseToMatrix(pose: Pose): Array<FloatArray> {
        val poseMatrix = FloatArray(16)
        pose.toMatrix(poseMatrix, 0)
        val rows = 4
        val cols = 4
        var i = 0
        val result = Array(rows) { FloatArray(cols) }
        for (item in poseMatrix) {
            result[i/rows][i%cols] = item
            ++i
        }
        return result
    }

    /**
     * This uses the same layout as poseToMatrix. Fewer than 16 values leave trailing zeros, and
     * more than 16 throw ArrayIndexOutOfBoundsException.
     */
    private fun arrayToMatrix(pose: FloatArray): Array<FloatArray> {
        var i = 0
        val rows = 4
        val cols = 4
        val result = Array(rows) { FloatArray(cols) }
        for (item in pose) {
            result[i/rows][i%cols] = item
            ++i
        }
        return result
    }
    /**
     * Focal lengths go on the diagonal and the principal point into the last row, the transpose of
     * the usual intrinsic matrix. For example, f = (1500, 1500) and p = (960, 540) give rows
     * [1500,0,0], [0,1500,0], [960,540,1].
     */
    fun intrinsicsToMatrix(intrinsics: CameraIntrinsicsInfo): Array<FloatArray> {
        val f = intrinsics.focalLength
        val p = intrinsics.principalPoint

        val result = Array(3) { FloatArray(3) }
        result[0][0] = f[0]
        result[1][1] = f[1]
        result[2][0] = p[0]
        result[2][1] = p[1]
        result[2][2] = 1f

        return result
    }

    /**
     * Returns the orientation of the first back-facing camera in cameraIdList order, since other
     * cameras map to -1 and are skipped. It returns 0 when there is no back camera or when that
     * camera's orientation is null.
     */
    fun findSensorOrientation(context: Context): Int {
        val camManager = context.getSystemService(CameraManager::class.java)!!
        val ids = camManager.cameraIdList

        val params = ids.map { id ->
            val facing = camManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)

            if (facing?.toInt() == CameraCharacteristics.LENS_FACING_BACK)
                camManager.getCameraCharacteristics(id).get(CameraCharacteristics.SENSOR_ORIENTATION)
            else -1
        }
        return (params.firstOrNull { it != -1 }) ?: 0
    }
    fun getDisplayRotation(context: Context): Int {
        val windowManager = ContextCompat.getSystemService<WindowManager>(context, WindowManager::class.java)
        // Rotation constants 0 to 3 become degrees: ROTATION_270, whose value is 3, gives 270.
        return windowManager!!.defaultDisplay.rotation * 90
    }

    fun getFocalLength(imageMetadata: ImageMetadata): Float? {
        return try {
            imageMetadata.getFloat(ImageMetadata.LENS_FOCAL_LENGTH)
        } catch (e: MetadataNotFoundException) {
            null
        }
    }

    fun listAnchors(session: Session, anchorIdMap: Map<Int, String>): List<AnchorImage> {
        val anchors = session.allAnchors
        val anchorList = ArrayList<AnchorImage>(anchors.size)
        for (anchor in anchors) {
            // Ids are matched by the anchor's hashCode, so the map must be keyed the same way.
            // Anchors not found in the map get an empty id.
            val id = anchorIdMap[anchor.hashCode()] ?: ""
            val pose = anchor.pose
            anchorList.add(AnchorImage(id, poseToMatrix(pose)))
        }
        return anchorList
    }
    fun listPlanes(session: Session): List<AnchorPlane> {
        val planes = session.getAllTrackables(Plane::class.java)
        val planeList = ArrayList<AnchorPlane>(planes.size)
        for (plane in planes) {
            // The enum name is lowercased, so HORIZONTAL_UPWARD_FACING becomes
            // horizontal_upward_facing.
            val planeType = plane.type.name.lowercase()
            val planePose = plane.centerPose
            val planeCenterCoordinates = planePose.translation
            planeList.add(
                AnchorPlane(
                    type = planeType,
                    extent = floatArrayOf(plane.extentX, 0f, plane.extentZ),
                    center = planeCenterCoordinates,
                    transform = poseToMatrix(planePose)
                )
            )
        }
        return planeList
    }
    fun poseToDoubles(pose: ArPoints): DoubleArray {
        // The copy keeps the caller's point array out of transposeMatrix.
        val poseFloats = pose.points.copyOf()
        return transposeMatrix(poseFloats)
    }

    fun saveBitmap(
        bitmap: Bitmap,
        context: Context,
        dirPath: String,
        fileName: String,
        orientation: Int,
        focalLength: Float?,
        location: Location?,
        azimuth: Int,
        saveToGallery: Boolean,
        galleryAlbum: String?,
    ): File {
        // Order matters here: the JPEG exists before ExifInterface opens it, and saveAttributes
        // runs after both tag writers. saveToGallery is called only after that. fileName also
        // serves as the unique id.
        val imageFile = getOrCreateFile(File(dirPath), fileName)
        bitmap.saveBitmapAsJpeg(imageFile)
        val imageMetadata = ExifInterface(imageFile.absolutePath)
        writeExifTags(imageMetadata, fileName, orientation, focalLength)
        writeLocationExif(imageMetadata, location, azimuth)
        imageMetadata.saveAttributes()
        if (saveToGallery) {
            saveToGallery(imageFile.absolutePath, context, galleryAlbum)
        }
        return imageFile
    }
}
