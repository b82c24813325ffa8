/*
 * Handles photo files after capture. processCapturedPhoto writes location, direction and device
 * EXIF into the saved JPEG and can copy it to the shared gallery. It then decodes the photo once
 * to write a 1024x768 preview and a 500x500 thumbnail into a tmp folder under no-backup storage.
 * resizePhoto shrinks a photo in place using subsampling plus density scaling, and carries
 * orientation and focal length across the re-encode. The other helpers cover EXIF string formats,
 * permission and feature checks, azimuth normalising, rect mapping, and thread and time queries.
 */
package app.camera.imaging

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.exifinterface.media.ExifInterface

import app.camera.util.ImageUtil

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.file.Files
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID

import to.hover.capture.camera.output.CapturedImageFiles
import to.hover.capture.camera.output.ImageCaptureResult

import kotlin.math.roundToInt
import kotlin.math.sqrt

@Suppress("MagicNumber")
internal fun processCapturedPhoto(
    photoFile: File,
    context: Context,
    location: Location?,
    bearing: Int,
    addToGallery: Boolean,
    subFolder: String?
): CapturedImageFiles {
    val photoFilePath = photoFile.absolutePath
    // EXIF is saved before the gallery copy so the copy carries the location tags.
    ExifInterface(photoFilePath).apply {
        // A null location leaves out the GPS tags and a bearing outside 0..360 leaves out the
        // direction tags, but make and model are always written.
        writeLocationExif(this, location, bearing)
        saveAttributes()
    }
    if (addToGallery) {
        saveToGallery(photoFilePath, context, subFolder)
    }
    // Both derived images are decoded from the file after its EXIF save.
    val (thumbnailFile, previewFile) = createPreviewAndThumbnail(context, photoFile)
    // The captured photo stays where it is; only the preview and thumbnail are new files.
    return CapturedImageFiles(photoFile, previewFile, thumbnailFile)
}

@Suppress("MagicNumber")
internal fun createPreviewAndThumbnail(
    context: Context,
    photoFile: File
): Pair<File, File> {
    val tmpDir = tmpDirectory(context)
    // Each file gets a random UUID name, so every capture writes fresh files.
    val previewFile = getOrCreateFile(tmpDir)
    val thumbnailFile = getOrCreateFile(tmpDir)
    // The full bitmap is decoded once, reused for both sizes, and recycled only after both are
    // written.
    val photoBitmap = BitmapFactory.decodeFile(photoFile.absolutePath, BitmapFactory.Options())
    // The EXIF rotation as 0, 90, 180 or 270 degrees; getScaledBitmap applies it so both outputs
    // stand upright.
    val orientation = orientation(photoFile)

    // The preview keeps its aspect ratio within 1024x768; at rotation 0, a 4000x3000 photo becomes
    // 1024x768.
    ImageUtil.getScaledBitmap(photoBitmap, 1024, 768, orientation).apply {
        saveBitmapAsJpeg(previewFile)
        recycle()
    }

    // The thumbnail fits within 500x500: a 4000x3000 photo scales by 0.125 to 500x375 before
    // rotation.
    ImageUtil.getScaledBitmap(photoBitmap, 500, 500, orientation).apply {
        saveBitmapAsJpeg(thumbnailFile)
        recycle()
    }

    photoBitmap.recycle()
    // Thumbnail comes first, matching the destructuring in processCapturedPhoto.
    return thumbnailFile to previewFile
}

internal fun Bitmap.saveBitmapAsJpeg(imageFile: File) {
    FileOutputStream(imageFile).use {
        // Quality 100 is the highest JPEG setting. use closes the stream even if compress throws.
        compress(Bitmap.CompressFormat.JPEG, 100, it)
    }
}

internal fun getOrCreateFile(
    baseFolder: File,
    fileName: String = UUID.randomUUID().toString(),
    fileExtension: String = ".jpg"
): File {
    if (!baseFolder.exists()) {
        baseFolder.mkdirs()
    }
    // A file that already has this name is returned as it is, without being emptied.
    return File("${baseFolder.absolutePath}/$fileName$fileExtension").also {
        if (!it.exists()) {
            it.createNewFile()
        }
    }
}

/**
 * Degrees taken from the EXIF orientation tag; a photo without that tag gives 0.
 */
@Suppress("MagicNumber")
internal fun orientation(photoFile: File): Int = ExifInterface(photoFile.absolutePath).rotationDegrees

/**
 * uuid is the photo's file name without its extension, which ties the three paths to one capture.
 */
internal fun CapturedImageFiles.toCaptureOutput() =
    ImageCaptureResult(
        uuid = imageFile.nameWithoutExtension,
        imagePath = imageFile.absolutePath,
        previewPath = previewFile.absolutePath,
        thumbnailPath = thumbnailFile.absolutePath
    )

@Suppress("MagicNumber")
internal fun resizePhoto(
    photoFile: File,
    landscapeWidth: Int,
    landscapeHeight: Int,
    onExif: ((ExifInterface) -> Unit)? = null
) {
    val imgExif = ExifInterface(photoFile.absolutePath)
    val orientation = imgExif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)
    val focalLength = imgExif.getAttribute("FocalLength")
    // Reads only the bounds; no pixels are decoded here.
    val (w, h) = readImageSize(photoFile.absolutePath)
    // Portrait images swap the target sides. A square image gets landscapeHeight on both sides.
    val targetWidth = if (w > h) landscapeWidth else landscapeHeight
    // For a 3000x4000 portrait photo and 1024x768, the target is 768 wide and 1024 high.
    val targetHeight = if (w >= h) landscapeHeight else landscapeWidth

    // Only a photo larger than the target on both sides is resized. Otherwise only onExif, if
    // given, is applied to the file's own EXIF.
    if (targetWidth < w && targetHeight < h) {
        // Largest power of two that keeps both halved sides at or above the target size
        val inSampleSize = if (h <= targetHeight && w <= targetWidth) {
            1
        } else {
            val halfHeight = h / 2
            val halfWidth = w / 2
            var sampleSize = 1
            // For 8000x6000 to 1024x768, the halves 4000x3000 pass at 1 and 2 and fail at 4, so
            // sampleSize is 4. The decode is then 2000x1500, scaled by 4096/8000 to 1024x768.
            while (halfHeight / sampleSize >= targetHeight && halfWidth / sampleSize >= targetWidth) {
                sampleSize *= 2
            }
            sampleSize
        }
        val bitmapFactoryOptions = BitmapFactory.Options().apply {
            inScaled = true
            this.inSampleSize = inSampleSize
            inDensity = w
            // Density scaling runs after subsampling, so the target is multiplied by inSampleSize.
            // For example, 4000x3000 to 1024x768 gives inSampleSize 2, decodes at 2000x1500, then
            // scales by 2048/4000 to 1024x768.
            inTargetDensity = targetWidth * inSampleSize
        }
        val bitmap = BitmapFactory.decodeFile(photoFile.absolutePath, bitmapFactoryOptions)
        // This overwrites the source file, and the re-encoded JPEG has no EXIF. That is why
        // orientation and focal length are read above and written back below.
        bitmap.saveBitmapAsJpeg(photoFile)

        ExifInterface(photoFile.absolutePath).apply {
            setAttribute("Orientation", orientation.toString())
            focalLength?.let { value ->
                setAttribute("FocalLength", value)
            }
            // onExif runs after the restored tags, so it can override them before the single save.
            onExif?.invoke(this)
            saveAttributes()
        }
    } else if (onExif != null) {
        onExif.invoke(imgExif)
        imgExif.saveAttributes()
    }
}

/**
 * Lives in noBackupFilesDir, which is left out of backups; getOrCreateFile creates the folder on
 * first use.
 */
internal fun tmpDirectory(context: Context) = File(context.noBackupFilesDir, "tmp")

internal fun readImageSize(photoFilePath: String): Pair<Int, Int> {
    val bmp = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }

    BitmapFactory.decodeFile(photoFilePath, bmp)

    // If the file cannot be decoded, BitmapFactory reports both sides as -1.
    return bmp.outWidth to bmp.outHeight
}

internal fun writeLocationExif(imgExif: ExifInterface, location: Location?, bearing: Int) {
    location?.let {
        imgExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, it.latitude.toExifCoordinate())
        // The tests are strictly greater than zero, so a latitude of exactly 0 gets ref S and a
        // longitude of 0 gets ref W.
        imgExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, if (it.latitude > 0) "N" else "S")
        imgExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, if (it.longitude > 0) "E" else "W")
        imgExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, it.longitude.toExifCoordinate())
    }

    // Bearings outside 0..360, such as -1, write no direction tags. "M" marks the direction as
    // magnetic north.
    if (bearing in 0..360) {
        imgExif.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, bearing.toExifDirection())
        imgExif.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "M")
    }

    // Make and model are written even when there is no location or bearing.
    imgExif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER)
    imgExif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL)
}

/**
 * For example, 90 becomes "900000/10000".
 */
internal fun Int.toExifDirection() = "${this * 10000L}/10000"

@Suppress("MagicNumber")
internal fun saveToGallery(filePath: String, context: Context, subFolder: String?) {
    val source = File(filePath)

    // A missing source returns without copying and without an error.
    if (!source.exists()) return

    // A blank subFolder counts as no subfolder.
    val folder = if (subFolder.isNullOrBlank()) "FIELDCAM" else "FIELDCAM/$subFolder"

    // Before Android 10 the file is copied straight into public Pictures and then scanned. From
    // Android 10 on it goes through MediaStore with a relative path, which hasStoragePermission
    // treats as needing no grant.
    if (requiresLegacyStorage()) {
        val picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val destFolder = File(picturesPath, folder).apply {
            if (!exists()) mkdirs()
        }
        val dest = File(destFolder, source.name)
        // copyTo does not overwrite by default and throws if a file with this name already exists.
        source.copyTo(dest)
        // Asks the media scanner to index the copied file so it appears in the gallery.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)))
    } else {
        // A subFolder of "site" gives the relative path "Pictures/FIELDCAM/site".
        val relativePath = "${Environment.DIRECTORY_PICTURES}/$folder"

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, source.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }

        val resolver = context.contentResolver

        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        var uri: Uri? = null
        var stream: OutputStream? = null

        try {
            // If insert, open or copy throws, any row already inserted is deleted and the
            // exception is rethrown, so no empty gallery entry stays behind.
            uri = resolver.insert(collection, values)
            stream = resolver.openOutputStream(uri!!)
            Files.copy(source.toPath(), stream!!)
        } catch (e: Exception) {
            uri?.let {
                resolver.delete(it, null, null)
            }
            throw e
        } finally {
            // The stream is closed whether or not the copy succeeded.
            stream?.close()
        }
    }
}

@Suppress("MagicNumber")
internal fun Double.toExifCoordinate(): String {
    val degrees = if (this > 0) this else -this
    // Fractional degrees become minutes: 0.7749 * 60 = 46.494, and 0.494 minutes * 60 gives 29.64
    // seconds.
    val minutes = degrees % 1 * 60
    // For example, 37.7749 gives about "37/1,46/1,29640/1000". Seconds are scaled by 1000 to keep
    // three decimals. The sign is carried only by the N/S or E/W ref tags.
    return "${degrees.toInt()}/1,${minutes.toInt()}/1,${(minutes % 1 * 60000).toInt()}/1000"
}

internal fun transposeMatrix(array: FloatArray): DoubleArray {
    // array.size is taken as a perfect square; for example, 16 gives a 4x4 matrix.
    val n = sqrt(array.size.toDouble()).toInt()
    val columnMajorMatrix = DoubleArray(array.size)

    for (i in 0 until n) {
        for (j in 0 until n) {
            // The value at row j, column i moves to row i, column j. For n = 2, [a, b, c, d]
            // becomes [a, c, b, d].
            columnMajorMatrix[i * n + j] = array[j * n + i].toDouble()
        }
    }
    return columnMajorMatrix
}


/**
 * True only when CAMERA has been granted.
 */
internal fun hasCameraPermission(context: Context): Boolean = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

/**
 * Asks the package manager for the device's flash feature, whatever camera is in use.
 */
internal fun hasFlash(context: Context): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

internal fun hasLocationPermission(context: Context): Boolean = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

internal fun Float.normalizeAzimuth() = Math.toDegrees(toDouble()).roundToInt().let {
    // Radians to whole degrees. Negative values wrap into 0..359, so -90 becomes 270.
    if (it < 0) ((it + 360) % 360) else it
}

internal fun requiresLegacyStorage() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

/**
 * Always true from Android 10 on; before that, WRITE_EXTERNAL_STORAGE must have been granted.
 */
internal fun hasStoragePermission(context: Context) =
    !requiresLegacyStorage() ||
        ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

internal fun View.findActivity(): Activity? {
    var context = context
    // Unwraps nested ContextWrappers and returns null if no Activity is found.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

internal fun appVersionName(context: Context): String {
    // A null versionName falls back to a fixed string.
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "2.5.1"
}

internal fun mapRectToRect(src: RectF, dst: RectF) =
    Matrix()
        .let {
            // Copies keep the caller's rects unchanged. For example, 100x50 into 200x200 keeps the
            // aspect ratio and gives (0,50,200,150).
            it.setRectToRect(RectF(src), RectF(dst), Matrix.ScaleToFit.CENTER)
            RectF().also { r ->
                it.mapRect(r, RectF(src))
            }
        }

/**
 * Compares threads, so it is true only on the main looper's thread.
 */
internal fun isMainThread() = Looper.getMainLooper().thread == Thread.currentThread()

/**
 * Sub-second parts are dropped, so the UTC string ends in whole seconds and Z.
 */
internal fun nowIsoTimestamp() =
    Instant.now()
        .truncatedTo(ChronoUnit.SECONDS)
        .let { DateTimeFormatter.ISO_INSTANT.format(it) }
